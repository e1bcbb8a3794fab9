/*
 * Holds one group: its id, its name and an insertion-ordered map from channel id to a string, plus
 * the table and column names of the groups table.
 */
package com.mm.android.direct.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Group {

    public static final String TAB_NAME = "groups";

    // group id
    public static final String COL_ID = "id";

    // group name
    public static final String COL_NAME = "name";

    public static final String COL_CHANNELMAP = "channelMap";

    private int gtoupId;
    private String groupName;
    /**
     * A LinkedHashMap keeps insertion order, so getChannelIds lists ids in the order they were
     * put.
     */
    private Map<Integer, String> channelMap = new LinkedHashMap<Integer, String>();

    /**
     * Builds a new list on each call, so changing it leaves the group untouched; an empty map
     * yields an empty list.
     */
    public List<Integer> getChannelIds() {
        List<Integer> channelIdList = new ArrayList<Integer>();
        for (Map.Entry<Integer, String> entry : channelMap.entrySet()) {
            channelIdList.add(entry.getKey());
        }
        return channelIdList;
    }

    /**
     * Returns the group's own map, so callers add or remove channels through it directly.
     */
    public Map<Integer, String> getChannelMap() {
        return channelMap;
    }

    public int getGroupId() {
        return gtoupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupId(int iGroupId) {
        this.gtoupId = iGroupId;
    }

    public void setGroupName(String strGroupName) {
        this.groupName = strGroupName;
    }
}
