/*
 * Shows the disk report of one stored device. onCreate opens the local database, shows a progress
 * dialog that cannot be cancelled and starts a worker thread that runs initData. initData reads
 * the device's login row, logs in through AVNetSDK, queries the disk states and posts a Runnable
 * to the main-thread Handler that inflates one row per disk. Each failure goes through
 * showMyDialog, whose alert finishes the activity. clear() nulls the fields the posted Runnable
 * checks, so a screen closed mid-load skips building rows.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDiskState;
import com.mm.android.direct.db.DeviceManager;

import java.util.Locale;

public class DiskStateActivity extends Activity {
    private Activity mActivity;
    private SQLiteDatabase mDataBase;
    private LayoutInflater mInflater;
    private LinearLayout mParentLayout;
    private ProgressDialog mProgressDialog;
    private ClassDevDiskState[] mStates;
    private MsgHelper mHelper;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here from
     * the worker thread run on the UI thread.
     */
    private Handler mHandler =  new Handler();

    private void clear() {
        // Besides freeing the database, nulling mStates and mInflater here makes a still-pending
        // Runnable from initData log out and return instead of inflating rows.
        if (mDataBase != null && mDataBase.isOpen()) {
            mDataBase.close();
            mDataBase = null;
        }
        if (mStates != null) {
            mStates = null;
        }
        if (mInflater != null) {
            mInflater = null;
        }
        if (mHelper != null) {
            mHelper = null;
        }
        System.gc();
    }

    private void dismissDialog() {
        // Nulling the field makes later calls do nothing; this is reached from onPause, onDestroy,
        // showMyDialog and the row-building Runnable.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void exit() {
        // Runs clear() before finish() so that any pending result from the worker thread finds the
        // inflater and states gone.
        clear();
        mActivity.finish();
    }

    /**
     * Runs on the worker thread from onCreate, because login and the system-info query block on
     * the network.
     */
    private void initData() {
        // With no "id" extra the default -1 is used in the query below; when no row matches,
        // loginParam stays null and the no-disk dialog is shown.
        int deviceID = mActivity.getIntent().getIntExtra("id", -1);
        String str = "SELECT ip,port,username,password,devicetype FROM devices WHERE id = " + deviceID;
        Cursor cursor = mDataBase.rawQuery(str, null);
        AV_IN_Login loginParam = null;
        AV_OUT_Login loginResult = null;
        // If several rows match, each pass replaces the objects, so the last row's values are the
        // ones used.
        while (cursor.moveToNext()) {
            loginParam = new AV_IN_Login();
            loginResult = new AV_OUT_Login();
            loginParam.strDevIP = cursor.getString(0);
            loginParam.nDevPort = cursor.getInt(1);
            loginParam.strUsername = cursor.getString(2);
            loginParam.strPassword = cursor.getString(3);
            loginParam.deviceType = cursor.getInt(4);
            loginParam.nSpecCap = 0;
        }
        cursor.close();
        if (loginParam == null) {
            // showMyDialog posts to the main thread, so it can be called from this worker thread.
            this.showMyDialog(R.string.hdd_report_no_disk);
            return;
        }
        // 登录
        AV_HANDLE mHandle = AVNetSDK.AV_Login(loginParam, loginResult);
        if (mHandle == null) {
            // When clear() has already nulled mHelper, this returns without any dialog.
            if (mHelper != null && loginResult != null) {
                this.showMyDialog(mHelper.getMsg(loginResult.emErrorCode));
            }
            return;
        }
        // 将从SDK中查询到的数据更新到数据库中
        DeviceManager.instance().upDateDeviceType(loginParam.deviceType, loginResult.nDeviceType, deviceID);
        // 登录成功后查询设备数据
        AV_IN_SysInfo inParam = new AV_IN_SysInfo();
        AV_OUT_SysInfo outResult = new AV_OUT_SysInfo();
        inParam.nType = 2;
        // Each branch after a successful login calls AV_Logout, either here, below or at the end
        // of the posted Runnable.
        if (!AVNetSDK.AV_QuerrySystemInfo(mHandle, inParam, outResult)) {
            AVNetSDK.AV_Logout(mHandle);
            this.showMyDialog(R.string.hdd_report_no_disk);
        } else {
            // With this query type the result value is read as an array of disk states, one per
            // disk.
            mStates = (ClassDevDiskState[]) outResult.val;
            if (mStates == null || mStates.length == 0) {
                AVNetSDK.AV_Logout(mHandle);
                this.showMyDialog(R.string.hdd_report_no_disk);
            } else {
                // Views must be created on the UI thread, so row building is handed to mHandler.
                this.mHandler.post(new Runnable() {
                    public void run() {
                        // Either field is null once clear() has run after a back press or
                        // onDestroy; the session is still logged out.
                        if (DiskStateActivity.this.mInflater == null || DiskStateActivity.this.mStates == null) {
                            AVNetSDK.AV_Logout(mHandle);
                            return;
                        }
                        String[] arrays = DiskStateActivity.this.mActivity.getResources().getStringArray(
                                R.array.hdd_report_disk_status);
                        // Rows are appended to mParentLayout in the order the SDK returned them.
                        for (int i = 0; i < DiskStateActivity.this.mStates.length; i++) {
                            View view = DiskStateActivity.this.mInflater.inflate(R.layout.disk_state_item, null);
                            ((TextView) view.findViewById(R.id.disk_item_name_value)).setText(String
                                    .format(Locale.US, DiskStateActivity.this.getString(R.string.hdd_report_disk)
                                            + " %02d", DiskStateActivity.this.mStates[i].bDiskNum + 1));
                            ((TextView) view.findViewById(R.id.disk_item_status_value)).setText(arrays[DiskStateActivity.this.mStates[i].dwStatus]);
                            ((TextView) view.findViewById(R.id.disk_item_free_value)).setText(DiskStateActivity.this.mStates[i].dwFreeSpace / 1024 > 0 ? String
                                    .format(Locale.US, "%.2f", DiskStateActivity.this.mStates[i].dwFreeSpace / 1024.00f) + " G"
                                    : DiskStateActivity.this.mStates[i].dwFreeSpace + " M");
                            ((TextView) view.findViewById(R.id.disk_item_total_value)).setText(DiskStateActivity.this.mStates[i].dwVolume / 1024 > 0 ? String
                                    .format(Locale.US, "%.2f", DiskStateActivity.this.mStates[i].dwVolume / 1024.00f) + " G"
                                    : DiskStateActivity.this.mStates[i].dwVolume + " M");
                            DiskStateActivity.this.mParentLayout.addView(view);
                        }
                        AVNetSDK.AV_Logout(mHandle);
                        // Closes the progress dialog only after every row is added.
                        DiskStateActivity.this.dismissDialog();
                    }
                });
            }
        }
    }

    private void initUI() {
        ImageView imageView = (ImageView) findViewById(R.id.title_left_image);
        imageView.setBackgroundResource(R.drawable.title_btn_back);
        imageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DiskStateActivity.this.exit();
            }
        });
        TextView textView = (TextView) findViewById(R.id.title_center);
        // The title shows the "name" extra from the starting intent.
        textView.setText(mActivity.getIntent().getStringExtra("name"));
        mParentLayout = (LinearLayout) findViewById(R.id.disk_layout_parent);
    }

    private void showMyDialog(final int resId) {
        // Posted to the main thread because callers include the worker thread in initData.
        this.mHandler.post(new Runnable() {
            public void run() {
                // No dialog is built once the activity is finishing; exceptions from building or
                // showing it are printed and dropped.
                if (!DiskStateActivity.this.isFinishing()) {
                    try {
                        // The progress dialog is closed first so the alert is not shown under it.
                        DiskStateActivity.this.dismissDialog();
                        new AlertDialog.Builder(DiskStateActivity.this.mActivity).setTitle(R.string.common_msg_title)
                                .setMessage(resId).setCancelable(false)
                                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Closing the alert ends the screen, since an error leaves
                                        // nothing to show.
                                        DiskStateActivity.this.mActivity.finish();
                                    }
                                }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disk_state);

        mDataBase = openOrCreateDatabase("devicechannel.db", MODE_PRIVATE, null);
        mHelper = MsgHelper.instance();

        // mActivity must be set before initUI, which reads the intent through it, and mInflater
        // before the thread starts, since the posted Runnable needs it.
        this.mActivity = this;
        this.mInflater = LayoutInflater.from(this.mActivity);
        this.initUI();
        // Shown before the worker thread starts, so dismissDialog from the result or error paths
        // has a dialog to close.
        this.mProgressDialog = ProgressDialog.show(this.mActivity, this.getString(R.string.common_msg_wait),
                this.getString(R.string.common_msg_connecting));
        this.mProgressDialog.setCancelable(false);
        new Thread() {
            public void run() {
                DiskStateActivity.this.initData();
            }
        }.start();
    }

    protected void onDestroy() {
        clear();
        dismissDialog();
        if (this.mActivity != null) {
            this.mActivity = null;
        }
        if (this.mParentLayout != null) {
            this.mParentLayout = null;
        }
        System.gc();
        super.onDestroy();
    }

    protected void onPause() {
        // If paused mid-load the progress dialog is closed now, and the later dismissDialog from
        // the Runnable does nothing.
        this.dismissDialog();
        super.onPause();
    }

}
