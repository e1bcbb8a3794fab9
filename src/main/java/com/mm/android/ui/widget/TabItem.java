package com.mm.android.ui.widget;

import android.content.Intent;

/**
 * One tab of a TabHostActivity: title, icon and the activity it shows (the background is not used).
 */
public class TabItem {
	private String title;
	private int icon;
	private Intent intent;

	public TabItem(String title, int icon, int background, Intent intent) {
		this.title = title;
		this.icon = icon;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public Intent getIntent() {
		return intent;
	}
}
