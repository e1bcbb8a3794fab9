package com.mm.android.ui.widget;

import android.content.Intent;

/**
 * One tab of a TabHostActivity: title, icon, background and the activity it shows.
 */
public class TabItem {
	private String title;
	private int icon;
	private int background;
	private Intent intent;

	public TabItem(String title, int icon, int background, Intent intent) {
		this.title = title;
		this.icon = icon;
		this.background = background;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getBackground() {
		return background;
	}

	public Intent getIntent() {
		return intent;
	}
}
