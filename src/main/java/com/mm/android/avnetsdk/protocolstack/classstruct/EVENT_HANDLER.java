/*
 * Binary form of an event's actions: MotionDetectManagerParser passes it to
 * EventHandlerManagerParaser to convert to and from the EventHandler config class.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * What an event triggers. dw* channel fields are bitmasks, b* fields are 0/1 flags.
 */
public class EVENT_HANDLER {
	public int dwRecord;
	public int iRecordLatch;
	public int dwTour;
	public int dwSnapShot;
	public int dwAlarmOut;
	public int iAOLatch;
	/**
	 * Each PTZ_LINK gives one link type and its value.
	 */
	public PTZ_LINK[] PtzLink;
	public int dwWorkSheet;
	public int dwMatrix;
	public int wiAlarmOut;
	public int iEventLatch;
	public int bRecordEn;
	public int bTourEn;
	public int bSnapEn;
	public int bAlarmOutEn;
	public int bPtzEn;
	public int bTip;
	public int bMail;
	public int bMessage;
	public int bBeep;
	public int bVoice;
	public int bFtp;
	public int bMatrixEn;
	public int bLog;
	public int bMessagetoNet;
	public int dReserved;
	public int dReserved2;
	/**
	 * These byte fields are signed in Java, so values above 127 read back negative unless masked
	 * with 0xFF.
	 */
	public byte bMMSEn;
	public byte SnapshotPeriod;
	public byte SnapshotTimes;
	public byte email_type;
	public byte email_max_length;
	public byte email_max_time;
}
