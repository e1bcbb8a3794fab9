package com.mm.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The function grid: a long press puts it in edit mode (Configure.isEditMode), where a tap on a
 * tile asks the listener to delete it instead of opening it.
 */
public class DragGrid extends GridView {

	public interface DragGridListener {
		public void onItemDelete(int positon, int count);

		public void OnItemLongClick(View v, int point);

		public void OnItemChannge(int from, int to, int recycle);

		public void moveToPager(int pager);
	}

	private DragGridListener listener;
	private OnItemClickListener clickListener;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Configure.isEditMode = true;
				if (getAdapter() instanceof DateAdapter) {
					((DateAdapter) getAdapter()).notifyDataSetChanged();
				}
				if (listener != null) {
					listener.OnItemLongClick(view, position);
				}
				return true;
			}
		});
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Configure.isEditMode && listener != null) {
					listener.onItemDelete(position, getCount());
				} else if (clickListener != null) {
					clickListener.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	public void setDragGridListener(DragGridListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		clickListener = listener;
	}
}
