/*
 * Lists each stored device with its alarm-push subscription state, and lets the user subscribe,
 * unsubscribe or re-subscribe devices. setData rebuilds devData from the local devicechannel.db,
 * dropping expired pushs rows first, and works out which device ids still need re-subscribing.
 * myAdapter draws devData and sends switch taps either to openPushList or to an unsubscribe
 * thread. Network work runs on background threads that call loginDevice for an AVNetSDK handle and
 * post results back with runOnUiThread. mDB, devData, mRepushDids, REGISITERID and mProgressDialog
 * are shared by the UI thread and these workers; the database is opened in onCreateView before
 * setData runs and is closed in onDestroy.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarmStop;
import com.mm.android.avnetsdk.param.AV_IN_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_QueryIOControlState;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmCaps;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.eventwatch.PushHelper;
import com.mm.android.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicePushFragment extends Fragment {
    private static final String TAG = "DevicePushFragment";
    /**
     * Source of the list rows: every device's id and name.
     */
    private static final String SQL = "SELECT id,devicename FROM devices";
    /**
     * A device counts as subscribed when at least one pushs row with its id is found.
     */
    private static final String PUSH_SQL = "SELECT id FROM pushs WHERE deviceId = ?";
    /**
     * Type value written into pushs rows by the VTO subscription path in openPushList.
     */
    private static final String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered";

    /**
     * One progress dialog is shared by openPushList, the unsubscribe flow and updateRepush;
     * dismissDialog clears it.
     */
    private ProgressDialog mProgressDialog;
    private SQLiteDatabase mDB;
    private myAdapter adapter;
    /**
     * One map per device with keys id, name (formatted "<device name>,<0 or 1>"), showPrompt and,
     * for some rows, contentPrompt.
     */
    private List<Map<String, Object>> devData;
    /**
     * Set by openPushList from the devices row and passed on to the subscription calls and the
     * channel screen.
     */
    private String mDeviceUID;
    private MsgHelper mHelper;
    private Activity mActivity;
    /**
     * Loaded from preferences by setData and replaced in the VTO path of openPushList; the
     * unsubscribe thread sends it to the device.
     */
    private String REGISITERID = null;
    private static final String PREFERENCE = "com.google.android.c2dm";
    private static final String PREKEY = "dm_registration";
    /**
     * Device ids still waiting to be re-subscribed, kept in step with PushHelper; null until
     * setData first runs.
     */
    private ArrayList<Integer> mRepushDids;
    private static final String THREADNAME = "DevicePushFragment_";
    /**
     * Bumped once per started thread to give it a distinct name; a first updateRepush over two
     * devices names its threads with suffixes 1, 2 and 3.
     */
    private int mThreadIndex = 0;
    private Handler mHandler = new Handler();
    private ImageView mRePushBtn = null;
    /**
     * Reused by showToast so a new message replaces the one on screen instead of stacking.
     */
    private Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mActivity is taken before anything else because most methods here use it rather than
        // calling getActivity().
        mActivity = getActivity();
        UIUtility.checkInit(mActivity);
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With isAutoRePush set, re-subscription starts 50 ms later. The delay lets
            // onCreateView build the list and call setData, which fills mRepushDids; if that has
            // not happened yet, updateRepush finds the list null or empty and does nothing.
            boolean isAutoRepush = bundle.getBoolean("isAutoRePush", false);
            if (isAutoRepush) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateRepush();
                    }
                }, 50);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_manager, container, false);
        getViewElement(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.gc();
        // Only a RESULT_OK result triggers a rebuild; the channel screen is started with request
        // code 0 in openPushList, and the code is not checked here.
        if (resultCode == Activity.RESULT_OK) {
            setData();
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getViewElement(View view) {
        mHelper = MsgHelper.instance();
        ImageView left_img = (ImageView) view.findViewById(R.id.title_left_image);
        left_img.setVisibility(View.INVISIBLE);
        left_img = (ImageView) view.findViewById(R.id.title_left_image);
        left_img.setVisibility(View.VISIBLE);
        left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UIUtility.showLeftMainMenu(DevicePushFragment.this);
            }
        });
        // The right title button starts a manual re-subscribe; setData hides it when there is
        // nothing left to re-subscribe.
        mRePushBtn = (ImageView) view.findViewById(R.id.title_right_image);
        mRePushBtn.setBackgroundResource(R.drawable.title_btn_repush);
        mRePushBtn.setVisibility(View.VISIBLE);
        mRePushBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateRepush();
            }
        });
        TextView center_btn = (TextView) view.findViewById(R.id.title_center);
        center_btn.setText(R.string.fun_push_config);
        // devData is created before setData, and the adapter is built over the same list object;
        // setData clears and refills it in place, so notifyDataSetChanged is enough to show
        // changes.
        devData = new ArrayList<Map<String, Object>>();
        // Opened once and closed in onDestroy.
        if (mDB == null || !mDB.isOpen()) {
            mDB = mActivity.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
        }
        setData();
        adapter = new myAdapter(mActivity, R.layout.device_push_item, devData);
        PullToRefreshListView mAlarmListView = (PullToRefreshListView) view.findViewById(R.id.device_listview);
        mAlarmListView.setAdapter(adapter);
        mAlarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                TextView mTextView = (TextView) ((RelativeLayout) view).findViewById(R.id.device_push_desc);
                String deviceName = mTextView.getText().toString();
                int deviceId = Integer.parseInt(mTextView.getHint().toString());
                openPushList(deviceId, deviceName);
            }
        });
    }

    /**
     * Linear search of devData by the "id" key; returns the first matching map, or null when no
     * row has that id.
     */
    private Map<String, Object> getListItemByDid(int did) {
        Map<String, Object> ret = null;
        for (int i = 0; i < devData.size(); i++) {
            int deviceId = (Integer) devData.get(i).get("id");
            if (deviceId == did)
                return devData.get(i);
        }
        return ret;
    }

    private void setData() {
        final SharedPreferences prefs = mActivity.getSharedPreferences(
                PREFERENCE, Context.MODE_PRIVATE);
        // The registration id is read again on every rebuild, so the unsubscribe thread sends
        // whatever value is stored now.
        REGISITERID = prefs.getString(PREKEY, null);
        ArrayList<Integer> pushedDids = new ArrayList<Integer>();
        Map<String, Object> map;
        Cursor cursor = mDB.rawQuery(SQL, null);
        devData.clear();
        long now = System.currentTimeMillis();
        // drop expired subscriptions
        int count = mDB.delete("pushs", "period < ?", new String[] { String.valueOf(now) });
        if( count > 1 ){
        }
        while (cursor.moveToNext()) {
            int deviceId = cursor.getInt(0);
            String deviceName = cursor.getString(1);
            String[] paArgs = new String[]{String.valueOf(deviceId)};
            String status = "0";
            Cursor pushcursor = mDB.rawQuery(PUSH_SQL, paArgs);
            if (pushcursor.getCount() > 0) {
                status = "1";
                pushedDids.add(deviceId);
            }
            pushcursor.close();
            // list item name is "<device name>,<push status>"
            deviceName = deviceName + "," + status;
            map = new HashMap<String, Object>();
            map.put("id", deviceId);
            map.put("name", deviceName);
            map.put("showPrompt", false);
            devData.add(map);
        }
        cursor.close();
        // With no stored re-push list (null), every device found subscribed above seeds it and is
        // saved to PushHelper. The button is hidden when that seed is empty or when the stored
        // list is empty.
        mRepushDids = PushHelper.instance().getRePushDeviceID(mActivity);
        if (mRepushDids == null) {
            if (pushedDids.isEmpty()) {
                mRePushBtn.setVisibility(View.INVISIBLE);
            }
            PushHelper.instance().setRePushDeviceID(mActivity, pushedDids);
            mRepushDids = pushedDids;
        } else if (mRepushDids.isEmpty()) {
            mRePushBtn.setVisibility(View.INVISIBLE);
        }
        // Each pending id gets showPrompt set and the refresh prompt text, which getView shows
        // under the row's switch.
        for (Integer did : mRepushDids) {
            getListItemByDid(did).put("showPrompt", true);
            getListItemByDid(did).put("contentPrompt", R.string.push_refresh_prompt);
        }
    }

    /**
     * Draws rows from devData; getCount reads devData directly, so the count always matches the
     * shared list.
     */
    private class myAdapter extends ArrayAdapter<Object> {
        private LayoutInflater mInflater;
        private int mResouce;

        public myAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            this.mInflater = LayoutInflater.from(context);
            mResouce = textViewResourceId;
        }

        @Override
        public int getCount() {
            return devData.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only when no recycled view is given; otherwise the ViewHolder
            // saved in the tag saves the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResouce, null);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_push_desc);
                holder.deviceName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.pushPrompt = (TextView) convertView.findViewById(R.id.device_push_prompt);
                holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_push_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The prompt is hidden first because a recycled view may still show the prompt of
            // another row.
            holder.pushPrompt.setVisibility(View.GONE);
            String tempId = devData.get(position).get("id").toString();
            String tempFull = String.valueOf(devData.get(position).get("name"));
            // Splitting at the last comma keeps names that contain commas whole: "Gate,Door,1"
            // gives the name "Gate,Door" and the state "1".
            int tempSep = tempFull.lastIndexOf(',');
            String[] tempName = new String[]{tempFull.substring(0, tempSep), tempFull.substring(tempSep + 1)};
            holder.deviceName.setHint(tempId);
            holder.deviceName.setText(tempName[0]);
            // The icon's tag records the state shown ("off" or "on") so the click handler below
            // can choose between subscribing and unsubscribing.
            if (tempName[1].equals("0")) {
                holder.deviceIcon.setTag("off");
                holder.deviceIcon.setImageResource(R.drawable.switch_off);
            } else {
                holder.deviceIcon.setTag("on");
                holder.deviceIcon.setImageResource(R.drawable.switch_on);
                // The prompt can appear only on subscribed rows; here contentPrompt is read as a
                // string resource id.
                boolean show = (Boolean) devData.get(position).get("showPrompt");
                if (show) {
                    int resId = (Integer) devData.get(position).get("contentPrompt");
                    holder.pushPrompt.setVisibility(View.VISIBLE);
                    holder.pushPrompt.setText(resId);
                } else {
                    holder.pushPrompt.setVisibility(View.GONE);
                }
            }
            final String deviceName = tempName[0];
            holder.deviceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An off switch opens the subscribe flow; an on switch asks for confirmation
                    // before unsubscribing.
                    if (v.getTag().equals("off")) {
                        openPushList(Integer.parseInt(tempId), deviceName);
                    } else {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.push_delete_push).setTitle(R.string.common_msg_title)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
                                        mProgressDialog.setCancelable(false);
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                // Login and AV_StopPushAlarm are network calls, so
                                                // they run off the UI thread. With isRefresh false,
                                                // loginDevice shows its own error dialog when login
                                                // fails.
                                                AV_HANDLE avHandle = loginDevice(Integer.parseInt(tempId), false);
                                                if (avHandle != null) {
                                                    AV_IN_PushAlarmStop stopin = new AV_IN_PushAlarmStop();
                                                    stopin.strRegisterID = REGISITERID;
                                                    Log.d("C2DM", "go to delete: " + REGISITERID);
                                                    final boolean bStart = AVNetSDK.AV_StopPushAlarm(avHandle, stopin);
                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // On success the device leaves the pending re-push
                                                            // list, both here and in PushHelper, its pushs rows
                                                            // are deleted, and the list is rebuilt so the switch
                                                            // shows off.
                                                            if (bStart) {
                                                                ArrayList<Integer> tempDeviceIds = new ArrayList<Integer>();
                                                                tempDeviceIds.add(Integer.parseInt(tempId));
                                                                mRepushDids.removeAll(tempDeviceIds);
                                                                PushHelper.instance().updateRePushDeviceID(mActivity, tempDeviceIds);
                                                                mDB.delete("pushs", "deviceId = ?", new String[]{tempId});
                                                                setData();
                                                                adapter.notifyDataSetChanged();
                                                                showToast(R.string.push_cancel_push);
                                                            } else
                                                                showToast(R.string.push_cancel_push_failed);
                                                        }
                                                    });
                                                    // Logout happens right after the UI work is posted;
                                                    // that runnable uses only the captured bStart and
                                                    // tempId.
                                                    AVNetSDK.AV_Logout(avHandle);
                                                }
                                                // Dismisses the dialog in both cases; when login
                                                // failed, loginDevice has already posted its own
                                                // dismissal.
                                                dismissDialog();
                                            }
                                        }.start();
                                    }
                                })
                                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView pushPrompt;
            ImageView deviceIcon;
            TextView deviceName;
        }
    }

    private void openPushList(final int deviceId, final String deviceName){
        mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
        mProgressDialog.setCancelable(false);
        new Thread() {
            @Override
            public void run() {
                // When login fails, loginDevice has already shown the error; the thread then only
                // reaches the final dismissDialog.
                final AV_HANDLE avHandle = loginDevice(deviceId, false);
                if (avHandle != null) {
                    mDeviceUID = null;
                    // If several rows match, the uid of the last one is kept.
                    String selectCmdUid = "SELECT uid FROM devices WHERE id = " + deviceId;
                    Cursor uidCursor = mDB.rawQuery(selectCmdUid, null);
                    while (uidCursor.moveToNext()) {
                        mDeviceUID = uidCursor.getString(0);
                    }
                    uidCursor.close();
                    String deviceType = ((CDevice)avHandle).getDevInfo().szDevType;
                    LogHelper.d("door",  "\ufffd\u8c78\ufffd\ufffd\ufffd\u0363\ufffd" + deviceType, null);
                    // Devices whose type string contains "VTO" are subscribed right here for a
                    // fixed term with PushHelper's VTO map. All other devices go to the channel
                    // selection screen.
                    if (deviceType.contains("VTO")) {
                        REGISITERID = PushHelper.instance().getRegisterID(mActivity);
                        // Without a registration id, nothing is sent to the device and only a
                        // failure toast is shown.
                        if (REGISITERID == null || REGISITERID.equals("")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(R.string.push_subscribe_failed);
                                }
                            });
                            dismissDialog();
                            return;
                        }
                        // Term in seconds: 365 * 24 * 60 * 60 = 31,536,000, one year.
                        long subscribeTime = 365 * 24 * 60 * 60;
                        HashMap<String, ArrayList<Integer>> mPushMap = PushHelper.instance().getVTOPushMap();
                        final boolean bStart = PushHelper.instance().startPushAlarmCfg(avHandle, REGISITERID, subscribeTime, mPushMap, mDeviceUID, deviceName);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bStart) {
                                    // Any old pushs row for the device is replaced. The stored
                                    // period is in milliseconds, now + 31,536,000,000, which
                                    // matches the expiry check in setData. The row is tied to the
                                    // id of the device's first channel.
                                    mDB.delete("pushs", "deviceId=?", new String[]{String.valueOf(deviceId)});
                                    long time = 365 * 24 * 60 * 60;
                                    long period = System.currentTimeMillis() + time * 1000;
                                    int channelId = ((Channel) ChannelManager.instance().getChannelsByDid(deviceId).get(0)).getId();
                                    mDB.execSQL("INSERT INTO pushs(channelId,deviceId,type,uid,period) VALUES(?,?,?,?,?)", new Object[]{channelId, deviceId, PUSH_TYPE_CALL_NOANSWERED, mDeviceUID, period});
                                    setData();
                                    adapter.notifyDataSetChanged();
                                    showToast(R.string.push_push_success);
                                } else
                                    showToast(R.string.push_push_failed);
                            }
                        });
                        dismissDialog();
                        return;
                    }
                    // Other devices: a successful query with emType 1 is needed before going on,
                    // and its maxAlarmChannelCout is passed to the next screen as alarmCount.
                    AV_IN_QueryIOControlState inParam = new AV_IN_QueryIOControlState();
                    inParam.emType = 1;
                    AV_OUT_QueryIOControlState outParam = new AV_OUT_QueryIOControlState();
                    boolean ret = AVNetSDK.AV_QueryIOControlState(avHandle, inParam, outParam);
                    if (ret) {
                        AV_IN_AlarmCaps alarmCapsIn = new AV_IN_AlarmCaps();
                        AV_OUT_AlarmCaps alarmCapsOut = new AV_OUT_AlarmCaps();
                        AVNetSDK.AV_GetAlarmCaps(avHandle, alarmCapsIn, alarmCapsOut);
                        AlarmCaps cfg = alarmCapsOut.alarmCaps;
                        int totalAlarm = outParam.maxAlarmChannelCout;
                        Intent intent = new Intent();
                        intent.putExtra("name", deviceName);
                        intent.putExtra("id", deviceId);
                        intent.putExtra("uid", mDeviceUID);
                        intent.putExtra("alarmCount", totalAlarm);
                        // The pir flag and the device's channel count are added only when the
                        // alarm caps are returned and report PIR support.
                        if (cfg != null && cfg.AlarmPir) {
                            intent.putExtra("pir", true);
                            intent.putExtra("channelcount", ((CDevice)avHandle).getDevInfo().channelcount);
                        }
                        intent.setClass(mActivity, DevicePushChannelActivity.class);
                        // The handle is released before the channel screen opens; that screen gets
                        // the device's id, name and uid, not the login.
                        AVNetSDK.AV_Logout(avHandle);
                        startActivityForResult(intent, 0);
                        mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    } else {
                        AVNetSDK.AV_Logout(avHandle);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(mActivity)
                                        .setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_request_timeout).setCancelable(false)
                                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                                dismissDialog();
                            }
                        });
                    }
                }
                // Final dismissal for every path of this thread, including a failed login.
                dismissDialog();
            }
        }.start();
    }

    /**
     * Logs in with the ip, port, credentials and type stored for the device and returns the
     * handle, or null when no row matches or login fails. If several rows match, the handle from
     * the last row is returned.
     */
    private AV_HANDLE loginDevice(int deviceId, final boolean isRefresh) {
        final int did = deviceId;
        AV_HANDLE avHandle = null;
        String selectCmd2 = "SELECT ip,port,username,password,devicetype FROM devices WHERE id = " + did;
        Cursor cursor2 = mDB.rawQuery(selectCmd2, null);
        while (cursor2.moveToNext()) {
            AV_IN_Login paIn = new AV_IN_Login();
            final AV_OUT_Login paOut = new AV_OUT_Login();
            paIn.strDevIP = cursor2.getString(0);
            paIn.nDevPort = cursor2.getInt(1);
            paIn.strUsername = cursor2.getString(2);
            paIn.strPassword = cursor2.getString(3);
            paIn.deviceType = cursor2.getInt(4);
            paIn.nSpecCap = 0;
            avHandle = AVNetSDK.AV_Login(paIn, paOut);
            // isRefresh decides how a failure shows: during re-push the error text goes into the
            // row's contentPrompt with no dialog; otherwise an alert with the SDK error message
            // appears and the progress dialog closes.
            if (avHandle == null) {
                Log.d(TAG, "login devcie failed:" + did);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefresh) {
                            getListItemByDid(did).put("contentPrompt",
                                    mHelper.getMsg(paOut.emErrorCode));
                        } else {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.common_msg_title).setMessage(mHelper.getMsg(paOut.emErrorCode)).setCancelable(false)
                                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                            dismissDialog();
                        }
                    }
                });
            } else {
                // After a good login, the device type the device reports is saved and its channel
                // names are fetched to update the local channel table.
                DeviceManager.instance().upDateDeviceType(paIn.deviceType, paOut.nDeviceType, did);
                AV_IN_Config inParam = new AV_IN_Config();
                AV_OUT_Config outParam = new AV_OUT_Config();
                inParam.type = E_ConfigType.CHANNEL_NAME;
                boolean ret = AVNetSDK.AV_GetDeviceConfig(avHandle, inParam, outParam);
                if (ret) {
                    String[] channelNames = (String[])outParam.value;
                    updateLocalName(channelNames, did);
                }
            }
        }
        cursor2.close();
        return avHandle;
    }

    @Override
    public void onDestroy() {
        // Closing the dialog first keeps it from outliving the fragment; the database is closed
        // and set to null so getViewElement will reopen it.
        dismissDialog();
        if (null != mDB && mDB.isOpen()) {
            mDB.close();
            mDB = null;
        }
        super.onDestroy();
    }

    /**
     * Called from both the UI thread and worker threads; clearing the field keeps a second call
     * from dismissing again.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Brings the channels table in line with the names from the device: deletes rows numbered at
     * or above the device's count, updates the rows that remain, inserts the rest, then stores the
     * count. With 4 names and 6 local rows, numbers 4 and 5 are deleted and 0 to 3 updated; with 2
     * local rows, 0 and 1 are updated and 2 and 3 inserted. A null array changes nothing.
     */
    private void updateLocalName(String[] channelName, int did) {
        if (channelName != null) {
            // drop local channels the device no longer has
            int supportchannelCount = channelName.length;
            mDB.delete("channels", "did=? and num >=?",
                    new String[] { String.valueOf(did),
                            String.valueOf(supportchannelCount) });
            String selectCmd = "SELECT count(*) FROM channels WHERE did = " + did;
            Cursor cursor = mDB.rawQuery(selectCmd, null);
            int count = 0;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            for (int i = 0; i < supportchannelCount; i++) {
                // Relies on the remaining rows being numbered 0 to count-1, so index i below count
                // is an existing row.
                if (i < count) {
                    mDB.execSQL("UPDATE channels SET name =?  WHERE did = ? and num = ?",
                            new Object[] { channelName[i], Integer.valueOf(did), i });
                } else {
                    mDB.execSQL("INSERT INTO channels(did,num,name) VALUES(?,?,?)",
                            new Object[] { Integer.valueOf(did),i, channelName[i] });
                }

            }
            String updateCmd = "UPDATE devices SET channelcount = " + supportchannelCount + " WHERE id= " + did;
            mDB.execSQL(updateCmd);
        }
    }

    private void updateRepush(){
        if (mRepushDids == null || mRepushDids.isEmpty())
            return;
        // The dialog is shown on the calling UI thread; all network work happens on the named
        // thread below.
        mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_wait), getString(R.string.push_re_subscribe_wait));
        mProgressDialog.setCancelable(false);
        new Thread(THREADNAME + ++mThreadIndex) {
            @Override
            public void run() {
                // Without a registration id nothing is re-subscribed and the pending list stays as
                // it is.
                final String registerID =PushHelper.instance().getRegisterID(getActivity());
                if (registerID == null) {
                    dismissDialog();
                    showToast(R.string.push_subscribe_failed);
                    return;
                }
                Log.d(TAG, "getRegisterID success");
                final int size = mRepushDids.size();
                Log.d(TAG, "login device size " + size);
                final ArrayList<Integer> hasPushedDid = new ArrayList<Integer>();
                // One thread per pending device, all running at once. Each logs in with isRefresh
                // true, so a login failure only updates that row's prompt.
                Thread[] threads = new Thread[size];
                for (int i = 0; i < size; i++) {
                    final Integer deviceID = mRepushDids.get(i);
                    threads[i] = new Thread(THREADNAME + ++mThreadIndex){
                        @Override
                        public void run(){
                            String deviceName = null;
                            AV_HANDLE avHandle = loginDevice(deviceID, true);
                            if (avHandle != null) {
                                String uid = null;
                                String selectCmd = "SELECT uid,devicename FROM devices WHERE id = " + String.valueOf(deviceID);
                                Cursor cursor = mDB.rawQuery(selectCmd, null);
                                while (cursor.moveToNext()) {
                                    uid = cursor.getString(0);
                                    deviceName = cursor.getString(1);
                                }
                                cursor.close();
                                // The stored term in days for this device becomes seconds: 30 days
                                // gives 2,592,000.
                                long subscribeTime = (long) PushHelper.instance().getPeriodDay(getActivity(), deviceID) * 24 * 60 * 60;
                                HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
                                pushMap = PushHelper.instance().getPushMap(deviceID);
                                boolean bStart = PushHelper.instance().startPushAlarm(avHandle, registerID, subscribeTime, pushMap, uid, deviceName);
                                // hasPushedDid is shared by all device threads, so additions and
                                // the row prompt updates are done while holding its lock.
                                synchronized (hasPushedDid) {
                                    if (bStart) {
                                        hasPushedDid.add(deviceID);
                                        Log.d(TAG, "repush devcie success:" + String.valueOf(deviceID));
                                        getListItemByDid(deviceID).put("contentPrompt", R.string.push_push_success);
                                    } else {
                                        Log.d(TAG, "repush devcie failed:" + String.valueOf(deviceID));
                                        getListItemByDid(deviceID).put("contentPrompt", R.string.push_push_failed);
                                    }
                                }
                            }
                            // Logout is called whether or not login returned a handle.
                            AVNetSDK.AV_Logout(avHandle);
                        }
                    };
                    threads[i].start();
                }
                // Waits for every device thread before the lists are touched; an interrupt is only
                // logged and the loop moves on to the next thread.
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] != null) {
                        try {
                            threads[i].join();
                            Log.d(TAG, "device Thread : " + threads[i].getName() + "exit");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only devices that succeeded leave the pending list, here and in PushHelper;
                // failed ones stay for the next attempt.
                mRepushDids.removeAll(hasPushedDid);
                PushHelper.instance().updateRePushDeviceID(mActivity, hasPushedDid);
                Log.d(TAG, "update over");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws the rows so the success or failure prompts written by the device
                        // threads appear.
                        adapter.notifyDataSetChanged();
                        MainActivity.instance.setSelectedMenu(1, 3);
                    }
                });
                dismissDialog();
            }
        }.start();
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it posts to the UI thread, so worker
     * threads can call it. The single Toast is created with LENGTH_LONG but is always shown with
     * LENGTH_SHORT after its text is replaced.
     */
    private void showToast(final int resId){
        if( mActivity.isFinishing() ) return ;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null)
                    mToast = Toast.makeText(mActivity, resId, Toast.LENGTH_LONG);
                mToast.setText(resId);
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }
}
