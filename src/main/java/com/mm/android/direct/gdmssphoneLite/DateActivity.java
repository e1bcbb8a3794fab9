/*
 * Lets the user pick a date and a start and end time, checks the range in seconds and returns it
 * as intent extras. onCreate reads the "picture" flag first, since both the picker defaults and
 * the 600-second limit in confirm depend on it. The confirm button, through confirm, is the only
 * path to RESULT_OK; the back button cancels.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

/**
 * Picks the day and the start and end time of a playback. Returns RESULT_OK with year, month
 * (1-based), day, startHour/Minute/Second and endHour/Minute/Second. The start must be before the
 * end; with the "picture" extra (picture playback) the range may be at most 600 s.
 */
public class DateActivity extends Activity {

	/**
	 * Upper bound in seconds for a picture playback: 00:00 to 00:10 is 600 and passes, while 00:00
	 * to 00:11 is 660 and is refused.
	 */
	private static final int PICTURE_MAX_SECONDS = 600;

	private DatePicker mDatePicker;
	private TimePicker mStartTime;
	private TimePicker mEndTime;
	private boolean mIsPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first and the
		// layout is shown without a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_date);
		mIsPicture = getIntent().getBooleanExtra("picture", false);

		((TextView) findViewById(R.id.title_center)).setText(R.string.fun_playback);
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

		mDatePicker = (DatePicker) findViewById(R.id.date_picker);
		mStartTime = (TimePicker) findViewById(R.id.start_time);
		mEndTime = (TimePicker) findViewById(R.id.end_time);
		// The pickers show hours 0 to 23, the same scale that confirm multiplies by 3600.
		mStartTime.setIs24HourView(true);
		mEndTime.setIs24HourView(true);
		// A whole day by default; a picture playback starts with the first ten minutes.
		mStartTime.setCurrentHour(0);
		mStartTime.setCurrentMinute(0);
		mEndTime.setCurrentHour(mIsPicture ? 0 : 23);
		mEndTime.setCurrentMinute(mIsPicture ? 10 : 59);
	}

	private void confirm() {
		// Seconds since midnight, with the seconds always 0: 01:30 gives 5400. These values are
		// only compared and are never returned.
		int start = mStartTime.getCurrentHour() * 3600 + mStartTime.getCurrentMinute() * 60;
		int end = mEndTime.getCurrentHour() * 3600 + mEndTime.getCurrentMinute() * 60;
		// An equal start and end is refused as well, so a zero-length range is never returned.
		if (start >= end) {
			Toast.makeText(this, R.string.playback_time_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mIsPicture && end - start > PICTURE_MAX_SECONDS) {
			Toast.makeText(this, R.string.pb_picture_time_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("year", mDatePicker.getYear());
		// DatePicker months are 0-based, so adding 1 turns January into 1.
		intent.putExtra("month", mDatePicker.getMonth() + 1);
		intent.putExtra("day", mDatePicker.getDayOfMonth());
		intent.putExtra("startHour", mStartTime.getCurrentHour().intValue());
		intent.putExtra("startMinute", mStartTime.getCurrentMinute().intValue());
		// The pickers have no seconds field, so both second extras are always 0.
		intent.putExtra("startSecond", 0);
		intent.putExtra("endHour", mEndTime.getCurrentHour().intValue());
		intent.putExtra("endMinute", mEndTime.getCurrentMinute().intValue());
		intent.putExtra("endSecond", 0);
		setResult(RESULT_OK, intent);
		finish();
	}
}
