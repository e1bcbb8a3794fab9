/*
 * Collects a new device password and an optional phone number or email, validates them, and
 * initializes the device's admin account through the network SDK. The Sure button validates input
 * with PasswordUtils. When the intent carries fromAlarmBox, it instead fetches the device's own
 * password rules with GetPwdSpecTask and checks them in onGetPwdSpec. Either path copies the
 * inputs into passwordValue and contactValue and starts InitDeviceThread. That thread retries the
 * init call, falls back to a device search plus init by IP, and reports back through
 * messageHandler on the UI thread. On success the cloud-update screen opens with request code 188,
 * and its OK result finishes this activity with result 40004.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_PWD_SPECI;
import com.mm.logic.device.pwd.GetPwdSpecListener;
import com.mm.logic.device.pwd.GetPwdSpecTask;
import com.mm.android.direct.alarm.boxmanager.CustomEditText;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.utils.PasswordUtils;
import com.mm.android.direct.commonmodule.widget.PwdStrengthBar;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.common.util.SerialNumberFormatter;

public class DeviceInitActivity extends BaseActivity implements View.OnClickListener, GetPwdSpecListener {
    /**
     * Device passed in under the "devicNetInfo" extra. It is read on the UI thread and can be
     * replaced from the SDK search callback in InitDeviceThread, so the by-IP retry uses the entry
     * most recently matched by serial number.
     */
    private DEVICE_NET_INFO_EX deviceNetInfo;
    /**
     * Handle of the running SDK device search. It is nonzero only between StartSearchDevices and
     * StopSearchDevices in InitDeviceThread.run.
     */
    private long searchHandle = 0;
    private CustomEditText contactEdit;
    private CustomEditText passwordEdit;
    private CustomEditText confirmPasswordEdit;
    private TextView sureButton;
    private PwdStrengthBar confirmPwdStrengthBar;
    private PwdStrengthBar newPwdStrengthBar;
    /**
     * A value of 1 means the contact field takes an email, which the worker writes to szMail. Any
     * other value means a phone number of up to 11 characters, written to szCellPhone.
     */
    private int resetMode = 0;
    /**
     * Copies of the password and contact text taken on the UI thread just before InitDeviceThread
     * starts, so the worker never reads the views.
     */
    private String passwordValue;
    private String contactValue;
    /**
     * Formatted serial number of the passed-in device, compared with devices found by the fallback
     * search. It stays null when no device info was passed.
     */
    private String serialNo;

    /**
     * Wires the inputs. Each password field drives its own strength bar, which shows only while
     * that field has focus. resetMode picks the contact field's hint, input type and length limit,
     * so this must run after onCreate has set resetMode.
     */
    private void initViews() {
        contactEdit = (CustomEditText) findViewById(R.id.device_init_contact);
        sureButton = (TextView) findViewById(R.id.device_init_sure);
        passwordEdit = (CustomEditText) findViewById(R.id.device_init_password);
        confirmPasswordEdit = (CustomEditText) findViewById(R.id.password_confirm);
        confirmPwdStrengthBar = (PwdStrengthBar) findViewById(R.id.device_confirm_pwd_strength);
        newPwdStrengthBar = (PwdStrengthBar) findViewById(R.id.device_new_pwd_strength);
        sureButton.setOnClickListener(this);

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The strength level is recomputed from the full text after every edit.
                newPwdStrengthBar.setLevel(PasswordUtils.getPasswordLevel(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }
        });
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                confirmPwdStrengthBar.setLevel(PasswordUtils.getPasswordLevel(s
                        .toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View paramView, boolean paramBoolean) {
                if (paramBoolean) {
                    newPwdStrengthBar.setVisibility(View.VISIBLE);
                } else {
                    newPwdStrengthBar.setVisibility(View.GONE);
                }
            }
        });
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View paramView, boolean paramBoolean) {
                if (paramBoolean) {
                    confirmPwdStrengthBar.setVisibility(View.VISIBLE);
                } else {
                    confirmPwdStrengthBar.setVisibility(View.GONE);
                }
            }
        });
        // Both bars start hidden; the focus listeners reveal them.
        confirmPwdStrengthBar.setVisibility(View.GONE);
        newPwdStrengthBar.setVisibility(View.GONE);
        if (resetMode == 1) {
            contactEdit.setHint(getResources().getString(
                    R.string.device_init_email));
        } else {
            // Phone mode uses the phone keyboard and a limit of at most 11 characters, which sets
            // the upper bound for the exact-length check done before initialization.
            contactEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            contactEdit.setHint(getResources().getString(
                    R.string.device_init_phone));
            contactEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    11)});
        }
    }

    /**
     * The title shows only a close button on the right, and the left slot is hidden. Because
     * onKeyDown swallows the back key, this close button (which sets result 40004) is the user's
     * way out.
     */
    private void initTitleBar() {
        TextView textCenter = (TextView) findViewById(R.id.title_center);
        ImageView imageLeft = (ImageView) findViewById(R.id.title_left_image);
        ImageView imageRight = (ImageView) findViewById(R.id.title_right_image);
        textCenter.setText(getResources().getString(R.string.add_devices_init));
        imageLeft.setVisibility(View.INVISIBLE);
        imageRight.setVisibility(View.VISIBLE);
        imageRight.setBackgroundResource(R.drawable.common_title_close);
        imageRight.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        deviceNetInfo = (DEVICE_NET_INFO_EX) getIntent()
                .getSerializableExtra("devicNetInfo");
        // Without device info, resetMode stays 0 and serialNo stays null.
        if (deviceNetInfo != null) {
            byte[] byPwdResetWay = PasswordUtils
                    .toBitArray(deviceNetInfo.byPwdResetWay);
            // resetMode becomes 1 only when the array has more than two entries and its
            // second-to-last entry is 0x01. For example, a length-8 array with 0x01 at index 6
            // gives 1, and any array of length 2 or less gives 0.
            if (byPwdResetWay.length > 2
                    && byPwdResetWay[byPwdResetWay.length - 2] == 0x01) {
                resetMode = 1;
            } else {
                resetMode = 0;
            }
            serialNo = SerialNumberFormatter.format(deviceNetInfo.szSerialNo);
        }
        initViews();
        initTitleBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 188 is the cloud-update screen opened after a successful init. Only its OK
        // result closes this screen, passing result 40004 to the caller.
        if(requestCode == 188 && resultCode == Activity.RESULT_OK) {
            setResult(40004);
            finish();
        }
    }


    /**
     * Requests the device's password rules from GetPwdSpecTask, keyed by the trimmed MAC string;
     * the answer arrives in onGetPwdSpec. Nothing is requested when no device info was passed.
     */
    private void fetchDeviceInfo() {
        if (deviceNetInfo != null)
            new GetPwdSpecTask(new String(deviceNetInfo.szMac).trim(), this).execute("");
    }

    /**
     * Checks run in order: matching passwords, allowed characters, min and max length from speci,
     * character classes, the nCombine rule, then phone length. The first failure shows a toast and
     * stops. Only result code 20000 runs the checks; any other code shows the init-failed toast.
     */
    @Override
    public void onGetPwdSpec(int resultCode, NET_OUT_PWD_SPECI speci) {
        Log.i("info", "resultCode=" + resultCode);
        Log.i("nxw", "get pwd spec over resultCode=" + resultCode);
        // The progress dialog shown by onClick is dismissed before any outcome, so every early
        // return leaves the screen editable again.
        dismissProgressDialog();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText()
                .toString();
        if (resultCode == 20000) {
            Log.i("info", "get rule ok");
            Log.i("info", "max=" + speci.nMaxPwdLen);
            Log.i("info", "min=" + speci.nMinPwdLen);
            Log.i("info",
                    "charlist=" + new String(speci.szCharList).trim());
            Log.i("info", "type=" + new String(speci.szType).trim());

            if (!password.equals(confirmPassword)) {
                showToast(getResources().getString(
                        R.string.common_msg_pwd_modify_dif_pwd));
                return;
            }
            if (PasswordUtils.hasIllegalChar(password)) {
                showToast(getResources().getString(
                        R.string.device_password_rule));
                return;
            }
            if (password.length() < speci.nMinPwdLen) {
                showToast(String
                        .format(getResources()
                                        .getString(
                                                R.string.device_pwd_rule_min),
                                speci.nMinPwdLen));
                return;
            }
            if (password.length() > speci.nMaxPwdLen) {
                showToast(String
                        .format(getResources()
                                        .getString(
                                                R.string.device_pwd_rule_max),
                                speci.nMaxPwdLen));
                return;
            }

            // Each character is sorted into a class. Lowercase, uppercase or digit characters
            // count only if speci's type contains "Lower", "Upper" or "Number"; every other
            // character must appear in the rule char list. Example: with a type containing Lower
            // and Number and the list "#@", "abc12#" sets hasLower, hasNumber and hasSpecial,
            // while an "A" would have to be in the list.
            char[] passwordChars = password.toCharArray();
            char[] ruleChars = new String(speci.szCharList).trim().toCharArray();
            String type = new String(speci.szType).trim();
            boolean hasLower = false;
            boolean hasUpper = false;
            boolean hasNumber = false;
            boolean hasSpecial = false;
            int i = 0;
            int j = 0;
            for (i = 0; i < passwordChars.length; i++) {
                char ch = passwordChars[i];
                if (type.contains("Lower") && ch >= 'a' && ch <= 'z') {
                    hasLower = true;
                } else if (type.contains("Upper") && ch >= 'A' && ch <= 'Z') {
                    hasUpper = true;
                } else if (type.contains("Number") && ch >= '0' && ch <= '9') {
                    hasNumber = true;
                } else {
                    // An empty char list rejects any character outside the enabled classes.
                    if (ruleChars.length == 0) {
                        showToast(getResources().getString(R.string.device_password_rule));
                        return;
                    } else {
                        // The inner scan stops at the first match. Reaching the last entry without
                        // a match rejects the password.
                        for (j = 0; j < ruleChars.length; j++) {
                            if (passwordChars[i] == ruleChars[j]) {
                                hasSpecial = true;
                                break;
                            } else if (j == ruleChars.length - 1) {
                                showToast(getResources().getString(R.string.device_password_rule));
                                return;
                            }
                        }
                    }
                }
            }
            // nCombine 1 requires at least one character from the list, and nCombine 2 requires at
            // least two of the four classes; other values add no rule. Example: "abc123" gives k =
            // 2 and passes nCombine 2, while "abcdef" gives k = 1 and fails.
            if (speci.nCombine == 1) {
                if (!hasSpecial) {
                    showToast(R.string.device_password_rule_combine_1);
                    return;
                }
            } else if (speci.nCombine == 2) {
                boolean[] list = {hasLower, hasNumber, hasSpecial, hasUpper};
                int k = 0;
                for (boolean passed : list) {
                    if (passed) {
                        ++k;
                    }
                }
                if(k < 2) {
                    showToast(R.string.device_password_rule_combine_2);
                    return;
                }
            }
            // An empty contact passes. In phone mode, a contact of 1 to 10 characters is rejected.
            // Email format is not checked on this path.
            if (resetMode != 1
                    && contactEdit.getText().toString()
                    .length() < 11
                    && contactEdit.getText().toString()
                    .length() > 0) {
                showToast(getResources().getString(
                        R.string.device_init_china_tips));
                return;
            }

            showProgressDialog(getResources().getString(
                    R.string.device_init_initializing), false);
            // Inputs are captured only after every check passes and before the worker starts.
            contactValue = contactEdit.getText()
                    .toString();
            passwordValue = passwordEdit
                    .getText().toString();
            new InitDeviceThread().start();
        } else {
            Log.i("info", "get rule error");
            showToast(getResources().getString(
                    R.string.device_init_failed));
        }
    }

    /**
     * The back key is consumed, so this screen closes only through the close button or a completed
     * init.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives worker results on the main thread. What 1 opens DeviceCloudUpdateActivity with the
     * MAC and the current password text; what 2 shows the init-failed toast, and the error code in
     * obj is not read. Messages arriving after the activity starts finishing are dropped.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            dismissProgressDialog();
            switch (msg.what) {
                case 1:
                    if(passwordEdit.getEditableText() != null) {
                        startActivityForResult(new Intent(DeviceInitActivity.this, DeviceCloudUpdateActivity.class)
                                .putExtra("mac", new String(deviceNetInfo.szMac).trim())
                                .putExtra("pwd", passwordEdit.getEditableText().toString()), 188);
                    }
                    break;
                case 2:
                    showToast(getResources().getString(
                            R.string.device_init_failed));
                    break;

                default:
                    break;
            }
        }
    };



    /**
     * Runs the blocking SDK init calls off the UI thread. It is also the search callback, so
     * during the fallback search its invoke can swap deviceNetInfo for a newly found entry with
     * the same serial number.
     */
    class InitDeviceThread extends Thread implements
            CB_fSearchDevicesCB {

        /**
         * The SDK calls this for each device found while the search runs. The found serial is
         * upper-cased before comparison, while serialNo is used as formatted from the original
         * device info.
         */
        @Override
        public void invoke(DEVICE_NET_INFO_EX pDevNetInfo) {

            //回调函数
            String macString = (new String(pDevNetInfo.szMac))
                    .trim();
            String sn = SerialNumberFormatter
                    .format(pDevNetInfo.szSerialNo);
            Log.i("nxw", "StartSearchDevices sn:" + sn);
            if (serialNo.equals(sn.toUpperCase())) {
                deviceNetInfo = pDevNetInfo;
            }
        }


        /**
         * Builds one input buffer with init status, reset way, MAC, password, the user name
         * "admin" and, if given, the contact in the mail or phone field chosen by resetMode. The
         * same buffer is reused for every attempt.
         */
        public void run() {
            if (deviceNetInfo != null) {
                NET_IN_INIT_DEVICE_ACCOUNT inBuf = new NET_IN_INIT_DEVICE_ACCOUNT();
                inBuf.byInitStatus = deviceNetInfo.byInitStatus;
                inBuf.byPwdResetWay = deviceNetInfo.byPwdResetWay;
                System.arraycopy(deviceNetInfo.szMac, 0, inBuf.szMac, 0,
                        deviceNetInfo.szMac.length);
                System.arraycopy(passwordValue.getBytes(), 0, inBuf.szPwd, 0,
                        passwordValue.getBytes().length);
                System.arraycopy("admin".getBytes(), 0, inBuf.szUserName, 0,
                        "admin".getBytes().length);
                if (contactValue.length() != 0) {
                    if (resetMode == 1) {
                        System.arraycopy(contactValue.getBytes(), 0,
                                inBuf.szMail, 0, contactValue.getBytes().length);
                    } else {
                        System.arraycopy(contactValue.getBytes(), 0,
                                inBuf.szCellPhone, 0,
                                contactValue.getBytes().length);
                    }
                }

                boolean flag = false;
                NET_OUT_INIT_DEVICE_ACCOUNT outBuf = new NET_OUT_INIT_DEVICE_ACCOUNT();

                int timeOutCount = 3;


                // Makes up to 3 direct attempts with a 5000 ms timeout each, stopping at the first
                // success. The worst case is about 15 s before the fallback.
                for (int initCount = 0; initCount < timeOutCount; initCount++) {
                    flag = INetSDK.InitDevAccount(inBuf, outBuf,
                            5000, null);
                    Log.i("nxw", "InitDevAccount:" + flag + "initCount:"
                            + initCount + "over");
                    if (flag) {
                        break;
                    }
                }
                if (!flag) {
                    // search the device again, then retry by its IP
                    Log.i("nxw", "StartSearchDevices again");
                    // The search runs for a fixed 5 s sleep so its callback can refresh
                    // deviceNetInfo, whose szIP is used below. The buffer built earlier is not
                    // rebuilt.
                    searchHandle = INetSDK
                            .StartSearchDevices(this);
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (searchHandle != 0) {
                        Log.i("nxw",
                                "StartSearchDevices over");
                        INetSDK.StopSearchDevices(searchHandle);
                        searchHandle = 0;
                    }
                    // Then makes up to 2 attempts by IP at 5000 ms each. The worst case overall is
                    // about 15 + 5 + 10 = 30 s.
                    for (int initcount = 0; initcount < 2; initcount++) {
                        flag = INetSDK.InitDevAccountByIP(inBuf, outBuf, 5000, null, SerialNumberFormatter.format(deviceNetInfo.szIP));
                        Log.i("nxw","InitDevAccountByIP:" + flag + " ip:" + SerialNumberFormatter.format(deviceNetInfo.szIP) + "initCount:"
                                        + initcount + "over");
                        if (flag) {
                            break;
                        }
                    }
                }
                // Exactly one message is posted per run: 1 on success, or 2 with the SDK's last
                // error otherwise.
                if (flag) {
                    messageHandler.obtainMessage(1).sendToTarget();
                } else {
                    Message msg = messageHandler.obtainMessage(2, INetSDK.GetLastError());
                    messageHandler.sendMessage(msg);
                }
            } else {
                // With no device info, failure is reported with -404 as the message object.
                Message msg = messageHandler.obtainMessage(2, -404);
                messageHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks in quick succession are ignored.
        if(CommonUtils.isFastDoubleClick())
        {
            return;
        }
        switch (v.getId()) {
            case R.id.title_right_image:
                setResult(40004);
                finish();
                break;

            case R.id.device_init_sure:
                hideSoftKeyboard();
                // With fromAlarmBox, all validation is deferred to onGetPwdSpec after the device's
                // rules are fetched. Otherwise PasswordUtils.checkPassword decides: codes 60001,
                // 60002 and 60003 map to the mismatch, character-rule and length toasts, and any
                // other code passes.
                if (getIntent().getBooleanExtra("fromAlarmBox", false)) {
                    showProgressDialog(R.string.common_msg_wait, false);
                    fetchDeviceInfo();
                } else {
                    int resultFlag = PasswordUtils.checkPassword(
                            passwordEdit.getText().toString(),
                            confirmPasswordEdit.getText().toString());
                    if (resultFlag == 60001) {
                        showToast(getResources().getString(
                                R.string.common_msg_pwd_modify_dif_pwd));
                        return;
                    } else if (resultFlag == 60002) {
                        showToast(getResources().getString(
                                R.string.device_password_rule));
                        return;
                    } else if (resultFlag == 60003) {
                        showToast(getResources()
                                .getString(
                                        R.string.device_password_rule_length));
                        return;
                    }

                    // In email mode a non-empty contact needs a valid address; in phone mode a
                    // contact of 1 to 10 characters is rejected. An empty contact skips both
                    // checks.
                    if (contactEdit.getText().toString().length() > 0
                            && resetMode == 1
                            && !PasswordUtils.isValidEmail(contactEdit.getText()
                            .toString())) {
                        showToast(getResources().getString(
                                R.string.ddns_invalid_email));
                        return;
                    }
                    if (resetMode != 1
                            && contactEdit.getText().toString()
                            .length() < 11
                            && contactEdit.getText().toString()
                            .length() > 0) {
                        showToast(getResources().getString(
                                R.string.device_init_china_tips));
                        return;
                    }
                    contactValue = contactEdit.getText()
                            .toString();
                    passwordValue = passwordEdit
                            .getText().toString();

                    // A second pass on the captured value: empty passes, and phone mode requires
                    // exactly 11 characters, with the input filter keeping 11 as the upper bound.
                    if (contactValue == null || contactValue.length() == 0) {

                    } else {
                        if (resetMode == 1) {
                            if (!PasswordUtils
                                    .isValidEmail(contactValue)) {
                                showToast(getResources().getString(
                                        R.string.ddns_invalid_email));
                                return;
                            }
                        } else {
                            if (contactValue.length() != 11) {
                                showToast(getResources()
                                        .getString(
                                                R.string.device_init_china_tips));
                                return;
                            }
                        }
                    }
                    showProgressDialog(getResources().getString(
                            R.string.device_init_initializing), false);
                    new InitDeviceThread().start();
                }
                break;
            default:
                break;
        }
    }
}
