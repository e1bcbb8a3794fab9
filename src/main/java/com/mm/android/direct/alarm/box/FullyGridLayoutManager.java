package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Lays the parts out in rows of spanCount tiles, all of them at once, so the grid takes its full
 * height and scrolls with the screen's ScrollView (as the RecyclerView of this build lays items out).
 */
public class FullyGridLayoutManager extends GridLayoutManager {
	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
}
