/*
 * Serves two widgets from one object with separate data. parts and viewType feed the RecyclerView
 * through notifyDataSetChanged; data and mode feed a ListView through its own DataSetObservable.
 * Rows are built in code as a LinearLayout with two children, and both PartHolder and getView
 * depend on that child order. Ticking a check box writes straight into the PartInfo's mode state,
 * which BoxModeSettingActivity.save prefers over the mode's default.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.SnResolver;
import com.mm.android.direct.alarm.boxmanager.SnResolver.Mode;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.PartInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of an alarm box, for a RecyclerView (the box screen: view type 0 grid tiles, 1 list
 * rows; a tap reaches the PartClickListener) and for a ListView (setting up a mode: each row has
 * a check box for whether the part is armed in that mode, kept as its mode state 1 or 0).
 */
public class PartAdapter extends RecyclerView.Adapter<PartAdapter.PartHolder> implements ListAdapter {
	private final Context context;
	/**
	 * ListView observers register here. RecyclerView's notify calls do not reach them, so setData
	 * has to fire this itself.
	 */
	private final DataSetObservable observable = new DataSetObservable();
	private List<PartInfo> parts = new ArrayList<PartInfo>();
	private ArrayList<PartInfo> data = new ArrayList<PartInfo>();
	private Mode mode;
	private int viewType;
	private PartClickListener partClickListener;

	public interface PartClickListener {
		void onPartClick(PartInfo part);
	}

	static class PartHolder extends RecyclerView.ViewHolder {
		final TextView name;
		final TextView state;

		PartHolder(LinearLayout itemView) {
			super(itemView);
			name = (TextView) itemView.getChildAt(0);
			state = (TextView) itemView.getChildAt(1);
		}
	}

	public PartAdapter(Context context) {
		this.context = context;
	}

	public void setPartClickListener(PartClickListener listener) {
		partClickListener = listener;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public void setParts(List<PartInfo> parts) {
		// Keeps the caller's list as it is, so a later change to it shows only after another
		// notify.
		this.parts = parts;
		notifyDataSetChanged();
	}

	/**
	 * The parts to set up for the mode (ListView rows); a null list shows none.
	 */
	public void setData(ArrayList<PartInfo> data, Mode mode) {
		// A null list is replaced with an empty one, so getCount, getItem and isEmpty never see
		// null.
		this.data = data == null ? new ArrayList<PartInfo>() : data;
		this.mode = mode;
		observable.notifyChanged();
	}

	public ArrayList<PartInfo> getData() {
		return data;
	}

	private String stateText(PartInfo part) {
		if (!part.isOnline()) {
			return context.getString(R.string.alarmbox_state_offline);
		}
		// An online, armed part shows no state text, and offline takes precedence over disarmed.
		return part.isArmed() ? "" : context.getString(R.string.alarmbox_state_disarm);
	}

	// RecyclerView face

	@Override
	public PartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout item = new LinearLayout(context);
		// Type 0 stacks the name above the state for grid tiles; type 1 puts them side by side for
		// list rows.
		item.setOrientation(viewType == 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		item.setGravity(Gravity.CENTER);
		item.setPadding(16, 16, 16, 16);
		// In a tile the name wraps its content (-2). In a row it has width 0 and weight 1, so it
		// takes the space left of the state.
		item.addView(new TextView(context), new LinearLayout.LayoutParams(viewType == 0 ? -2 : 0, -2, viewType == 0 ? 0 : 1));
		item.addView(new TextView(context));
		return new PartHolder(item);
	}

	@Override
	public void onBindViewHolder(PartHolder holder, int position) {
		final PartInfo part = parts.get(position);
		holder.name.setText(part.getName());
		holder.state.setText(stateText(part));
		// Each bind sets a new listener holding this position's part, so a recycled view never
		// reports the part it showed before.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (partClickListener != null) {
					partClickListener.onPartClick(part);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return parts.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports the same type, the one last passed to setViewType.
		return viewType;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the part.
		return position;
	}

	// ListView face

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView can only be a row built below, since this adapter has a single view type.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(16, 16, 16, 16);
			row.addView(new TextView(context), new LinearLayout.LayoutParams(0, -2, 1));
			row.addView(new CheckBox(context));
		}
		final PartInfo part = data.get(position);
		((TextView) row.getChildAt(0)).setText(part.getName());
		CheckBox armed = (CheckBox) row.getChildAt(1);
		// The listener is cleared first. Otherwise setChecked on a recycled row would fire the
		// previous part's listener and overwrite that part's mode state.
		armed.setOnCheckedChangeListener(null);
		// A choice already made wins. Without one the mode's default applies, and the box stays
		// unchecked when no mode was given.
		armed.setChecked(part.getModeState() != null ? part.getModeState() == 1
				: mode != null && SnResolver.isArmedInMode(mode, part));
		armed.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.CompoundButton button, boolean checked) {
				part.setModeState(checked ? 1 : 0);
			}
		});
		return row;
	}

	@Override
	public int getViewTypeCount() {
		// With one type, the ListView may hand any recycled row to getView.
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return data.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
