package com.mm.android.direct.alarm.boxmanager;

import android.content.Intent;
import android.os.Bundle;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * Adds an alarm box: opens the box form (AlarmBoxDetailActivity) empty, to add a box by its serial
 * number, and hands its result back to the caller.
 */
public class AddAlarmBoxActivity extends BaseActivity {
	private static final int REQUEST_ADD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = new Intent(this, AlarmBoxDetailActivity.class);
			intent.putExtra("action", 1);
			intent.putExtra("type", 0);
			startActivityForResult(intent, REQUEST_ADD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD) {
			setResult(resultCode, data);
			finish();
		}
	}
}
