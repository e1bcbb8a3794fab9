/*
 * Reads alarm push subscriptions from the pushs table. Each lookup builds a WHERE clause, runs it
 * through queryPushItems under the DBHelper lock, and maps each row to a PushItem. hasRecord only
 * counts the rows.
 */
package com.mm.android.direct.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton reader for the "pushs" table. The screens write its rows themselves.
 */
public class PushManager {
    private static PushManager pushManager;

    public static synchronized PushManager instance() {
        if (null == pushManager) {
            pushManager = new PushManager();
        }
        return pushManager;
    }

    private List<PushItem> queryPushItems(String where, String[] args) {
        List<PushItem> items = new ArrayList<PushItem>();
        Cursor cursor = null;
        try {
            // Columns are named in a fixed order, so the indexes 0 to 4 used below must keep
            // following it; where comes from this class's own fixed strings, and the values are
            // bound as arguments.
            cursor = DBHelper.instance().getDatabase().rawQuery(
                    "SELECT id,channelId,deviceId,type,pushtype FROM pushs WHERE " + where, args);
            while (cursor.moveToNext()) {
                PushItem item = new PushItem();
                item.setId(cursor.getInt(0));
                item.setChannelId(cursor.getInt(1));
                item.setDeviceId(cursor.getInt(2));
                item.setType(cursor.getString(3));
                item.setPushType(cursor.getInt(4));
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public List<PushItem> getPushItemsByDid(int did) {
        synchronized (DBHelper.instance()) {
            return queryPushItems("deviceId = ?", new String[]{String.valueOf(did)});
        }
    }

    public PushItem getPushItemByChannelIDAndType(int channelId, String type) {
        synchronized (DBHelper.instance()) {
            // The type must match the stored text exactly. When more than one row matches, the
            // first one read is returned; when none does, null is returned.
            List<PushItem> items = queryPushItems("channelId = ? and type = ?",
                    new String[]{String.valueOf(channelId), type});
            return items.isEmpty() ? null : items.get(0);
        }
    }

    /**
     * True when any push subscription is stored.
     */
    public boolean hasRecord() {
        synchronized (DBHelper.instance()) {
            Cursor cursor = DBHelper.instance().getDatabase().rawQuery("SELECT count(*) FROM pushs", null);
            // count(*) always yields one row; the moveToNext check still guards the read, so the
            // result is false when there is no row.
            boolean has = cursor.moveToNext() && cursor.getInt(0) > 0;
            cursor.close();
            return has;
        }
    }
}
