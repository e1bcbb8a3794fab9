/*
 * Backs the grid with the caller's list, which exchange reorders in place, so the caller sees the
 * new order too. getView builds each tile the first time and reuses it afterwards, refilling the
 * icon, label, visibility and click listener for whatever position the tile now shows. The hidden
 * and dropped positions are state that the drag code sets between calls.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphoneLite.R;

import java.util.List;

/**
 * The tiles of a DragGrid: icon and label (the label's view has id R.id.text). While a tile is
 * dragged its place stays empty (setHidePosition); the tile just dropped is hidden until the drop
 * animation ends (setShowDropItem).
 */
public class DragGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<DragItem> items;
	/**
	 * -1 means no tile is hidden; positions start at 0, so it never matches.
	 */
	private int hidePosition = -1;
	private int dropPosition = -1;
	private boolean showDropItem = true;
	private DragGridItemClickListener itemClickListener;

	public interface DragGridItemClickListener {
		void onClick(View view, int position);
	}

	public DragGridAdapter(Context context, List<DragItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setItemClickListener(DragGridItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setHidePosition(int position) {
		hidePosition = position;
	}

	public void setShowDropItem(boolean show) {
		showDropItem = show;
	}

	/**
	 * Moves the tile at from to position to; the tiles between move up one place.
	 */
	public void exchange(int from, int to) {
		if (from < to) {
			// The tile is inserted at to + 1 because removing from, which lies before to, shifts
			// everything after it one place left. For example, from 1 to 3 in [A,B,C,D,E]: adding
			// B at 4 gives [A,B,C,D,B,E], and removing index 1 gives [A,C,D,B,E].
			items.add(to + 1, items.get(from));
			items.remove(from);
		} else if (from > to) {
			// The copy lands before the original, pushing it to from + 1. For example, from 3 to 1
			// in [A,B,C,D,E]: adding D at 1 gives [A,D,B,C,D,E], and removing index 4 gives
			// [A,D,B,C,E].
			items.add(to, items.get(from));
			items.remove(from + 1);
		}
		// This also runs when from equals to, with the list unchanged. Recording to makes the
		// landed tile stay invisible while showDropItem is false.
		hidePosition = -1;
		dropPosition = to;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout tile = (LinearLayout) convertView;
		if (tile == null) {
			tile = new LinearLayout(context);
			tile.setOrientation(LinearLayout.VERTICAL);
			tile.setGravity(Gravity.CENTER);
			tile.addView(new ImageView(context));
			TextView label = new TextView(context);
			label.setId(R.id.text);
			label.setGravity(Gravity.CENTER);
			tile.addView(label);
		}
		DragItem item = items.get(position);
		((ImageView) tile.getChildAt(0)).setImageResource(item.icon);
		((TextView) tile.findViewById(R.id.text)).setText(item.label);
		// An invisible tile still takes its cell, so the grid keeps a gap where the dragged or
		// landing tile belongs.
		boolean hidden = position == hidePosition || (!showDropItem && position == dropPosition);
		tile.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		// A new listener is set on every call because a reused tile may have shown another
		// position before.
		tile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onClick(v, position);
				}
			}
		});
		return tile;
	}
}
