package com.mm.android.direct.commonmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.commonmodule.widget.DisplayConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivityCallback;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.android.direct.gdmssphoneLite.UIUtility;

import java.io.File;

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

	/**
	 * As isFastClick.
	 */
	public static boolean isFastDoubleClick() {
		return isFastClick();
	}

	/**
	 * Density-independent pixels in pixels of this screen, rounded.
	 */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * True when more than 30 MB are free on external storage, as recordings and snapshots need.
	 */
	public static boolean hasEnoughSpace() {
		StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return ((long) stats.getAvailableBlocks()) * ((long) stats.getBlockSize()) > 30L * 1024 * 1024;
	}

	/**
	 * Ids of the functions this version offers (the menu_listitems ids its menu shows), as the
	 * version's configuration lists them; null means all.
	 */
	public static String[] getMenuItemIds(Context context) {
		return UIUtility.getFunctionItems(context);
	}

	/**
	 * Id of the notification the push receiver shows for a message.
	 */
	public static int getNotificationId(Context context) {
		return R.string.app_name;
	}

	/**
	 * The title bar back of a content fragment: in the camera module it opens the side menu, in
	 * any other host it closes the screen.
	 */
	public static void goBack(Fragment fragment) {
		Activity activity = fragment.getActivity();
		if (activity instanceof BaseActivityCallback) {
			((BaseActivityCallback) activity).openMenu();
		} else if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * The view the activity's layout set as its content.
	 */
	public static View createView(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	/**
	 * Deletes the directory with everything in it; false when it is no directory or something
	 * stays.
	 */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Whether the name holds none of the characters devices refuse in names (' " ; : & \).
	 */
	public static boolean isValidName(String name) {
		for (int i = 0; i < name.length(); i++) {
			if ("'\";:&\\".indexOf(name.charAt(i)) >= 0) {
				return false;
			}
		}
		return true;
	}
}
