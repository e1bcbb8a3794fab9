package com.mm.android.avnetsdk.param;

/**
 * Capabilities of the older device families, keyed by the device type that LoginResponse derives
 * from the model code of the login reply. Alarm counts given here are defaults; the login reads
 * the device's own counts (system info type 1) afterwards.
 */
public class DvrCap {

	/**
	 * DVR and NVS families have one alarm input per channel. IP cameras and unknown models report
	 * theirs only through system info.
	 */
	public static int alarminputCount(int type, byte[] login) {
		if (isDvr(type) || isNvs(type)) {
			return ((login[2] & 0xFF) << 8) + (login[10] & 0xFF);
		}
		return 0;
	}

	public static int alarmoutputCount(int type, byte[] login) {
		if (isDvr(type)) {
			return 3;
		}
		if (isNvs(type)) {
			return 1;
		}
		return 0;
	}

	/**
	 * Every family talks except the non-realtime DVR.
	 */
	public static boolean talkability(int type) {
		return 2 != type;
	}

	/**
	 * Transparent serial channels exist on DVR and NVS families only.
	 */
	public static boolean transability(int type) {
		return isDvr(type) || isNvs(type);
	}

	private static boolean isDvr(int type) {
		return (8 <= type && type <= 10) || (15 <= type && type <= 18) || 2 == type || 27 == type || 28 == type
				|| 32 == type;
	}

	private static boolean isNvs(int type) {
		return 21 <= type && type <= 24;
	}
}
