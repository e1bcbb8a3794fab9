/*
 * Stores devices and their channels in one SQLite file, and creates its tables, upgrades and
 * first-run data. A caller stores a Context with init, opens the file with open or open(Context),
 * then calls initDataBase. That creates any missing tables, passes the connection to
 * DBVersionManager to add newer columns, and seeds a push id, demo devices and a demo group, each
 * behind a SharedPreferences flag or missing key. After that, device and channel reads and writes
 * go through getDatabase, which reopens the file when the connection is null. All methods share
 * the single mDataBase field, and the synchronized ones lock the singleton.
 */
package com.mm.android.direct.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.android.direct.gdmssphoneLite.DemoDevice;
import com.mm.android.direct.gdmssphoneLite.MyApplication;
import com.mm.android.direct.gdmssphoneLite.OEMConfig;
import com.mm.android.direct.gdmssphoneLite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Singleton around the one SQLite file "devicechannel.db". The device and channel methods reopen
 * the file through getDatabase() after close(); the others do nothing and return an empty, false
 * or null result until open() or open(Context) has succeeded.
 */
public class DBHelper
{
  private static final String ALARM_SQL = "CREATE TABLE IF NOT EXISTS alarmchannel(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,did INTEGER,num INTEGER,state INTEGER)";
  private static final String CHANNEL_SQL = "CREATE TABLE IF NOT EXISTS channels(id INTEGER PRIMARY KEY autoincrement,did INTEGER,num INTEGER,name VARCHAR,isplay INTEGER DEFAULT 0,playNum INTEGER DEFAULT 0,isfavorite INTEGER DEFAULT 0)";
  private static final String DBNAME = "devicechannel.db";
  private static final String DEVICE_SQL = "CREATE TABLE IF NOT EXISTS devices(id INTEGER PRIMARY KEY autoincrement,ip VARCHAR,port INTEGER,username VARCHAR,password VARCHAR,devicename VARCHAR,channelcount INTEGER,uid VARCHAR)";
  private static final String EMAP_SQL = "CREATE TABLE IF NOT EXISTS emap(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,path VARCHAR,desc VARCHAR)";
  private static final String GROUP_SQL = "CREATE TABLE IF NOT EXISTS groups(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,channelMap VARCHAR)";
  private static final String PRECHANNEL_SQL = "CREATE TABLE IF NOT EXISTS prechannels(id INTEGER PRIMARY KEY autoincrement,split INTEGER,memorymsg VARCHAR)";
  private static final String PUSH_SQL = "CREATE TABLE IF NOT EXISTS pushs(id INTEGER PRIMARY KEY autoincrement,channelId INTEGER,deviceId INTEGER,type VARCHAR,uid VARCHAR,period bigint)";
  private static DBHelper dbHelper;
  /**
   * Set by init and used by open(); when it is null, getDatabase still works because open(Context)
   * falls back to the application instance.
   */
  private Context context;
  /**
   * Null means closed; close sets it back to null so that getDatabase opens the file again on next
   * use.
   */
  private SQLiteDatabase mDataBase;
  
