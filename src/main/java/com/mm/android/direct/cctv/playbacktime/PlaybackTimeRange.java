/*
 * Holds the start and end of a playback search range, checks it, and passes changes on to three
 * optional callbacks. The update methods store the new value and notify playbackCallback, then
 * call timeCallback.onTimeUpdated. The apply methods push the value into timeCallback and call
 * onTimeApplied. notifyTimeChanged asks timeCallback to select the current start or end.
 * validateRange reports at most one error through playbackCallback and returns whether the range
 * passed.
 */
package com.mm.android.direct.cctv.playbacktime;

import com.mm.android.direct.cctv.callback.PickerCallback;
import com.mm.android.direct.cctv.callback.PlaybackCallback;
import com.mm.android.direct.cctv.callback.TimeCallback;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.common.util.DateUtils;

import java.util.Date;

public class PlaybackTimeRange {
    private Date startTime;
    private Date endTime;

    private PickerCallback pickerCallback;
    private TimeCallback timeCallback;
    private PlaybackCallback playbackCallback;

    /**
     * Returns the stored object itself, so a caller that changes it changes this range.
     */
    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setPickerCallback(PickerCallback pickerCallback) {
        this.pickerCallback = pickerCallback;
    }

    public void setTimeCallback(TimeCallback timeCallback) {
        this.timeCallback = timeCallback;
    }

    public void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    /**
     * Stores the reference as given and notifies no callback, unlike updateStartTime and
     * applyStartTime.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void updateStartTime(Date date, String m) {
        startTime = DateUtils.copyDate(date);
        if (playbackCallback != null) {
            playbackCallback.onStartTimeChanged(startTime);
        }
        if (timeCallback != null) {
            timeCallback.onTimeUpdated();
        }
    }

    /**
     * Both times must be set before this is called. Only the first failing rule counts: a start at
     * or after the end, then a length limit that depends on the mode.
     */
    public boolean validateRange(String mode) {
        boolean valid = true;
        // The "playpitcure" mode limits the range to 600 seconds. Any other mode, including null,
        // uses the 259200-second limit; for example, 10:00 to 10:11 is 660 s and fails in picture
        // mode.
        boolean justPlayPicture = "playpitcure".equals(mode);

        int errorResId = 0;
        // The test uses >= 0, so equal start and end times are rejected too.
        if (startTime.compareTo(endTime) >= 0) {
            errorResId = R.string.playback_time_invalid;
        } else if (justPlayPicture) {
            // Integer division drops the milliseconds, so a span of 600.9 s counts as 600 and
            // passes.
            long between = (endTime.getTime() - startTime.getTime()) / 1000;
            if (between > 600) {
                errorResId = R.string.pb_picture_time_invalid;
            }
        } else {
            long seconds = (endTime.getTime() - startTime.getTime()) / (1000);
            // at most three days of video
            if (seconds > 259200L) {
                errorResId = R.string.playback_time_too_long;
            }
        }
        // 0 means no rule failed. The error is reported only when playbackCallback is set, but
        // false is returned either way.
        if (errorResId != 0) {
            valid = false;
            if (playbackCallback != null) {
                playbackCallback.onTimeError(errorResId);
            }
        }

        return valid;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void updateEndTime(Date date, String m) {
        endTime = DateUtils.copyDate(date);
        if (playbackCallback != null) {
            playbackCallback.onEndTimeChanged(endTime);
        }
        if (timeCallback != null) {
            timeCallback.onTimeUpdated();
        }
    }

    public void applyStartTime(Date date) {
        startTime = DateUtils.copyDate(date);
        if (playbackCallback != null) {
            playbackCallback.onStartTimeChanged(startTime);
        }
        if (timeCallback != null) {
            timeCallback.setStartTime(startTime);
            timeCallback.onTimeApplied();
        }
    }

    /**
     * Leaves the stored endTime unchanged and only forwards the value to timeCallback.
     */
    public void applyEndTime(Date date) {
        if (timeCallback != null) {
            timeCallback.setEndTime(DateUtils.copyDate(date));
            timeCallback.onTimeApplied();
        }
    }

    /**
     * Any value other than 1 selects the end time.
     */
    public void notifyTimeChanged(int picketType) {
        if (timeCallback != null) {
            if (picketType == 1) {
                timeCallback.selectStartTime(startTime);
            } else {
                timeCallback.selectEndTime(endTime);
            }
        }
    }
}
