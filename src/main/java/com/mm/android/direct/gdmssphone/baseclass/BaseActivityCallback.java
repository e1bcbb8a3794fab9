package com.mm.android.direct.gdmssphone.baseclass;

/**
 * What a content fragment asks of the activity that hosts it with a side menu.
 */
public interface BaseActivityCallback {
	/**
	 * Shows the side menu.
	 */
	void openMenu();
}
