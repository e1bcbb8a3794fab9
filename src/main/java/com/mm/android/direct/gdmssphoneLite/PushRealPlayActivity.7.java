package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity itself is passed to the SDK as player, network and connection listener, so its
 * callbacks may arrive off the UI thread.
 */
public class PushRealPlayActivity extends Activity implements  IViewListener,
                                                               IAV_NetWorkListener,
                                                               IAV_PlayerEventListener,
                                                               ConnectStatusListener{
    // 激活页面状态
    private enum ActivityState {
        Pause, 
        Resume
    }

    /**
     * 代表设备的类
     * 
     */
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


    private Activity mActivity;

    private ProgressDialog mProgressDialog = null; // 连接设备等待进度条
    
    private Window_module[] mWindows = new Window_module[4]; // 4个播放窗口
    
    /**
     * Guarded by its own monitor, as it is read and changed from playback threads.
     */
    private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>(); // 已登录的设备
    
    /**
     * Each entry maps the four window channel ids to their captions, in the same order as
     * mGroupNames.
     */
    private ArrayList<HashMap<Integer[], String[]>> mGroupList = new ArrayList<HashMap<Integer[], String[]>>(); // 组数据
    
    private ArrayList<String> mGroupNames = new ArrayList<String>(); // 组名数据

    private boolean mIsFullScreen = false; // 标识是否全屏
    
    private boolean mIsOpenDialog = false; // 标识是否弹出Dialog

    private boolean mIsTalking = false; // 标识是否正在对讲

    private boolean mSoundOn = false; // 标识是否正在收听

    private int mCurrentChooseId = 0; // 全屏当前选中的ID
    
    private int mThreadIndex = 0; // 标识播放线程

    private ActivityState mState; // 标识页面状态
    
    /**
     * Channel id last saved for each window; -1 marks a slot given up to another window holding
     * the same channel.
     */
    private int[] nowIds = new int[4];
    private String[] nowNames = new String[4];
    
    private SQLiteDatabase mDataBase;
        
    private AV_HANDLE mTalkDevice;// 对讲设备
    private Timer mTalkTimer = null;// 对讲计时器
    private TimerTask mTalkTimerTask = null;// 对讲计时器任务类    
    /**
     * Lock shared by the lifecycle code and playback threads around reads and writes of mState.
     */
    private byte[] mStateFlg = new byte[1];// 活动切换时线程同步锁

    /**
     * 直播浏览
     */
    private void playChannel(final int localChannelId, final String textName, final int channelNum) {
        mProgressDialog = ProgressDialog.show(this,
                getString(R.string.common_msg_wait),
                getString(R.string.common_msg_connecting));
        mProgressDialog.setCancelable(false);
        new Thread("LivePreviewThread_" + (++mThreadIndex)) {
            public void run() {
                AV_OUT_Login outLoginParam = new AV_OUT_Login();
                Message startMsg = mHandler.obtainMessage();
                startMsg.what = 117;
                startMsg.arg1 = mCurrentChooseId;
                mHandler.sendMessage(startMsg);
                Device localDevice = getDeviceByLocalChannel(localChannelId);
                AV_HANDLE device = loginDevice(localDevice, outLoginParam);
                if (null == device) {// 登陆失败
                    Message msg = mHandler.obtainMessage();
                    Bundle b = new Bundle();
                    msg.what = 106;
                    b.putInt("num", mCurrentChooseId);
                    int nMsgID = MsgHelper.instance().getMsg(
                            outLoginParam.emErrorCode);
                    String error = mActivity.getString(nMsgID);
                    b.putString("textName", error + " - " + textName);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                    dismissDialog();
                } else {
                    // This branch does not dismiss the progress dialog directly; showMyDialog
                    // dismisses it when the user confirms.
                    if (UIUtility.filtrateDevice(device)) {
                        showMyDialog(R.string.common_msg_dev_not_supported);
                    } else {
                        int channelCount = ((CDevice) device).getDevInfo().channelcount;
                        // Channel numbers start at 0, so a device reporting channelcount 4 accepts
                        // 0 to 3.
                        if (channelNum >= channelCount) {
                            Message msg = mHandler.obtainMessage();
                            Bundle b = new Bundle();
                            msg.what = 106;
                            b.putInt("num", mCurrentChooseId);
                            String error = mActivity.getString(R.string.push_chn_not_exist);
                            b.putString("textName", error + " - " + textName);
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                            checkForHasChannel(device);
                            dismissDialog();
                        } else {
                            AV_IN_QueryUserInfo inParam = new AV_IN_QueryUserInfo();
                            inParam.nChanneID = channelNum;
                            inParam.authTpe = AuthType.MONITOR;
                            AV_OUT_QueryUserInfo outParam = new AV_OUT_QueryUserInfo();
                            boolean operate = AVNetSDK.AV_QuerryUserInfo(device,
                                    inParam, outParam);
                            if (!operate) {
                                Message msg = mHandler.obtainMessage();
                                Bundle b = new Bundle();
                                msg.what = 106;
                                b.putInt("num", mCurrentChooseId);
                                String error = mActivity.getString(R.string.login_timeout);
                                b.putString("textName", error + " - " + textName);
                                msg.setData(b);
                                mHandler.sendMessage(msg);
                                checkForHasChannel(device);
                                dismissDialog();
                            } else {
                                if (operate && outParam.bHasPermission) {
                                    openChannel(localChannelId, channelNum, textName, mCurrentChooseId,
                                            device, localDevice.getSubType());
                                    dismissDialog();
                                } else {
                                    Message msg = mHandler.obtainMessage();
                                    Bundle b = new Bundle();
                                    msg.what = 106;
                                    b.putInt("num", mCurrentChooseId);
                                    String error = mActivity.getString(R.string.common_msg_no_permission);
                                    b.putString("textName", error + " - " + textName);
                                    msg.setData(b);
                                    mHandler.sendMessage(msg);
                                    checkForHasChannel(device);
                                    dismissDialog();

                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }

    private void openChannel(final int localChannelId, final int channelNum, final String textName,
            final int index, final AV_HANDLE device, final int subType) {
        AV_IN_RealPlay refInParam = new AV_IN_RealPlay();
        refInParam.nChannelID = channelNum;
        refInParam.nSubType = subType;
        refInParam.playerEventListener = this;
        refInParam.netWorkListener = this;
        refInParam.playView = (IPlayView)mWindows[index].surfaceView;
        Message startMsg = mHandler.obtainMessage();
        startMsg.what = 117;
        startMsg.arg1 = index;
        mHandler.sendMessage(startMsg);
        // Stops the player already in this window before starting the new one. Passing the new
        // device keeps the login alive when the old and new channels sit on the same device; for
        // example, if both are on the same device, no logout happens between stop and start.
        if (mWindows[index].player != null) {
            AVNetSDK.AV_CloseAudio(mWindows[index].player);
            AVNetSDK.AV_StopRealPlay(mWindows[index].player);
            checkForHasChannel(index, device);
            mWindows[index].player = null;
        }
        AV_HANDLE player = AVNetSDK.AV_RealPlay(device, refInParam, null);
        if (null == player) {// 播放失败
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            msg.what = 106;
            b.putInt("num", index);
            int nMsgID = MsgHelper.instance().getMsg(
                    AVNetSDK.AV_GetLastError());
            String error = mActivity.getString(nMsgID);
            b.putString("textName", error + " - " + textName);
            msg.setData(b);
            mHandler.sendMessage(msg);
            checkForHasChannel(device);
        } else {
            mWindows[index].open(localChannelId, channelNum, player, device);
            // Rendering is on only while the activity is resumed, and in full screen only for the
            // selected window. mStateFlg is held so the state cannot change between the check and
            // the call.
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
                    AVNetSDK.AV_EnableRender(mWindows[index].player,false);
                }
            } else {
                synchronized (mStateFlg) {
                    if (mState == ActivityState.Resume) {
                        AVNetSDK.AV_EnableRender(mWindows[index].player, true);
                    } else {
                        AVNetSDK.AV_EnableRender(mWindows[index].player,
                                false);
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
            // Only the selected window plays sound: audio is closed on every window before it is
            // opened on this one.
            if (mSoundOn&&index == mCurrentChooseId) {
                for (int i = 0; i < 4; i++) {
                    if (mWindows[i].player != null) {
                        AVNetSDK.AV_CloseAudio(mWindows[i].player);
                    }
                }
                if (mWindows[index].player != null) {
                    AVNetSDK.AV_OpenAudio(mWindows[index].player);
                }
            }
        }
    }

    /**
     * 获取数据库中设备信息
     * 
     * @param localId
     * @return
     */
    private Device getDeviceByLocalId(int localId) {
        Device device = null;
        String getDeviceSQL = "SELECT ip,port,username,password,id,previewType FROM devices WHERE id = ?";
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
     * 获取数据库中设备信息
     * 
     * @param nId
     * @return
     */
    private Device getDeviceByLocalChannel(int nId) {
        Device device = null;
        // Resolves the device through channels.did. Returns null when the channel or its device
        // row is missing.
        String getDeviceSQL = "SELECT ip,port,username,password,id,previewType FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)";
        Cursor cursor = mDataBase.rawQuery(getDeviceSQL,
                new String[] { String.valueOf(nId) });
        if (cursor.moveToNext()) {
            device = new Device(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getInt(5));
        }
        cursor.close();
        return device;
    }

    /*
     * 登录设备
     * @param localDevice 设备信息类
     * @param outLoginParam
     * @return device
     */
    private AV_HANDLE loginDevice(Device localDevice,
            AV_OUT_Login outLoginParam) 
    {
        if( null == localDevice )
            return null;

        AV_IN_Login inLoginParm = new AV_IN_Login();
        inLoginParm.strDevIP = localDevice.getIp();
        inLoginParm.nDevPort = localDevice.getPort();
        inLoginParm.strUsername = localDevice.getUserName();
        inLoginParm.strPassword = localDevice.getPassWord();
        inLoginParm.nSpecCap = 0;
        inLoginParm.connStatusListener = this;
        
        AV_HANDLE device;
        String ip = inLoginParm.strDevIP;
        int port = inLoginParm.nDevPort;
        // 防止重复登陆
        synchronized (mDeviceList) {
            for (CDevice nDevice :  mDeviceList) {
                if (ip.equals(nDevice.getDevIp())
                        && port == nDevice.getDevPort()) {
                    return nDevice;
                }
            }
        }
        
        // 开始登陆设备
        device = AVNetSDK.AV_Login(inLoginParm, outLoginParam);
        if (device != null) {
            synchronized (mDeviceList) {
                mDeviceList.add((CDevice)device);
            }

            AV_HANDLE nDevice = device;
            int deviceId = localDevice.getId();
            AV_IN_Config inParam = new AV_IN_Config();
            AV_OUT_Config outParam = new AV_OUT_Config();
            inParam.type = E_ConfigType.CHANNEL_NAME;

            boolean bGet = AVNetSDK.AV_GetDeviceConfig(nDevice, inParam, outParam);
            if (bGet) {
                updateLocalName((String[])outParam.value, deviceId);
            }
        }
        return device;
    }
    
    /**
     * Always shown on the UI thread and skipped once the activity is finishing. Errors from show()
     * are printed, not thrown.
     */
    private void showMyDialog(final int resId) {// 弹出提示框，确认后关闭等待进度条
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    try {
                        new AlertDialog.Builder(PushRealPlayActivity.this).setTitle(R.string.common_msg_title)
                        .setMessage(resId).setCancelable(false)
                        .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {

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
     * type picks the caption: 111 plain close, 112 disconnected, 114 low memory, 116 resolution
     * not supported, 113 stream not supported. Any exception is printed and swallowed.
     */
    private void close(final int index, int type) {
        try {
            if (mWindows[index].player != null) {
                // The play state is saved to the database while the player is still set;
                // saveOnePlayer does nothing once it is null.
                saveOnePlayer(index);
                stopRecord(index);
                // The talk timers are cancelled only when the selected window is closed during a
                // talk that was shown as active.
                if(index == mCurrentChooseId && mIsTalking 
                        && mWindows[index].surfaceTalk.getVisibility() == View.VISIBLE){// 对讲开启成功
                    if(mTalkTimerTask != null){
                        mTalkTimerTask.cancel();
                        mTalkTimerTask = null;
                    }
                    if(mTalkTimer != null){
                        mTalkTimer.cancel();                    
                        mTalkTimer = null;
                    }
                } 
                mWindows[index].surfaceTalk.setImageResource(R.drawable.calling1);
                
                switch (type) {
                case 111:
                    @SuppressWarnings("unused")
                    String text = getString(R.string.local_cfg_close)
                            + " - "
                            + mWindows[index].surfaceText.getText()
                            .toString();
                    mWindows[index].surfaceText.setText("");
                    break;
                    
                case 112:
                    text = getString(R.string.dev_state_disconnected)
                            + " - "
                            + mWindows[index].surfaceText.getText()
                            .toString();
                    mWindows[index].surfaceText.setText(text);
                    break;
       
                case 114:
                    text = getString(R.string.common_msg_low_menory)
                            + " - "
                            + mWindows[index].surfaceText.getText()
                            .toString();
                    mWindows[index].surfaceText.setText(text);
                    break;
                case 116:
                    text = getString(R.string.player_resolution_not_supportd)
                            + " - "
                            + mWindows[index].surfaceText.getText()
                            .toString();
                    mWindows[index].surfaceText.setText(text);
                    break;
                case 113:
                    text = getString(R.string.player_stream_not_supportd)
                            + " - "
                            + mWindows[index].surfaceText.getText()
                            .toString();
                    mWindows[index].surfaceText.setText(text);
                    break;

                default:
                    break;
                }
                // Type 111 clears the caption at once. The other codes show a reason prefix, which
                // is cleared after 5 seconds.
                if (type != 111) {
                    mHandler.postDelayed(new Runnable() {

                        public void run() {
                            if (mWindows[index] != null
                                    && mWindows[index].surfaceText != null) {
                                mWindows[index].surfaceText.setText("");
                            }
                        }

                    }, 5000);
                }
                // Audio is closed before the stream stops, and the login check runs before
                // mWindows[index].close() while the window still holds its device.
                AVNetSDK.AV_CloseAudio(mWindows[index].player);
                AVNetSDK.AV_StopRealPlay(mWindows[index].player);
                checkForHasChannel(index, null);
                mWindows[index].close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the device out and drops it from mDeviceList once no window has a live player on it.
     * Devices are compared by reference, which works because loginDevice hands back the same
     * CDevice for a repeated ip and port.
     */
    private void checkForHasChannel (AV_HANDLE device) {
        boolean hasChannel = false;
        for (int i = 0; i < 4; ++i) {
            if (mWindows[i].player != null && mWindows[i].device == device) {
                hasChannel = true;
                break;
            }
        }
        if (!hasChannel) {
            AVNetSDK.AV_Logout(device);
            synchronized (mDeviceList) {
                mDeviceList.remove(device);
            }
        }
    }

    /**
     * Decides whether window index's device may be logged out when its player goes away. The
     * window's own slot counts as still using the device only when it equals device, which
     * openChannel passes as the device it is about to reuse; close passes null, so the slot never
     * keeps its own device. A device held by the talk session is never logged out here.
     */
    private void checkForHasChannel (int index, AV_HANDLE device) {
        AV_HANDLE nDevice = mWindows[index].device;
        boolean hasChannel = false;
        for (int i = 0; i < 4; ++i) {
            if (mWindows[i].player != null&& i!= index && mWindows[i].device == nDevice) {
                hasChannel = true;
                break;
            } else if (i == index && nDevice == device) {
                hasChannel = true;
                break;
            }
        }
        
        if (mTalkDevice == nDevice) {
            hasChannel = true;
        }
        
        if (!hasChannel) {
            AVNetSDK.AV_Logout(nDevice);
            mWindows[index].device = null;
            synchronized (mDeviceList) {
                mDeviceList.remove(nDevice);
            }
        }
    }

    private void closeAll() {
        for (int i = 0; i < 4; ++i) {
            close(i, 111);
        }
    }

    /**
     * Opens the group dialog only when at least one window is playing. mIsOpenDialog stops a
     * second launch before the result returns.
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
        } else if(!mIsOpenDialog){
            Intent i = new Intent();
            i.putExtra("type", 0);
            i.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(i, 108);
            mIsOpenDialog = true;
        }
    }
    
    /**
     * Needs a live player in the selected window. It uses the same single-dialog guard as
     * openGroup.
     */
    private void openPoint(){
        if (mWindows[mCurrentChooseId] != null && mWindows[mCurrentChooseId].player != null && !mIsOpenDialog) {
            Intent i = new Intent();
            i.putExtra("type", 4);
            i.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(i, 119);
            mIsOpenDialog = true;
        }
    }
    
    private void saveAllPlayer(){
        for (int i = 0; i < 4; ++i) {
            saveOnePlayer(i);
        }
    }

    private void saveOnePlayer(int index) {
        if (mWindows[index].player != null) {
            // First clears the play flag of the channel this window last saved, then records the
            // current one. Its playNum is the window index, 0 to 3.
            String deleteSql = "UPDATE channels SET isplay = 0,playNum = 0 WHERE id = " + nowIds[index];
            mDataBase.execSQL(deleteSql);
            nowIds[index] = mWindows[index].localId;
            nowNames[index] = mWindows[index].surfaceText.getText().toString();
            // A channel row can be claimed by only one window, so any other window holding the
            // same id is marked -1 and is not written again.
            for (int i = 0; i < 4; i++) {
                if (index == i) {
                    continue;
                }
                if (nowIds[i] == nowIds[index]) {
                    nowIds[i] = -1;
                }
            }
            if (nowIds[index] != -1) {
                String updateSql = "UPDATE channels SET isplay = 1,playNum = ? WHERE id = ?";
                mDataBase.execSQL(updateSql, new Object[] { index, nowIds[index] });
            }
        }
    }

    private void saveGroup(String name) {
        String groupSQL = "INSERT INTO groups(name,channelMap) VALUES(?,?)";
        Integer[] channelIds = new Integer[4];
        String[] names = new String[4];
        Arrays.fill(channelIds, -1);
        StringBuffer groupStr = new StringBuffer();
        String group;
        for (int i = 0; i < 4; i++) {
            if (mWindows[i].player != null) {
                channelIds[i] = mWindows[i].localId;
                String s = mWindows[i].surfaceText.getText().toString();
                names[i] = s;
                // channelMap is a comma list of localId&window, with window numbered from 1. For
                // example, channels 12 and 15 playing in windows 1 and 3 give "12&1,15&3". If
                // nothing plays, an empty string is stored.
                if (groupStr.length() <= 0) {
                    group = mWindows[i].localId + "&" + (i + 1);
                } else {
                    group = "," + mWindows[i].localId + "&" + (i + 1);
                }
                groupStr.append(group);
            }
        }
        // The map holds one entry, keyed by the array itself, so lookups must use the same array
        // instance. Empty windows keep -1 in channelIds and null in names.
        HashMap<Integer[], String[]> group2 = new HashMap<Integer[], String[]>();
        group2.put(channelIds, names);
        mGroupList.add(group2);
        mGroupNames.add(name);
        mDataBase.execSQL(groupSQL, new Object[] { name, groupStr.toString() });
    }

}
