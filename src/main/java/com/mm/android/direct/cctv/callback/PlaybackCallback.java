package com.mm.android.direct.cctv.callback;

import java.util.Date;

/**
 * Told when the start or end of a playback search changes, or when the range is refused (with
 * the string resource saying why).
 */
public interface PlaybackCallback {
	void onStartTimeChanged(Date startTime);

	void onEndTimeChanged(Date endTime);

	void onTimeError(int errorStringId);
}
