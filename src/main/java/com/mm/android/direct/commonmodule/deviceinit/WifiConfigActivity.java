package com.mm.android.direct.commonmodule.deviceinit;

import android.content.Intent;
import android.os.Bundle;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * Adds a wireless alarm box found by its serial number (extra devSN) on the phone's Wi-Fi: opens
 * the box form in smart config mode (type 5, which also checks the Wi-Fi); a box added there
 * (result 101) ends the set-up (40004).
 */
public class WifiConfigActivity extends BaseActivity {
	private static final int REQUEST_ADD = 126;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = new Intent(this, AlarmBoxDetailActivity.class);
			intent.putExtra("action", 1);
			intent.putExtra("type", 5);
			intent.putExtra("devSN", getIntent().getStringExtra("devSN"));
			startActivityForResult(intent, REQUEST_ADD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD) {
			setResult(resultCode == 101 ? 40004 : RESULT_CANCELED);
			finish();
		}
	}
}
