/*
 * Shows a weekly detection schedule that arrives as a flat list of strings, and lets the user open
 * a settings screen to edit it. The caller passes the list under the "time" extra. loadTimes
 * splits it into seven days of six slots, turns each enabled slot into a TimeRange, and hands the
 * day-keyed map to the DetectView. When the settings screen returns OK, its list replaces the
 * stored one and is parsed again. Leaving the screen by the title back button or the back key
 * returns the current list under the same "time" key.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.remoteconfig.entity.TimeOfDay;
import com.mm.android.direct.cctv.remoteconfig.entity.TimeRange;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DetectShowActivity extends BaseActivity {
	/**
	 * Flat schedule list of at least 42 entries, with slot j of day i at index i*6+j. It is both
	 * what gets drawn and what is sent back to the caller.
	 */
	private ArrayList<String> times;
	/**
	 * Keyed by the localized short day labels, and it keeps insertion order so the view receives
	 * days in array order.
	 */
	private LinkedHashMap<String, List<TimeRange>> weekTimes;
	private DetectView detectView;

	// Entries look like "1 HH:mm:ss-HH:mm:ss"; only entries flagged with "1" are parsed.
	private TimeRange parseTimeRange(String str) {
		TimeRange timeRange = null;
		String[] tmpArray = str.split(" ");
		// Example: "1 08:00:00-12:30:00" splits into the flag "1" and "08:00:00-12:30:00", giving
		// a range from 8:00:00 to 12:30:00.
		if (tmpArray[0].equals("1")) {
			String[] beginEndTime = tmpArray[1].split("-");
			String[] beginTime = beginEndTime[0].split(":");
			String[] endTime = beginEndTime[1].split(":");
			TimeOfDay startTime = new TimeOfDay(Integer.parseInt(beginTime[0]), Integer.parseInt(beginTime[1]), Integer.parseInt(beginTime[2]));
			TimeOfDay end = new TimeOfDay(Integer.parseInt(endTime[0]), Integer.parseInt(endTime[1]), Integer.parseInt(endTime[2]));
			timeRange = new TimeRange(startTime, end);
		}
		return timeRange;
	}

	private void returnResult() {
		Intent intent = new Intent();
		// Sends back whatever list is current, which is the edited one if the settings screen
		// returned OK.
		intent.putStringArrayListExtra("time", times);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	private void loadTimes(Intent intent) {
		times = intent.getStringArrayListExtra("time");
		// A missing extra leaves the previous map and view untouched.
		if (times != null) {
			String[] weeks = getResources().getStringArray(R.array.week_short);
			weekTimes = new LinkedHashMap<String, List<TimeRange>>();
			// 7 days with 6 time periods each
			for (int i = 0; i < 7; i++) {
				List<TimeRange> trList = new ArrayList<TimeRange>();
				for (int j = 0; j < 6; j++) {
					// Example: day 2, slot 3 reads entry 15. Disabled slots yield null and are
					// skipped, so a day may end up with zero to six ranges.
					TimeRange tr = parseTimeRange(times.get(i * 6 + j));
					if (tr != null) {
						trList.add(tr);
					}
				}
				// Needs the week_short array to hold at least seven labels.
				weekTimes.put(weeks[i], trList);
			}
			// detectView is assigned in initTitleBar, which is why onCreate calls that method
			// before loadTimes.
			detectView.setTimes(weekTimes);
		}
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_detect_time);
		ImageView leftImg = (ImageView) findViewById(R.id.title_left_image);
		leftImg.setBackgroundResource(R.drawable.title_btn_back);
		leftImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnResult();
			}
		});
		ImageView rightImg = (ImageView) findViewById(R.id.title_right_image);
		rightImg.setBackgroundResource(R.drawable.title_btn_modify);
		rightImg.setVisibility(View.VISIBLE);
		rightImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSettings();
			}
		});
		detectView = (DetectView) findViewById(R.id.detect_view);
	}

	private void openSettings() {
		Intent intent = new Intent();
		intent.setClass(this, DetectSettingActivity.class);
		intent.putStringArrayListExtra("time", times);
		// Request code 0; onActivityResult ignores the code and reloads on any OK result that
		// carries data.
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			loadTimes(data);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.initActivity(this);
		setContentView(R.layout.detect_show);
		initTitleBar();
		Intent intent = getIntent();
		loadTimes(intent);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
		}
		// The result is already set by returnResult before the base class handles the key.
		return super.onKeyDown(keyCode, event);
	}
}
