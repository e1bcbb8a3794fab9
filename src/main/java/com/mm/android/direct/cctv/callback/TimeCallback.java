package com.mm.android.direct.cctv.callback;

import java.util.Date;

/**
 * The time display of a playback search: it shows the times it is given and opens the picker on
 * the time to change.
 */
public interface TimeCallback {
	/** A time of the range changed. */
	void onTimeUpdated();

	/** A picked time was applied to the range. */
	void onTimeApplied();

	void setStartTime(Date startTime);

	void setEndTime(Date endTime);

	/** Opens the picker on the start time. */
	void selectStartTime(Date startTime);

	/** Opens the picker on the end time. */
	void selectEndTime(Date endTime);
}
