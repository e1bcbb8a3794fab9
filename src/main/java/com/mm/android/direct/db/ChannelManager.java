package com.mm.android.direct.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Singleton access to the "channels" table. Like DeviceManager, every method locks the DBHelper
 * instance.
 */
public class ChannelManager {
    private static ChannelManager channelManager;

    /**
     * Channels of one preview (zero) channel row: the split type the device is asked for.
     */
    private static final int PREVIEW_SPLIT = 4;

    public static synchronized ChannelManager instance() {
        if (null == channelManager) {
            channelManager = new ChannelManager();
        }
        return channelManager;
    }

    private Channel readChannel(Cursor cursor) {
        Channel channel = new Channel();
        channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
        channel.setdId(cursor.getInt(cursor.getColumnIndex("did")));
        channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
        channel.setName(cursor.getString(cursor.getColumnIndex("name")));
        channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex("isfavorite")));
        channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex("previewno")));
        channel.setVTO(cursor.getInt(cursor.getColumnIndex("isVTO")) == 1);
        return channel;
    }

    private ArrayList<Channel> queryChannels(String where, String[] args) {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        Cursor cursor = null;
        try {
            cursor = DBHelper.instance().getDatabase()
                    .rawQuery("SELECT * FROM channels WHERE " + where, args);
            while (cursor.moveToNext()) {
                channels.add(readChannel(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channels;
    }

    /**
     * The device's channels in the order they were stored; an empty list when there are none.
     */
    public ArrayList<Channel> getChannelsByDid(int did) {
        synchronized (DBHelper.instance()) {
            return queryChannels("did = ?", new String[]{String.valueOf(did)});
        }
    }

    public Channel getChannelByID(int id) {
        synchronized (DBHelper.instance()) {
            ArrayList<Channel> channels = queryChannels("id = ?", new String[]{String.valueOf(id)});
            return channels.isEmpty() ? null : channels.get(0);
        }
    }

    public Channel getChannelByDIDAndNum(int did, int num) {
        synchronized (DBHelper.instance()) {
            ArrayList<Channel> channels = queryChannels("did = ? and num = ?",
                    new String[]{String.valueOf(did), String.valueOf(num)});
            return channels.isEmpty() ? null : channels.get(0);
        }
    }

    /**
     * Inserts one channel per name, numbered 0..length-1.
     */
    public boolean insertChannelsByDid(int did, String[] names) {
        synchronized (DBHelper.instance()) {
            for (int i = 0; i < names.length; i++) {
                DBHelper.instance().getDatabase().execSQL(
                        "INSERT INTO channels(did,num,name) VALUES(?,?,?)",
                        new Object[]{did, i, names[i]});
            }
        }
        return true;
    }

    /**
     * Inserts count channels named prefix plus a two-digit number from 01, as the demo devices
     * get them.
     */
    public boolean insertChannelsByDid(int did, int count, String prefix) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = prefix + " " + String.format(Locale.US, "%02d", i + 1);
        }
        return insertChannelsByDid(did, names);
    }

    public boolean deleteChannelsByDid(int did) {
        synchronized (DBHelper.instance()) {
            DBHelper.instance().getDatabase().delete("channels", "did = ?",
                    new String[]{String.valueOf(did)});
        }
        return true;
    }

    /**
     * Makes the device's channels match the names, adding or removing rows and setting its
     * channel count (DBHelper.updateLoaclChannel).
     */
    public boolean updateChannelNames(int did, String[] names) {
        synchronized (DBHelper.instance()) {
            return DBHelper.instance().updateLoaclChannel(names, did);
        }
    }

    public boolean updateChannelVTO(int isVTO, int did, int num) {
        synchronized (DBHelper.instance()) {
            DBHelper.instance().getDatabase().execSQL(
                    "UPDATE channels SET isVTO = ? WHERE did = ? and num = ?",
                    new Object[]{isVTO, did, num});
        }
        return true;
    }

    /**
     * Replaces the device's preview (zero) channels: when it supports preview, one row per group
     * of four channels, with num -1, -2, ... (group -num-1) and previewno the split type.
     */
    public boolean insertZeroChannel(Device device) {
        synchronized (DBHelper.instance()) {
            DBHelper.instance().getDatabase().delete("channels", "did = ? and num < 0",
                    new String[]{String.valueOf(device.getId())});
            if (device.isSupportPreview()) {
                int count = device.getChannelCount();
                for (int group = 0; group * PREVIEW_SPLIT < count; group++) {
                    String name = String.format(Locale.US, "%02d-%02d", group * PREVIEW_SPLIT + 1,
                            Math.min(count, (group + 1) * PREVIEW_SPLIT));
                    DBHelper.instance().getDatabase().execSQL(
                            "INSERT INTO channels(did,num,name,previewno) VALUES(?,?,?,?)",
                            new Object[]{device.getId(), -group - 1, name, PREVIEW_SPLIT});
                }
            }
        }
        return true;
    }
}
