package com.mm.android.direct.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for the row of the "prechannels" table: the window split and the channel ids that were
 * open when live preview was last closed.
 */
public class MemoryChannel {

    private int splite;
    private List<Integer> channelIds = new ArrayList<Integer>();

    public int getSplite() {
        return splite;
    }

    public void setSplite(int splite) {
        this.splite = splite;
    }

    public List<Integer> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<Integer> channelIds) {
        this.channelIds = channelIds;
    }
}
