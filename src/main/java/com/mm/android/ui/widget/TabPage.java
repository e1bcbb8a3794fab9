package com.mm.android.ui.widget;

import android.content.Intent;

/**
 * One page of a TabPageActivity: its id and the activity it shows.
 */
public class TabPage {
	private String id;
	private Intent intent;

	public TabPage(String id, Intent intent) {
		this.id = id;
		this.intent = intent;
	}

	public String getId() {
		return id;
	}

	public Intent getIntent() {
		return intent;
	}
}