  /**
   * On first run, inserts every configured demo device and its channels in one transaction, then
   * sets the "init" flag in the "demoDevice" preferences. Any exception, such as Integer.valueOf
   * failing on a non-numeric channel or port string, rolls the whole batch back and leaves the
   * flag unset, so the next call tries again.
   */
  private void InitDemoDevice(Context context)
  {
    SharedPreferences sharedPreferences = context.getSharedPreferences("demoDevice", 0);
    if (!sharedPreferences.getBoolean("init", false))
    {
      this.mDataBase.beginTransaction();
      try
      {
        for (DemoDevice demoDevice : OEMConfig.instance().getDemoDevices())
        {
          int channelCount = Integer.valueOf(demoDevice.channel).intValue();
          int deviceId = -1;
          UUID uuid = UUID.randomUUID();
          String name = demoDevice.name;
          String address = demoDevice.address;
          int port = Integer.valueOf(demoDevice.port).intValue();
          String userName = demoDevice.userName;
          String passWord = demoDevice.passWord;
          int deviceType = Integer.valueOf(demoDevice.deviceType).intValue();
          // The devicetype column exists only after DBVersionManager has taken the database to
          // version 102, which is why initDataBase runs the upgrade before this seeding.
          this.mDataBase.execSQL("INSERT INTO devices(ip,port,username,password,devicename,channelcount,uid,devicetype) VALUES(?,?,?,?,?,?,?,?)", new Object[] { address, Integer.valueOf(port), userName, passWord, name, Integer.valueOf(channelCount), uuid.toString(), Integer.valueOf(deviceType) });
          // id of the device row just inserted
          Cursor cursor = this.mDataBase.rawQuery("SELECT seq FROM  sqlite_sequence WHERE name = ?", new String[] { "devices" });
          // sqlite_sequence holds one row per AUTOINCREMENT table with the highest id used, so
          // this loop reads at most one value; if there is none, deviceId stays -1 and no channels
          // are added.
          while (cursor.moveToNext()) {
            deviceId = cursor.getInt(0);
          }
          cursor.close();
          if (deviceId != -1) {
            for (int index = 0; index < channelCount; index++)
            {
              // Names are 1-based and zero-padded to two digits while num stays 0-based, so index
              // 0 gives the remote channel label followed by " 01", stored with num 0.
              String channelName = context.getString(R.string.remote_chn_num) + " " + String.format(Locale.US, "%02d", new Object[] { Integer.valueOf(index + 1) });
              this.mDataBase.execSQL("INSERT INTO channels(did,num,name) VALUES(?,?,?)", new Object[] { Integer.valueOf(deviceId), Integer.valueOf(index), channelName });
            }
          }
        }
        // The flag is written only after the transaction is marked successful, so a failed batch
        // is never recorded as done.
        this.mDataBase.setTransactionSuccessful();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("init", true);
        editor.commit();
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      finally
      {
        this.mDataBase.endTransaction();
      }
    }
    else if (sharedPreferences.getString("pushId", null) == null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString("pushId", UUID.randomUUID().toString());
      editor.commit();
    }
  }
  
  /**
   * Creates a random push id once and keeps it in the same "demoDevice" preferences file as the
   * demo-device flag; an existing value is never replaced.
   */
  private void InitDeviceUID(Context context)
  {
    SharedPreferences sharedPreferences = context.getSharedPreferences("demoDevice", 0);
    if (sharedPreferences.getString("pushId", null) == null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString("pushId", UUID.randomUUID().toString());
      editor.commit();
    }
  }
  
  /**
   * The "init" flag is set only when a default group exists and GroupManager accepts it, so a null
   * group or a rejected add is tried again on every call.
   */
  private void initDemoGroup(Context context)
  {
    if (!context.getSharedPreferences("demoGroup", 0).getBoolean("init", false))
    {
      Group group = OEMConfig.instance().getDefaultGroup();
      if ((group != null) && (GroupManager.instance().addGroup(group)))
      {
        SharedPreferences.Editor editor = context.getSharedPreferences("demoGroup", 0).edit();
        editor.putBoolean("init", true);
        editor.commit();
      }
    }
  }
  
  /**
   * Lazily creates the shared instance; the method is synchronized on the class, so two threads
   * cannot create two instances.
   */
  public static synchronized DBHelper instance()
  {
    if (dbHelper == null) {
      dbHelper = new DBHelper();
    }
    return dbHelper;
  }
  
  public synchronized void close()
  {
    if (this.mDataBase != null)
    {
      this.mDataBase.close();
      this.mDataBase = null;
    }
  }
  
  /**
   * Returns an empty list if the database cannot be opened. On a read error, it returns the rows
   * collected before the error.
   */
  public List<Device> getAllDevice()
  {
    List<Device> deviceList = new ArrayList<Device>();
    if (getDatabase() != null)
    {
      Cursor cursor = null;
      try
      {
        // The column indexes below follow this SELECT order, with id last at index 7; port is an
        // INTEGER column read back as a string.
        cursor = this.mDataBase.rawQuery("SELECT ip,port,username,password,devicename,channelcount,uid,id FROM devices", null);
        while (cursor.moveToNext())
        {
          Device device = new Device();
          device.setId(cursor.getInt(7));
          device.setIp(cursor.getString(0));
          device.setPort(cursor.getString(1));
          device.setUserName(cursor.getString(2));
          device.setPassWord(cursor.getString(3));
          device.setDeviceName(cursor.getString(4));
          device.setChannelCount(cursor.getInt(5));
          device.setUid(cursor.getString(6));
          deviceList.add(device);
        }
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
      }
    }
    return deviceList;
  }
  
  /**
   * Reopens through open(Context) only when the connection is null; if that fails, null is
   * returned and callers skip their work.
   */
  public synchronized SQLiteDatabase getDatabase()
  {
    if (this.mDataBase == null) {
      open(this.context);
    }
    return this.mDataBase;
  }
  
  /**
   * Returns null if the database cannot be opened, no row matches, or the read fails.
   */
  public Device getDeviceById(int id)
  {
    Device device = null;
    if (getDatabase() != null)
    {
      Cursor cursor = null;
      try
      {
        // id is the primary key, so the loop sees at most one row.
        cursor = this.mDataBase.rawQuery("SELECT ip,port,username,password,devicename,channelcount,uid FROM devices WHERE id = ?", new String[] { String.valueOf(id) });
        while (cursor.moveToNext())
        {
          device = new Device();
          device.setId(id);
          device.setIp(cursor.getString(0));
          device.setPort(cursor.getString(1));
          device.setUserName(cursor.getString(2));
          device.setPassWord(cursor.getString(3));
          device.setDeviceName(cursor.getString(4));
          device.setChannelCount(cursor.getInt(5));
          device.setUid(cursor.getString(6));
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        device = null;
      }
      finally
      {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return device;
  }
  
  /**
   * Returns the last AUTOINCREMENT id used for tableName, or -1 when the table has no sequence row
   * yet or the database is closed; it never reopens the file.
   */
  public synchronized int getSequence(String tableName)
  {
    int sequence = -1;
    if (this.mDataBase != null)
    {
      Cursor cursor = this.mDataBase.rawQuery("SELECT seq FROM  sqlite_sequence WHERE name = ?", new String[] { tableName });
      while (cursor.moveToNext()) {
        sequence = cursor.getInt(0);
      }
      cursor.close();
    }
    return sequence;
  }
  
  public synchronized void init(Context context)
  {
    this.context = context;
  }
  
  /**
   * Does nothing unless a connection is already open. Tables are created with IF NOT EXISTS, so
   * repeated calls keep existing tables. Columns are then added by the version upgrade before any
   * seeding that depends on them.
   */
  public void initDataBase(Context context)
  {
    if (this.mDataBase != null)
    {
      this.mDataBase.execSQL(DEVICE_SQL);
      this.mDataBase.execSQL(CHANNEL_SQL);
      this.mDataBase.execSQL(GROUP_SQL);
      this.mDataBase.execSQL(PUSH_SQL);
      this.mDataBase.execSQL(ALARM_SQL);
      this.mDataBase.execSQL(EMAP_SQL);
      this.mDataBase.execSQL(PRECHANNEL_SQL);
      DBVersionManager.instance().upgradeDatabase(this.mDataBase, context);
      InitDeviceUID(context);
      InitDemoDevice(context);
      initDemoGroup(context);
    }
  }
  
  /**
   * Opens in private mode (0) with the Context stored by init; without one, the call throws, the
   * exception is caught and false is returned. On any failure mDataBase keeps its previous value.
   */
  public synchronized boolean open()
  {
    boolean opened = true;
    try
    {
      this.mDataBase = this.context.openOrCreateDatabase(DBNAME, 0, null);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      opened = false;
    }
    return this.mDataBase != null ? opened : false;
  }
  
  /**
   * Unlike open(), a null Context falls back to the application instance, which lets getDatabase
   * reopen the file before init has been called.
   */
  public synchronized boolean open(Context context)
  {
    if (context == null) {
      context = MyApplication.getInstance();
    }
    boolean opened = true;
    try
    {
      this.mDataBase = context.openOrCreateDatabase(DBNAME, 0, null);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      opened = false;
    }
    return this.mDataBase != null ? opened : false;
  }
  
  /**
   * The uid is never changed here. Returns true whenever the database can be opened, even if no
   * row has that id.
   */
  public boolean updateDevice(Device device)
  {
    boolean updated = false;
    if (getDatabase() != null)
    {
      // The WHERE clause matches on getId, so the Device must carry the row id filled in by
      // getAllDevice or getDeviceById.
      this.mDataBase.execSQL("UPDATE devices SET ip = ?,port = ?,username = ?,password = ?,devicename = ?,channelcount = ? WHERE id = ?", new Object[] { device.getIp(), device.getPort(), device.getUserName(), device.getPassWord(), device.getDeviceName(), Integer.valueOf(device.getChannelCount()), Integer.valueOf(device.getId()) });
      updated = true;
    }
    return updated;
  }
  
  /**
   * Makes the device's channel rows match channelNames. Rows with num at or beyond the new length
   * are deleted, remaining rows are renamed, missing ones are inserted, and channelcount is set to
   * the length. Example: with rows num 0 to 3 and six names, it renames 0 to 3 and inserts 4 and
   * 5; with two names, it deletes 2 and 3 and renames 0 and 1. A null array changes nothing but
   * still returns true.
   */
  public boolean updateLoaclChannel(String[] channelNames, int deviceId)
  {
    boolean updated = false;
    if (getDatabase() != null)
    {
      if (channelNames != null)
      {
        int count = channelNames.length;
        this.mDataBase.delete("channels", "did=? and num >=?", new String[] { String.valueOf(deviceId), String.valueOf(count) });
        String countSql = "SELECT count(*) FROM channels WHERE did = " + deviceId;
        Cursor cursor = this.mDataBase.rawQuery(countSql, null);
        int existingCount = 0;
        while (cursor.moveToNext()) {
          existingCount = cursor.getInt(0);
        }
        cursor.close();
        for (int index = 0; index < count; index++) {
          // Relies on the remaining rows having nums 0 to existingCount-1, as InitDemoDevice and
          // this method create them.
          if (index < existingCount) {
            this.mDataBase.execSQL("UPDATE channels SET name =?  WHERE did = ? and num = ?", new Object[] { channelNames[index], Integer.valueOf(deviceId), Integer.valueOf(index) });
          } else {
            this.mDataBase.execSQL("INSERT INTO channels(did,num,name) VALUES(?,?,?)", new Object[] { Integer.valueOf(deviceId), Integer.valueOf(index), channelNames[index] });
          }
        }
        String updateSql = "UPDATE devices SET channelcount = " + count + " WHERE id= " + deviceId;
        this.mDataBase.execSQL(updateSql);
      }
      updated = true;
    }
    return updated;
  }
}
