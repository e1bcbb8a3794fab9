package com.mm.android.direct.cctv.remoteconfig.entity;

/**
 * A period of one day, from start to end.
 */
public class TimeRange {
	private final TimeOfDay start;
	private final TimeOfDay end;

	public TimeRange(TimeOfDay start, TimeOfDay end) {
		this.start = start;
		this.end = end;
	}

	public TimeOfDay getStart() {
		return start;
	}

	public TimeOfDay getEnd() {
		return end;
	}
}
