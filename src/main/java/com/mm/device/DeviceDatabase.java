package com.mm.device;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mm.android.direct.gdmssphone.MyApplication;

/**
 * The store of the devices that are not rows of devicechannel.db: alarm boxes and door stations,
 * their channels and the parts (wireless detectors) of the alarm boxes.
 */
class DeviceDatabase extends SQLiteOpenHelper {
	private static final String NAME = "alarmdoor.db";
	private static DeviceDatabase instance;

	static synchronized DeviceDatabase instance() {
		if (instance == null) {
			instance = new DeviceDatabase(MyApplication.getInstance());
		}
		return instance;
	}

	private DeviceDatabase(Context context) {
		super(context, NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE devices(id INTEGER PRIMARY KEY AUTOINCREMENT, protocol INTEGER, type INTEGER,"
				+ " name VARCHAR, sn VARCHAR, ip VARCHAR, port VARCHAR, user VARCHAR, password VARCHAR,"
				+ " uuid VARCHAR, online INTEGER, pushstate INTEGER, pushtopic VARCHAR)");
		db.execSQL("CREATE TABLE channels(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER, num INTEGER,"
				+ " name VARCHAR, kind INTEGER)");
		db.execSQL("CREATE TABLE parts(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER, boxsn VARCHAR,"
				+ " sn VARCHAR, partid INTEGER, type INTEGER, name VARCHAR, armed INTEGER, scenes INTEGER)");
		// Logins are kept by device id (LoginManager), so these ids start apart from the ids of
		// devicechannel.db.
		db.execSQL("INSERT INTO sqlite_sequence(name, seq) VALUES('devices', 100000)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
