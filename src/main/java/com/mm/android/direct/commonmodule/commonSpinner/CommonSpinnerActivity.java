/*
 * Shows the item names in a ListView whose choice mode and row layout follow the multi-select
 * flag, and pre-checks the rows whose SpinnerItem is selected. The list's own checked positions
 * are the only record of the selection, and finishWithSelection reads them back in order. In
 * single mode a tap checks the row and finishes at once, because the list updates its check state
 * before calling the item listener. In multi mode rows only toggle until save is tapped.
 */
package com.mm.android.direct.commonmodule.commonSpinner;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

import java.util.ArrayList;

/**
 * Lets the user choose from the "items" (SpinnerItem) under the "title". With "isMutSelect" the
 * user ticks several and saves; otherwise a tap chooses. The result (OK) carries the positions
 * chosen as "item_selected_ids" and the caller's "eventId".
 */
public class CommonSpinnerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private boolean multiSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtree_fragment);
		Bundle extras = getIntent().getExtras();
		@SuppressWarnings("unchecked")
		ArrayList<SpinnerItem> items = (ArrayList<SpinnerItem>) extras.getSerializable("items");
		multiSelect = extras.getBoolean("isMutSelect", false);

		((TextView) findViewById(R.id.title_center)).setText(extras.getString("title"));
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(this);
		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setBackgroundResource(R.drawable.title_save_btn);
		// In single mode the save button is hidden but keeps its place in the title bar, since a
		// tap on a row already finishes.
		save.setVisibility(multiSelect ? View.VISIBLE : View.INVISIBLE);
		save.setOnClickListener(this);

		ArrayList<String> names = new ArrayList<String>();
		for (SpinnerItem item : items) {
			names.add(item.getName());
		}
		listView = (ListView) findViewById(R.id.list);
		listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, multiSelect ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, names));
		for (int i = 0; i < items.size(); i++) {
			// Positions line up with items because names was built from it in order. In single
			// mode each call clears the other checks, so when several items are selected only the
			// last one stays checked.
			listView.setItemChecked(i, items.get(i).selected);
		}
		listView.setOnItemClickListener(this);
	}

	private void finishWithSelection() {
		ArrayList<Integer> selected = new ArrayList<Integer>();
		// The array holds an entry for each position that was touched, true or false, so each
		// position is tested by its value and not by its presence. Example: rows 0 and 2 ticked
		// out of 4 give [0, 2].
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < listView.getCount(); i++) {
			if (checked.get(i)) {
				selected.add(i);
			}
		}
		Intent data = new Intent();
		data.putIntegerArrayListExtra("item_selected_ids", selected);
		// eventId goes back unchanged, or as 0 when the caller sent none, so the caller can tell
		// which question the result answers.
		data.putExtra("eventId", getIntent().getIntExtra("eventId", 0));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!multiSelect) {
			finishWithSelection();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_right_image) {
			finishWithSelection();
		} else {
			// Back, and any other view, finishes with no result set.
			finish();
		}
	}
}
