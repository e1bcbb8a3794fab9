/*
 * Shows the push alarm messages stored in the "pushMessage" shared preferences as a list, and lets
 * the user open, mark as read, delete one or clear all of them. InitData parses each stored
 * "::"-separated value into a map of display fields and sorts them newest first. The adapter draws
 * whatever mDeviceList holds, so every change rebuilds it through InitData and then calls
 * notifyDataSetChanged. A click writes the read flag back to the preferences and opens
 * PushEventsTabActivity through openPushTabActivity, which checks external storage for some push
 * types. Deletions also remove stored images under a pushImage folder, and the fragment stays
 * registered with C2DMReceiver while alive so its callback refreshes the list on the UI thread.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.eventwatch.PushEventsTabActivity;
import com.mm.android.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * As the C2DMReceiver listener, its one callback, getRegisiterId, reloads the list from the
 * preferences.
 */
public class PushMessageFragment extends Fragment implements C2DMReciveListenter {
    /**
     * Each entry in this preferences file is one message keyed by a numeric id, except the keys
     * "first" and "last", which InitData skips.
     */
    private static final String PREFERENCE = "pushMessage";
    private Activity mActivity;
    private myAdapter mAdapter;
    /**
     * One map per message with the keys alarmKey, alarmType, alarmDevice, alarmTime, alarmMsg,
     * alarmPushType, alarmId and alarmRead; InitData replaces the whole list instead of refilling
     * it.
     */
    private List<Map<String, String>> mDeviceList;
    private ProgressDialog mProgressDialog;
    private Toast mToast;

