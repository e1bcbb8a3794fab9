package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mm.android.direct.gdmssphoneLite.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Edits the weekly schedule of DetectShowActivity: "time" holds 42 entries "E HH:mm:ss-HH:mm:ss",
 * six periods for each of the seven days (day i, period j at i*6+j). One day is shown at a time:
 * each period is a check box (E) and its begin and end. Confirming returns the list as "time".
 */
public class DetectSettingActivity extends Activity {
	private static final int PERIODS = 6;

	private ArrayList<String> times;
	private int day = 0;
	private CheckBox[] enables = new CheckBox[PERIODS];
	private EditText[] begins = new EditText[PERIODS];
	private EditText[] ends = new EditText[PERIODS];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detect_setting);
		times = getIntent().getStringArrayListExtra("time");

		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_detect_time);
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		ImageView ok = (ImageView) findViewById(R.id.title_right_image);
		ok.setBackgroundResource(R.drawable.title_ok_btn);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (storeDay()) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("time", times);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		LinearLayout sections = (LinearLayout) findViewById(R.id.detect_sections);
		for (int j = 0; j < PERIODS; j++) {
			LinearLayout row = new LinearLayout(this);
			enables[j] = new CheckBox(this);
			begins[j] = new EditText(this);
			ends[j] = new EditText(this);
			row.addView(enables[j]);
			row.addView(begins[j]);
			row.addView(ends[j]);
			sections.addView(row);
		}

		final Spinner days = (Spinner) findViewById(R.id.detect_day);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.week_short));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		days.setAdapter(adapter);
		days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != day) {
					// A day with a wrong entry stays shown until it is mended.
					if (!storeDay()) {
						days.setSelection(day);
						return;
					}
					day = position;
					showDay();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		showDay();
	}

	private void showDay() {
		for (int j = 0; j < PERIODS; j++) {
			String[] parts = times.get(day * PERIODS + j).split("[ -]");
			enables[j].setChecked(parts[0].equals("1"));
			begins[j].setText(parts[1]);
			begins[j].setError(null);
			ends[j].setText(parts[2]);
			ends[j].setError(null);
		}
	}

	/**
	 * Writes the shown day back into times; false (with the error on the field) when a begin or
	 * end is not a time of day or an enabled period ends before it begins.
	 */
	private boolean storeDay() {
		String[] entries = new String[PERIODS];
		for (int j = 0; j < PERIODS; j++) {
			int begin = parseTime(begins[j]);
			int end = parseTime(ends[j]);
			if (begin < 0 || end < 0) {
				return false;
			}
			if (enables[j].isChecked() && begin > end) {
				ends[j].setError(getString(R.string.playback_time_invalid));
				ends[j].requestFocus();
				return false;
			}
			entries[j] = (enables[j].isChecked() ? "1 " : "0 ") + format(begin) + "-" + format(end);
		}
		for (int j = 0; j < PERIODS; j++) {
			times.set(day * PERIODS + j, entries[j]);
		}
		return true;
	}

	/**
	 * "HH:mm:ss" (up to 24:00:00) to seconds of the day, or -1 with an error on the field.
	 */
	private int parseTime(EditText field) {
		String[] parts = field.getText().toString().trim().split(":");
		int seconds = -1;
		try {
			if (parts.length == 3) {
				int h = Integer.parseInt(parts[0]);
				int m = Integer.parseInt(parts[1]);
				int s = Integer.parseInt(parts[2]);
				if (h >= 0 && m >= 0 && m < 60 && s >= 0 && s < 60 && h * 3600 + m * 60 + s <= 24 * 3600) {
					seconds = h * 3600 + m * 60 + s;
				}
			}
		} catch (NumberFormatException e) {
			seconds = -1;
		}
		if (seconds < 0) {
			field.setError(getString(R.string.playback_time_invalid));
			field.requestFocus();
		}
		return seconds;
	}

	private String format(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
