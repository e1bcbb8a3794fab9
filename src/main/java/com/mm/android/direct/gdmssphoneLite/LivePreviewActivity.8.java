package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LivePreviewActivity extends Activity implements
        ConnectStatusListener,IViewListener,IAV_NetWorkListener,IAV_PlayerEventListener{
    /**
     * Four preview windows. Loops elsewhere hard-code the count 4.
     */
    private Window_module[] mWindows = new Window_module[4];
    private Activity mActivity;
    private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>();
    private ArrayList<HashMap<Integer[], String[]>> mGroupList = new ArrayList<HashMap<Integer[], String[]>>();
    private ArrayList<String> mGroupNames = new ArrayList<String>();

    private SQLiteDatabase mDataBase;
    private boolean mIsFullScreen = false;
    private boolean mIsOpenDialog = false;
    private boolean mIsTalking = false;
    private boolean mSoundOn = false;
    private int mCurrentChooseId = 0;
    private ActivityState mState;
    private AV_HANDLE mTalkDevice;

    class Device {
        private String ip;
        private int port;
        private String userName;
        private String passWord;
        private int id;
        private int subType;
        private ArrayList<Channel> channelList;

        public Device(String nIp, int nPort, String nUserName,
                String nPassWord, int nId, int nSubType) {
            ip = nIp;
            port = nPort;
            userName = nUserName;
            passWord = nPassWord;
            id = nId;
            subType = nSubType;
            channelList = new ArrayList<Channel>();
        }

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassWord() {
            return passWord;
        }

        public int getId() {
            return id;
        }

        public int getSubType() {
            return subType;
        }

        public ArrayList<Channel> getChannelList() {
            return channelList;
        }
    }

    private void openChannel(int localChannelId, int channelNum,
            String textName, int index, AV_HANDLE device, int subType) {
        AV_IN_RealPlay refInParam = new AV_IN_RealPlay();
        refInParam.nChannelID = channelNum;
        refInParam.nSubType = subType;
        refInParam.playerEventListener = this;
        refInParam.netWorkListener = this;
        refInParam.playView = (IPlayView) mWindows[index].surfaceView;
        Message startMsg = mHandler.obtainMessage();
        startMsg.what = 117;
        startMsg.arg1 = index;
        mHandler.sendMessage(startMsg);

        // new open
        if (mWindows[index].player != null) {
            AVNetSDK.AV_CloseAudio(mWindows[index].player);
            AVNetSDK.AV_StopRealPlay(mWindows[index].player);
            checkForHasChannel(index, device);
            mWindows[index].player = null;
        }
        AV_HANDLE player = AVNetSDK.AV_RealPlay(device, refInParam, null);
        if (null == player) {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            msg.what = 106;
            b.putInt("num", index);
            int nMsgID = MsgHelper.instance().getMsg(AVNetSDK.AV_GetLastError());
            String error = mActivity.getString(nMsgID); 
            b.putString("textName", error + " - " + textName);
            msg.setData(b);
            mHandler.sendMessage(msg);
            // A failed open must not leave an unused login behind. The device is logged out unless
            // a window or the talk session still holds it.
            checkForHasChannel(device);
        } else {
            mWindows[index].open(localChannelId, channelNum, player, device);

            // Rendering is enabled only while the activity is resumed. In full screen it is
            // further limited to the chosen window. mState is read under mStateFlg.
            if (mIsFullScreen) {
                if (index == mCurrentChooseId) {
                    synchronized (mStateFlg) {
                        if (mState == ActivityState.Resume) {
                            AVNetSDK.AV_EnableRender(mWindows[index].player,
                                    true);
                        } else {
                            AVNetSDK.AV_EnableRender(mWindows[index].player,
                                    false);
                        }
                    }
                } else {
                    AVNetSDK.AV_EnableRender(mWindows[index].player, false);
                }
            } else {
                synchronized (mStateFlg) {
                    if (mState == ActivityState.Resume) {
                        AVNetSDK.AV_EnableRender(mWindows[index].player, true);
                    } else {
                        AVNetSDK.AV_EnableRender(mWindows[index].player, false);
                    }
                }
            }

            Message m = mHandler.obtainMessage();
            Bundle b = new Bundle();
            m.what = 107;
            b.putInt("num", index);
            b.putInt("localChannelId", localChannelId);
            b.putString("textName", textName);
            m.setData(b);
            mHandler.sendMessage(m);

            // Audio plays from one window at a time. All others are closed before the chosen
            // window's audio is opened.
            if (mSoundOn && index == mCurrentChooseId) {
                for (int i = 0; i < 4; ++i) {
                    if (null != mWindows[i].player) {
                        AVNetSDK.AV_CloseAudio(mWindows[i].player);
                    }
                }

                if (null != mWindows[index].player) {
                    AVNetSDK.AV_OpenAudio(mWindows[index].player);
                }
            } 
        }
    }

    /**
     * Returns null when no device row has this id. The column order must match the Device
     * constructor.
     */
    private Device getDeviceByLocalId(int localId) {
        Device device = null;
        String getDeviceSQL = "SELECT ip,port,username,password,id,previewType"
                + " FROM devices WHERE id = ?";
        Cursor cursor = mDataBase.rawQuery(getDeviceSQL,
                new String[] { String.valueOf(localId) });
        if (cursor.moveToNext()) {
            device = new Device(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getInt(5));
        }
        cursor.close();

        return device;
    }

    /**
     * Returns null when the channel or its owning device is missing.
     */
    private Device getDeviceByLocalChannel(int localChannelId) {
        Device device = null;
        String getDeviceSQL = "SELECT ip,port,username,password,id,previewType"
                + " FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)";
        Cursor cursor = mDataBase.rawQuery(getDeviceSQL,
                new String[] { String.valueOf(localChannelId) });
        if (cursor.moveToNext()) {
            device = new Device(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getInt(5));
        }
        cursor.close();

        return device;
    }

    /**
     * Returns a logged-in handle, or null if localDevice is null or login fails. An existing login
     * with the same ip and port is reused and returned early, so channel names are only refreshed
     * on a fresh login.
     */
    private AV_HANDLE loginDevice(Device localDevice, AV_OUT_Login outLoginParam) {
        AV_HANDLE device = null;
        if (null == localDevice) {
            device = null;
        } else {
            AV_IN_Login inLoginParm = new AV_IN_Login();
            inLoginParm.strDevIP = localDevice.getIp();
            inLoginParm.nDevPort = localDevice.getPort();
            inLoginParm.strUsername = localDevice.getUserName();
            inLoginParm.strPassword = localDevice.getPassWord();
            inLoginParm.nSpecCap = 0;
            inLoginParm.connStatusListener = this;
            
            String ip = inLoginParm.strDevIP;
            int port = inLoginParm.nDevPort;
            
            // Every access to mDeviceList holds its monitor.
            synchronized (mDeviceList) {
                for(CDevice nDevice : mDeviceList) {
                        if(ip.equals(nDevice.getDevIp())) {
                            if(port == nDevice.getDevPort()) {
                                device = nDevice;
                                return device;
                            }
                        }
                }
            }

            device = AVNetSDK.AV_Login(inLoginParm, outLoginParam);

            if (null != device) {
                synchronized (mDeviceList) {
                    mDeviceList.add((CDevice)device);
                }
                
                AV_HANDLE nDevice =(AV_HANDLE) device;
                int deviceId = localDevice.getId();
                AV_IN_Config inParam = new AV_IN_Config();
                AV_OUT_Config outParam = new AV_OUT_Config();
                inParam.type = E_ConfigType.CHANNEL_NAME;
                boolean bGet = AVNetSDK.AV_GetDeviceConfig(nDevice, inParam,
                        outParam);
                // When the device does not report channel names, names are built from the channel
                // count. For a count of 3 they are the resource text followed by " 01", " 02" and
                // " 03".
                if (!bGet) {
                    int count = outLoginParam.nChannelCount;
                    String[] names = new String[count];
                    for (int i = 0; i < count; i++) {
                        String s = getString(R.string.remote_chn_num);
                        String channelName = s + " " + String.format("%02d", i + 1);
                        names[i] = channelName;
                    }
                    updateLocalName(names, deviceId);
                } else {
                    updateLocalName((String[])outParam.value, deviceId);
                }
            }
        }
        return device;
    }

    /**
     * The dialog is built on the UI thread and skipped once the activity is finishing. Any
     * exception while showing it is printed and ignored.
     */
    private void showMyDialog(final int resId) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    try {
                        mWindows[mCurrentChooseId].showSurfaceBack();
                        new AlertDialog.Builder(LivePreviewActivity.this)
                                .setTitle(R.string.common_msg_title)
                                .setMessage(resId)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dismissDialog();
                                            }
                                        }).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stops window index and labels it by type. Type 111 clears the text. Types 112, 113, 114 and
     * 116 prefix a status to the current label, and any other type leaves it unchanged. Position
     * is saved before the player is stopped. Talk timers are cancelled only when the chosen window
     * is the one talking.
     */
    private void close(final int index, int type) {
        try {
            if (null != mWindows[index].player) {
                saveOnePlayer(index);
                stopRecord(index);
                if (index == mCurrentChooseId && mIsTalking
                        && mWindows[index].surfaceTalk.getVisibility() == View.VISIBLE) {
                    if (mTalkTimerTask != null) {
                        mTalkTimerTask.cancel();
                        mTalkTimerTask = null;
                    }
                    if (mTalkTimer != null) {
                        mTalkTimer.cancel();
                        mTalkTimer = null;
                    }
                }
                mWindows[index].surfaceTalk.setImageResource(R.drawable.calling1);

                switch (type) {
                case 111:
                    String s = getString(R.string.local_cfg_close);
                    StringBuilder error = new StringBuilder(s);
                    error.append(" - ").append(mWindows[index].surfaceText.getText().toString());
                    mWindows[index].surfaceText.setText("");
                    break;
                case 112:
                    String dis = getString(R.string.dev_state_disconnected);
                    StringBuilder errorDis = new StringBuilder(dis);
                    errorDis.append(" - ").append(mWindows[index].surfaceText.getText().toString());
                    mWindows[index].surfaceText.setText(errorDis.toString());
                    break;
                case 113:
                    errorDis = new StringBuilder(getString(R.string.player_stream_not_supportd));
                    errorDis.append(" - ").append(mWindows[index].surfaceText.getText().toString());
                    mWindows[index].surfaceText.setText(errorDis.toString());
                    break;
                case 114:
                    errorDis = new StringBuilder(getString(R.string.common_msg_low_menory));
                    errorDis.append(" - ").append(mWindows[index].surfaceText.getText().toString());
                    mWindows[index].surfaceText.setText(errorDis.toString());
                    break;
                case 116:
                    errorDis = new StringBuilder(getString(R.string.player_resolution_not_supportd));
                    errorDis.append(" - ").append(mWindows[index].surfaceText.getText().toString());
                    mWindows[index].surfaceText.setText(errorDis.toString());
                    break;
                }
                // For non-111 closes, the status text is cleared after 5 seconds. This happens
                // only if the window has not been reopened by then, so a new label is not wiped.
                if (111 != type)
                {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (null == mWindows[index].player) {
                                if (null != mWindows[index]){
                                    if(null != mWindows[index].surfaceText) {
                                        mWindows[index].surfaceText.setText("");
                                    }
                                }
                            }
                        }
                    }, 5000);
                }                
                AVNetSDK.AV_CloseAudio(mWindows[index].player);
                AVNetSDK.AV_StopRealPlay(mWindows[index].player);
                // Passing null means only another window or the talk session can keep this device
                // logged in.
                checkForHasChannel(index, null);
                mWindows[index].close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Logs out device once no open window refers to it and it is not the talk device. Comparison
     * is by identity, matching the shared handles kept in mDeviceList.
     */
    private void checkForHasChannel(AV_HANDLE device) {
        boolean hasChannel = false;
        for (int i = 0; i < 4; ++i) {
            if (null != mWindows[i].player
                    && mWindows[i].device == device) {
                hasChannel = true;
                break;
            }
        }

        if (mTalkDevice == device)
            hasChannel = true;

        if (!hasChannel) {
            AVNetSDK.AV_Logout(device);
            synchronized (mDeviceList) {
                mDeviceList.remove(device);
            }
        }
    }

    /**
     * Logs out the device of window index unless another open window or the talk session still
     * uses it. When the caller passes that same device, the login is kept. This is the reopen case
     * in openChannel, where the old stream is stopped but the device is about to be reused. On
     * logout the window's device is cleared and the device leaves mDeviceList.
     */
    private void checkForHasChannel(int index, AV_HANDLE device) {
        AV_HANDLE nDevice = mWindows[index].device;
        boolean hasChannel = false;
        for (int i = 0; i < 4; ++i) {
            if (null != mWindows[i].player && i != index
                    && mWindows[i].device == nDevice) {
                hasChannel = true;
                break;
            } else if (i == index && nDevice == device) {
                hasChannel = true;
                break;
            }
        }
       
        if (mTalkDevice == nDevice)
            hasChannel = true;

        if (!hasChannel) {
            AVNetSDK.AV_Logout(nDevice);
            mWindows[index].device = null;
            synchronized (mDeviceList) {
                mDeviceList.remove(nDevice);
            }
        }
    }

    /**
     * Type 111 clears every label with no delayed clean-up.
     */
    private void closeAll() {
        for (int i = 0; i < 4; ++i) {
            close(i, 111);
        }
    }

    /**
     * A group can be chosen only while at least one window is playing. mIsOpenDialog stops a
     * second dialog from starting before the first returns.
     */
    private void openGroup() {
        boolean bOpen = false;
        for (int i = 0; i < 4; ++i) {
            if (mWindows[i].player != null) {
                bOpen = true;
                break;
            }
        }

        if (!bOpen) {
            showToast(R.string.remote_chn_open_channel_first);
        }
        else if (!mIsOpenDialog) {
            Intent i = new Intent();
            i.putExtra("type", 0);
            i.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(i, 108);
            mIsOpenDialog = true;
        }
    }

    /**
     * Opens only when the chosen window is playing and no dialog is already pending.
     */
    private void openPoint() {
        if (mWindows[mCurrentChooseId] != null) {
            if(null != mWindows[mCurrentChooseId].player) {
                if (!mIsOpenDialog) {
                    Intent i = new Intent();
                    i.putExtra("type", 4);
                    i.setClass(getApplicationContext(), DialogActivity.class);
                    startActivityForResult(i, 119);
                    mIsOpenDialog = true;
                }
            }
        }
    }

    private void saveAllPlayer() {
        for (int i = 0; i < 4; ++i) {
            saveOnePlayer(i);
        }
    }

    /**
     * Moves the "isplay" mark to the channel this window now shows. The slot's previous id is
     * cleared first, then its current id is recorded. If another slot held the same id, that slot
     * is reset to -1, so a channel keeps only one playNum. Does nothing when the window has no
     * player.
     */
    private void saveOnePlayer(int index) {
        if (mWindows[index].player != null) {
            String deleteSql = "UPDATE channels SET isplay = 0,playNum = 0 WHERE id = "
                    + nowIds[index];
            mDataBase.execSQL(deleteSql);
            nowIds[index] = mWindows[index].localId;
            nowNames[index] = mWindows[index].surfaceText.getText().toString();

            for (int i = 0; i < 4; ++i) {
                if (index != i && nowIds[i] == nowIds[index]) {
                    nowIds[i] = -1;
                }
            }

            if (nowIds[index] != -1) {
                String updateSql = "UPDATE channels SET isplay = 1,playNum = ? WHERE id = ?";
                mDataBase.execSQL(updateSql,
                        new Object[] { index, nowIds[index] });
            }
        }
    }

    /**
     * Stores the open windows as "localId&slot" pairs joined by commas, with 1-based slots.
     * Windows 0 and 2 showing ids 5 and 9 give "5&1,9&3". In memory, empty slots keep id -1 and a
     * null name.
     */
    private void saveGroup(String name) {
        String groupSQL = "INSERT INTO groups(name,channelMap) VALUES(?,?)";
        Integer[] channelIds = new Integer[4];
        String[] names = new String[4];
        Arrays.fill(channelIds, -1);
        StringBuffer groupStr = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            if (null != mWindows[i].player) {
                channelIds[i] = mWindows[i].localId;
                String s = mWindows[i].surfaceText.getText().toString();
                names[i] = s;
                
                String group;
                if (groupStr.length() <= 0) {
                    group = mWindows[i].localId + "&" + (i + 1);
                } else {
                    group = "," + mWindows[i].localId + "&" + (i + 1);
                }
                groupStr.append(group);
            }
        }
        HashMap<Integer[], String[]> group = new HashMap<Integer[], String[]>();
        group.put(channelIds, names);
        mGroupList.add(group);
        mGroupNames.add(name);

        mDataBase.execSQL(groupSQL, new Object[] { name, groupStr.toString() });
    }

    /**
     * Brings the channels table for one device in line with channelNames. Rows with num >= len are
     * deleted first, then the remaining rows are counted. Indexes below that count are renamed and
     * the rest are inserted. For example, 4 stored rows and len 2 leaves nums 0 and 1, both
     * renamed. 2 stored rows and len 4 renames 0 and 1 and inserts 2 and 3. This relies on the
     * kept rows being numbered 0 to preCount-1. A null array changes nothing, and any exception is
     * dropped silently.
     */
    private void updateLocalName(String[] channelNames, int deviceId) {
        try {
            if (channelNames != null) {
                int len = channelNames.length;
                mDataBase.delete("channels", "did=? and num >=?",
                        new String[] { String.valueOf(deviceId),
                                String.valueOf(len) });
                String insertChannelSql = "INSERT INTO channels(did,num,name) VALUES(?,?,?)";
                String sql = "UPDATE channels SET name =?  WHERE did = ? and num = ?";

                // get existing channels count
                String maxSql = "SELECT count(*) FROM channels WHERE did = "
                        + deviceId;
                Cursor c = mDataBase.rawQuery(maxSql, null);
                int preCount = 0;
                while (c.moveToNext()) {
                    preCount = c.getInt(0);
                }
                c.close();

                for (int i = 0; i < len; i++) {
                    if (i < preCount) {
                        mDataBase
                                .execSQL(sql, new Object[] { channelNames[i],
                                        deviceId, i });
                    } else {
                        mDataBase.execSQL(insertChannelSql, new Object[] {
                                deviceId, i, channelNames[i] });
                    }
                }

                String sqlUpdate = "UPDATE devices SET channelcount = " + len
                        + " WHERE id= " + deviceId;
                mDataBase.execSQL(sqlUpdate);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts message 118 every 100 ms for about one second. Any earlier run is cancelled first, so
     * only one timer posts at a time.
     */
    private void freshWheel() {
        if (mWheelTimerTask != null) {
            mWheelTimerTask.cancel();
        }
        if (mWheelTimer != null) {
            mWheelTimer.cancel();
        }
        mWheelTimer = new Timer();
        mWheelTimerTask = new FreshTimerTask(118, 0);
        mWheelTimer.scheduleAtFixedRate(mWheelTimerTask, 0, 100);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (mWheelTimerTask != null) {
                    mWheelTimerTask.cancel();
                }
                if (mWheelTimer != null) {
                    mWheelTimer.cancel();

                }
            }
        }, 1000);
    }

    private Timer mTalkTimer;
    private TimerTask mTalkTimerTask;
    private Timer mWheelTimer;
    private TimerTask mWheelTimerTask;

    /**
     * Runs on the Timer thread and only forwards what=mNo with "num"=mIndex to mHandler.
     */
    public class FreshTimerTask extends TimerTask {
        private int mNo = 0;
        private int mIndex = 0;

        public FreshTimerTask(int no, int index) {
            mNo = no;
            mIndex = index;
        }

        @Override
        public void run() {
            Message m = mHandler.obtainMessage();
            Bundle b = new Bundle();
            m.what = mNo;
            b.putInt("num", mIndex);
            m.setData(b);
            mHandler.sendMessage(m);
        }
    }

    /**
     * Channel id last saved for each window slot. -1 marks a slot cleared because another slot
     * took the same channel.
     */
    private int[] nowIds = new int[4];
    private String[] nowNames = new String[4];

    private enum ActivityState {
        Pause, Resume
    }

    /**
     * Lock object guarding mState.
     */
    private byte[] mStateFlg = new byte[1];

}
