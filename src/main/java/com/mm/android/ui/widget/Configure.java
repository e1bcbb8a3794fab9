package com.mm.android.ui.widget;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen values shared by the screens, and whether the function grid is being edited.
 */
public class Configure {
	public static float screenDensity = 1.0f;
	public static int screenHeight = 0;
	public static int screenWidth = 0;
	public static boolean isEditMode = false;

	public static void init(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenDensity = dm.density;
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}
}
