package com.mm.android.ui.widget;

/**
 * One tile of the function grid: its function id, title and icon; bDefault marks the add tile,
 * which cannot be deleted.
 */
public class ViewSource {
	public String id;
	public String name;
	public int resId;
	public boolean bDefault;
}
