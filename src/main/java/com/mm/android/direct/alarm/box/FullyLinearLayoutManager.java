package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays the parts out one under the other, all of them at once, so the list takes its full height
 * and scrolls with the screen's ScrollView (as the RecyclerView of this build lays items out).
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
	public FullyLinearLayoutManager(Context context) {
		super(context);
	}
}
