/*
 * Shows the allowed range from the "min" and "max" extras and the current delay in one edit field.
 * confirm parses the field; out-of-range or unparsable text sets an error on the field and keeps
 * the screen open.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Edits one delay in seconds. Extras: "delay" (current value), "min", "max" and "configTitle";
 * returns RESULT_OK with "delay" once the value typed is a whole number from min to max.
 */
public class DelaySettingActivity extends Activity {

	private EditText mDelayText;
	private int mMin;
	private int mMax;
	private String mRangeTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delay_setting);
		Intent intent = getIntent();
		mMin = intent.getIntExtra("min", 0);
		// Without a "max" extra the upper bound is Integer.MAX_VALUE, so only min limits the
		// value.
		mMax = intent.getIntExtra("max", Integer.MAX_VALUE);
		// Built once and used both as the range label and as the error text. With min 0 and max
		// 300 it reads "<delay> 0~300<second>".
		mRangeTip = getString(R.string.remote_delay) + " " + mMin + "~" + mMax + getString(R.string.remote_second);

		((TextView) findViewById(R.id.title_center)).setText(intent.getStringExtra("configTitle"));
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		ImageView ok = (ImageView) findViewById(R.id.title_right_image);
		ok.setBackgroundResource(R.drawable.title_ok_btn);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		((TextView) findViewById(R.id.delay_range)).setText(mRangeTip);
		mDelayText = (EditText) findViewById(R.id.delay_value);
		// With no "delay" extra, the field starts at min.
		mDelayText.setText(String.valueOf(intent.getIntExtra("delay", mMin)));
	}

	private void confirm() {
		int delay;
		try {
			delay = Integer.parseInt(mDelayText.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Text that is not an integer, such as empty, decimal or too large, is given a value
			// below min, so the single range check below reports it.
			delay = mMin - 1;
		}
		if (delay < mMin || delay > mMax) {
			mDelayText.setError(mRangeTip);
			mDelayText.requestFocus();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("delay", delay);
		setResult(RESULT_OK, intent);
		finish();
	}
}
