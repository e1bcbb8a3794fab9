/*
 * Shows channel names in a list, lets the user choose channels by index, and returns the choice
 * through setResult. In single mode the confirm button is hidden, and a tap finishes at once with
 * the tapped position. In multiple mode the preset indexes start ticked, and the confirm button
 * returns every ticked row in ascending order. Back always finishes with RESULT_CANCELED and no
 * data.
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
 * Picks channels by index from "channelNames". With "type" 100 one channel is picked: a tap returns
 * it as "channelNum". Otherwise several can be ticked, starting from "usefulChannel", and the
 * confirm button returns the ticked indexes as "usefulChannel".
 */
public class ChannelChooseActivity extends ListActivity {

	private static final int TYPE_SINGLE = 100;

	private boolean mSingle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_choose);
		Intent intent = getIntent();
		mSingle = intent.getIntExtra("type", 0) == TYPE_SINGLE;
		String[] names = intent.getStringArrayExtra("channelNames");
		// A missing extra gives an empty list, so the bounds check below rejects every preset
		// index.
		if (names == null) {
			names = new String[0];
		}
		int[] useful = intent.getIntArrayExtra("usefulChannel");

		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_chn_num);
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
				: android.R.layout.simple_list_item_multiple_choice, names));
		if (useful != null) {
			for (int index : useful) {
				// Out-of-range presets are skipped. For example, with four names and useful {0, 5,
				// 2}, rows 0 and 2 are ticked.
				if (index >= 0 && index < names.length) {
					list.setItemChecked(index, true);
				}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (mSingle) {
			Intent intent = new Intent();
			intent.putExtra("channelNum", position);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void returnChecked() {
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		// Checking each row by position gives the ticked indexes in ascending order and ignores
		// any entries stored as false in the sparse array.
		for (int i = 0; i < getListAdapter().getCount(); i++) {
			if (checked.get(i)) {
				indexes.add(i);
			}
		}
		// Builds a plain int array, the same type in which usefulChannel arrives.
		int[] useful = new int[indexes.size()];
		for (int i = 0; i < useful.length; i++) {
			useful[i] = indexes.get(i);
		}
		Intent intent = new Intent();
		intent.putExtra("usefulChannel", useful);
		setResult(RESULT_OK, intent);
		finish();
	}
}
