package com.mm.android.avnewnetsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.INetSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that log in through the NetSDK: while created, each is told through
 * onDiscont when the NetSDK loses a login. onDiscont runs on the NetSDK's thread.
 */
public class MyActivity extends Activity {
	private static final List<MyActivity> sActivities = new ArrayList<MyActivity>();

	private static final CB_fDisConnect sDisConnect = new CB_fDisConnect() {
		@Override
		public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
			List<MyActivity> activities;
			synchronized (sActivities) {
				activities = new ArrayList<MyActivity>(sActivities);
			}
			for (MyActivity activity : activities) {
				activity.onDiscont(lLoginID, pchDVRIP, nDVRPort);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (sActivities) {
			sActivities.add(this);
		}
		INetSDK.Init(sDisConnect);
	}

	@Override
	protected void onDestroy() {
		synchronized (sActivities) {
			sActivities.remove(this);
		}
		super.onDestroy();
	}

	protected void onDiscont(long lLoginID, String pchDVRIP, int nDVRPort) {
		Log.d("MyActivity", "disconnected: " + pchDVRIP + ":" + nDVRPort);
	}
}
