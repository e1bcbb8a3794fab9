/*
 * Shows a set of rows and returns the tapped row's position as the "index" result extra; the back
 * button finishes without setting a result.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SenseTypeActivity extends Activity {
	/**
	 * Row and text view IDs paired by position; both are indexed by the same i, so at most six
	 * labels fit.
	 */
	private final static int LAYOUTRES[] = {
		R.id.sense_layout1, R.id.sense_layout2, R.id.sense_layout3, R.id.sense_layout4, R.id.sense_layout5, R.id.sense_layout6
	};
	private final static int TEXTRES[] = {
		R.id.sense_text1, R.id.sense_text2, R.id.sense_text3, R.id.sense_text4, R.id.sense_text5, R.id.sense_text6
	};
	/**
	 * Row labels by position; its length sets how many rows the loop wires up.
	 */
	private String[] mSenseResStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sense_type);
		for(int i = 0; i < mSenseResStr.length; i++) {
			View layout = (View)this.findViewById(LAYOUTRES[i]);
			// The row's position is stored as its tag so the shared listener shape can tell which
			// row was tapped, reading it back by parsing the tag's string.
			layout.setTag(Integer.valueOf(i));
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int i = Integer.parseInt(view.getTag().toString());
					Intent data = new Intent();
					data.putExtra("index", i);
					// Returns the tapped position with RESULT_OK, then finishes.
					setResult(Activity.RESULT_OK, data);
					exit();
				}
			});
			TextView txt = (TextView)this.findViewById(TEXTRES[i]);
			txt.setText(mSenseResStr[i]);
		}
		TextView title_center = (TextView)findViewById(R.id.title_center);
		title_center.setText(R.string.remote_detect_time);
		ImageView btnBack = (ImageView)findViewById(R.id.title_left_image);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}

	private void exit() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
