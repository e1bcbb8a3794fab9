/*
 * Reads and writes rows of the groups table, turning the channel id list into text and back.
 * Writes store the ids joined by commas through toChannelMap. Reads go through queryGroups, which
 * looks up each stored id with ChannelManager. Each public method holds the DBHelper instance's
 * lock for its whole database work.
 */
package com.mm.android.direct.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton access to the "groups" table. A group's channelMap column holds its channel ids as
 * "id,id,..."; reading fills the map with each channel's name, leaving out channels that no
 * longer exist.
 */
public class GroupManager {
    private static GroupManager groupManager;

    /**
     * Creates the single instance on first use; the method is synchronized so two threads calling
     * it at once cannot create two.
     */
    public static synchronized GroupManager instance() {
        if (null == groupManager) {
            groupManager = new GroupManager();
        }
        return groupManager;
    }

    /**
     * Joins the ids with commas and no trailing comma: [3, 7, 12] gives "3,7,12". An empty list
     * gives "", which queryGroups reads back as no channels.
     */
    private String toChannelMap(Group group) {
        StringBuilder builder = new StringBuilder();
        for (Integer id : group.getChannelIds()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(id);
        }
        return builder.toString();
    }

    private List<Group> queryGroups(String where, String[] args) {
        List<Group> groups = new ArrayList<Group>();
        Cursor cursor = null;
        try {
            // A null where reads every row; otherwise args must supply one value for each ? in
            // where.
            cursor = DBHelper.instance().getDatabase().rawQuery(
                    "SELECT * FROM " + Group.TAB_NAME + (where == null ? "" : " WHERE " + where), args);
            while (cursor.moveToNext()) {
                Group group = new Group();
                group.setGroupId(cursor.getInt(cursor.getColumnIndex(Group.COL_ID)));
                group.setGroupName(cursor.getString(cursor.getColumnIndex(Group.COL_NAME)));
                String map = cursor.getString(cursor.getColumnIndex(Group.COL_CHANNELMAP));
                // The empty case has to be skipped: "".split(",") yields [""], and parseInt would
                // throw on it.
                if (map != null && map.length() > 0) {
                    for (String id : map.split(",")) {
                        // Runs one query per id. getChannelByID locks DBHelper again while this
                        // thread already holds that lock; Java monitors are reentrant, so this
                        // does not block. With "3,7" stored and channel 7 deleted, only channel 3
                        // is added.
                        Channel channel = ChannelManager.instance().getChannelByID(Integer.parseInt(id));
                        if (channel != null) {
                            group.getChannelMap().put(channel.getId(), channel.getName());
                        }
                    }
                }
                groups.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }

    public List<Group> getAllGroups() {
        synchronized (DBHelper.instance()) {
            return queryGroups(null, null);
        }
    }

    public Group getGroupById(int id) {
        synchronized (DBHelper.instance()) {
            List<Group> groups = queryGroups(Group.COL_ID + " = ?", new String[]{String.valueOf(id)});
            return groups.isEmpty() ? null : groups.get(0);
        }
    }

    public boolean addGroup(Group group) {
        synchronized (DBHelper.instance()) {
            // The id column is not written, so the new row's id comes from the table and the
            // passed Group keeps its old id.
            DBHelper.instance().getDatabase().execSQL(
                    "INSERT INTO groups(name,channelMap) VALUES(?,?)",
                    new Object[]{group.getGroupName(), toChannelMap(group)});
        }
        // Always true; when execSQL fails it throws rather than returning false.
        return true;
    }

    public boolean updateGroup(Group group) {
        synchronized (DBHelper.instance()) {
            // Matches the row by getGroupId. If no row matches, nothing changes and the method
            // still returns true.
            DBHelper.instance().getDatabase().execSQL(
                    "UPDATE groups SET name = ?, channelMap = ? WHERE id = ?",
                    new Object[]{group.getGroupName(), toChannelMap(group), group.getGroupId()});
        }
        return true;
    }
}
