package com.mm.android.ui.widget.wheel;

import android.app.Activity;
import android.view.View;

import com.mm.android.direct.gdmssphoneLite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset picker of the PTZ panel: a cyclic wheel (ptz_wheel in the given layout) of the
 * preset numbers 1..255.
 */
public class PTZWheel {
	private static final int MAX_PRESET = 255;
	private WheelView wheel;

	public PTZWheel(Activity activity, View view) {
		List<Integer> presets = new ArrayList<Integer>();
		for (int i = 1; i <= MAX_PRESET; i++) {
			presets.add(i);
		}
		wheel = (WheelView) view.findViewById(R.id.ptz_wheel);
		wheel.setTextSize(activity.getResources().getDimensionPixelOffset(R.dimen.stream_view_height) / 6);
		wheel.setCyclic(true);
		wheel.setAdapter(new ArrayWheelAdapter<Integer>(presets));
		wheel.setCurrentItem(0);
	}

	/** The preset number picked. */
	public int getCurrentNum() {
		return wheel.getCurrentItem() + 1;
	}
}
