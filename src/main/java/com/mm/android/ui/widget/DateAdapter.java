package com.mm.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The tiles of the function grid: icon and title. In edit mode (Configure.isEditMode) the
 * deletable tiles are dimmed to show that a tap deletes them.
 */
public class DateAdapter extends BaseAdapter {
	private final Context context;
	private final List<ViewSource> items;

	public DateAdapter(Context context, List<ViewSource> items) {
		this.context = context;
		this.items = items;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout tile = (LinearLayout) convertView;
		if (tile == null) {
			tile = new LinearLayout(context);
			tile.setOrientation(LinearLayout.VERTICAL);
			tile.setGravity(Gravity.CENTER);
			tile.addView(new ImageView(context));
			TextView title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			tile.addView(title);
		}
		ViewSource source = items.get(position);
		((ImageView) tile.getChildAt(0)).setImageResource(source.resId);
		((TextView) tile.getChildAt(1)).setText(source.name);
		tile.setAlpha(Configure.isEditMode && !source.bDefault ? 0.5f : 1.0f);
		tile.setBackgroundColor(Color.TRANSPARENT);
		return tile;
	}

	/** Shows every tile normally again after edit mode ends. */
	public void clearEditMode() {
		notifyDataSetChanged();
	}
}
