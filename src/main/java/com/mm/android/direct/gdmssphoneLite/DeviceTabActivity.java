/*
 * Hosts two tab pages, a device-list activity and a DDNS activity, in one pager view, with two
 * header text views above it acting as tab buttons. Tapping a header calls setPage with its index,
 * and each page change comes back through onPageSelected, which restyles both headers. Page
 * indices 0 and 1 follow the order the pages are added in initTabActivity.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.ui.widget.TabPage;
import com.mm.android.ui.widget.TabPageActivity;

public class DeviceTabActivity extends TabPageActivity {

	private TextView mAddDevice;
	private TextView mDDNSDevice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_tab);
		initTabActivity();
		initUI();
	}
	
	/**
	 * Index 0 marks the left header pressed and the right one normal, index 1 the reverse; any
	 * other index leaves both backgrounds as they were.
	 */
	private void changeTab(int index){
		switch(index){
		case 0:
			mAddDevice.setBackgroundResource(R.drawable.tab_left_pressed);
			mDDNSDevice.setBackgroundResource(R.drawable.tab_right_normal);
			break;
		case 1:
			mAddDevice.setBackgroundResource(R.drawable.tab_left_normal);
			mDDNSDevice.setBackgroundResource(R.drawable.tab_right_pressed);
			break;
		}
	}
	
	/**
	 * The device list is added first so it gets index 0, matching the indices used by the header
	 * clicks and changeTab; initTabPage runs only after both pages are registered.
	 */
	private void initTabActivity() {
		Intent intent = new Intent(this, DeviceManagerActivity.class);
		// With FLAG_ACTIVITY_SINGLE_TOP, an instance already at the top of the task is reused
		// rather than started again.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		addTabPage(new TabPage("deviceAdded", intent),R.id.viewpager);

		intent = new Intent(this, DDNSManagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		addTabPage(new TabPage("deviceDDNS", intent),R.id.viewpager);
		
		initTabPage();
	}
	
	private void initUI(){
		mAddDevice = (TextView)findViewById(R.id.device_add);
		mAddDevice.setOnClickListener(new TextView.OnClickListener(){
			@Override
			public void onClick(View v) {
				setPage(0);
			}
		});
		mDDNSDevice = (TextView)findViewById(R.id.device_ddns);
		mDDNSDevice.setOnClickListener(new TextView.OnClickListener(){
			@Override
			public void onClick(View v) {
				setPage(1);
			}
		});
	}
	
	@Override
	protected void onPageSelected(int index) {
		super.onPageSelected(index);
		changeTab(index);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
