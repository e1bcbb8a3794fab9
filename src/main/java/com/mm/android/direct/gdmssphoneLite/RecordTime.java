/*
 * Groups three SetTime values, one each for normal, motion and alarm recording.
 */
package com.mm.android.direct.gdmssphoneLite;

class RecordTime {
	SetTime normalTime;
	SetTime motionTime;
	SetTime alarmTime;
	
	public RecordTime(SetTime t1, SetTime t2, SetTime t3) {
		normalTime = t1;
		motionTime = t2;
		alarmTime = t3;
	} 
}
