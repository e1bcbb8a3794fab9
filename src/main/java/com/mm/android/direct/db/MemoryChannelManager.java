/*
 * Saves and restores the live preview's window split and its open channel ids. getMemoryChannel
 * turns the stored text back into ids. addMemoryChannel and upDateMemoryChannel write the text
 * built by toMemoryMsg. The first save has to go through addMemoryChannel, because the update
 * changes nothing on an empty table.
 */
package com.mm.android.direct.db;

import android.database.Cursor;

/**
 * Singleton access to the "prechannels" table, which holds at most one row; memorymsg keeps the
 * channel ids as "id,id,...".
 */
public class MemoryChannelManager {
    private static MemoryChannelManager memoryChannelManager;

    public static synchronized MemoryChannelManager instance() {
        if (null == memoryChannelManager) {
            memoryChannelManager = new MemoryChannelManager();
        }
        return memoryChannelManager;
    }

    /**
     * Same comma join as the groups table: [5, 9] gives "5,9", and an empty list gives "".
     */
    private String toMemoryMsg(MemoryChannel channel) {
        StringBuilder builder = new StringBuilder();
        for (Integer id : channel.getChannelIds()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(id);
        }
        return builder.toString();
    }

    /**
     * Returns null while nothing has been saved.
     */
    public MemoryChannel getMemoryChannel() {
        synchronized (DBHelper.instance()) {
            MemoryChannel channel = null;
            // Reads only the first row, with columns in the order split, memorymsg; getInt(0) and
            // getString(1) depend on that order.
            Cursor cursor = DBHelper.instance().getDatabase().rawQuery(
                    "SELECT split,memorymsg FROM prechannels LIMIT 1", null);
            if (cursor.moveToNext()) {
                channel = new MemoryChannel();
                channel.setSplite(cursor.getInt(0));
                String msg = cursor.getString(1);
                // An empty or null text gives an empty id list instead of a NumberFormatException
                // on "".
                if (msg != null && msg.length() > 0) {
                    for (String id : msg.split(",")) {
                        channel.getChannelIds().add(Integer.valueOf(id));
                    }
                }
            }
            cursor.close();
            return channel;
        }
    }

    public boolean addMemoryChannel(MemoryChannel channel) {
        synchronized (DBHelper.instance()) {
            DBHelper.instance().getDatabase().execSQL(
                    "INSERT INTO prechannels(split,memorymsg) VALUES(?,?)",
                    new Object[]{channel.getSplite(), toMemoryMsg(channel)});
        }
        return true;
    }

    public boolean upDateMemoryChannel(MemoryChannel channel) {
        synchronized (DBHelper.instance()) {
            // Has no WHERE clause, so it rewrites every row of the table. When the table is empty
            // it writes nothing and still returns true.
            DBHelper.instance().getDatabase().execSQL(
                    "UPDATE prechannels SET split = ?, memorymsg = ?",
                    new Object[]{channel.getSplite(), toMemoryMsg(channel)});
        }
        return true;
    }
}
