/*
 * Provides the screen for adding or editing one alarm box: its name, serial, user name and
 * password, plus a toggle for push alarms. Input is checked by validateInput, then one of three
 * buttons takes over. Save stores the device and, when the toggle is on, logs in and subscribes to
 * push. Preview logs in, loads parts, sets NTP and opens the alarm screen. Next adds a new device
 * with channels and logs in, returning result 101 with its id. The fields id, deviceId,
 * originalName and originalSn carry state between these steps and the background threads they
 * start.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.INetSDK;
import com.flurry.android.FlurryAgent;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.logic.manager.config.ConfigManager;
import com.mm.logic.device.login.ConnectionManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.cctv.devicemanager.CaptureActivity;
import com.mm.android.direct.cctv.push.PushRegistry;
import com.mm.android.direct.commonmodule.utils.AlarmBoxUtil;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.AlarmBoxSource;
import com.mm.device.ChannelManager;
import com.mm.device.ChannelManager2;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.device.IdAllocator;
import com.mm.device.PartInfo;
import com.mm.device.PartManager;
import com.mm.params.ConfigQuery;
import com.mm.params.ConfigQueryResult;
import com.mm.params.ConfigSetRequest;
import com.mm.params.ConfigSetResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Every network call (login, push subscribe, config set) runs on a new Thread, with a progress
 * dialog shown first and dismissed on the paths that end the work.
 */
