package com.mm.android.direct.gdmssphone;

import com.mm.android.direct.gdmssphoneLite.ListElement;

/**
 * A device or channel row of a tree list: the Lite ListElement under the names the screens of the
 * other versions use. A device row has children, a channel row a parent device; the added state
 * is 1 when the row is already in the group being edited.
 */
public class TreeNode extends ListElement {
	/** -1 for a numbered channel; for a preview channel, its split type. */
	public int type = -1;

	public TreeNode(int id, int num, String name, boolean isChannel, boolean isDevice, int parentId,
			String parentName, int level, boolean expanded, int online, int addedState, int groupId) {
		super(id, num, name, isChannel, isDevice, parentId, parentName, level, expanded, online, addedState, groupId);
	}

	public boolean isDevice() {
		return isMhasChild();
	}

	public boolean isChannel() {
		return isMhasParent();
	}

	public int getParentId() {
		return getParent();
	}

	public int getAddedState() {
		return getIsFavorite();
	}

	public void setAddedState(int addedState) {
		setIsFavorite(addedState);
	}

	public void setType(int type) {
		this.type = type;
	}
}
