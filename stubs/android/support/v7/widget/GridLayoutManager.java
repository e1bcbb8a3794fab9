// Stands in for the support library's GridLayoutManager (recyclerview-v7; see RecyclerView): the
// items in rows of spanCount cells.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
	private final int spanCount;

	public GridLayoutManager(Context context, int spanCount) {
		super(context);
		this.spanCount = spanCount;
	}

	@Override
	int getSpanCount() {
		return spanCount;
	}
}
