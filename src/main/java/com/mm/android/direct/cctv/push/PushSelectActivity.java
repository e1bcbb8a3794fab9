/*
 * Builds an expandable list whose groups are the PushItems received as "data" and whose rows are
 * each item's children, with every group expanded at start. Tapping a row flips that child's
 * selected flag in place and refreshes the adapter, so save returns the same list object, now
 * edited. For the alarm box type the children are rebuilt from the number of alarm box channels
 * before the adapter is attached, and earlier ticks are kept by index. Back and save both close
 * the screen, and only save sets RESULT_OK.
 */
package com.mm.android.direct.cctv.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

import java.util.ArrayList;

/**
 * Lets the user tick, per event type of a push group ("data", PushItems with their channels),
 * the channels that push. The alarm box type gets one row per alarm box the device reported
 * ("AlarmBoxChannels"). Saving returns the edited list as "data".
 */
public class PushSelectActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<PushItem> items;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_select_layout);
		Bundle extras = getIntent().getExtras();
		// The caller must supply "data"; the loop below reads it without a check.
		items = (ArrayList<PushItem>) extras.getSerializable("data");
		ArrayList<Integer> alarmBoxChannels = extras.getIntegerArrayList("AlarmBoxChannels");
		for (PushItem item : items) {
			// Rows are rebuilt only when the alarm box list was sent; otherwise the type keeps the
			// children it came with. Only the size of that list is used here, not its values.
			if ("AlarmBoxAlarm".equals(item.getKey()) && alarmBoxChannels != null) {
				item.setChildren(buildAlarmBoxRows(item, alarmBoxChannels.size()));
			}
		}

		((TextView) findViewById(R.id.title_center)).setText(extras.getString("title"));
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(this);
		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setBackgroundResource(R.drawable.title_save_btn);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);

		final ExpandableListView listView = (ExpandableListView) findViewById(R.id.push_select_list);
		final SelectAdapter adapter = new SelectAdapter();
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The positions map straight onto items and their children because the adapter
				// reads the same lists in the same order.
				PushItem child = items.get(groupPosition).getChildren().get(childPosition);
				child.setSelected(!child.isSelected());
				// The refresh is needed because a row's tick comes only from isSelected in
				// getChildView.
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		// Groups are expanded after setAdapter, because expandGroup works from the adapter's
		// groups.
		for (int i = 0; i < items.size(); i++) {
			listView.expandGroup(i);
		}
	}

	/** One row per alarm box (its index), ticked when the box was chosen before. */
	private ArrayList<PushItem> buildAlarmBoxRows(PushItem item, int boxCount) {
		ArrayList<PushItem> rows = new ArrayList<PushItem>();
		// Every new row takes the channel id of the type's first existing row, or 0 when it had
		// none, so only the index tells the boxes apart.
		int channelId = item.hasChildren() ? item.getChildren().get(0).getId() : 0;
		for (int i = 0; i < boxCount; i++) {
			PushItem row = new PushItem(channelId, getString(R.string.push_type_alarm_box) + " " + (i + 1), "AlarmBoxAlarm", i);
			// Example: with 3 boxes and old rows at indexes 0 and 2, where only index 2 was
			// ticked, the new rows are boxes 1, 2 and 3, and only box 3 is ticked.
			PushItem before = item.findChildByIndex(i);
			row.setSelected(before != null && before.isSelected());
			rows.add(row);
		}
		return rows;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_right_image) {
			Intent data = new Intent();
			// items carries the edits from the row clicks, because those clicks changed its
			// PushItems in place.
			data.putExtra("data", items);
			setResult(RESULT_OK, data);
		}
		// Back finishes without setting a result, so the caller gets the platform's default
		// RESULT_CANCELED.
		finish();
	}

	private class SelectAdapter extends BaseExpandableListAdapter {
		private final LayoutInflater inflater = LayoutInflater.from(PushSelectActivity.this);

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return items.get(groupPosition).getChildren().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// The ids are positions, which change whenever the lists change, so they are not
			// stable.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Both platform layouts have the text view itself as their root, which is why
				// convertView is cast directly.
				convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
			}
			((TextView) convertView).setText(items.get(groupPosition).getName());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
			}
			PushItem child = items.get(groupPosition).getChildren().get(childPosition);
			((CheckedTextView) convertView).setText(child.getName());
			((CheckedTextView) convertView).setChecked(child.isSelected());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
