/*
 * Holds the actions an alarm or detection event triggers, the weekly time sections in which it
 * applies, and fields that mirror the binary EVENT_HANDLER. The constructor fills all 7 by 6 time
 * sections, so reading stuTimeSect[day][section] never meets null.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * What an alarm or detection event triggers. Channel lists hold 0-based channel numbers.
 */
public class EventHandler {
	/**
	 * alarmOut, exAlarmOut, matrix, record, snapshot and tour start at 1, and each channel array
	 * starts empty rather than null.
	 */
	public int alarmOut = 1;
	public int[] alarmOutChannels = new int[0];
	public boolean alarmOutEnable;
	public int alarmOutLatch;
	public boolean beepEnable;
	public int dejitter;
	public int exAlarmOut = 1;
	public int[] exAlarmOutChannels = new int[0];
	public boolean exAlarmOutEnable;
	/**
	 * This flag is a boxed Boolean that starts null, not false, so a reader must check for null
	 * before unboxing it.
	 */
	public Boolean flashEnable;
	public int flashLatch;
	public boolean logEnable;
	public boolean mMSEnable;
	public boolean mailEnable;
	public int matrix = 1;
	public int[] matrixChannels = new int[0];
	public boolean matrixEnable;
	public boolean messageEnable;
	public PtzLink[] ptzLink = new PtzLink[0];
	public boolean ptzLinkEnable;
	public int record = 1;
	public int[] recordChannels = new int[0];
	public boolean recordEnable;
	public int recordLatch;
	public int snapshot = 1;
	public int[] snapshotChannels = new int[0];
	public boolean snapshotEnable;
	public int snapshotPeriod;
	public int snapshotTimes;
	/**
	 * MotionDetectManagerParser replaces this array with one built from the worksheet, so the
	 * defaults made here are overwritten there.
	 */
	public TimeSection[][] stuTimeSect = new TimeSection[7][6];
	public boolean tipEnable;
	public int tour = 1;
	public int[] tourChannels = new int[0];
	public boolean tourEnable;
	public boolean voiceEnable;
	public int messagetoNet;
	public int delay;
	public int onVideoMessageEn;
	public int ftpEnable;
	public int workSheet;
	public int wiAlarmOut;
	public String attachmentType;
	public int maxSize;
	public int maxTimeLength;
	public int reserved;
	public int reserved2;

	public EventHandler() {
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				stuTimeSect[i][j] = new TimeSection();
			}
		}
	}
}
