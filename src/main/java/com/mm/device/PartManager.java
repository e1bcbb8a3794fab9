package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts of the alarm boxes, kept in DeviceDatabase. A part is known by its box's serial number
 * and its alarm input.
 */
public class PartManager {
	private static PartManager instance;

	public static synchronized PartManager getInstance() {
		if (instance == null) {
			instance = new PartManager();
		}
		return instance;
	}

	private static PartInfo read(Cursor cursor) {
		PartInfo part = new PartInfo();
		part.setDeviceId(cursor.getInt(cursor.getColumnIndex("did")));
		part.setBoxSn(cursor.getString(cursor.getColumnIndex("boxsn")));
		part.setSn(cursor.getString(cursor.getColumnIndex("sn")));
		part.setPartId(cursor.getInt(cursor.getColumnIndex("partid")));
		part.setType(cursor.getInt(cursor.getColumnIndex("type")));
		part.setName(cursor.getString(cursor.getColumnIndex("name")));
		part.setArmed(cursor.getInt(cursor.getColumnIndex("armed")) == 1);
		part.setScenes(cursor.getInt(cursor.getColumnIndex("scenes")));
		return part;
	}

	private ArrayList<PartInfo> query(String selection, String... args) {
		ArrayList<PartInfo> parts = new ArrayList<PartInfo>();
		Cursor cursor = DeviceDatabase.instance().getReadableDatabase()
				.query("parts", null, selection, args, null, null, "partid");
		try {
			while (cursor.moveToNext()) {
				parts.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
		return parts;
	}

	/**
	 * Stores the parts, replacing those already stored for the same box and alarm input.
	 */
	public void saveParts(List<PartInfo> parts) {
		SQLiteDatabase db = DeviceDatabase.instance().getWritableDatabase();
		db.beginTransaction();
		try {
			for (PartInfo part : parts) {
				String[] key = new String[] { part.getBoxSn(), String.valueOf(part.getPartId()) };
				db.delete("parts", "boxsn = ? AND partid = ?", key);
				ContentValues values = new ContentValues();
				values.put("did", part.getDeviceId());
				values.put("boxsn", part.getBoxSn());
				values.put("sn", part.getSn());
				values.put("partid", part.getPartId());
				values.put("type", part.getType());
				values.put("name", part.getName());
				values.put("armed", part.isArmed() ? 1 : 0);
				values.put("scenes", part.getScenes());
				db.insert("parts", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The parts of the box with this serial number.
	 */
	public ArrayList<PartInfo> getPartsBySn(String boxSn) {
		return query("boxsn = ?", boxSn);
	}

	/**
	 * The parts of the box with this serial number, by their own serial numbers.
	 */
	public Map<String, PartInfo> getPartMapBySn(String boxSn) {
		Map<String, PartInfo> map = new LinkedHashMap<String, PartInfo>();
		for (PartInfo part : getPartsBySn(boxSn)) {
			map.put(part.getSn(), part);
		}
		return map;
	}

	public ArrayList<PartInfo> getPartsByDevice(int deviceId) {
		return query("did = ?", String.valueOf(deviceId));
	}

	/**
	 * Removes the part with this serial number on that alarm input.
	 */
	public void removePart(String sn, int partId) {
		DeviceDatabase.instance().getWritableDatabase()
				.delete("parts", "sn = ? AND partid = ?", new String[] { sn, String.valueOf(partId) });
	}
}
