// Stands in for the support library's RecyclerView (com.android.support:recyclerview-v7), which
// Maven Central serves only as an AAR built on newer support libraries than the support-v4 19.1.0
// jar this build uses. It keeps the called API (Adapter, ViewHolder, LayoutManager) and lays every
// item out at once, with no recycling: a column for a LinearLayoutManager, rows of spanCount cells
// for a GridLayoutManager.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
	private Adapter adapter;
	private LayoutManager layoutManager;

	public RecyclerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.views.remove(this);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.views.add(this);
		}
		populate();
	}

	public void setLayoutManager(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		populate();
	}

	/** Builds a view for every item of the adapter. */
	@SuppressWarnings("unchecked")
	void populate() {
		removeAllViews();
		if (adapter == null || layoutManager == null) {
			return;
		}
		int span = layoutManager.getSpanCount();
		LinearLayout row = null;
		for (int i = 0; i < adapter.getItemCount(); i++) {
			ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
			adapter.onBindViewHolder(holder, i);
			if (span <= 1) {
				addView(holder.itemView);
				continue;
			}
			if (i % span == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			row.addView(holder.itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		final List<RecyclerView> views = new ArrayList<RecyclerView>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return -1;
		}

		public final boolean hasStableIds() {
			return false;
		}

		public final void notifyDataSetChanged() {
			for (RecyclerView view : new ArrayList<RecyclerView>(views)) {
				view.populate();
			}
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class LayoutManager {
		int getSpanCount() {
			return 1;
		}
	}
}
