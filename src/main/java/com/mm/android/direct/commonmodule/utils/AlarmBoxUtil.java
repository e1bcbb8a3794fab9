package com.mm.android.direct.commonmodule.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings of the modules kept in the "dss_config" preferences: the chosen country, the update
 * tips, the module used last, and per device (by name) the alarm inputs chosen for push and the
 * channel counts of its alarm boxes.
 */
public class AlarmBoxUtil {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
	}

	/**
	 * The code of the chosen country, "" when none is chosen yet.
	 */
	public static String getCountryCode(Context context) {
		return prefs(context).getString("countryCode", "");
	}

	public static void saveCountryCode(Context context, String code) {
		prefs(context).edit().putString("countryCode", code).commit();
	}

	/** A newer version is out, to be offered once. */
	public static boolean getGoDownload(Context context) {
		return prefs(context).getBoolean("goDownload", false);
	}

	/** The offer of the newer version was shown. */
	public static boolean getHasDownloadTip(Context context) {
		return prefs(context).getBoolean("hasDownloadTip", false);
	}

	public static void setHasDownloadTip(Context context) {
		prefs(context).edit().putBoolean("hasDownloadTip", true).commit();
	}

	/** This version must be updated: the offer is shown every time. */
	public static boolean getNeedForceUpdate(Context context) {
		return prefs(context).getBoolean("needForceUpdate", false);
	}

	/**
	 * The module in use ("CCTV", "ALARM" or "DOOR"), to open again at the next start.
	 */
	public static void setCurrentApp(Context context, String module) {
		prefs(context).edit().putString("currentModule", module).commit();
	}

	/**
	 * The local alarm inputs (indexes as text) chosen for push on the device with this name.
	 */
	public static HashSet<String> getLocalAlarmSelection(Context context, String deviceName) {
		return new HashSet<String>(prefs(context).getStringSet("localAlarm_" + deviceName, new HashSet<String>()));
	}

	public static void saveAlarmBoxSelection(Context context, String deviceName, ArrayList<Integer> indexes) {
		Set<String> selection = new HashSet<String>();
		for (Integer index : indexes) {
			selection.add(String.valueOf(index));
		}
		prefs(context).edit().putStringSet("localAlarm_" + deviceName, selection).commit();
	}

	/**
	 * The channel count of each alarm box of the device with this name, in box order; null when
	 * none is stored.
	 */
	public static ArrayList<Integer> getAlarmBoxCounts(String deviceName, Context context) {
		String stored = prefs(context).getString("alarmBoxCounts_" + deviceName, null);
		if (stored == null) {
			return null;
		}
		ArrayList<Integer> counts = new ArrayList<Integer>();
		for (String count : stored.split(",")) {
			if (count.length() > 0) {
				counts.add(Integer.valueOf(count));
			}
		}
		return counts;
	}

	public static void saveAlarmBoxCounts(String deviceName, Context context, ArrayList<Integer> counts) {
		StringBuilder stored = new StringBuilder();
		for (Integer count : counts) {
			if (stored.length() > 0) {
				stored.append(',');
			}
			stored.append(count);
		}
		prefs(context).edit().putString("alarmBoxCounts_" + deviceName, stored.toString()).commit();
	}

	/**
	 * Whether the alarm box screen still shows its guide (until the user has seen it).
	 */
	public static boolean needShowGuide(Context context) {
		return prefs(context).getBoolean("alarmBoxGuide", true);
	}

	public static void setNeedShowGuide(Context context, boolean show) {
		prefs(context).edit().putBoolean("alarmBoxGuide", show).commit();
	}
}
