/*
 * Loads every row of the emap table into Emap objects. It holds the DBHelper monitor for the whole
 * query, so the load runs one at a time with the other managers locking that object.
 */
package com.mm.android.direct.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class EmapManager {

    private static EmapManager emapManager;

    /**
     * Created on the first call and reused afterwards; static synchronized stops two threads each
     * creating one.
     */
    public static synchronized EmapManager instance() {
        if (null == emapManager) {
            emapManager = new EmapManager();
        }
        return emapManager;
    }

    public List<Emap> getAllEmap() {
        synchronized (DBHelper.instance()) {

            // Empty when the table has no rows. If the query throws, the exception is printed
            // rather than rethrown, and the list holds only the rows mapped so far.
            List<Emap> emapList = new ArrayList<Emap>();
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT * FROM " + Emap.TAB_NAME, null);

                Emap emap;

                while (cursor.moveToNext()) {
                    emap = new Emap();
                    emap.setEmapId(cursor.getInt(cursor
                            .getColumnIndex(Emap.COL_ID)));
                    emap.setEmapName(cursor.getString(cursor
                            .getColumnIndex(Emap.COL_NAME)));
                    emap.setEmapPath(cursor.getString(cursor
                            .getColumnIndex(Emap.COL_PATH)));
                    emap.setEmapDesc(cursor.getString(cursor
                            .getColumnIndex(Emap.COL_DESC)));
                    emapList.add(emap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor whether the loop finished or threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return emapList;
        }
    }

}
