/*
 * Moves the schema forward in numbered steps, recorded in the SQLite user version read by
 * getVersion and written by setVersion. upgradeDatabase runs the step to 100 first and stops if
 * the version is still below 100; otherwise it runs the steps to 101 and 102. Each step checks the
 * version first so a finished step is skipped, runs in one transaction, and sets the new version
 * only after success, so a failed step is retried on the next call. Every step locks the DBHelper
 * singleton, the same monitor its synchronized methods use.
 */
package com.mm.android.direct.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mm.android.direct.gdmssphoneLite.R;

import java.util.Locale;

public class DBVersionManager
{
  private static DBVersionManager dbVersionManager;
  
  public static synchronized DBVersionManager instance()
  {
    if (dbVersionManager == null) {
      dbVersionManager = new DBVersionManager();
    }
    return dbVersionManager;
  }
  
  /**
   * When the version is already 100 or more, this goes straight to the 101 step instead;
   * upgradeDatabase then calls that step again, and its own version check skips it.
   */
  private void upgradeToVersion100(SQLiteDatabase database, Context context)
  {
    synchronized (DBHelper.instance())
    {
      if (database.getVersion() >= 100)
      {
        upgradeToVersion101(database);
        return;
      }
      database.beginTransaction();
      try
      {
        database.execSQL("ALTER TABLE pushs ADD pushtype INTEGER");
        SQLiteStatement pushStatement = database.compileStatement("UPDATE pushs SET pushtype = ? WHERE id = ?");
        Cursor pushCursor = database.rawQuery("SELECT id FROM pushs", null);
        while (pushCursor.moveToNext())
        {
          // Existing push rows get pushtype 0; the added column has no default, so without this
          // they would hold null.
          pushStatement.bindLong(1, 0L);
          pushStatement.bindLong(2, pushCursor.getInt(0));
          pushStatement.execute();
        }
        pushCursor.close();
        pushStatement.close();
        SQLiteStatement alarmStatement = database.compileStatement("INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)");
        Cursor deviceCursor = database.rawQuery("SELECT id FROM devices", null);
        while (deviceCursor.moveToNext())
        {
          int deviceId = deviceCursor.getInt(0);
          // every device gets 20 alarm output channels
          for (int index = 0; index < 20; index++)
          {
            // Alarm names are 1-based without padding, so index 0 gives the alarm output label
            // followed by " 1", stored with num 0 and state 0.
            String name = context.getString(R.string.fun_alarm_out) + " " + String.format(Locale.US, "%d", new Object[] { Integer.valueOf(index + 1) });
            alarmStatement.bindLong(1, deviceId);
            alarmStatement.bindLong(2, index);
            alarmStatement.bindString(3, name);
            alarmStatement.bindLong(4, 0L);
            alarmStatement.execute();
          }
        }
        deviceCursor.close();
        alarmStatement.close();
        database.setTransactionSuccessful();
        // Reached only if every statement above succeeded; otherwise the version stays below 100
        // and upgradeDatabase skips the later steps.
        database.setVersion(100);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      finally
      {
        database.endTransaction();
      }
    }
  }
  
  private void upgradeToVersion101(SQLiteDatabase database)
  {
    synchronized (DBHelper.instance())
    {
      if (database.getVersion() < 101)
      {
        database.beginTransaction();
        try
        {
          database.execSQL("ALTER TABLE devices ADD previewType INTEGER default 1");
          database.execSQL("ALTER TABLE devices ADD playbackType INTEGER default 2");
          database.setTransactionSuccessful();
          database.setVersion(101);
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
        finally
        {
          database.endTransaction();
        }
      }
    }
  }
  
  /**
   * Adds the device-type and VTO columns with defaults, so existing rows take those values, then
   * trims each group's channelMap entries to the text before '&'.
   */
  private void upgradeToVersion102(SQLiteDatabase database)
  {
    synchronized (DBHelper.instance())
    {
      if (database.getVersion() < 102)
      {
        Cursor cursor = null;
        database.beginTransaction();
        try
        {
          database.execSQL("ALTER TABLE devices ADD devicetype INTEGER default 3");
          database.execSQL("ALTER TABLE devices ADD isSupportPreview INTEGER default 0");
          database.execSQL("ALTER TABLE devices ADD hasVTO INTEGER default 0");
          database.execSQL("ALTER TABLE channels ADD previewno INTEGER default -1");
          database.execSQL("ALTER TABLE channels ADD isVTO INTEGER default 0");
          cursor = database.rawQuery("select * from groups", null);
          while (cursor.moveToNext())
          {
            // keep only the part before '&' of each channelMap entry
            StringBuffer buffer = new StringBuffer();
            String[] entries = cursor.getString(cursor.getColumnIndex("channelMap")).split(",");
            int length = entries.length;
            for (int index = 0; index < length; index++)
            {
              // Example: "3&x,5&y" becomes "3,5"; an entry without '&' is kept whole.
              String entry = entries[index].split("&")[0];
              if (index == 0) {
                buffer.append(entry);
              } else {
                buffer.append("," + entry);
              }
            }
            SQLiteStatement statement = database.compileStatement("UPDATE groups SET channelMap = ? WHERE id = ?");
            statement.bindString(1, buffer.toString());
            // Column 0 of select * is id, the first column of the groups table.
            statement.bindLong(2, cursor.getInt(0));
            statement.execute();
            statement.close();
          }
          cursor.close();
          database.setTransactionSuccessful();
          database.setVersion(102);
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
        finally
        {
          if (cursor != null) {
            cursor.close();
          }
          database.endTransaction();
        }
      }
    }
  }
  
  /**
   * When initDataBase has just created the tables, they are still empty here because seeding runs
   * afterwards, so on version 0 the 100 step only adds the pushtype column before the later steps
   * run.
   */
  public void upgradeDatabase(SQLiteDatabase database, Context context)
  {
    upgradeToVersion100(database, context);
    if (database.getVersion() < 100) {
      return;
    }
    upgradeToVersion101(database);
    upgradeToVersion102(database);
  }
}
