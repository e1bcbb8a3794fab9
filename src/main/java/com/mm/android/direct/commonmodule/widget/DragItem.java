package com.mm.android.direct.commonmodule.widget;

/**
 * A tile of DragGrid: its label (which DragGrid also finds the tile's view by) and icon.
 */
public class DragItem {
	public String label;
	public int icon;

	public DragItem(String label, int icon) {
		this.label = label;
		this.icon = icon;
	}
}
