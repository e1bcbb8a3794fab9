package com.mm.android.direct.commonmodule.deviceinit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

/**
 * Last step of a device's set-up: tells the device (extra mac) now has its account, and closes
 * with RESULT_OK, which ends the set-up.
 */
public class DeviceCloudUpdateActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(getString(R.string.device_init_success) + "\n" + getIntent().getStringExtra("mac"));
		root.addView(text);
		Button done = new Button(this);
		done.setText(R.string.common_confirm);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		root.addView(done);
		setContentView(root);
	}
}
