package com.mm.device;

import android.database.Cursor;

/**
 * The ids the tables of DeviceDatabase hand out.
 */
public class IdAllocator {
	private static IdAllocator instance;

	public static synchronized IdAllocator getInstance() {
		if (instance == null) {
			instance = new IdAllocator();
		}
		return instance;
	}

	/**
	 * The id the table gave its latest row, or -1 when it has had none.
	 */
	public long allocate(String table) {
		Cursor cursor = DeviceDatabase.instance().getReadableDatabase()
				.rawQuery("SELECT seq FROM sqlite_sequence WHERE name = ?", new String[] { table });
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
