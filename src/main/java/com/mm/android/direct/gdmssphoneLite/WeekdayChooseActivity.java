/*
 * Lists the short weekday names. With "type" 1 it runs in single-choice mode, where a tap returns
 * at once; any other type runs in multiple-choice mode, where the confirm button collects the
 * ticks. Type 3 only changes the title. Check state lives in the ListView itself, and
 * returnChecked reads it back as positions.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Picks days of the week (indexes into week_short). With "type" 1 one day is picked: a tap returns
 * it as "channelNum". With type 2 several days are ticked, starting from "usefulDays"; with type 3
 * the days to copy the day "index" to are ticked. The confirm button returns the ticked days as
 * "usefulDays".
 */
public class WeekdayChooseActivity extends ListActivity {

	/**
	 * There is no constant for 2; every type other than 1 gives multiple choice.
	 */
	private static final int TYPE_SINGLE = 1;
	private static final int TYPE_COPY = 3;

	private boolean mSingle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_choose);
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", TYPE_SINGLE);
		mSingle = type == TYPE_SINGLE;
		// Positions to tick at start, used in either mode. When this is null, nothing starts
		// ticked.
		ArrayList<Integer> useful = intent.getIntegerArrayListExtra("usefulDays");

		((TextView) findViewById(R.id.title_center)).setText(type == TYPE_COPY ? R.string.remote_record_copy
				: R.string.remote_record_day);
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
		// Hidden in single mode because a tap already returns the result.
		ok.setVisibility(mSingle ? View.GONE : View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnChecked();
			}
		});

		ListView list = getListView();
		list.setChoiceMode(mSingle ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(new ArrayAdapter<String>(this, mSingle ? android.R.layout.simple_list_item_single_choice
				: android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.week_short)));
		// Preset after the adapter is set. The positions must lie within week_short.
		if (useful != null) {
			for (int day : useful) {
				list.setItemChecked(day, true);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (mSingle) {
			Intent intent = new Intent();
			// The tapped position is returned under "channelNum".
			intent.putExtra("channelNum", position);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void returnChecked() {
		// The array holds entries only for positions that were touched or preset, so each position
		// is queried with get, which gives false for absent ones.
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		ArrayList<Integer> days = new ArrayList<Integer>();
		// Positions are collected in ascending order: ticks at 1 and 3 give [1, 3]. With no ticks,
		// an empty list is still returned with RESULT_OK.
		for (int i = 0; i < getListAdapter().getCount(); i++) {
			if (checked.get(i)) {
				days.add(i);
			}
		}
		Intent intent = new Intent();
		intent.putIntegerArrayListExtra("usefulDays", days);
		setResult(RESULT_OK, intent);
		finish();
	}
}
