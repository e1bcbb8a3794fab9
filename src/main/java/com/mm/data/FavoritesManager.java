package com.mm.data;

import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Group;
import com.mm.android.direct.db.GroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite groups of devicechannel.db (the groups table, through
 * com.mm.android.direct.db.GroupManager) for the screens of the other versions.
 */
public class FavoritesManager {
	private static FavoritesManager instance;

	public static synchronized FavoritesManager getInstance() {
		if (instance == null) {
			instance = new FavoritesManager();
		}
		return instance;
	}

	public List<AnalyseRule> getGroups() {
		List<AnalyseRule> groups = new ArrayList<AnalyseRule>();
		for (Group group : GroupManager.instance().getAllGroups()) {
			groups.add(new AnalyseRule(group));
		}
		return groups;
	}

	/**
	 * The group with this id, or null.
	 */
	public AnalyseRule getGroup(int groupId) {
		Group group = GroupManager.instance().getGroupById(groupId);
		return group == null ? null : new AnalyseRule(group);
	}

	/**
	 * Stores the group's name and channels.
	 */
	public boolean updateGroup(AnalyseRule rule) {
		return GroupManager.instance().updateGroup(rule.getGroup());
	}

	/**
	 * Stores the group: a group read from the table is updated, a new one is added.
	 */
	public boolean saveGroup(AnalyseRule rule) {
		if (GroupManager.instance().getGroupById(rule.getId()) != null) {
			return GroupManager.instance().updateGroup(rule.getGroup());
		}
		return GroupManager.instance().addGroup(rule.getGroup());
	}

	public void deleteGroup(int groupId) {
		synchronized (DBHelper.instance()) {
			DBHelper.instance().getDatabase().execSQL("DELETE FROM groups WHERE id = ?",
					new Object[] { groupId });
		}
	}
}
