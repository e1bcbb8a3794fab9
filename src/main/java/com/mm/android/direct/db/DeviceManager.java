/*
 * Reads and writes rows of the SQLite "devices" table, mapping each row to a Device and back
 * through parameterized statements whose column lists are built with String.format under
 * Locale.US. Every method that touches the database directly first takes the monitor of the
 * DBHelper singleton, so these calls run one at a time against each other and against any other
 * code locking that object. Deleting a device also asks ChannelManager to drop the channels keyed
 * by its id. insertCloudDevice chains addDevice, the DBHelper sequence lookup and the channel and
 * alarm-channel managers while holding that lock throughout. The row-mapping lookups catch and
 * print exceptions and return what they have, while the plain writes and the two existence checks
 * let database exceptions reach the caller.
 */
package com.mm.android.direct.db;

import android.database.Cursor;

import com.mm.android.ddns.DDNSDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceManager {
    /**
     * Lazily created singleton; instance() is the only code here that assigns it.
     */
    private static DeviceManager deviceManager;

    /**
     * Creates the manager on the first call and returns that same object afterwards; being static
     * synchronized stops two threads racing on the first call from each building one.
     */
    public static synchronized DeviceManager instance() {
        if (null == deviceManager) {
            deviceManager = new DeviceManager();
        }

        return deviceManager;
    }

    public boolean addDevice(Device item) {
        // **插入数据库
        synchronized (DBHelper.instance()) {
            // Eleven columns matched by eleven placeholders, so the values array below must keep
            // exactly this order; the id column is not supplied, and item.getId() is ignored.
            String strAdd = String.format(
                    Locale.US,
                    "INSERT INTO %s(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?,?,?)",
                    "devices", "ip",
                    "port", "username",
                    "password", "devicename",
                    "channelcount", "uid",
                    "devicetype", "isSupportPreview",
                    "previewType", "playbackType");
            // The boolean is stored as 1 or 0. execSQL throws on a failing statement, so the true
            // returned below only means the statement ran.
            DBHelper.instance().getDatabase()
                    .execSQL(
                            strAdd,
                            new Object[]{item.getIp(), item.getPort(),
                                    item.getUserName(), item.getPassWord(),
                                    item.getDeviceName(),
                                    item.getChannelCount(), item.getUid(),
                                    item.getDeviceType(),
                                    item.isSupportPreview() ? 1 : 0,
                                    item.getPreviewType(),
                                    item.getPlaybackType()});
        }
        return true;
    }

    public boolean delDeviceById(int iId) {
        // **删除数据库
        synchronized (DBHelper.instance()) {
            String strDelete = String.format(Locale.US,
                    "DELETE FROM %s where %s=?", "devices",
                    "id");
            // The id is bound as text. The device row goes first and then, still under the same
            // lock, its channels are removed through ChannelManager keyed by the same id. An id
            // that matches no row still returns true.
            DBHelper.instance().getDatabase()
                    .execSQL(strDelete, new String[]{String.valueOf(iId)});
            ChannelManager.instance().deleteChannelsByDid(iId);
        }
        return true;
    }

    public List<Device> getAllDevice() {
        // **查询所有设备信息，返回Device类型列表
        synchronized (DBHelper.instance()) {
            // Returned even when empty, or when the query throws part way, in which case it holds
            // only the rows mapped before the failure.
            List<Device> deviceList = new ArrayList<Device>();
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance()
                        .getDatabase()
                        .rawQuery("SELECT * FROM " + "devices", null);
                Device device;

                // Unlike the single-device lookups, this loop reads neither playbackType nor
                // hasVTO, and it treats any nonzero isSupportPreview as true rather than only 1.
                while (cursor.moveToNext()) {
                    device = new Device();
                    device.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor
                            .getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor
                            .getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor
                            .getColumnIndex("username")));
                    device.setPassWord(cursor.getString(cursor
                            .getColumnIndex("password")));
                    device.setDeviceName(cursor.getString(cursor
                            .getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor
                            .getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor
                            .getColumnIndex("previewType")));
                    device.setUid(cursor.getString(cursor
                            .getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor
                            .getColumnIndex("devicetype")));
                    device.setSupportPreview(cursor.getInt(cursor
                            .getColumnIndex("isSupportPreview")) != 0);
                    deviceList.add(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor on both the normal and the exception
                // path.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return deviceList;
        }
    }

    /**
     * Changes only the type of the row whose id is device, writing back every other column as
     * getDeviceByID read it. When the two types are equal or no such device exists, it returns
     * true without writing, so true does not prove a write. The read and the write each take the
     * DBHelper lock on their own, not one lock across both.
     */
    public boolean upDateDeviceType(int oldType, int newType, int device) {
        if (oldType != newType) {
            Device dev = getDeviceByID(device);
            if (dev != null) {
                dev.setDeviceType(newType);
                return updateDevice(dev);
            }
        }
        return true;

    }

    /**
     * Overwrites every listed column of the row whose id equals dev.getId(), so dev needs its id
     * set, for example from a lookup. uid and hasVTO are not in the SET list and keep their stored
     * values. An id with no row changes nothing and still returns true.
     */
    public boolean updateDevice(Device dev) {
        synchronized (DBHelper.instance()) {
            String strUpt = String
                    .format(Locale.US,
                            "UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? ,%s=? , %s=?, %s=?, %s=? where %s=?",
                            "devices", "ip",
                            "port", "username",
                            "password",
                            "devicename", "channelcount",
                            "devicetype", "isSupportPreview",
                            "previewType", "playbackType",
                            "id");

            DBHelper.instance()
                    .getDatabase()
                    .execSQL(
                            strUpt,
                            new Object[]{dev.getIp(), dev.getPort(),
                                    dev.getUserName(), dev.getPassWord(),
                                    dev.getDeviceName(), dev.getChannelCount(),
                                    dev.getDeviceType(),
                                    dev.isSupportPreview() ? 1 : 0,
                                    dev.getPreviewType(), dev.getPlaybackType(),
                                    dev.getId()});
        }
        return true;
    }

    /**
     * Writes only hasVTO, a column that addDevice and updateDevice never set. The single-device
     * lookups read it back as true only when it equals 1, so passing 2 would read back as false.
     */
    public boolean updateDeviceAboutVTO(int hasVto, int deviceId) {
        synchronized (DBHelper.instance()) {
            String strUpt = String.format(Locale.US,
                    "UPDATE %s SET %s=? where %s=?", "devices",
                    "hasVTO", "id");

            DBHelper.instance()
                    .getDatabase()
                    .execSQL(strUpt, new Object[]{hasVto, deviceId});
        }
        return true;
    }

    public Device getDeviceByUID(String uid) {
        // **根据Device的UID来查询数据库, 根据sql语句返回数据库的记录，并将记录赋值给Device的各变量
        synchronized (DBHelper.instance()) {
            Device device = null;
            Cursor cursor = null;
            try {

                String strQuery = String.format(Locale.US,
                        "SELECT * FROM %s where %s = ?", "devices",
                        "uid");
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery(strQuery, new String[]{uid});
                // If several rows share the uid, each pass replaces device and the last row read
                // wins; with no row the loop never runs and null is returned.
                while (cursor.moveToNext()) {
                    device = new Device();
                    device.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor
                            .getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor
                            .getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor
                            .getColumnIndex("username")));
                    device.setPassWord(cursor.getString(cursor
                            .getColumnIndex("password")));
                    device.setDeviceName(cursor.getString(cursor
                            .getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor
                            .getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor
                            .getColumnIndex("previewType")));
                    device.setPlaybackType(cursor.getInt(cursor
                            .getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor
                            .getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor
                            .getColumnIndex("devicetype")));
                    device.setSupportPreview(cursor.getInt(cursor
                            .getColumnIndex("isSupportPreview")) == 1);
                    device.setHasVTO(cursor.getInt(cursor
                            .getColumnIndex("hasVTO")) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return device;
        }
    }

    public boolean isNameExist(String strName) {
        // **根据Device的名称判断该Device是否存在于数据库中
        synchronized (DBHelper.instance()) {

            // An exact match on devicename. count(*) yields a single row, so the loop body below
            // runs once.
            String strQuerryCount = String.format(Locale.US,
                    "SELECT count(*) FROM %s WHERE %s = ?", "devices",
                    "devicename");

            Cursor cursor = DBHelper.instance()
                    .getDatabase()
                    .rawQuery(strQuerryCount, new String[]{strName});

            while (cursor.moveToNext()) {
                // Returns as soon as the count is positive, closing the cursor here because the
                // close after the loop is skipped on this path.
                if (cursor.getInt(0) > 0) {
                    cursor.close();
                    return true;
                }
            }

            if (cursor != null)
                cursor.close();

            return false;
        }
    }

    public boolean isDevExist(String strIP, String strPort) {
        // **根据Device的IP和处理的端口判断该Device是否存在于数据库中
        synchronized (DBHelper.instance()) {

            String strQuerryCount = String.format(Locale.US,
                    "SELECT count(*) FROM %s WHERE %s = ? and %s = ?",
                    "devices", "ip", "port");

            // Both ip and port must match in the same row; port is bound as text, the same way
            // getAllDevice reads ports back as strings.
            Cursor cursor = DBHelper.instance()
                    .getDatabase()
                    .rawQuery(strQuerryCount, new String[]{strIP, strPort});

            while (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    cursor.close();
                    return true;
                }
            }

            if (cursor != null)
                cursor.close();

            return false;
        }
    }

    /**
     * Maps the row with this primary key, including playbackType and hasVTO; the id is bound as
     * text. Returns null when no row matches or when the query throws before a row is read.
     */
    public Device getDeviceByID(int iID) {
        synchronized (DBHelper.instance()) {
            Device device = null;
            Cursor cursor = null;
            try {

                String strQuery = String.format(Locale.US,
                        "SELECT * FROM %s where %s = ?", "devices",
                        "id");
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery(strQuery, new String[]{String.valueOf(iID)});

                while (cursor.moveToNext()) {
                    device = new Device();
                    device.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor
                            .getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor
                            .getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor
                            .getColumnIndex("username")));
                    device.setPassWord(cursor.getString(cursor
                            .getColumnIndex("password")));
                    device.setDeviceName(cursor.getString(cursor
                            .getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor
                            .getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor
                            .getColumnIndex("previewType")));
                    device.setPlaybackType(cursor.getInt(cursor
                            .getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor
                            .getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor
                            .getColumnIndex("devicetype")));
                    device.setSupportPreview(cursor.getInt(cursor
                            .getColumnIndex("isSupportPreview")) == 1);
                    device.setHasVTO(cursor.getInt(cursor
                            .getColumnIndex("hasVTO")) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return device;
        }
    }

    public Device getDeviceByChannelID(int iChannelID) {
        // **iChannelID:该设备各channel的编号，
        // **根据channel编号来查询，返回channel所属的设备的设备信息，根据sql语句返回数据库的记录，并将记录赋值给Device的各变量
        synchronized (DBHelper.instance()) {
            Device device = null;
            Cursor cursor = null;
            try {

                // The subquery finds the did of the channels row with this id, and the outer query
                // fetches the device with that id; for example, channel 7 with did 3 yields device
                // 3. A missing channel makes the subquery NULL, no id compares equal to it, and
                // null is returned.
                String strQuery = String
                        .format(Locale.US,
                                "SELECT * FROM %s WHERE %s = (SELECT %s FROM %s WHERE %s = ?)",
                                "devices", "id",
                                "did", "channels",
                                "id");
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery(strQuery, new String[]{String.valueOf(iChannelID)});
                while (cursor.moveToNext()) {
                    device = new Device();
                    device.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor
                            .getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor
                            .getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor
                            .getColumnIndex("username")));
                    device.setPassWord(cursor.getString(cursor
                            .getColumnIndex("password")));
                    device.setDeviceName(cursor.getString(cursor
                            .getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor
                            .getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor
                            .getColumnIndex("previewType")));
                    device.setPlaybackType(cursor.getInt(cursor
                            .getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor
                            .getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor
                            .getColumnIndex("devicetype")));
                    device.setSupportPreview(cursor.getInt(cursor
                            .getColumnIndex("isSupportPreview")) == 1);
                    device.setHasVTO(cursor.getInt(cursor
                            .getColumnIndex("hasVTO")) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return device;
        }
    }

    public void updateChnCountById(int deviceID, int channelCount) {
        synchronized (DBHelper.instance()) {
            // Sets only channelcount and binds both values as strings in SET-then-WHERE order; for
            // example, deviceID 5 and channelCount 16 bind "16" then "5". No channel rows are
            // added or removed here.
            String strUptSql = String.format(Locale.US,
                    "UPDATE %s SET %s = ? WHERE %s = ?", "devices",
                    "channelcount", "id");

            DBHelper.instance()
                    .getDatabase()
                    .execSQL(
                            strUptSql,
                            new String[]{String.valueOf(channelCount),
                                    String.valueOf(deviceID)});

            return;
        }
    }

    /**
     * Adds a one-channel device built from a DDNS entry, then its first channel and an alarm
     * channel. Returns false when an exception stopped it or no device id was found, so the
     * caller can tell that the device was stored partly or not at all.
     */
    public boolean insertCloudDevice(DDNSDevice ddns, int deviceType, String chlName,String alarmName) {
        synchronized (DBHelper.instance()) {
            try {
                // A fresh random UUID becomes the uid, so each call stores a new device row even
                // for the same DDNS entry.
                UUID uuid = UUID.randomUUID();
                Device device = new Device();
                device.setDeviceName(ddns.devname);
                // device types 0 and 4 are addressed by their serial number
                if (deviceType == 0
                        || deviceType == 4) {
                    device.setIp(ddns.devSequence);
                } else {
                    device.setIp(ddns.url);
                }
                device.setPort(String.valueOf(ddns.port));
                device.setUserName(ddns.loginUserName);
                device.setPassWord(ddns.loginUserPassword);
                // Fixed at one channel, matching the single video channel inserted below.
                device.setChannelCount(1);
                device.setUid(uuid.toString().trim());
                device.setPreviewType(1);
                device.setPlaybackType(2);
                device.setDeviceType(deviceType);
                // Called while this method already holds the DBHelper monitor; Java monitors are
                // reentrant, so addDevice's own synchronized block does not wait here.
                DeviceManager.instance().addDevice(device);
                // Read while the lock is still held, so no other insert made under that lock can
                // come between the insert and this lookup; -1 is the not-found value.
                int deviceId = DBHelper.instance().getSequence("devices");
                if (deviceId != -1) {
                    // Pads the channel number to two digits; for example, chlName "Channel" gives
                    // "Channel 01".
                    String channel = String.format(Locale.US, "%s %02d",
                            chlName, 1);
                    ChannelManager.instance().insertChannelsByDid(deviceId,
                            new String[]{channel});
                    AlarmChannelManager.instance().insertAlarmChannelByDev(
                            deviceId, 20, alarmName);
                }
                return deviceId != -1;
            } catch (Exception e) {
                // Also catches failures thrown after the device row was inserted, leaving that row
                // in place.
                e.printStackTrace();
                return false;
            }
        }
    }
}
