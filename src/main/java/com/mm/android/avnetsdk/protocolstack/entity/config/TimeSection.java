package com.mm.android.avnetsdk.protocolstack.entity.config;

import java.util.Locale;

/**
 * One time section of a day, written as "E HH:MM:SS-HH:MM:SS" (E = nEnable). In a record plan
 * nEnable is a mask of record types: 1 normal, 2 motion, 4 alarm; the *Enable flags are that mask
 * split up, and the serialize/deserialize methods convert between the two.
 */
public class TimeSection {
	private static final int RECORD_NORMAL = 0x01;
	private static final int RECORD_MOTION = 0x02;
	private static final int RECORD_ALARM = 0x04;

	public int nEnable;
	public int nBeginHour;
	public int nBeginMinute;
	public int nBeginSecond;
	public int nEndHour;
	public int nEndMinute;
	public int nEndSecond;

	public boolean normalEnable;
	public boolean motionEnable;
	public boolean alarmEnable;

	/**
	 * F6 mask to flags.
	 */
	public void serializeRecordType() {
		normalEnable = (nEnable & RECORD_NORMAL) != 0;
		motionEnable = (nEnable & RECORD_MOTION) != 0;
		alarmEnable = (nEnable & RECORD_ALARM) != 0;
	}

	/**
	 * Flags to F6 mask.
	 */
	public void deserializeRecordType() {
		nEnable = (normalEnable ? RECORD_NORMAL : 0) | (motionEnable ? RECORD_MOTION : 0) | (alarmEnable ? RECORD_ALARM : 0);
	}

	/**
	 * Binary / F5 mask to flags; it uses the same bits as F6.
	 */
	public void serializeRecordTypeToBinary() {
		serializeRecordType();
	}

	/**
	 * Flags to binary / F5 mask.
	 */
	public void deserializeRecordTypeToBinary() {
		deserializeRecordType();
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", nEnable, nBeginHour, nBeginMinute,
				nBeginSecond, nEndHour, nEndMinute, nEndSecond);
	}
}