public class AlarmBoxDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView titleLeftImage;
    ImageView titleRightImage;
    ImageView picScan;
    TextView titleCenter;
    ImageView alarmboxCheck;
    EditText nameEdit;
    EditText serialEdit;
    EditText userNameEdit;
    EditText passwordEdit;
    RelativeLayout previewBtn;
    RelativeLayout nextBtn;
    RelativeLayout serialRow;
    private ImageView guideImage;
    /**
     * Intent extra "action": 0 loads the stored device given by id for editing, 1 starts an empty
     * form with user "admin" and the push toggle on.
     */
    int action;
    /**
     * Id of the device being worked on; it starts equal to id, is set by saveDevice when a new
     * device is added, and is reset to -1 when a failed login removes a new device.
     */
    int deviceId;
    /**
     * Intent extra "id", -1 when absent; it is used only to look up the stored source and never
     * changes after initViews.
     */
    int id;
    /**
     * Intent extra "type", -1 when absent; it picks the title and buttons, and getSnForType reads
     * the serial field only for types 0, 4 and 5.
     */
    int type;
    AlarmBoxSource source;
    /**
     * originalName and originalSn hold the values already stored, so validateInput runs its
     * duplicate checks only when the user has changed the name or serial.
     */
    String originalName;
    String originalSn;
    /**
     * Push subscription prefix built from the package name, for example package "a.b.c" gives
     * "a_b_c_alarmbox".
     */
    private String pushPrefix;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmbox_edit);
        initViews();
        pushPrefix = getPackageName().replace(".", "_") + "_alarmbox";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * With update true the stored source for id is overwritten in place; otherwise a new source
     * with a random UUID is built. Port 37777 and protocol 2 are always set, and the serial is
     * upper-cased with Locale.US so the result does not depend on the phone's language.
     */
    private DeviceInfo saveDevice(boolean update) {
        AlarmBoxSource src;
        if (update) {
            src = (AlarmBoxSource) DeviceManager.getInstance().getSource(id);
        } else {
            src = new AlarmBoxSource();
            src.setUuid(UUID.randomUUID().toString().trim());
        }
        src.setPort("37777");
        src.setProtocol(2);
        src.setName(nameEdit.getText().toString().trim());
        src.setSn(serialEdit.getText().toString().trim().toUpperCase(Locale.US));
        src.setType(type);
        src.setUser(userNameEdit.getText().toString().trim());
        src.setPassword(passwordEdit.getText().toString().trim());
        if (update) {
            DeviceManager.getInstance().updateDevice(src);
        } else {
            // A serial already known for this protocol reuses that device's id and updates it, so
            // a second entry for the same box is not added.
            if (DeviceManager.getInstance()
                    .hasDevice(src.getSn(), src.getIp(), src.getProtocol())) {
                DeviceInfo temp = DeviceManager.getInstance().getDeviceInfo(src.getSn());
                if (temp != null) {
                    src.setId(temp.getId());
                    DeviceManager.getInstance().updateDevice(src);
                }
            } else {
                DeviceManager.getInstance().addDevice(src);
                // The id is taken from the "devices" allocator after addDevice and then written
                // into the source, so deviceId refers to the newly added device.
                deviceId = (int) IdAllocator.getInstance().allocate("devices");
                src.setId(deviceId);

            }
            // Recording the saved values makes later validation treat them as unchanged, so saving
            // the same name and serial again is not reported as a duplicate.
            originalName = src.getName();
            originalSn = src.getSn();
        }
        return src;
    }

    /**
     * Also sets button visibility as a side effect. Type 0 shows Preview, while type 5 shows Next,
     * hides Save and the serial row, and fills the serial from the "devSN" extra. Any other type
     * returns an empty title and leaves the views as the layout set them.
     */
    private String getTitleForAction(int type) {
        String title = "";
        switch (type) {
            case 0:
                title = getString(R.string.dev_add_device);
                previewBtn.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.GONE);
                break;
            case 5:
                title = getString(R.string.dev_type_smart_cinfig);
                previewBtn.setVisibility(View.GONE);
                nextBtn.setVisibility(View.VISIBLE);
                titleRightImage.setVisibility(View.INVISIBLE);
                serialRow.setVisibility(View.GONE);
                String sn = getIntent().getStringExtra("devSN");
                serialEdit.setText(sn);
                break;
        }
        return title;
    }

    /**
     * The buttons, serial row and serial field must be found before initTitleBar, because
     * getTitleForAction changes them. loadDevice must run before setupFocusListeners so the first
     * cursor position uses the loaded name.
     */
    private void initViews() {

        picScan = findViewById(R.id.pic_scan);
        serialRow = findViewById(R.id.alarmbox_serial_row);
        alarmboxCheck = findViewById(R.id.alarmbox_check);
        nameEdit = findViewById(R.id.alarmbox_edit_name);
        serialEdit = findViewById(R.id.alarmbox_edit_serial);
        userNameEdit = findViewById(R.id.alarmbox_edit_user_name);
        passwordEdit = findViewById(R.id.alarmbox_edit_password);
        previewBtn = findViewById(R.id.preview_btn);
        nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        alarmboxCheck.setOnClickListener(this);
        initTitleBar();
        action = getIntent().getIntExtra("action", 0);
        id = getIntent().getIntExtra("id", -1);
        deviceId = id;
        loadDevice(action);
        setupFocusListeners();
        showGuide();
    }
    /**
     * Reads the device's current NTP config into ntpInfo and writes that same object back with NTP
     * enabled and the phone's time zone, so the other NTP fields keep the values the device
     * returned. A failed query skips the set, and both failures are only logged with the SDK's
     * last error.
     */
    private void syncNtp(LoginHandle loginHandle) {
        CFG_NTP_INFO ntpInfo = new CFG_NTP_INFO();
        ConfigQuery query = new ConfigQuery();
        query.channel = -1;
        query.name = "NTP";
        ConfigQueryResult result = new ConfigQueryResult();
        result.data = ntpInfo;
        boolean queryResult = ConfigManager.getInstance().queryConfig(loginHandle.handle, query, result);
        if (queryResult) {
            ntpInfo.bEnable = true;
            // getTimeZoneIndex returns -1 for an offset it does not list, and that value is sent
            // to the device unchanged.
            ntpInfo.emTimeZoneType = getTimeZoneIndex();
            ConfigSetRequest req = new ConfigSetRequest();
            req.channel = -1;
            req.name = "NTP";
            req.data = ntpInfo;
            ConfigSetResult ret = new ConfigSetResult();
            boolean setResult = ConfigManager.getInstance().setConfig(loginHandle.handle, req, ret);
            if (setResult) {
                Log.i("info", "ntp ok");
            } else {
                Log.i("info", "error2:" + INetSDK.GetLastError());
            }
        } else {
            Log.i("info", "error1:" + INetSDK.GetLastError());
        }
    }

    /**
     * Used by the Next button after the device has been added. It logs in on a worker thread. A
     * failed login removes the just-added device and shows an error. A successful login saves the
     * parts, returns result 101 with the device id and closes the screen.
     */
    private void loginDevice(final AlarmBoxSource src) {
        if (src != null) {
            showProgressDialog(getString(R.string.common_msg_wait), false);
            new Thread() {
                @Override
                public void run() {
                    final LoginHandle loginHandle = ConnectionManager.getInstance().login(src);
                    // A handle of 0 is the failure case: the device is removed from the store
                    // before any message is shown, so a box that cannot be reached is not kept.
                    if (loginHandle.handle == 0) {
                        DeviceManager.getInstance().removeDevice(src.getId());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Three error codes share one branch. When leftLogTimes is between
                                // 1 and 5 it shows the remaining-attempts text, with the count
                                // passed twice to the format string; otherwise it shows the
                                // generic error text. A fourth code shows the lock message, and
                                // every other code goes to showMessage.
                                switch (loginHandle.errorCode) {
                                    case -2147483548:
                                    case -2147483547:
                                    case -2147483531:
                                        if (loginHandle.leftLogTimes > 0 && loginHandle.leftLogTimes <= 5) {
                                            String info = String.format(getResources().getString(R.string.device_add_login_error_count), loginHandle.leftLogTimes, loginHandle.leftLogTimes);
                                            new AlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(info).setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).setCancelable(false).show();
                                        } else {
                                            new AlertDialog.Builder(AlarmBoxDetailActivity.this)
                                                    .setMessage(ErrorUtil.getErrorMessage(loginHandle.errorCode,AlarmBoxDetailActivity.this))
                                                    .setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).setCancelable(false).show();
                                        }
                                        break;
                                    case -2147483544:
                                        new AlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(R.string.device_add_lock_tag).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setCancelable(false).show();
                                        break;
                                    default:
                                        AlarmBoxDetailActivity.this.showMessage(ErrorUtil.getErrorMessage(loginHandle.errorCode,AlarmBoxDetailActivity.this));
                                        break;
                                }
                            }
                        });
                        dismissProgressDialog();
                    } else {
                        ArrayList<PartInfo> parts = SnResolver.loadParts(AlarmBoxDetailActivity.this, loginHandle, src);
                        // A null or empty part list is not saved, so parts stored earlier are left
                        // as they are.
                        if (parts != null && parts.size() > 0) {
                            PartManager.getInstance().saveParts(parts);
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("deviceId", src.getId());
                        intent.putExtras(bundle);
                        setResult(101, intent);
                        finish();
                    }
                }
            }.start();
        }
    }

    /**
     * Reads "name" and "type" from the intent here, so type is already set before loadDevice and
     * the click handlers use it. A given name replaces the title, but getTitleForAction is then
     * not called and the buttons keep their layout visibility.
     */
    private void initTitleBar() {
        titleLeftImage = findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                AlarmBoxDetailActivity.this.finish();
            }
        });
        titleRightImage = findViewById(R.id.title_right_image);
        titleRightImage.setBackgroundResource(R.drawable.title_save_btn);
        // The Save button starts hidden in every case here.
        titleRightImage.setVisibility(View.INVISIBLE);
        titleRightImage.setOnClickListener(this);
        titleCenter = findViewById(R.id.title_center);
        String name = getIntent().getStringExtra("name");
        type = getIntent().getIntExtra("type", -1);
        if (name == null) {
            titleCenter.setText(getTitleForAction(type));
        } else {
            titleCenter.setText(name);
        }
    }

    /**
     * Action 0 expects a stored AlarmBoxSource for id and copies it into the fields. The original
     * name and serial come from the intent extras, not from the source, and the toggle shows the
     * stored online state.
     */
    private void loadDevice(int action) {
        switch (action) {
            case 0:
                source = (AlarmBoxSource)getSource(id);
                nameEdit.setText(source.getName());
                serialEdit.setText(source.getSn());
                userNameEdit.setText(source.getUser());
                passwordEdit.setText(source.getPassword());
                originalName = getIntent().getStringExtra("name");
                originalSn = getIntent().getStringExtra("sn");
                alarmboxCheck.setSelected(source.isOnline());
                break;
            case 1:
                userNameEdit.setText("admin");
                alarmboxCheck.setSelected(true);
                break;
        }
    }

    /**
     * Returns false only when something shown to the user failed. Unchecked saves the device as
     * offline with no login. Checked but unchanged (an edited device that is already online, with
     * the same serial and name) saves it as online with no login or new subscription. Any other
     * checked case needs a push register id, a login and a successful subscribe.
     */
    private boolean saveAndLogin(boolean checked) {
        boolean result = true;
        if (checked) {
            if (action == 0 && DeviceManager.getInstance().getSource(deviceId)
                    .isOnline() && originalSn.equals(getSnForType(type)) && nameEdit
                    .getText().toString().trim().equals(originalName)) {
                DeviceInfo src = saveDevice(action == 0);
                src.setOnline(true);
                DeviceManager.getInstance().updateDevice(src);
            } else {
                // A missing register id stops the save before anything is written, so no device is
                // stored without push.
                String regid = PushRegistry.getInstance().getRegisterId(this);
                if (regid == null) {
                    LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
                    showMessage(R.string.push_subscribe_failed);
                    result = false;
                } else {
                    DeviceInfo src = saveDevice(action == 0);
                    Log.i("push", "start login");
                    LoginHandle loginHandle = ConnectionManager.getInstance().login(src);
                    long handle = loginHandle.handle;
                    if (handle == 0) {
                        // Only a newly added device (action other than 0) is removed on a failed
                        // login. An edited device keeps its saved fields even though it could not
                        // log in.
                        if (action != 0) {
                            DeviceManager.getInstance().removeDevice(deviceId);
                            deviceId = -1;
                        }
                        showMessage(ErrorUtil.getErrorMessage(loginHandle.errorCode,AlarmBoxDetailActivity.this));
                        result = false;
                    } else {
                        Log.i("push", "start push");
                        // On a successful subscribe the device is marked online and the login held
                        // under the deviceId string is released. On failure it is stored as
                        // offline and the save reports false.
                        HashMap<String, ArrayList<Integer>> events = SnResolver.getPushEvents();
                        if (PushRegistry.getInstance()
                                .subscribe(handle, regid, pushPrefix, 500654080L, events, src.getKey(),
                                        src.getName())) {
                            src.setOnline(true);
                            DeviceManager.getInstance().updateDevice(src);
                            LoginManager.instance().release(String.valueOf(deviceId));
                        } else {
                            src.setOnline(false);
                            DeviceManager.getInstance().updateDevice(src);
                            showMessage(R.string.push_push_failed);
                            result = false;
                        }


                    }
                }

            }
        } else {
            DeviceInfo src = saveDevice(action == 0);
            src.setOnline(false);
            DeviceManager.getInstance().updateDevice(src);
        }

        return result;
    }

    private AlarmBoxSource getSource(int id) {
        return  (AlarmBoxSource)DeviceManager.getInstance().getSource(id);
    }

    /**
     * Returns the trimmed, US-upper-cased serial for types 0, 4 and 5 and null for any other type,
     * for example " ab12 " becomes "AB12".
     */
    private String getSnForType(int type) {
        String serial = null;
        switch (type) {
            case 0:
            case 4:
            case 5:
                serial = serialEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
        }
        return serial;
    }

    /**
     * Shown only while AlarmBoxUtil says the guide is needed. A tap hides it and clears that flag
     * so it is not shown again; back does the same in onKeyDown. Country CN gets one picture and
     * every other country gets the English one.
     */
    private void showGuide() {
        if (AlarmBoxUtil.needShowGuide(this)) {
            guideImage = findViewById(R.id.alarmbox_edit_guide);
            if (Locale.getDefault().getCountry().equals("CN")) {
                guideImage.setBackgroundResource(R.drawable.alarm_guiding);
            } else {
                guideImage.setBackgroundResource(R.drawable.alarm_guiding_english);
            }
            guideImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideImage.setVisibility(View.GONE);
                    AlarmBoxUtil.setNeedShowGuide(AlarmBoxDetailActivity.this, false);
                }
            });
            guideImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each field moves the cursor to the end of its trimmed text when it gains focus. A value with
     * trailing spaces therefore puts the cursor before them, not at the very end.
     */
    private void setupFocusListeners() {
        nameEdit.setSelection(nameEdit.getText().toString().trim().length());
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameEdit.setSelection(nameEdit.getText().toString()
                            .trim().length());
                }
            }
        });
        serialEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    serialEdit.setSelection(serialEdit.getText().toString()
                            .trim().toUpperCase(Locale.US).length());
                }
            }
        });
        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userNameEdit.setSelection(userNameEdit.getText().toString()
                            .trim().length());
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordEdit.setSelection(passwordEdit.getText().toString()
                            .trim().length());
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets the error mark and
     * focus. Name: empty, invalid, over 80 chars, or used by another device when changed. Serial:
     * empty, or already present when changed. User name: empty or invalid. Password: at most 32
     * UTF-8 bytes.
     */
    private boolean validateInput() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            nameEdit.setError(getString(R.string.dev_msg_name_null));
            nameEdit.requestFocus();
            return false;
        } else if (!CommonUtils.isValidName(nameEdit.getText().toString().trim())) {
            nameEdit.setError(getString(R.string.common_name_invalid));
            nameEdit.requestFocus();
            return false;
        } else if (nameEdit.getText().toString().trim().length() > 80) {
            nameEdit.setError(getString(R.string.remote_chn_chn_name_too_long));
            nameEdit.requestFocus();
            return false;
        } else if (!nameEdit.getText().toString().trim().equals(originalName)
                && DeviceManager.getInstance().isNameUsed(nameEdit
                .getText().toString().trim(), 2)) {
            nameEdit.setError(getString(R.string.dev_msg_dev_exsit));
            nameEdit.requestFocus();
            return false;
        } else if (getSnForType(type).length() == 0) {
            serialEdit.setError(getString(R.string.dev_msg_sn_null));
            serialEdit.requestFocus();
            return false;
        } else if (!getSnForType(type).equals(originalSn)
                && DeviceManager.getInstance().hasDevice(getSnForType(type), "0", 2)) {
            // Type 5 hides the serial row, so an inline error there could not be seen and a
            // message is shown instead.
            if (type == 5) {
                showMessage(getString(R.string.dev_msg_dev_exsit));
            } else {
                serialEdit.setError(getString(R.string.dev_msg_dev_exsit));
                serialEdit.requestFocus();
            }
            return false;
        } else if (userNameEdit.getText().toString().trim().length() == 0) {
            userNameEdit.setError(getString(R.string.dev_msg_username_null));
            userNameEdit.requestFocus();
            return false;
        } else if (!CommonUtils.isValidName(userNameEdit.getText().toString().trim())) {
            userNameEdit.setError(getString(R.string.dev_msg_username_invalid));
            userNameEdit.requestFocus();
            return false;
        } else if (!isPasswordValid()) {
            passwordEdit.setError(getString(R.string.dev_msg_password_invalid));
            passwordEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Network type 1 is ConnectivityManager's Wi-Fi type; Next goes on only while Wi-Fi is
     * connected.
     */
    private boolean checkWifi() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(1);

        if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            showMessage(R.string.smartconfig_msg_no_wifi);
            return false;
        }
        return true;
    }

    /**
     * The limit counts bytes, not characters: 32 ASCII letters pass, but 11 characters that take 3
     * bytes each (33 bytes) fail.
     */
    private boolean isPasswordValid() {
        try {
            return passwordEdit.getText().toString().trim().getBytes("utf-8").length <= 32;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the source for the Next path from the form. Unlike saveDevice, it fixes the type at 0
     * and sets no id, since the id is given when the device is added.
     */
    private AlarmBoxSource buildNewSource() {
        AlarmBoxSource source = new AlarmBoxSource();
        source.setUuid(UUID.randomUUID().toString().trim());
        source.setProtocol(2);
        source.setName(nameEdit.getText().toString().trim());
        source.setSn(getSnForType(type));
        source.setType(0);
        source.setUser(userNameEdit.getText().toString().trim());
        source.setPassword(passwordEdit.getText().toString().trim());
        source.setPort("37777");
        return source;
    }

    /**
     * Runs the Preview login on a worker thread. It logs out deviceId first so the login starts a
     * new session. Without a device (-1) it saves a new one and marks onlyLogin, so a failed login
     * removes it again. With a device it only changes the stored source's fields in memory before
     * logging in.
     */
    private void checkDevice() {

        showProgressDialog(getString(R.string.common_msg_wait), false);
        new Thread() {
            // These live on the Thread object so the UI Runnable created inside run can read the
            // login result.
            LoginHandle loginHandle;
            AlarmBoxSource source;
            boolean onlyLogin = false;
            @Override
            public void run() {
                ConnectionManager.getInstance().logout(deviceId);

                if (deviceId == -1) {
                    onlyLogin = true;
                    // saveDevice(false) sets deviceId when it adds the device, and the next line
                    // reads that id back from the store.
                    saveDevice(false);
                    source = (AlarmBoxSource) DeviceManager.getInstance().getSource(deviceId);
                } else {
                    source = (AlarmBoxSource) DeviceManager.getInstance().getSource(deviceId);
                    source.setName(nameEdit.getText().toString().trim());
                    source.setSn(getSnForType(type));
                    source.setUser(userNameEdit.getText().toString().trim());
                    source.setPassword(passwordEdit.getText().toString().trim());
                    source.setType(type);
                }
                loginHandle = ConnectionManager.getInstance().login(source);
                if (loginHandle.handle == 0) {
                    if (onlyLogin) {
                        DeviceManager.getInstance().removeDevice(deviceId);
                        deviceId = -1;
                    }
                    AlarmBoxDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same error handling as loginDevice, but here only a device added for
                            // this preview has already been removed.
                            switch (loginHandle.errorCode) {
                                case -2147483548:
                                case -2147483547:
                                case -2147483531:
                                    if (loginHandle.leftLogTimes > 0 && loginHandle.leftLogTimes <= 5) {
                                        String info = String.format(getResources().getString(R.string.device_add_login_error_count), loginHandle.leftLogTimes, loginHandle.leftLogTimes);
                                        new AlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(info).setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setCancelable(false).show();
                                    } else {
                                        new AlertDialog.Builder(AlarmBoxDetailActivity.this)
                                                .setMessage(ErrorUtil.getErrorMessage(loginHandle.errorCode,AlarmBoxDetailActivity.this))
                                                .setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setCancelable(false).show();
                                    }
                                    break;
                                case -2147483544:
                                    new AlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(R.string.device_add_lock_tag).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setCancelable(false).show();
                                    break;
                                default:
                                    AlarmBoxDetailActivity.this.showMessage(ErrorUtil.getErrorMessage(loginHandle.errorCode,AlarmBoxDetailActivity.this));
                                    break;
                            }
                        }
                    });
                    dismissProgressDialog();
                } else {
                    // The order is parts, then NTP, then the device list refresh, and only then
                    // the alarm screen. The screen therefore opens with the parts stored and the
                    // clock settings sent.
                    ArrayList<PartInfo> parts = SnResolver.loadParts(AlarmBoxDetailActivity.this, loginHandle, source);
                    if (parts != null && parts.size() > 0) {
                        PartManager.getInstance().saveParts(parts);
                    }
                    syncNtp(loginHandle);
                    SnResolver.updateDeviceList(AlarmBoxDetailActivity.this.getBaseContext());
                    dismissProgressDialog();
                    openAlarmActivity();
                }
            }
        }.start();
    }

    // Maps the phone's raw UTC offset to the device's NTP time zone index.
    private int getTimeZoneIndex()
    {
        // The raw offset leaves out daylight saving and is turned into seconds. For example, UTC+8
        // gives 28800 and index 13, UTC-5 gives -18000 and index 25, UTC+5:45 gives 20700 and
        // index 9, and an unlisted offset such as UTC+13 (46800 is listed, 49500 is not) stays -1.
        // Zero maps to 0, positive offsets to 1–19 and negative ones to 20–32.
        int localIndex = -1;
        TimeZone tz = TimeZone.getDefault();
        int def = tz.getRawOffset() / 1000;
        switch (def) {
            case -43200:
                localIndex = 32;
                break;
            case -39600:
                localIndex = 31;
                break;
            case -36000:
                localIndex = 30;
                break;
            case -32400:
                localIndex = 29;
                break;
            case -28800:
                localIndex = 28;
                break;
            case -25200:
                localIndex = 27;
                break;
            case -21600:
                localIndex = 26;
                break;
            case -18000:
                localIndex = 25;
                break;
            case -14400:
                localIndex = 24;
                break;
            case -12600:
                localIndex = 23;
                break;
            case -10800:
                localIndex = 22;
                break;
            case -7200:
                localIndex = 21;
                break;
            case -3600:
                localIndex = 20;
                break;
            case 0:
                localIndex = 0;
                break;
            case 3600:
                localIndex = 1;
                break;
            case 7200:
                localIndex = 2;
                break;
            case 10800:
                localIndex = 3;
                break;
            case 12600:
                localIndex = 4;
                break;
            case 14400:
                localIndex = 5;
                break;
            case 16200:
                localIndex = 6;
                break;
            case 18000:
                localIndex = 7;
                break;
            case 19800:
                localIndex = 8;
                break;
            case 20700:
                localIndex = 9;
                break;
            case 21600:
                localIndex = 10;
                break;
            case 23400:
                localIndex = 11;
                break;
            case 25200:
                localIndex = 12;
                break;
            case 28800:
                localIndex = 13;
                break;
            case 32400:
                localIndex = 14;
                break;
            case 34200:
                localIndex = 15;
                break;
            case 36000:
                localIndex = 16;
                break;
            case 39600:
                localIndex = 17;
                break;
            case 43200:
                localIndex = 18;
                break;
            case 46800:
                localIndex = 19;
        }
        return localIndex;
    }

    /**
     * Passes deviceId as "box_id", so it must already hold the saved device's id. NEW_TASK is
     * added to the flags because this can be called from a worker thread's context in checkDevice.
     */
    private void openAlarmActivity() {
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("box_id", deviceId);
        it.putExtras(bundle);
        it.setClass(AlarmBoxDetailActivity.this, AlarmActivity.class);
        startActivity(it);
    }

    /**
     * Needs a logged-in handle from the caller. It subscribes with the full event map from
     * SnResolver and stores the device as online on success or offline on failure. Returns true
     * only on success; a missing register id shows a message and returns false without touching
     * the device.
     */
    public boolean pushStart(final AlarmBoxSource src, long lHandle) {
        boolean result = false;
        String regid = PushRegistry.getInstance().getRegisterId(this);
        if (null == regid)
        {
            LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
            showMessage(R.string.push_subscribe_failed);
        }
        else
        {
            Log.i("push", "start push");
            long handle = lHandle;

            HashMap<String, ArrayList<Integer>> events = SnResolver.getPushEvents();
            if (PushRegistry.getInstance().subscribe(handle, regid, pushPrefix,
                    500654080L, events, src.getKey(),src.getName())) {
                src.setOnline(true);
                DeviceManager.getInstance().updateDevice(src);
                result = true;
            } else {
                src.setOnline(false);
                DeviceManager.getInstance().updateDevice(src);
                showMessage(R.string.push_push_failed);
            }
        }
        return result;
    }

    /**
     * Turns push off by subscribing again with an empty event map. The login for src is released
     * on both the missing-id path and the subscribe path. The device is stored offline only when
     * that subscribe succeeds, so a failed cancel leaves it online.
     */
    public boolean pushCancel(final AlarmBoxSource src, long lHandle) {
        boolean result = false;
        String regid = PushRegistry.getInstance().getRegisterId(this);
        if (null == regid)
        {
            LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
            showMessage(R.string.push_subscribe_failed);
            LoginManager.instance().release(String.valueOf(src.getId()));
        }
        else
        {
            long handle = lHandle;

            HashMap<String, ArrayList<Integer>> events = new HashMap<String, ArrayList<Integer>>();
            boolean ret = PushRegistry.getInstance().subscribe((long)handle, regid, pushPrefix,
                    1000L, events, src.getKey(),src.getName());
            LoginManager.instance().release(String.valueOf(src.getId()));
            if (!ret) {
                showMessage(R.string.push_cancel_push_failed);
            } else {
                src.setOnline(false);
                DeviceManager.getInstance().updateDevice(src);
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 101 from request 126 carries the new device id, opens the alarm screen and closes
        // this one. RESULT_OK only records the id.
        if (requestCode == 126 && resultCode == 101) {
            deviceId = data.getIntExtra("deviceId", -1);
            openAlarmActivity();
            finish();
        } else if (requestCode == 126 && resultCode == RESULT_OK && data.getExtras().containsKey("deviceId")) {
            deviceId = data.getIntExtra("deviceId", -1);
        }
        // Request 124 is the QR scan started in onTDCodeClick. The scanned text is parsed into a
        // serial, and an empty result still replaces the field's text but keeps any error mark.
        if (resultCode == RESULT_OK && requestCode == 124) {
            String sn = SnResolver.parseSerial(data.getExtras().getString("result"));
            if (!TextUtils.isEmpty(sn)) {
                serialEdit.setError(null);
            }
            serialEdit.setText(sn);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case on this screen starts its own work; only Save and Preview need validateInput
        // to pass first, and Next also needs Wi-Fi.
        switch (v.getId()) {
            case R.id.title_right_image:
                FlurryAgent.onEvent("dmss:alarmboxdevicemanager_save");
                if (validateInput()) {
                    showProgressDialog(getString(R.string.common_msg_wait), false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The toggle's selected state decides whether the save subscribes to
                            // push. A successful save logs out deviceId, refreshes the device list
                            // and returns RESULT_OK.
                            if (saveAndLogin(alarmboxCheck.isSelected())) {
                                ConnectionManager.getInstance().logout(deviceId);
                                SnResolver.updateDeviceList(AlarmBoxDetailActivity.this.getBaseContext());
                                dismissProgressDialog();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                dismissProgressDialog();
                            }
                        }
                    }).start();
                }
                break;
            case R.id.alarmbox_check:
                // When editing, the toggle acts at once: it logs in with the stored source (not
                // the edited fields) and cancels or starts push based on the current state. The
                // mark flips only if that call succeeds. For a new device it only flips, and
                // saveAndLogin applies it on Save.
                if (action == 0) {
                    showProgressDialog(R.string.common_msg_connecting, false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final AlarmBoxSource src = (AlarmBoxSource) DeviceManager.getInstance().getSource(id);
                            LoginHandle loginHandle = ConnectionManager.getInstance().login(src);
                            long handle = loginHandle.handle;
                            if (handle == 0) {
                                AlarmBoxDetailActivity.this.showMessage(ErrorUtil.getErrorMessage(loginHandle.errorCode,AlarmBoxDetailActivity.this));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                });
                                return;
                            }
                            boolean ret = alarmboxCheck.isSelected() ? pushCancel(src, handle) : pushStart(src, handle);

                            if (ret) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        alarmboxCheck.setSelected(!alarmboxCheck.isSelected());
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    alarmboxCheck.setSelected(!alarmboxCheck.isSelected());
                }
                break;
            case R.id.preview_btn:
                if (validateInput()) {
                    checkDevice();
                }
                break;
            case R.id.next_btn:
                if (validateInput() && checkWifi()) {
                    AlarmBoxSource source = buildNewSource();
                    // A serial already present skips the whole add-and-login step, and
                    // validateInput has usually rejected it already because originalSn is unset
                    // for a new device.
                    if (!DeviceManager.getInstance().hasDevice(getSnForType(type), String.valueOf(0), 2)) {
                        DeviceManager.getInstance().addDevice(source);
                        SnResolver.updateDeviceList(this);
                        int id = (int)IdAllocator.getInstance().allocate("devices");
                        // An allocated id of -1 skips both channel entries while the device itself
                        // stays added.
                        if (id != -1) {
                            ChannelManager2.getInstance()
                                    .addChannel(id, 1, getString(R.string.remote_chn_num));
                            ChannelManager.getInstance()
                                    .addChannel(id, 20, getString(R.string.fun_alarm_out));
                        }
                        // The device is looked up again by serial so loginDevice gets the stored
                        // entry and its id, not the unsaved builder object.
                        loginDevice((AlarmBoxSource)DeviceManager.getInstance()
                                .getDeviceInfo(source.getSn()));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible guide and clears its flag, and only closes the screen when
        // no guide is showing. Returning false in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (guideImage != null && guideImage.getVisibility() == View.VISIBLE) {
                guideImage.setVisibility(View.GONE);
                AlarmBoxUtil.setNeedShowGuide(this, false);
            } else {
                setResult(RESULT_CANCELED);
                AlarmBoxDetailActivity.this.finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for the camera permission through a library callback. Only the override b(String, int)
     * acts: it opens the capture screen for request 124, whose result fills the serial in
     * onActivityResult. The other three overrides do nothing.
     */
    public void onTDCodeClick(View view) {

        me.weyye.hipermission.HiPermission.create(this)
                .checkSinglePermission(Manifest.permission.CAMERA, new me.weyye.hipermission.PermissionCallback(){

                    @Override
                    public void a() {

                    }

                    @Override
                    public void a(String permission, int position) {

                    }

                    @Override
                    public void b() {

                    }

                    @Override
                    public void b(String permission, int position) {
                        Intent it = new Intent(AlarmBoxDetailActivity.this, CaptureActivity.class);
                        startActivityForResult(it, 124);
                    }
                });


    }
}
