package com.mm.data;

import com.mm.android.direct.db.Group;

import java.util.Map;

/**
 * A favourite group: a view on its row of the groups table (com.mm.android.direct.db.Group), the
 * group the live view opens.
 */
public class AnalyseRule {
	private final Group group;

	AnalyseRule(Group group) {
		this.group = group;
	}

	Group getGroup() {
		return group;
	}

	public int getId() {
		return group.getGroupId();
	}

	public String getName() {
		return group.getGroupName();
	}

	/**
	 * The group's channels, channel id to label, in the order they were added. Changes to the map
	 * are stored by FavoritesManager.updateGroup or saveGroup.
	 */
	public Map<Integer, String> getChannels() {
		return group.getChannelMap();
	}
}
