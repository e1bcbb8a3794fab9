package com.mm.android.ui.widget.wheel;

import java.util.List;

/**
 * The items of a WheelView, shown as their text.
 */
public class ArrayWheelAdapter<T> {
	private List<T> items;

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.size();
	}

	public String getItem(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return String.valueOf(items.get(index));
	}
}
