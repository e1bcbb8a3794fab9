package com.mm.android.direct.cctv.push;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the push settings: an event type of a channel (its channel id, name, event key and
 * channel or input index), or a group of such rows. A group whose rows have rows of their own is a
 * group of event types.
 */
public class PushItem implements Serializable {
	private int id;
	private String name;
	private String key;
	private int index;
	private boolean selected;
	private ArrayList<PushItem> children = new ArrayList<PushItem>();

	public PushItem() {
	}

	public PushItem(int id, String name, String key, int index) {
		this.id = id;
		this.name = name;
		this.key = key;
		this.index = index;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getIndex() {
		return index;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ArrayList<PushItem> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<PushItem> children) {
		this.children = children;
	}

	public boolean hasChildren() {
		return children != null && !children.isEmpty();
	}

	/**
	 * True when its rows are event types with rows of their own.
	 */
	public boolean isGroup() {
		if (children != null) {
			for (PushItem child : children) {
				if (child.hasChildren()) {
					return true;
				}
			}
		}
		return false;
	}

	/** The row for this channel id, or null. */
	public PushItem findChildById(int childId) {
		for (PushItem child : children) {
			if (child.getId() == childId) {
				return child;
			}
		}
		return null;
	}

	/** The row with this index, or null. */
	public PushItem findChildByIndex(int childIndex) {
		for (PushItem child : children) {
			if (child.getIndex() == childIndex) {
				return child;
			}
		}
		return null;
	}
}
