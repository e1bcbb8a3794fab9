/*
 * Builds one clickable row per label in a fixed two-entry array inside main_dialog_layout. The
 * pressed row's index goes back to the caller through setResult, and then the activity finishes.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small chooser activity. Picking an item returns RESULT_OK with its index in "item"; any
 * touch not taken by an item returns RESULT_CANCELED (0).
 */
public class TopDialog extends Activity {

	private LinearLayout	mParentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_top_right_dialog);

		String[] itemList = new String[] { "1", "2"};

		mParentLayout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view;
		for (int i = 0; i < itemList.length; i++) {
			view = inflater.inflate(R.layout.top_dialog_item, null);
			TextView text = (TextView) view.findViewById(R.id.top_dialog_item_text);
			text.setText(itemList[i]);
			// A final copy of the loop index, because each click listener must capture its own
			// value.
			final int index = i;
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("item", index);
					TopDialog.this.setResult(RESULT_OK, intent);
					finish();
				}
			});
			mParentLayout.addView(view);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no item row consumes reach here.
		setResult(0);
		finish();
		return true;
	}
}
