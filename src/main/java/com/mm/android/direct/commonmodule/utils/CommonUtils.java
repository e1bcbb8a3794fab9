package com.mm.android.direct.commonmodule.utils;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.mm.android.direct.commonmodule.widget.DisplayConfig;

/**
 * Helpers shared by the screens of the other versions, and the e-map editor's unsaved state, kept
 * here while its screen is rebuilt.
 */
public class CommonUtils {
	/** Markers of the map being edited ("channel,relX,relY::..."), or null when none is pending. */
	public static String pendingMarkers;
	public static int pendingMapId = -1;
	public static String pendingName;
	public static String pendingPath;
	public static boolean pendingEditMode;

	private static long lastClickTime;
	private static Activity currentActivity;

	/**
	 * Takes the screen's display metrics for the layout code (DisplayConfig).
	 */
	public static void initActivity(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DisplayConfig.density = metrics.density;
	}

	/**
	 * True for a tap within 500 ms of the last one taken, which is then ignored.
	 */
	public static synchronized boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < 500) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * The name this phone goes by (its model), reported with cloud backups.
	 */
	public static String getUserName() {
		return Build.MODEL;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
