package com.mm.android.direct.commonmodule.widget;

import android.content.res.Resources;

/**
 * Screen values shared by the layout code: the display density, and the drag state of DragGrid.
 */
public class DisplayConfig {
	public static float density = Resources.getSystem().getDisplayMetrics().density;

	public static boolean dragging;
	public static boolean scrolling;
	public static boolean longPressed;
	public static int columnWidth;
	public static int currentColumn;
	public static int columnTotal;
}
