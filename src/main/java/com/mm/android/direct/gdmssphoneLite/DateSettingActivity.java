/*
 * Splits the incoming period at its first "-" into two edit fields. On confirm it converts each
 * field to seconds with seconds(). Only when both fields parse and the end is not before the start
 * does it return the trimmed texts joined again with "-". Any error is shown on the end field, and
 * the screen stays open.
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
 * Edits a time period given as "time" ("HH:MM:SS-HH:MM:SS"). The confirm button returns the new
 * period under "time", with "index" passed back unchanged. Times run from 00:00:00 to 24:00:00 and
 * the end may not come before the start.
 */
public class DateSettingActivity extends Activity {

	private EditText mBegin;
	private EditText mEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_setting);
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_detect_time);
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

		mBegin = (EditText) findViewById(R.id.date_setting_begin);
		mEnd = (EditText) findViewById(R.id.date_setting_end);
		// "08:00:00-17:30:00" fills the fields with "08:00:00" and "17:30:00". With no extra, or
		// no "-", both fields keep what the layout gives them.
		String time = getIntent().getStringExtra("time");
		if (time != null && time.contains("-")) {
			mBegin.setText(time.substring(0, time.indexOf("-")));
			mEnd.setText(time.substring(time.indexOf("-") + 1));
		}
	}

	private void confirm() {
		String begin = mBegin.getText().toString().trim();
		String end = mEnd.getText().toString().trim();
		int beginSeconds = seconds(begin);
		int endSeconds = seconds(end);
		// An equal begin and end passes, which allows a zero-length period. A bad begin is also
		// reported on the end field.
		if (beginSeconds < 0 || endSeconds < 0 || endSeconds < beginSeconds) {
			mEnd.setError(getString(R.string.remote_record_time_invalid));
			return;
		}
		Intent intent = new Intent();
		// Echoes the caller's index so the caller knows which period was edited; it is 0 when none
		// was given.
		intent.putExtra("index", getIntent().getIntExtra("index", 0));
		intent.putExtra("time", begin + "-" + end);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Seconds since midnight of "HH:MM:SS", or -1 when it is no such time.
	 */
	private static int seconds(String time) {
		// The whole string must be exactly two digits per part, so "8:00:00" and "08:00" both give
		// -1.
		if (!time.matches("\\d\\d:\\d\\d:\\d\\d")) {
			return -1;
		}
		String[] parts = time.split(":");
		int hour = Integer.parseInt(parts[0]);
		int minute = Integer.parseInt(parts[1]);
		int second = Integer.parseInt(parts[2]);
		// Allows 24:00:00 as the end of the day but not 24:00:01. "24:30:00" gives -1, and
		// "23:59:59" gives 86399.
		if (hour > 24 || minute > 59 || second > 59 || (hour == 24 && minute + second > 0)) {
			return -1;
		}
		return hour * 3600 + minute * 60 + second;
	}
}
