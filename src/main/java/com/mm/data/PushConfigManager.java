/*
 * Reads and writes rows of the pushs table by device id, turning each row into a PushConfig and
 * back. Every access holds the DBHelper instance's lock, the same object com.mm.data's
 * DeviceManager and FavoritesManager lock around their own SQL on that database.
 */
package com.mm.data;

import android.database.Cursor;

import com.mm.android.direct.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The push subscriptions of the devices, in the pushs table of devicechannel.db (the table the
 * program's push settings write), for the screens of the other versions.
 */
public class PushConfigManager {
	private static PushConfigManager instance;

	public static synchronized PushConfigManager getInstance() {
		if (instance == null) {
			instance = new PushConfigManager();
		}
		return instance;
	}

	/**
	 * Builds the whole list just to test it; true when at least one row has this device id.
	 */
	public boolean hasConfigs(int deviceId) {
		return !getConfigs(deviceId).isEmpty();
	}

	public List<PushConfig> getConfigs(int deviceId) {
		List<PushConfig> configs = new ArrayList<PushConfig>();
		synchronized (DBHelper.instance()) {
			Cursor cursor = DBHelper.instance().getDatabase().rawQuery(
					"SELECT channelId,deviceId,uid,type,pushtype,period FROM pushs WHERE deviceId = ?",
					new String[] { String.valueOf(deviceId) });
			try {
				// The column order of the SELECT matches the PushConfig constructor, so index 2,
				// the uid column, becomes the uuid and index 5, the period column, the expiry
				// time.
				while (cursor.moveToNext()) {
					configs.add(new PushConfig(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
							cursor.getString(3), cursor.getInt(4), cursor.getLong(5)));
				}
			} finally {
				cursor.close();
			}
		}
		return configs;
	}

	public void saveConfig(PushConfig config) {
		synchronized (DBHelper.instance()) {
			// Each call adds a new row; removeConfigs is what clears a device's rows.
			DBHelper.instance().getDatabase().execSQL(
					"INSERT INTO pushs(channelId,deviceId,type,uid,period,pushtype) VALUES(?,?,?,?,?,?)",
					new Object[] { config.getChannelId(), config.getDeviceId(), config.getEventType(),
							config.getUuid(), config.getExpireTime(), config.getPushType() });
		}
	}

	public void removeConfigs(int deviceId) {
		synchronized (DBHelper.instance()) {
			DBHelper.instance().getDatabase().delete("pushs", "deviceId = ?", new String[] { String.valueOf(deviceId) });
		}
	}
}
