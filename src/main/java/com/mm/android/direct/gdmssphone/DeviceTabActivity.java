/*
 * Hosts two swipeable pages inside the base tab container, device management and DDNS management,
 * with two text buttons acting as the tab strip. Tab indexes follow the order in which tabs are
 * added: 0 for devices and 1 for DDNS. A button click selects a tab by index, and each selection
 * callback swaps the left and right button backgrounds so the active tab looks pressed.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.cctv.devicemanager.DDNSManagerActivity;
import com.mm.android.direct.cctv.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.widget.TabInfo;
import com.mm.android.direct.commonmodule.widget.TabPageActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class DeviceTabActivity extends TabPageActivity {
	private TextView add;
	private TextView ddns;

	private void setupPages() {

		Intent addIntent = new Intent(this, DeviceManagerFragment.class);
		// Single-top keeps the page activity from being stacked again if it is already on top.
		addIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Becomes index 0, which the add button selects and updateTabBackground treats as the left
		// tab.
		addTab(new TabInfo("deviceAdded", addIntent), R.id.viewpager);

		Intent ddnsIntent = new Intent(this, DDNSManagerActivity.class);
		ddnsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		addTab(new TabInfo("deviceDDNS", ddnsIntent), R.id.viewpager);
		// Called once both tabs are registered, so the container sees both pages.
		initTabs();
	}

	private void bindTabButtons() {
		add = (TextView) findViewById(R.id.device_add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(0);
			}
		});
		ddns = (TextView) findViewById(R.id.device_ddns);
		ddns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 1 matches the DDNS tab added second in setupPages.
				setCurrentTab(1);
			}
		});
	}

	/**
	 * Indexes other than 0 and 1 leave both backgrounds as they are.
	 */
	private void updateTabBackground(int index) {
		switch (index) {
		case 0:
			add.setBackgroundResource(R.drawable.tab_left_pressed);
			ddns.setBackgroundResource(R.drawable.tab_right_normal);
			break;
		case 1:
			add.setBackgroundResource(R.drawable.tab_left_normal);
			ddns.setBackgroundResource(R.drawable.tab_right_pressed);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onTabSelected(int index) {
		super.onTabSelected(index);
		updateTabBackground(index);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CommonUtils.initActivity(this);
		// The content view must be set before setupPages, because the tabs attach to
		// R.id.viewpager inside that layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_tab);
		setupPages();
		bindTabButtons();
	}
}
