package com.mm.android.direct.commonmodule.utils;

import android.content.Context;

import com.mm.android.direct.gdmssphoneLite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device password rules, and the texts of push event types.
 */
public class PasswordUtils {
	/** The two entries differ. */
	public static final int PASSWORD_DIFFERENT = 60001;
	/** A character that is not allowed, or fewer than two kinds of characters. */
	public static final int PASSWORD_CHARACTERS = 60002;
	/** Fewer than 8 or more than 32 characters. */
	public static final int PASSWORD_LENGTH = 60003;
	private static final String ILLEGAL_CHARACTERS = "'\";:&";

	/** Event types named by one entry of push_alarm_type. */
	private static final Map<String, Integer> TYPE_INDEXES = new HashMap<String, Integer>();
	/** Event types with a text of their own. */
	private static final Map<String, Integer> TYPE_NAMES = new HashMap<String, Integer>();

	static {
		TYPE_INDEXES.put("VideoMotion", 0);
		TYPE_INDEXES.put("VideoBlind", 1);
		TYPE_INDEXES.put("FaceDetection", 2);
		TYPE_INDEXES.put("AlarmLocal", 3);
		TYPE_INDEXES.put("NoAnswerCall", 4);
		TYPE_INDEXES.put("CallNoAnswered", 4);
		TYPE_INDEXES.put("VideoUnFocus", 8);
		TYPE_INDEXES.put("AudioAnomaly", 9);
		TYPE_NAMES.put("LeHeadDetection", R.string.push_type_lehead_detection);
		TYPE_NAMES.put("AlarmNet", R.string.push_type_net_alarm);
		TYPE_NAMES.put("NetMonitorAbort", R.string.push_type_pic_outline);
		TYPE_NAMES.put("AlarmBoxAlarm", R.string.push_type_alarm_box);
		TYPE_NAMES.put("AlarmIPC", R.string.push_type_pic_outside);
		TYPE_NAMES.put("UnderVoltage", R.string.push_type_under_voltage);
		TYPE_NAMES.put("OverVoltage", R.string.push_type_over_voltage);
		TYPE_NAMES.put("CrossLineDetection", R.string.push_type_crossLine_detection);
		TYPE_NAMES.put("CrossRegionDetection", R.string.push_type_crossregion_detection);
		TYPE_NAMES.put("LeftDetection", R.string.push_type_left_detection);
		TYPE_NAMES.put("TakenAwayDetection", R.string.push_type_takenaway_detection);
		TYPE_NAMES.put("VideoAbnormalDetection&SceneChange", R.string.push_type_scenechange);
		TYPE_NAMES.put("HeatImagingTemper", R.string.push_type_temperature);
		TYPE_NAMES.put("BetweenRulesTemperDiffAlarm", R.string.push_type_difference_in_temperature);
		TYPE_NAMES.put("FireWarning", R.string.push_type_firewaring);
		TYPE_NAMES.put("HotSpotWarning", R.string.push_type_hotspot_warning);
		TYPE_NAMES.put("ColdSpotWarning", R.string.push_type_coldspot_warning);
		TYPE_NAMES.put("FaceOverHeating", R.string.push_type_fever_warning);
	}

	/**
	 * 0 when the new password passes, else PASSWORD_DIFFERENT, PASSWORD_LENGTH or
	 * PASSWORD_CHARACTERS, checked in that order.
	 */
	public static int checkPassword(String password, String confirm) {
		if (!password.equals(confirm)) {
			return PASSWORD_DIFFERENT;
		}
		if (password.length() < 8 || password.length() > 32) {
			return PASSWORD_LENGTH;
		}
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (c <= ' ' || c > '~' || ILLEGAL_CHARACTERS.indexOf(c) >= 0) {
				return PASSWORD_CHARACTERS;
			}
		}
		return countKinds(password) < 2 ? PASSWORD_CHARACTERS : 0;
	}

	/**
	 * Strength of a password for the strength bar: 0 empty, 1 weak (short, or one kind of
	 * character), 2 medium (two kinds), 3 strong (three or four kinds).
	 */
	public static int getPasswordLevel(String password) {
		if (password.length() == 0) {
			return 0;
		}
		int kinds = countKinds(password);
		if (password.length() < 8 || kinds < 2) {
			return 1;
		}
		return kinds == 2 ? 2 : 3;
	}

	/** Kinds among digits, lower case letters, upper case letters and other characters. */
	private static int countKinds(String password) {
		boolean digit = false, lower = false, upper = false, other = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (c >= '0' && c <= '9') {
				digit = true;
			} else if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else {
				other = true;
			}
		}
		return (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0);
	}

	/**
	 * The text of a push event type (the key a device reports); an unknown key is shown as it is.
	 */
	public static String getAlarmTypeName(Context context, String key) {
		Integer index = TYPE_INDEXES.get(key);
		if (index != null) {
			return context.getResources().getStringArray(R.array.push_alarm_type)[index];
		}
		String[] storageKeys = { "StorageNotExist", "StorageLowSpace", "StorageFailure" };
		for (int i = 0; i < storageKeys.length; i++) {
			if (storageKeys[i].equals(key)) {
				return context.getResources().getStringArray(R.array.push_storage_type)[i];
			}
		}
		Integer name = TYPE_NAMES.get(key);
		return name != null ? context.getString(name) : key;
	}

	/**
	 * The channels whose bit is set in a channel mask of 32 channels per entry, in order: bit j
	 * of entry i is channel i * 32 + j.
	 */
	public static int[] parseChannelMask(int[] mask) {
		List<Integer> channels = new ArrayList<Integer>();
		for (int i = 0; i < mask.length; i++) {
			for (int j = 0; j < 32; j++) {
				if ((mask[i] & (1 << j)) != 0) {
					channels.add(i * 32 + j);
				}
			}
		}
		int[] result = new int[channels.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = channels.get(i);
		}
		return result;
	}

	/**
	 * Whether the password holds a character devices refuse (' " ; : &).
	 */
	public static boolean hasIllegalChar(String password) {
		for (int i = 0; i < password.length(); i++) {
			if (ILLEGAL_CHARACTERS.indexOf(password.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The 8 bits of the byte, highest first: the last entry is bit 0.
	 */
	public static byte[] toBitArray(byte value) {
		byte[] bits = new byte[8];
		for (int i = 0; i < 8; i++) {
			bits[7 - i] = (byte) ((value >> i) & 1);
		}
		return bits;
	}

	public static boolean isValidEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
