package com.mm.android.direct.gdmssphoneLite;

/**
 * One record-plan section of a record type, from begin to end (see RecordTime).
 */
class SetTime {
	Time begin;
	Time end;

	public SetTime(Time begin, Time end) {
		this.begin = begin;
		this.end = end;
	}
}