    /**
     * Rebuilds mDeviceList from every stored message, skipping the "first" and "last" keys, and
     * must run on the UI thread because the adapter reads the field directly.
     */
    private void InitData() {
        this.mDeviceList = null;
        this.mDeviceList = new ArrayList();
        SharedPreferences settings = this.mActivity.getSharedPreferences(PREFERENCE, 0);
        for (Entry<String, ?> entry : settings.getAll().entrySet()) {
            String key = (String) entry.getKey();
            if (!key.equals("first") && !key.equals("last")) {
                String msg = (String) entry.getValue();
                // Field 0 is the device name, 2 the zero-based channel, 3 the alarm type, 4 the
                // time, 6 the push type, 7 the push id and 8 the read flag.
                String[] strArray = msg.split("::");
                // Fields 0 to 4 are read outside the try block, so each stored value is expected
                // to split into at least five fields.
                String alarmType = strArray[3];
                String devName = strArray[0];
                // Channels are shown one-based: a stored "0" is displayed as "1".
                String channelName = String.valueOf(Integer.parseInt(strArray[2]) + 1);
                String pushId = "0";
                // key now holds the localized alarm name, which is why the preference key is read
                // again from entry.getKey() below.
                key = UIUtility.getAlarmStringByType(this.mActivity.getApplicationContext(), alarmType);
                String time = strArray[4];
                String push_id = "0";
                String isRead = "0";
                // For shorter values the first out-of-range index throws here, leaving pushId,
                // push_id and isRead at "0", so the message shows as unread with push type 0.
                try {
                    pushId = strArray[7];
                    // Call alarms always get push type 3 and keep their read flag in field 10
                    // instead of field 8.
                    if (alarmType.equals("NoAnswerCall") || alarmType.equals("CallNoAnswered")) {
                        push_id = String.valueOf(3);
                        isRead = strArray[10];
                    } else {
                        push_id = strArray[6];
                        isRead = strArray[8];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap();
                map.put("alarmKey", (String) entry.getKey());
                map.put("alarmType", key);
                // Storage alarms concern the whole device, so no channel is appended to the device
                // name.
                if (strArray[3].equals("StorageNotExist") || strArray[3].equals("StorageLowSpace") || strArray[3].equals("StorageFailure")) {
                    map.put("alarmDevice", devName);
                } else {
                    map.put("alarmDevice", devName + " - " + getString(R.string.remote_chn_num) + " " + channelName);
                }
                // Keeps the text after the first "-"; with no "-", indexOf returns -1, the start
                // becomes 0 and the whole string is kept.
                map.put("alarmTime", time.substring(time.indexOf("-") + 1));
                map.put("alarmMsg", msg);
                map.put("alarmPushType", push_id);
                map.put("alarmId", pushId);
                map.put("alarmRead", isRead);
                this.mDeviceList.add(map);
            }
        }
        sort(this.mDeviceList);
    }

    private void InitUI(View view) {
        RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.title);
        ImageView imageView = (ImageView) titleLayout.findViewById(R.id.title_left_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                UIUtility.showLeftMainMenu(PushMessageFragment.this);
            }
        });
        ((TextView) titleLayout.findViewById(R.id.title_center)).setText(R.string.fun_event_list);
        ImageView titleRightImageView = (ImageView) view.findViewById(R.id.title_right_image);
        titleRightImageView.setBackgroundResource(R.drawable.title_btn_clearall);
        titleRightImageView.setVisibility(View.VISIBLE);
        titleRightImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Any stored preference, including "first" or "last", counts as data here, even if
                // no message would be listed.
                if (PushMessageFragment.this.mActivity.getSharedPreferences(PushMessageFragment.PREFERENCE, 0).getAll().isEmpty()) {
                    PushMessageFragment.this.showToast(R.string.push_no_data);
                    return;
                }
                new Builder(PushMessageFragment.this.mActivity).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog blocks input until the worker thread dismisses it.
                        PushMessageFragment.this.mProgressDialog = ProgressDialog.show(PushMessageFragment.this.mActivity, PushMessageFragment.this.mActivity.getString(R.string.common_msg_wait), PushMessageFragment.this.mActivity.getString(R.string.common_msg_wait));
                        PushMessageFragment.this.mProgressDialog.setCancelable(false);
                        // Clearing the preferences and deleting the folder run off the UI thread;
                        // the list reload is posted back with runOnUiThread because the adapter
                        // must be notified on the UI thread.
                        new Thread() {
                            public void run() {
                                Editor editor = PushMessageFragment.this.mActivity.getSharedPreferences(PushMessageFragment.PREFERENCE, 0).edit();
                                editor.clear();
                                editor.commit();
                                String pck = PushMessageFragment.this.mActivity.getPackageName();
                                // The folder name is the package name from its last dot on, dot
                                // included: a package "a.b.c" gives "sdcard/.c/pushImage/".
                                UIUtility.DeleteFolder("sdcard/" + pck.substring(pck.lastIndexOf(".")) + "/pushImage/");
                                PushMessageFragment.this.dismissDialog();
                                // Sets result code 0 with no data on the host activity.
                                PushMessageFragment.this.mActivity.setResult(0, null);
                                PushMessageFragment.this.mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        PushMessageFragment.this.InitData();
                                        PushMessageFragment.this.mAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }.start();
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
            }
        });
        // mAdapter is created only here, so onResume and getRegisiterId depend on onCreateView
        // having run first.
        this.mAdapter = new myAdapter(this.mActivity, R.layout.push_message_item, this.mDeviceList);
        PullToRefreshListView deviceView = (PullToRefreshListView) view.findViewById(R.id.device_listview);
        deviceView.setAdapter(this.mAdapter);
        deviceView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's first child is the TextView that getView fills with the full message
                // as its hint and the push type as its text.
                TextView messageView = (TextView) ((RelativeLayout) view).getChildAt(0);
                String string = messageView.getHint().toString();
                int type = 0;
                try {
                    SharedPreferences settings = PushMessageFragment.this.mActivity.getSharedPreferences(PushMessageFragment.PREFERENCE, 0);
                    String[] strArray = string.split("::");
                    // A seven-field message has no field 7, so the key of its list entry is used
                    // and appended.
                    String pushId = strArray.length > 7 ? strArray[7] : PushMessageFragment.this.mDeviceList.get((int) id).get("alarmKey");
                    // Mark the message as read by replacing its last field
                    String read = strArray.length > 7 ? string.substring(0, string.lastIndexOf("::")) + "::1" : string + "::" + pushId + "::1";
                    Editor editor = settings.edit();
                    // The updated value is written under pushId, which becomes the preference key
                    // the read message is stored at.
                    editor.putString(pushId, read);
                    editor.commit();
                    String alarmType = strArray[3];
                    // Storage alarms have nothing to open: after the read flag is saved, the list
                    // is rebuilt so the row turns gray, and the click ends here.
                    if (alarmType.equals("StorageNotExist") || alarmType.equals("StorageLowSpace") || alarmType.equals("StorageFailure")) {
                        PushMessageFragment.this.InitData();
                        PushMessageFragment.this.mAdapter.notifyDataSetChanged();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The push type comes from the row's text; if parsing fails, type stays 0,
                    // which needs mounted storage with more than 30 MB free.
                    type = Integer.parseInt(messageView.getText().toString());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                PushMessageFragment.this.openPushTabActivity(string, type);
            }
        });
        deviceView.setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row id is used directly as an index into mDeviceList to find the preference
                // key to delete.
                final String key = ((String) ((Map) PushMessageFragment.this.mDeviceList.get((int) id)).get("alarmKey")).toString();
                new Builder(PushMessageFragment.this.mActivity).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences settings = PushMessageFragment.this.mActivity.getSharedPreferences(PushMessageFragment.PREFERENCE, 0);
                        String value = settings.getString(key, null);
                        // Values with six or more fields carry the time (field 4) and channel
                        // (field 5), which locate the message's images under pushImage/, the
                        // pushId from the "demoDevice" preferences, the channel and the
                        // reformatted time.
                        if (value != null && value.split("::").length > 5) {
                            String[] strArray = value.split("::");
                            String time = strArray[4];
                            String channel = strArray[5];
                            String pck = PushMessageFragment.this.mActivity.getPackageName();
                            UIUtility.DeleteFolder("sdcard/" + pck.substring(pck.lastIndexOf(".")) + "/pushImage/" + PushMessageFragment.this.mActivity.getSharedPreferences("demoDevice", 0).getString("pushId", null) + "/" + channel + "/" + UIUtility.getTimeByString(time, "yyyy-MM-dd HH:mm:ss").toString() + "/");
                        }
                        // The preference entry is removed whether or not an image folder was
                        // deleted, then the list is rebuilt from what remains.
                        Editor editor = settings.edit();
                        editor.remove(key);
                        editor.commit();
                        PushMessageFragment.this.InitData();
                        PushMessageFragment.this.mAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
                // Returning true consumes the long press, so onItemClick does not fire for the
                // same touch.
                return true;
            }
        });
    }

    // True when more than 30 MB are free on external storage
    private boolean checkSDCard() {
        // The product is taken in long so large cards do not overflow int: 1,000,000 free blocks
        // of 4096 bytes give 4,096,000,000 bytes, above the int maximum, and pass the check.
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (((long) stats.getAvailableBlocks()) * ((long) stats.getBlockSize()) > 31457280) {
            return true;
        }
        return false;
    }

    /**
     * Setting the field to null makes repeated calls do nothing; it is called from the clear-all
     * worker thread and from onDestroy.
     */
    private void dismissDialog() {
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }

    /**
     * Reuses the host activity's own intent, so the "msg" and "pushType" extras also stay on that
     * intent; setClass retargets it to PushEventsTabActivity.
     */
    private void goPushTabActivity(String msg, int arg) {
        Intent intent = this.mActivity.getIntent();
        intent.putExtra("msg", msg);
        intent.putExtra("pushType", arg);
        intent.setClass(this.mActivity, PushEventsTabActivity.class);
        startActivity(intent);
        this.mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    private void openPushTabActivity(String msg, int arg) {
        // Types 2 and 3 open without any storage check and return at once, so they are not
        // opened a second time.
        if (arg == 2 || arg == 3) {
            goPushTabActivity(msg, arg);
            return;
        }
        if (Environment.getExternalStorageState().equals("mounted")) {
            // With storage mounted, type 0 also needs more than 30 MB free, type 1 opens directly,
            // and any other type does nothing.
            switch (arg) {
                case 0:
                    if (checkSDCard()) {
                        goPushTabActivity(msg, arg);
                        return;
                    } else {
                        showToast(R.string.common_msg_sdcard_full);
                        return;
                    }
                case 1:
                    goPushTabActivity(msg, arg);
                    return;
                default:
                    return;
            }
        } else {
            // When storage is not mounted, every type other than 2 and 3 shows this toast instead
            // of opening.
            showToast(R.string.pb_sdcard_not_exist);
        }
    }

    /**
     * Posts to the UI thread so worker threads can call it; one Toast is reused and its text
     * replaced, so a new message replaces the shown one instead of queueing behind it.
     */
    private void showToast(final int resid) {
        if (!this.mActivity.isFinishing()) {
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (PushMessageFragment.this.mToast == null) {
                        PushMessageFragment.this.mToast = Toast.makeText(PushMessageFragment.this.mActivity, resid, Toast.LENGTH_LONG);
                    }
                    PushMessageFragment.this.mToast.setText(resid);
                    // The toast is created long but always shown short.
                    PushMessageFragment.this.mToast.setDuration(Toast.LENGTH_SHORT);
                    PushMessageFragment.this.mToast.show();
                }
            });
        }
    }

    // Bubble sort by numeric key, newest (largest) first
    private void sort(List<Map<String, String>> list) {
        // Each outer pass moves the smallest remaining key to the end: keys 3, 7, 5 become 7, 3, 5
        // after the first comparison and 7, 5, 3 after the second. Every alarmKey must parse as an
        // int, or parseInt throws.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size() - i - 1; j++) {
                if (Integer.parseInt((String) ((Map) list.get(j)).get("alarmKey")) < Integer.parseInt((String) ((Map) list.get(j + 1)).get("alarmKey"))) {
                    Map<String, String> temp = (Map) list.get(j);
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, temp);
                }
            }
        }
    }

    /**
     * The string argument is not used; the reload is skipped before onCreateView has created the
     * adapter or while the activity is finishing, and any exception during it is ignored.
     */
    public void getRegisiterId(String str) {
        if (!this.mActivity.isFinishing() && this.mAdapter != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        PushMessageFragment.this.InitData();
                        PushMessageFragment.this.mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Registers as the receiver's listener as early as onCreate; onCreateView registers again, and
     * onDestroy clears it by passing null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = getActivity();
        MainActivity.instance.setSelectedMenu(1, 4);
        ((MainActivity) getActivity()).setFragment(this);
        C2DMReceiver.setReciveListener(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_manager, container, false);
        InitData();
        InitUI(view);
        C2DMReceiver.setReciveListener(this);
        return view;
    }

    public void onDestroy() {
        C2DMReceiver.setReciveListener(null);
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Reloads on every resume so changes made to the preferences while the fragment was not in
     * front appear in the list.
     */
    public void onResume() {
        InitData();
        this.mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Binds each message map to a push_message_item row, using a ViewHolder so recycled rows skip
     * the findViewById lookups.
     */
    private class myAdapter extends ArrayAdapter<Object> {
        private LayoutInflater mInflater;
        private int mResouce;

        class ViewHolder {
            ImageView AlarmIcon;
            TextView AlarmMsg;
            TextView AlarmName;
            TextView AlarmTime;
            TextView AlarmType;

            ViewHolder() {
            }
        }

        public myAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            this.mInflater = LayoutInflater.from(context);
            this.mResouce = textViewResourceId;
        }

        /**
         * getCount and getView read the fragment's mDeviceList rather than the list given to the
         * constructor, so after InitData swaps in a new list, notifyDataSetChanged is enough to
         * show it.
         */
        public int getCount() {
            return PushMessageFragment.this.mDeviceList.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.mInflater.inflate(this.mResouce, null);
                holder.AlarmMsg = (TextView) convertView.findViewById(R.id.push_id);
                holder.AlarmName = (TextView) convertView.findViewById(R.id.push_device);
                holder.AlarmTime = (TextView) convertView.findViewById(R.id.push_time);
                holder.AlarmType = (TextView) convertView.findViewById(R.id.push_type_name);
                holder.AlarmIcon = (ImageView) convertView.findViewById(R.id.push_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The background is cleared on each bind so a recycled row does not keep a previous
            // background.
            convertView.setBackgroundResource(0);
            CharSequence devString = ((String) ((Map) PushMessageFragment.this.mDeviceList.get(position)).get("alarmDevice")).toString();
            CharSequence timeString = ((String) ((Map) PushMessageFragment.this.mDeviceList.get(position)).get("alarmTime")).toString();
            CharSequence typeString = ((String) ((Map) PushMessageFragment.this.mDeviceList.get(position)).get("alarmType")).toString();
            // A read flag of "1" shows the read icon and gray text; any other value, including the
            // default "0", shows the new-message icon and black text.
            if (((String) ((Map) PushMessageFragment.this.mDeviceList.get(position)).get("alarmRead")).toString().equals("1")) {
                holder.AlarmIcon.setImageResource(R.drawable.push_message_s);
                holder.AlarmName.setTextColor(Color.rgb(127, 127, 127));
                holder.AlarmTime.setTextColor(Color.rgb(127, 127, 127));
                holder.AlarmType.setTextColor(Color.rgb(127, 127, 127));
            } else {
                holder.AlarmIcon.setImageResource(R.drawable.push_newmessage_s);
                holder.AlarmName.setTextColor(Color.rgb(0, 0, 0));
                holder.AlarmTime.setTextColor(Color.rgb(0, 0, 0));
                holder.AlarmType.setTextColor(Color.rgb(0, 0, 0));
            }
            String idString = ((String) ((Map) PushMessageFragment.this.mDeviceList.get(position)).get("alarmMsg")).toString();
            CharSequence push_id = ((String) ((Map) PushMessageFragment.this.mDeviceList.get(position)).get("alarmPushType")).toString();
            // The full message is kept in the hint, the push type in the text
            holder.AlarmMsg.setHint(idString);
            holder.AlarmMsg.setText(push_id);
            holder.AlarmName.setText(devString);
            holder.AlarmTime.setText(timeString);
            holder.AlarmType.setText(typeString);
            return convertView;
        }
    }
}
