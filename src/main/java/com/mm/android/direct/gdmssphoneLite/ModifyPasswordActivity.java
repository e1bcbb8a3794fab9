/*
 * Screen for changing the password of the device picked by id: it loads that device's stored
 * record from the local database, collects the old, new and confirmation passwords, and sends a
 * modify-password account request through AVNetSDK on a worker thread using the handle in
 * TeleConfigListActivity.DEVICE. On success the new password is written back to the database
 * record and the fields are cleared. A receiver for the "disconnect" broadcast shows a closing
 * dialog at once, or, while the screen is paused, sets a flag that onResume turns into that
 * dialog. Teardown through clear() dismisses the progress dialog, closes the database and
 * unregisters the receiver.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_ModifyPW;
import com.mm.android.avnetsdk.param.AV_IN_OperateAccount;
import com.mm.android.avnetsdk.param.AV_ModifyPW_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_OperateAccount;
import com.mm.android.avnetsdk.param.E_AccountType;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;

public class ModifyPasswordActivity extends Activity {
    /**
     * Lifecycle state kept so that a disconnect arriving while the screen is in the background can
     * wait until onResume.
     */
    private enum ActivityState {
        Pause, Resume
    }

    private class Broadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("disconnect")) {
                // mState is read under the same lock that onPause and onResume use to write it, so
                // the choice between deferring and showing the dialog matches the current state.
                synchronized (mStateFlg) {
                    if (mState == ActivityState.Pause) {
                        mDisconnect = true;
                    } else {
                        showMyDialog(R.string.dev_state_disconnected, true);
                    }
                }
                // The receiver is removed after the first disconnect, so later ones are ignored;
                // unRegister nulls mBroadcast, so clear() will not unregister it again.
                unRegister();
            }
        }
    }

    private EditText mOldEdit = null;
    private EditText mNewEdit = null;
    private EditText mConfirmEdit = null;

    private ProgressDialog mProgressDialog = null;
    private Handler mHandler = new Handler();

    private Broadcast mBroadcast = null;

    /**
     * Stays -1 when the launching intent has no "deviceId" extra; if no record comes back,
     * mLocalDevice is null and saving reports a connect timeout.
     */
    private int mDeviceId = -1;
    private Device mLocalDevice = null;

    /**
     * Set when a disconnect arrives while paused; onResume reads it and resets it.
     */
    private boolean mDisconnect = false;
    private ActivityState mState = null;
    /**
     * One-byte array used only as the lock object for mState and mDisconnect.
     */
    private byte[] mStateFlg = new byte[1];

    private DBHelper mDBHelper = null;

    /**
     * Shared teardown for exit() and onDestroy(); dismissDialog and unRegister null their field
     * after acting, so a repeated call skips them.
     */
    private void clear()
    {
        dismissDialog();
        mDBHelper.close();
        unRegister();
    }
    
    private void dismissDialog() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    private void exit() {
        clear();
        finish();
        // The slide-back animation is set right after finish() so it replaces the default closing
        // transition.
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
    
    private void getLocalDevice(int id)
    {
        mLocalDevice = mDBHelper.getDeviceById(id);
    }
    
    private void initUI()
    {
        ((TextView)findViewById(R.id.title_center)).setText(R.string.remote_type_account_pwd_modify);
        
        ImageView img = (ImageView)findViewById(R.id.title_left_image);
        img.setBackgroundResource(R.drawable.title_btn_back);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        
        img = (ImageView)findViewById(R.id.title_right_image);
        img.setBackgroundResource(R.drawable.title_save_btn);
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });
        
        mOldEdit = (EditText)findViewById(R.id.password_old_text);
        mNewEdit = (EditText)findViewById(R.id.password_new_text);
        mConfirmEdit = (EditText)findViewById(R.id.password_confirm_text);

        // Removes the mismatch error that modifyPassword puts on this field once the user leaves
        // it.
        mConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                {
                    mConfirmEdit.setError(null);
                }
            }
        });
    }

    private void modifyPassword() {
        // Both inputs are trimmed before comparing, so "abc " and "abc" count as equal, and the
        // trimmed value is what gets sent and stored.
        final String newPd = mNewEdit.getText().toString().trim();
        String confirmPd = mConfirmEdit.getText().toString().trim();
        if (newPd.equals(confirmPd)) {
            dismissDialog();
            // The progress dialog cannot be cancelled; the worker thread dismisses it once the
            // device request has returned.
            mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait), getString(R.string.common_msg_save_cfg));
            mProgressDialog.setCancelable(false);
            // the device request blocks, so it runs off the UI thread
            Thread thread = new Thread() {
                public void run() {
                    if (mLocalDevice == null) {
                        showMyDialog(R.string.common_msg_connect_timeout, true);
                        return;
                    }
                    // The connection handle is the static DEVICE field of TeleConfigListActivity;
                    // null means no live connection, and the dialog shown then closes the screen.
                    AV_HANDLE handle = TeleConfigListActivity.DEVICE;
                    if (handle != null) {
                        AV_IN_OperateAccount in = new AV_IN_OperateAccount();
                        AV_OUT_OperateAccount out = new AV_OUT_OperateAccount();
                        in.accountTpe = E_AccountType.MODIFY_PASSWORD;
                        AV_IN_ModifyPW pw = new AV_IN_ModifyPW();
                        pw.oldPassword = mOldEdit.getText().toString().trim();
                        pw.newPassword = newPd;
                        // checkPassword gets the new password because the match against the
                        // confirmation field was already checked on the phone.
                        pw.checkPassword = newPd;
                        in.value = pw;
                        // A false return is reported as a request timeout; a true return carries
                        // the device's answer in out.errorCode.
                        if(AVNetSDK.AV_OperateAccount(handle, in, out))
                        {
                            // Only on AV_ModifyPW_OK is the stored password changed; the record is
                            // then read back from the database so mLocalDevice holds what was
                            // saved, and the inputs are cleared.
                            if (out.errorCode == AV_ModifyPW_ErrorCode.AV_ModifyPW_OK) {
                                mLocalDevice.setPassWord(newPd);
                                mDBHelper.updateDevice(mLocalDevice);
                                getLocalDevice(mDeviceId);
                                refrashUI();
                            }
                            // Success and failure codes alike are shown through MsgHelper, which
                            // falls back to the request-timeout text for a code it has no entry
                            // for.
                            showMyDialog(MsgHelper.instance().getMsg(out.errorCode), false);
                        }
                        else
                        {
                            showMyDialog(R.string.common_msg_request_timeout, false);
                        }
                        dismissDialog();
                    } else {
                        showMyDialog(R.string.dev_state_disconnected, true);
                    }
                }
            };
            thread.start();
        } else {
            // On a mismatch nothing is sent; the error mark stays on the confirmation field until
            // it loses focus.
            mConfirmEdit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
            mConfirmEdit.requestFocus();
            return;
        }
    }

    /**
     * The clearing is posted to mHandler, created with the activity on the UI thread, because this
     * method is called from the worker thread.
     */
    private void refrashUI() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mOldEdit.setText("");
                mNewEdit.setText("");
                mConfirmEdit.setText("");
            }
        });
    }

    /**
     * Can be called from the worker thread since the dialog is built in runOnUiThread; with exit
     * true the OK button closes the screen. Nothing is shown once the activity is finishing, and
     * an exception from showing the dialog is only printed.
     */
    private void showMyDialog(final int resId, final boolean exit) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(!isFinishing())
                {
                    try {
                        new AlertDialog.Builder(ModifyPasswordActivity.this)
                        .setTitle(R.string.common_msg_title)
                        .setMessage(resId)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (exit) {
                                    exit();
                                }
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
     * Reads the "deviceId" extra, defaulting to -1, and loads that device's record into
     * mLocalDevice.
     */
    private void startUP()
    {
        UIUtility.checkInit(this);
        Intent intent = this.getIntent();
        mDeviceId = intent.getIntExtra("deviceId", -1);
        getLocalDevice(mDeviceId);
    }
    
    private void unRegister() {
        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // The database has to be open before startUP, because getLocalDevice queries it.
        mDBHelper = new DBHelper();
        mDBHelper.open(this);
        
        startUP();
        setContentView(R.layout.modify_password);
        initUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
        mBroadcast = new Broadcast();
        // The receiver stays registered until the first disconnect or until clear(), whichever
        // comes first.
        registerReceiver(mBroadcast, filter);
    }
    
    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exit() so teardown and the slide-back animation match the
        // title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        synchronized (mStateFlg) {
            mState = ActivityState.Pause;
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        synchronized (mStateFlg) {
            mState = ActivityState.Resume;
            // A disconnect recorded while paused is shown now, with exit true so confirming it
            // closes the screen.
            if (mDisconnect) {
                mDisconnect = false;
                showMyDialog(R.string.dev_state_disconnected, true);
            }
        }
        super.onResume();
    }
}
