package com.mm.android.direct.db;

import java.util.Locale;

/**
 * Singleton access to the "alarmchannel" table, the alarm outputs of each device.
 */
public class AlarmChannelManager {
    private static AlarmChannelManager alarmChannelManager;

    public static synchronized AlarmChannelManager instance() {
        if (null == alarmChannelManager) {
            alarmChannelManager = new AlarmChannelManager();
        }
        return alarmChannelManager;
    }

    /**
     * Inserts count alarm outputs numbered 0..count-1, labelled from 1 as DBVersionManager does
     * ("<prefix> 1"), all in state 0.
     */
    public boolean insertAlarmChannelByDev(int did, int count, String namePrefix) {
        synchronized (DBHelper.instance()) {
            for (int i = 0; i < count; i++) {
                DBHelper.instance().getDatabase().execSQL(
                        "INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)",
                        new Object[]{did, i, namePrefix + " " + String.format(Locale.US, "%d", i + 1), 0});
            }
        }
        return true;
    }
}
