/*
 * Lets the user create or edit a stored device entry (name, address or serial, port, credentials,
 * preview and playback stream, registration mode) and optionally log in to the device to test it.
 * onCreate wires the save button by the "type" extra: add mode builds a new record through
 * insertDevice, and edit mode rewrites the row with a direct SQL UPDATE. The save path and both
 * test buttons pass through validate first. testDevice logs in on a worker thread, then either
 * saves and hands channel ids back to the caller for preview, or only refreshes the VTO flags held
 * in mVTOList, mHasVTO and the database. Shared fields such as mRegisterModeIndex, mDeviceId and
 * mChannelCount carry state between these steps.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_GetDeviceInfo;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_GetDeviceInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.DeviceInfoGetResponse;
import com.mm.android.direct.db.AlarmChannelManager;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.ddns.DDNSHelper;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.direct.cctv.devicemanager.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceDetailActivity extends Activity {
    // 选择的流类型
    private int mPreSubTye = 1;
    /**
     * Index into mSubTypes for playback; the record stores it plus one and getEdit subtracts one
     * on load, so a stored 2 becomes index 1.
     */
    private int mPbSubType = 1;

    /**
     * Upper limit, in trimmed characters, that validate allows for the device name.
     */
    private static final int NAME_LENGHT = 80;

    /**
     * Address hint for registration mode 2; setAddressHint also removes it from the field when it
     * is left there as text.
     */
    private static final String DAHUA_DDNS_HINT = DDNSHelper.DAHUASTR;

    /**
     * Address hint for registration mode 1, handled the same way as the other hint.
     */
    private static final String QUICK_DDNS_HINT = DDNSHelper.QUICKSTR;

    // 输入框
    private EditText mNameView;

    private EditText mAddressView;

    private EditText mSNView;

    private EditText mPortView;

    private EditText mUserNameView;

    private EditText mPassWordView;

    // spinner
    private Spinner mPreviewSpinner;

    private Spinner mPlayBackSpinner;

    /**
     * Database id of the record being edited or just inserted; in add mode it stays -1 until
     * insertDevice gets a sequence value, and several database updates are skipped while it is -1.
     */
    private int mDeviceId = -1;

    /**
     * Set when the last insertDevice call hit an exception.
     */
    private boolean mInsertFailed = false;

    /**
     * Set after the first exit in add mode has shown the unsaved warning, so the next exit leaves.
     */
    private boolean notifyed = false;

    // 返回 取消 和 test 对应的控件
    private ImageView title_right;

    private ImageView title_left;

    // 测试VTO
    private ImageView mTestVTOBtn;

    private TextView mVTOResult;

    private ProgressDialog mProgressDialog;

    /**
     * Highest port validate accepts; the lowest accepted is 1.
     */
    private static final int PORT_MAX = 65535;

    /**
     * Labels for the two stream choices, shared by both spinners and both choice dialogs.
     */
    private String[] mSubTypes;

    /**
     * Labels for registration modes, indexed by the mode id kept in mRegisterModeIndex and stored
     * as deviceType.
     */
    private String[] RegisterMode;

    // 控制键对应的控件
    private TableRow mPreviewBtn;

    private TableRow mAddressRow;

    private TableRow mSNRow;

    private TableRow mPortRow;

    private TableRow livePreviewRow;

    private TableRow registerModeRow;

    private TableRow mScanRow;

    private TableRow mCheckVTOFun;

    private TextView livePreviewText;

    private TextView playBackText;

    private TextView registerModeText;

    /**
     * Entries offered in the mode dialog; each keeps its index in RegisterMode, because an entry
     * may be left out and list position and mode id then differ.
     */
    private ArrayList<DeviceTypeItem> deviceTypeItems;

    /**
     * Labels shown in the mode dialog, in the same order as deviceTypeItems.
     */
    private String[] showDeviceTypeArray;

    public final static String TYPE_ADD = "add";

    public final static String TYPE_EDIT = "edit";

    /**
     * Either TYPE_ADD or TYPE_EDIT, from the "type" extra; decides the save behaviour and whether
     * exit warns about unsaved input.
     */
    private String mType;

    /**
     * True while the connection progress dialog is up; testDevice returns at once when set, so
     * only one test runs at a time.
     */
    private boolean mIsShowing = false;

    /**
     * Current registration mode id: 0 and 4 use the serial field, 1 and 2 the address field with a
     * DDNS hint, 3 the address plus port fields.
     */
    private int mRegisterModeIndex = 0;

    // 用于修改前的原数据暂时存储
    private String mPreAddress;

    /**
     * Together with mPreAddress these hold the values as loaded in edit mode; validate skips the
     * duplicate name check when the name still equals mPreName, and the duplicate device check
     * when address and port still equal mPreAddress and mPrePort.
     */
    private String mPrePort;

    private String mPreUserName;

    private String mPrePassWord;

    private String mPreName;

    /**
     * Channel count saved with the record; it comes from the stored record in edit mode, from the
     * login reply after a test, or from mVTOList when saving in add mode.
     */
    private int mChannelCount = 0;

    /**
     * 1 when any channel is marked VTO, 0 otherwise; written to the record and shown in
     * mVTOResult.
     */
    private int mHasVTO = 0;

    /**
     * Single toast reused by showToast, so a new message replaces the text of the one already on
     * screen.
     */
    private Toast mToast;

    /*
     * 遍历通道个数，判断是否为VTO设备，如果是就在下标位置处记录为 1
     */
    private ArrayList<Integer> mVTOList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_edit);
        // Keeps the keyboard hidden on open and resizes the layout when it does appear.
        getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mType = getIntent().getStringExtra("type");
        // initData must run before setUIByDevType below, which reads RegisterMode, and
        // getViewElement before either branch, since both write into the views it looks up.
        initData();
        getViewElement();
        if (mType.equals(TYPE_ADD)) {
            // 新增菜单
            mUserNameView.setText("admin");
            mPassWordView.setText("admin");
            final int index = getIntent().getIntExtra("index", -1);
            mPreName = getIntent().getStringExtra("deviceName");
            mPrePort = getIntent().getStringExtra("port");
            mPreAddress = getIntent().getStringExtra("name");
            // When the caller passes a device name, name, address and port are prefilled and the
            // mPre* copies are cleared again, so validate still runs its duplicate checks on these
            // values instead of treating them as unchanged originals.
            if (null != mPreName) {
                mNameView.setText(mPreName);mAddressView.setText(mPreAddress);
                mPortView.setText(mPrePort);
                mPreName = null;
                mPrePort = null;
                mPreAddress = null;
            }
            title_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validate()) {
                        // mVTOList is only filled by a VTO test; without one the device is saved
                        // with one channel, otherwise with one channel per tested entry, e.g. a
                        // test that found four channels saves four.
                        mChannelCount = mVTOList.isEmpty() ? 1 : mVTOList.size();
                        insertDevice(mChannelCount);
                        // insertDevice has already shown an error dialog whose confirm closes the
                        // activity, so the save stops here.
                        if (mInsertFailed) {
                            return;
                        }
                        DeviceManager.instance().updateChnCountById(mDeviceId,
                                mChannelCount);
                        // Per-channel VTO flags are written only when a record id exists and the
                        // VTO feature is enabled; position i of mVTOList maps to channel index i.
                        if (mDeviceId != -1
                                && OEMConfig.instance().getEnableVTO()
                                .equals("true")) {
                            DeviceManager.instance().updateDeviceAboutVTO(
                                    mHasVTO, mDeviceId);
                            for (int i = 0; i < mVTOList.size(); i++) {
                                Integer isVTO = mVTOList.get(i);
                                ChannelManager.instance().updateChannelVTO(
                                        isVTO, mDeviceId, i);
                            }
                        }
                        // 有index时一并返回
                        if (index != -1) {
                            // Echoes the caller's "index" extra back so it can tell which entry
                            // was added.
                            Intent i = new Intent();
                            i.putExtra("index", index);
                            setResult(RESULT_OK, i);
                        }else{
                            setResult(RESULT_OK);
                        }
                        finish();
                    }
                }
            });
        } else if (mType.equals(TYPE_EDIT)) {
            // 编辑
            final int id = getIntent().getIntExtra("id", -1);
            // The record is loaded into the views and the mPre* copies before the save listener is
            // attached.
            mDeviceId = id;
            getEdit(mDeviceId);
            title_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validate()) {
                        // Edit mode writes the row directly: the address comes from getIP for the
                        // current mode, playbackType is stored one-based (mPbSubType + 1),
                        // deviceType takes the mode id, and the channel count is whatever
                        // mChannelCount holds from the record or a later test.
                        DBHelper.instance()
                                .getDatabase()
                                .execSQL(
                                        "UPDATE devices SET ip=?,port=?,username=?,password=?,devicename=?,channelcount=? ,previewType = ?,playbackType = ?,deviceType = ? WHERE id=?",
                                        new Object[] { getIP(mRegisterModeIndex),
                                                mPortView.getText().toString()
                                                        .trim(),
                                                mUserNameView.getText()
                                                        .toString().trim(),
                                                mPassWordView.getText()
                                                        .toString().trim(),
                                                mNameView.getText().toString()
                                                        .trim(), mChannelCount,
                                                mPreSubTye, mPbSubType + 1,
                                                mRegisterModeIndex, id });
                        // Drops any login LoginHandleManager holds for this device, so nothing
                        // keeps using the old address or credentials.
                        LoginHandleManager.instance().logoutDeviceById(mDeviceId);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }

        // Shows the rows for the current mode: 0 in add mode, the stored mode in edit mode.
        setUIByDevType(mRegisterModeIndex);
        /** 设置拉伸菜单 */
        livePreviewText = (TextView) findViewById(R.id.live_preview_text);
        playBackText = (TextView) findViewById(R.id.play_back_text);

        TextView textPreview = (TextView) findViewById(R.id.text_preview);
        // Appends a colon to the preview and playback labels taken from the layout.
        textPreview.setText(textPreview.getText() + ":");
        TextView textPlayBack = (TextView) findViewById(R.id.text_playback);
        textPlayBack.setText(textPlayBack.getText() + ":");

        mSubTypes = new String[] { getString(R.string.dev_stream_main),
                getString(R.string.dev_stream_extra) };
        // One adapter feeds both stream spinners; the current indexes select the item and set the
        // summary text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                DeviceDetailActivity.this, android.R.layout.simple_spinner_item,
                mSubTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPreviewSpinner.setAdapter(adapter);
        mPreviewSpinner.setSelection(mPreSubTye);
        livePreviewText.setText(mSubTypes[mPreSubTye]);
        mPlayBackSpinner.setAdapter(adapter);
        mPlayBackSpinner.setSelection(mPbSubType);
        playBackText.setText(mSubTypes[mPbSubType]);

    }

    /**
     * Loads record id into the mPre* copies and the mode, stream, VTO and channel fields, then
     * fills the views through cancelEdit.
     */
    private void getEdit(int id) {
        Device dev = DeviceManager.instance().getDeviceByID(id);
        mPreAddress = dev.getIp();
        mPrePort = dev.getPort();
        mPreUserName = dev.getUserName();
        mPrePassWord = dev.getPassWord();
        mPreName = dev.getDeviceName();
        mPreSubTye = dev.getPreviewType();
        // Playback type is stored one-based; subtracting one turns it into an index into
        // mSubTypes.
        mPbSubType = dev.getPlaybackType() - 1;
        mRegisterModeIndex = dev.getDeviceType();
        mHasVTO = dev.isHasVTO() ? 1 : 0;
        mChannelCount = dev.getChannelCount();
        cancelEdit();
    }

    /**
     * Clears every field error and writes the loaded values back into the views, the address or
     * serial through setIP, and the VTO result text from mHasVTO.
     */
    private void cancelEdit() {
        mNameView.setError(null);
        mAddressView.setError(null);
        mPortView.setError(null);
        mUserNameView.setError(null);
        mPassWordView.setError(null);
        setIP(mRegisterModeIndex);
        mNameView.setText(mPreName);
        mPortView.setText(mPrePort);
        mUserNameView.setText(mPreUserName);
        mPassWordView.setText(mPrePassWord);
        if (mHasVTO == 1)
            mVTOResult.setText(getResources().getString(R.string.contain_VTO));
        else
            mVTOResult.setText(getResources().getString(
                    R.string.not_contain_VTO));
    }

    /**
     * Puts mPreAddress into the serial field for modes 0 and 4 and into the address field for 1, 2
     * and 3; any other mode leaves both fields as they are.
     */
    private void setIP(int registerModeIndex) {
        switch (registerModeIndex) {
        case 0:
        case 4:
            mSNView.setText(mPreAddress);
            break;
        case 1:
        case 2:
            mAddressView.setText(mPreAddress);
            break;
        case 3:
            mAddressView.setText(mPreAddress);
            break;
        default:
            break;
        }
    }

    private void getViewElement() {
        // initTitle runs first so title_right exists before onCreate attaches the save listener.
        initTitle();
        mScanRow = (TableRow) findViewById(R.id.scan_row);
        mPortRow = (TableRow) findViewById(R.id.port_row);
        mSNRow = (TableRow) findViewById(R.id.sn_row);
        mAddressRow = (TableRow) findViewById(R.id.address_row);
        mNameView = (EditText) findViewById(R.id.device_edit_name);
        mAddressView = (EditText) findViewById(R.id.device_edit_address);
        mSNView = (EditText) findViewById(R.id.device_edit_sn);
        mPortView = (EditText) findViewById(R.id.device_edit_port);
        mUserNameView = (EditText) findViewById(R.id.device_edit_user_name);
        mPassWordView = (EditText) findViewById(R.id.device_edit_password);
        mPreviewSpinner = (Spinner) findViewById(R.id.spinner_preview);
        mPlayBackSpinner = (Spinner) findViewById(R.id.spinner_play_back);
        mCheckVTOFun = (TableRow) findViewById(R.id.check_vto_fun);
        mVTOResult = (TextView) findViewById(R.id.show_checkvto_result);
        mScanRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBarCode();
            }
        });

        View vLine = (View) findViewById(R.id.playback_row);
        // When the VTO feature is off, its row is hidden and the playback row takes the last-item
        // background so the list ends there.
        if (!OEMConfig.instance().getEnableVTO().equals("true")) {
            mCheckVTOFun.setVisibility(View.GONE);
            vLine.setBackgroundResource(R.drawable.preference_last_item);
        }

        vLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBackType();
            }
        });
        registerModeText = (TextView) findViewById(R.id.register_mode_text);
        registerModeRow = (TableRow) findViewById(R.id.register_mode_row);
        registerModeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddressView.clearFocus();
                registerMode();
            }
        });

        livePreviewRow = (TableRow) findViewById(R.id.live_preview_row);
        livePreviewRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                livePreviewType();
            }
        });
        mTestVTOBtn = (ImageView) findViewById(R.id.check_vto_btn);
        mTestVTOBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VTO check validates the form first, then tests without saving or leaving
                // (isGoToPreview false).
                if (validate()) {
                    testDevice(false);
                }
            }
        });

    }

    private void openBarCode() {
        // Starts the scanner with request code 0; its result arrives in onActivityResult.
        Intent i = new Intent(DeviceDetailActivity.this, CaptureActivity.class);
        startActivityForResult(i, 0);
    }

    private void livePreviewType() {
        // Single-choice dialog preselected at mPreSubTye; picking an item stores its index and
        // updates the summary text.
        new AlertDialog.Builder(DeviceDetailActivity.this)
                .setTitle(R.string.fun_preview)
                .setSingleChoiceItems(mSubTypes, mPreSubTye, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPreSubTye = which;
                        livePreviewText.setText(mSubTypes[which]);
                        dialog.dismiss();
                    }
                }).show();
    }

    private void playBackType() {
        // Same as livePreviewType, for mPbSubType and the playback summary.
        new AlertDialog.Builder(DeviceDetailActivity.this)
                .setTitle(R.string.fun_playback)
                .setSingleChoiceItems(mSubTypes, mPbSubType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPbSubType = which;
                        playBackText.setText(mSubTypes[which]);
                        dialog.dismiss();
                    }
                }).show();
    }

    private void registerMode() {
        // The dialog works on list positions but mRegisterModeIndex holds a mode id, so the loop
        // finds the matching position; e.g. with entry 2 left out the ids are 0, 1, 3, 4 and mode
        // 3 sits at position 2. With no match, position 0 is checked.
        int checkItem = 0;
        for (DeviceTypeItem deviceTypeItem : deviceTypeItems) {
            if (deviceTypeItem.id == mRegisterModeIndex) {
                checkItem = deviceTypeItems.indexOf(deviceTypeItem);
                break;
            }
        }
        new AlertDialog.Builder(DeviceDetailActivity.this)
                .setTitle(R.string.dev_type)
                .setSingleChoiceItems(showDeviceTypeArray, checkItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the chosen position back to its mode id before updating label, rows
                        // and hint.
                        mRegisterModeIndex = deviceTypeItems.get(which).id;
                        registerModeText.setText(RegisterMode[mRegisterModeIndex]);
                        setUIByDevType(mRegisterModeIndex);
                        setAddressHint();
                        dialog.dismiss();
                    }
                }).show();
    }

    private void setAddressHint() {
        String addressHint = "";
        // Only modes 1 and 2 get a hint; every other mode ends with an empty hint.
        switch (mRegisterModeIndex) {
        case 1:
            addressHint = QUICK_DDNS_HINT;
            break;
        case 2:
            addressHint = DAHUA_DDNS_HINT;
            break;

        default:
            break;
        }
        mAddressView.setHint(addressHint);
        // ddns显示提示文字，同时输入框内不允许残留提示文字
        String address = mAddressView.getText().toString().trim();
        // Text equal to either hint was written by the focus listener below, so it is removed when
        // the mode changes.
        if (DAHUA_DDNS_HINT.equals(address) || QUICK_DDNS_HINT.equals(address)) {
            mAddressView.setText("");
        }
        final String finalHint = addressHint;
        // Each call replaces the listener; when the field gains focus while empty it writes the
        // current hint as real text with the cursor at the start, which for modes other than 1 and
        // 2 is an empty string.
        mAddressView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mAddressView.getText().toString().length() == 0 && hasFocus) {
                    mAddressView.setText(finalHint);
                    mAddressView.setSelection(0);
                }
            }
        });
    }

    private void initData() {
        // Each entry keeps its RegisterMode index as its id, whatever position it ends up at.
        deviceTypeItems = new ArrayList<DeviceTypeItem>();
        RegisterMode = getResources().getStringArray(R.array.device_type);
        for (int i = 0; i < RegisterMode.length; i++) {
            // With the OS-version flag set to "true", mode 2 is left out of the dialog; the
            // remaining entries keep their RegisterMode positions as ids.
            if (i == 2
                    && OEMConfig.instance().getIsOSVersion().equals("true")) {
                continue;
            }
            DeviceTypeItem deviceTypeItem = new DeviceTypeItem(RegisterMode[i], i);
            deviceTypeItems.add(deviceTypeItem);
        }
        if (OEMConfig.instance().getIsOSVersion().equals("true")) {
            // 只展示保留下来的设备类型
            showDeviceTypeArray = new String[deviceTypeItems.size()];
            for (int i = 0; i < deviceTypeItems.size(); i++) {
                showDeviceTypeArray[i] = deviceTypeItems.get(i).deviceType;
            }
        } else {
            // Without the flag nothing was skipped, so positions and ids match and the full array
            // is shown.
            showDeviceTypeArray = RegisterMode;
        }
    }

    private void initTitle() {
        // The left button leaves through exit, the center title shows the "name" extra, and the
        // right button becomes save, whose listener onCreate attaches per mode.
        title_left = (ImageView) findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
        title_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exit();
            }
        });
        TextView textView = (TextView) findViewById(R.id.title_center);
        textView.setText(getIntent().getStringExtra("name"));
        title_right = (ImageView) findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.title_save);
        title_right.setVisibility(View.VISIBLE);
        mPreviewBtn = (TableRow) findViewById(R.id.preview_btn);
        // The preview row validates, then tests with isGoToPreview true, which saves the record
        // and returns to the caller after a successful login.
        mPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate())
                    testDevice(true);
            }

        });

    }

    /**
     * Reads the address for a mode: serial field for 0 and 4, address field for 1, 2 and 3; modes
     * 0, 1, 2 and 4 are upper-cased with Locale.US so the result does not depend on the device
     * locale. Any other mode returns null.
     */
    private String getIP(int registerMode) {
        String ip = null;
        switch (registerMode) {
        case 0:
        case 4:
            // SN新增和编辑都需要转换大小写
            ip = mSNView.getText().toString().trim().toUpperCase(Locale.US);
            break;
        case 1:
            // DNS大小写也需要转换
            ip = mAddressView.getText().toString().trim()
                    .toUpperCase(Locale.US);
            break;
        case 2:
            ip = mAddressView.getText().toString().trim()
                    .toUpperCase(Locale.US);
            break;
        case 3:
            // IP大小写不影响，
            ip = mAddressView.getText().toString().trim();
            break;
        default:
            break;
        }
        return ip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is treated as a scan: the "result" extra becomes the serial and the form
        // switches to mode 0.
        if (resultCode == RESULT_OK) {
            String result = data.getExtras().getString("result");
            setUIByDevType(0);// 0---Sn方式
            mSNView.setText(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog so it is not left attached to a destroyed window.
        dismissDialog();
        super.onDestroy();
    }

    private void dismissDialog() {
        // Acts only while the dialog is showing; it also clears mIsShowing so testDevice can start
        // again. It is reached from the test worker thread as well as from onDestroy.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            mIsShowing = false;
        }
    }

    private void setUIByDevType(int type) {
        // The port row shows only for mode 3, the serial row for 0 and 4, the address row for 1, 2
        // and 3; other values leave visibility unchanged.
        switch (type) {
        case 0:
        case 4: // SN和sn融合新增的类型处理相同
            mPortRow.setVisibility(View.GONE);
            mAddressRow.setVisibility(View.GONE);
            mSNRow.setVisibility(View.VISIBLE);
            break;
        case 1:
            mPortRow.setVisibility(View.GONE);
            mAddressRow.setVisibility(View.VISIBLE);
            mSNRow.setVisibility(View.GONE);
            break;
        case 2:
            mPortRow.setVisibility(View.GONE);
            mAddressRow.setVisibility(View.VISIBLE);
            mSNRow.setVisibility(View.GONE);
            break;
        case 3: // IP
            mPortRow.setVisibility(View.VISIBLE);
            mAddressRow.setVisibility(View.VISIBLE);
            mSNRow.setVisibility(View.GONE);
            break;

        default:
            break;
        }
        mRegisterModeIndex = type;
        String text = "";
        // The mode is stored and its label set, using RegisterMode[0] for mode 4, so modes 0 and 4
        // look the same to the user.
        switch (mRegisterModeIndex) {
        case 0:
        case 4:
            text = RegisterMode[0];
            break;
        default:
            text = RegisterMode[mRegisterModeIndex];
            break;
        }
        registerModeText.setText(text);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies any field errors that were shown before the configuration change.
        resertError();
        super.onConfigurationChanged(newConfig);
    }

    private void resertError() {
        // Setting each field's error to its own current value shows the same messages again.
        mNameView.setError(mNameView.getError());
        mAddressView.setError(mAddressView.getError());
        mPortView.setError(mPortView.getError());
        mUserNameView.setError(mUserNameView.getError());
        mPassWordView.setError(mPassWordView.getError());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exit, which may keep the activity open for the unsaved warning; other
        // keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exit() {
        // In add mode, when name, address, port and user name all hold text, the first exit only
        // shows the unsaved warning; the next one, or any exit with one of them empty, cancels and
        // finishes. Edit mode always cancels and finishes.
        if (mType.equals(TYPE_ADD)) {
            // 添加设备,如果4项都不为空的时候，第一次回退提示没保存，否则直接回退
            boolean isAdded = true;
            if (mNameView.getText().toString().length() <= 0)
                isAdded = false;
            if (mAddressView.getText().toString().length() <= 0)
                isAdded = false;
            if (mPortView.getText().toString().length() <= 0)
                isAdded = false;
            if (mUserNameView.getText().toString().length() <= 0)
                isAdded = false;
            if (isAdded && !notifyed) {
                notifyed = true;
                showToast(R.string.dev_msg_no_save);
                return;
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private boolean validate() {
        // Checks fields in order and stops at the first problem, setting its error, focusing it
        // and returning false: name, port, address or serial, user name, then password.
        if (mNameView.getText().toString().trim().length() == 0) {
            // 设备名为空
            mNameView.setError(getString(R.string.dev_msg_name_null));
            mNameView.requestFocus();
            return false;
        } else if (!UIUtility.stringFilter(mNameView.getText().toString()
                .trim())) {
            mNameView.setError(getString(R.string.common_name_invalid));
            mNameView.requestFocus();
            return false;
            // 判断长度是否超出
        } else if (mNameView.getText().toString().trim().length() > NAME_LENGHT) {
            mNameView.setError(getString(R.string.remote_chn_chn_name_too_long));
            mNameView.requestFocus();
            return false;
        } else if (!mNameView.getText().toString().trim().equals(mPreName)
                && DeviceManager.instance().isNameExist(
                        mNameView.getText().toString().trim())) {
            // 判断是否重复，名称未修改时不提示
            mNameView.setError(getString(R.string.dev_msg_dev_exsit));
            mNameView.requestFocus();
            return false;
        } else if (mPortView.getText().toString().length() == 0) {
            // 端口号为空
            mPortView.setError(getString(R.string.dev_msg_port_null));
            mPortView.requestFocus();
            return false;
        } else {
            // Port must parse as an int in 1..65535: "0" and "70000" fail the range, "8a" fails
            // because parseInt throws and isPorValide stays false. The port is checked in every
            // mode, even when its row is hidden.
            int port = 0;
            boolean isPorValide = false;
            try {
                port = Integer.parseInt(mPortView.getText().toString());
                isPorValide = port > PORT_MAX || port <= 0 ? false : true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isPorValide) {
                // 端口号为非法
                mPortView.setError(getString(R.string.dev_msg_port_invalid));
                mPortView.requestFocus();
                return false;
            }

            // An empty address marks the serial field in modes 0 and 4 and the address field
            // otherwise.
            if (getIP(mRegisterModeIndex).length() == 0) {
                switch (mRegisterModeIndex) {
                case 0:
                case 4:
                    // sn为空
                    mSNView.setError(getString(R.string.dev_msg_sn_null));
                    mSNView.requestFocus();
                    break;
                default:
                    // ip为空
                    mAddressView
                            .setError(getString(R.string.dev_msg_ip_null));
                    mAddressView.requestFocus();
                    break;
                }
                return false;
                // 判断是否为原始数据，ip和端口都未修改时不做重复判断
            } else if (getIP(mRegisterModeIndex).equals(mPreAddress)
                    && mPortView.getText().toString().trim().equals(mPrePort)) {
            } else if (DeviceManager.instance().isDevExist(
                    getIP(mRegisterModeIndex).toUpperCase(Locale.US),
                    mPortView.getText().toString().trim())) {
                // isDevExist found a record with the same upper-cased address and port; the error
                // goes to whichever field the mode uses.
                switch (mRegisterModeIndex) {
                case 0:
                case 4:
                    // SN重复
                    mSNView.setError(getString(R.string.dev_msg_dev_exsit));
                    mSNView.requestFocus();
                    break;
                default:
                    // ip重复
                    mAddressView
                            .setError(getString(R.string.dev_msg_dev_exsit));
                    mAddressView.requestFocus();
                    break;
                }
                return false;
            }

            // User name must be non-empty and pass UIUtility.stringFilter, like the device name.
            if (mUserNameView.getText().toString().trim().length() == 0) {
                // 用户名为空
                mUserNameView.setError(getString(R.string.dev_msg_username_null));
                mUserNameView.requestFocus();
                return false;
            } else if (!UIUtility.stringFilter(mUserNameView.getText()
                    .toString().trim())) {
                mUserNameView.setError(getString(R.string.common_name_invalid));
                mUserNameView.requestFocus();
                return false;
            } else if (!checkPasswordLen()) {
                // 密码非法
                mPassWordView.setError(getString(R.string.dev_msg_password_invalid));
                mPassWordView.requestFocus();
                return false;
            }
        }
        return true;
    }

    private void showToast(final int id) {
        // Posts to the UI thread so testDevice's worker can call it; skipped once the activity is
        // finishing.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(DeviceDetailActivity.this, id,
                                Toast.LENGTH_SHORT);
                    }
                    mToast.setText(id);
                    mToast.show();
                }
            });
        }
    }

    private void testDevice(final boolean isGoToPreview) {
        // A second tap while a test runs is ignored.
        if (mIsShowing)
            return;
        mProgressDialog = ProgressDialog.show(DeviceDetailActivity.this,
                getString(R.string.common_msg_wait),
                getString(R.string.common_msg_connecting));
        // The dialog cannot be cancelled, so it stays until dismissDialog runs at the end of the
        // worker or in onDestroy.
        mProgressDialog.setCancelable(false);
        mIsShowing = true;
        new Thread() {
            @Override
            public void run() {
                AV_HANDLE handle;
                AV_IN_Login inParam = new AV_IN_Login();
                AV_OUT_Login outParam = new AV_OUT_Login();
                // Login uses the current form values, with the mode id passed as the SDK device
                // type.
                inParam.strDevIP = getIP(mRegisterModeIndex);
                inParam.nDevPort = Integer.parseInt(mPortView.getText()
                        .toString().trim());
                inParam.strUsername = mUserNameView.getText().toString()
                        .trim();
                inParam.strPassword = mPassWordView.getText().toString()
                        .trim();
                inParam.deviceType = mRegisterModeIndex;
                inParam.nSpecCap = 0;
                handle = AVNetSDK.AV_Login(inParam, outParam);
                // A null handle means the login failed; the reply's error code is turned into a
                // message id for the toast.
                if (handle == null) {
                    int msg = MsgHelper.instance().getMsg(
                            outParam.emErrorCode);
                    showToast(msg);
                } else {
                    // On success the login reply's channel count replaces mChannelCount.
                    mChannelCount = outParam.nChannelCount;
                    // When going to preview the record is saved first, inserted in add mode or
                    // updated in edit mode; a failed insert logs out and stops here, leaving
                    // insertDevice's dialog in charge.
                    if (isGoToPreview) {
                        if (mType.equals(TYPE_ADD)) {
                            insertDevice(mChannelCount);
                            if (mInsertFailed) {
                                AVNetSDK.AV_Logout(handle);
                                dismissDialog();
                                return;
                            }
                        } else {
                            updateDevice(mChannelCount);
                        }
                        // Stores both the requested mode and the type the device reported, for
                        // record mDeviceId.
                        DeviceManager
                                .instance()
                                .upDateDeviceType(inParam.deviceType,
                                        outParam.nDeviceType, mDeviceId);
                    }
                    // A device whose own type contains "VTO" marks only channel 0: with four
                    // channels mVTOList becomes 1, 0, 0, 0 and only channel 0 is written as VTO.
                    // Other devices go through vtoTest, which asks the device about each channel.
                    if (((CDevice) handle).getDevInfo().szDevType
                            .contains("VTO")) {
                        mHasVTO = 1;
                        mVTOList.clear();
                        for (int i = 0; i < mChannelCount; i++) {
                            mVTOList.add(i == 0 ? 1 : 0);
                        }
                        DeviceManager.instance().updateDeviceAboutVTO(mHasVTO,
                                mDeviceId);
                        ChannelManager.instance().updateChannelVTO(1,
                                mDeviceId, 0);
                    } else {
                        vtoTest(mChannelCount, handle);
                    }
                    // Both the test handle and any cached login for this device are released
                    // before the result is handled.
                    AVNetSDK.AV_Logout(handle);
                    LoginHandleManager.instance().logoutDeviceById(
                            mDeviceId);
                    if (isGoToPreview) {
                        // Channels with a preview number come first and the rest after, each group
                        // in getChannelsByDid order; e.g. ids 5 (-1), 6 (2), 7 (0) give 6, 7, 5.
                        ArrayList<Integer> enablePreviews = new ArrayList<Integer>();
                        ArrayList<Integer> disablePreviews = new ArrayList<Integer>();
                        List<Channel> channels = ChannelManager
                                .instance().getChannelsByDid(mDeviceId);
                        for (Channel chn : channels) {
                            if (chn.getPreviewNo() != -1) {
                                enablePreviews.add(chn.getId());
                            } else {
                                disablePreviews.add(chn.getId());
                            }
                        }
                        enablePreviews.addAll(disablePreviews);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putIntegerArrayList("gIds", enablePreviews);
                        intent.putExtras(bundle);
                        // Result code 101 with the "gIds" list tells the caller to preview these
                        // channels; the main menu switch is posted to the UI thread.
                        setResult(101, intent);
                        finish();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.instance.setSelectedMenu(0, 0);
                            }
                        });
                    } else {
                        // Without preview, only the VTO result text is refreshed, on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mHasVTO == 1)
                                    mVTOResult
                                            .setText(getResources()
                                                    .getString(
                                                            R.string.contain_VTO));
                                else
                                    mVTOResult.setText(getResources()
                                            .getString(
                                                    R.string.not_contain_VTO));
                            }
                        });
                    }
                }
                // Reached after a failed login and after a successful one; the failed-insert path
                // returns earlier and dismisses on its own.
                dismissDialog();
            }
        }.start();
    }

    private int vtoTest(int mChannelCount, AV_HANDLE handle) {
        // Runs only when the VTO feature is enabled; otherwise nothing changes. The parameter
        // shadows the field of the same name, and the return value always equals it; testDevice
        // ignores it.
        if (OEMConfig.instance().getEnableVTO().equals("true")) {
            // 每次检测都重新按通道个数初始化
            mVTOList.clear();
            for (int i = 0; i < mChannelCount; i++) {
                mVTOList.add(0);
            }
            AV_IN_GetDeviceInfo inParam = new AV_IN_GetDeviceInfo();
            AV_OUT_GetDeviceInfo outParam = new AV_OUT_GetDeviceInfo();
            // With remote info, channel i is marked 1 when entry i's type contains "VTO" or equals
            // one of two fixed type strings; only the first min(channels, entries) are checked and
            // the rest keep 0. E.g. 3 channels with entries "VTO..." and "IPC" give 1, 0, 0 and
            // mHasVTO 1.
            if (AVNetSDK.AV_GetRemoteDeviceInfo(handle, inParam, outParam)) {
                List<DeviceInfoGetResponse.RemoteDevice> remoteDevices = outParam.remoteDevices;
                if (remoteDevices != null) {
                    for (int i = 0; i < mChannelCount && i < remoteDevices.size(); i++) {
                        DeviceInfoGetResponse.RemoteDevice remoteDevice = remoteDevices.get(i);
                        Log.d("remote", "remote type:"
                                + remoteDevice.m_deviceType);
                        if (remoteDevice.m_deviceType.contains("VTO")
                                || remoteDevice.m_deviceType
                                        .equals("IH-C6220")
                                || remoteDevice.m_deviceType
                                        .equals("outdoor station")) {
                            mVTOList.set(i, 1);
                        } else {
                            mVTOList.set(i, 0);
                        }
                    }
                }
                // mHasVTO is 1 when any mark is 1, and 0 otherwise.
                mHasVTO = 0;
                for (int isVTO : mVTOList) {
                    if (isVTO == 1) {
                        mHasVTO = 1;
                        break;
                    }
                }
                // Database writes need a record id, so before insertion only the in-memory list
                // and mHasVTO change; with an id, the flag, channel count, device channel names
                // and per-channel flags are saved.
                if (mDeviceId != -1) {
                    DeviceManager.instance().updateDeviceAboutVTO(mHasVTO,
                            mDeviceId);
                    DeviceManager.instance().updateChnCountById(mDeviceId,
                            mChannelCount);
                    upDateChannelInfo(handle);
                    for (int i = 0; i < mChannelCount; i++) {
                        Integer isVTO = mVTOList.get(i);
                        ChannelManager.instance().updateChannelVTO(isVTO,
                                mDeviceId, i);
                    }
                }
                return mChannelCount;
            } else {
                // 0不是VTO设备
                mHasVTO = 0;
                // When the info request fails, every channel keeps the 0 from the reset, and these
                // zeros are written for mDeviceId without checking it against -1.
                DeviceManager.instance().updateDeviceAboutVTO(mHasVTO,
                        mDeviceId);
                for (int i = 0; i < mChannelCount; i++) {
                    Integer isVTO = mVTOList.get(i);
                    ChannelManager.instance().updateChannelVTO(isVTO,
                            mDeviceId, i);
                }
            }
        }
        return mChannelCount;

    }

    private void upDateChannelInfo(AV_HANDLE handle) {
        // Reads channel names from the device config and stores them for mDeviceId only when the
        // request succeeds; the returned value is cast to String[].
        AV_IN_Config inParam = new AV_IN_Config();
        AV_OUT_Config outParamNames = new AV_OUT_Config();
        inParam.type = E_ConfigType.CHANNEL_NAME;
        boolean isSucess = AVNetSDK.AV_GetDeviceConfig(handle, inParam,
                outParamNames);
        if (isSucess) {
            String[] names = (String[]) outParamNames.value;
            ChannelManager.instance().updateChannelNames(mDeviceId, names);
        }
    }

    private void updateDevice(int channelCount) {
        // Rewrites the stored record from the form on the test worker thread; the playback index
        // is stored plus one, and channel names are reset to numbered defaults.
        Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
        device.setDeviceName(mNameView.getText().toString().trim());
        device.setIp(getIP(mRegisterModeIndex).toUpperCase(Locale.US));
        device.setPort(mPortView.getText().toString().trim());
        device.setUserName(mUserNameView.getText().toString().trim());
        device.setPassWord(mPassWordView.getText().toString().trim());
        device.setChannelCount(channelCount);
        device.setPreviewType(mPreSubTye);
        device.setPlaybackType(mPbSubType + 1); // 因从0开始，所以加一
        device.setDeviceType(mRegisterModeIndex);
        DeviceManager.instance().updateDevice(device);
        String[] chnNames = new String[channelCount];
        String chnName = getString(R.string.remote_chn_num);
        for (int j = 0; j < channelCount; j++) {
            // %02d pads the number to two digits, so channel 1 is named with "01" and channel 12
            // with "12" after the label.
            chnNames[j] = String.format(Locale.US, "%s %02d", chnName, j + 1);
        }
        ChannelManager.instance().updateChannelNames(mDeviceId, chnNames);
    }

    /**
     * Builds a new record with a random UUID as uid; mDeviceId then takes the new id from the
     * devices sequence, and its channels plus 20 alarm output entries are created. A -1 from
     * getSequence leaves mDeviceId unchanged and creates no channels.
     */
    private void insertDevice(int channelCount) {
        try {
            // Reset first so the flag reports only this call's outcome to onCreate and testDevice.
            mInsertFailed = false;
            UUID uuid = UUID.randomUUID();
            Device device = new Device();
            device.setDeviceName(mNameView.getText().toString().trim());
            device.setIp(getIP(mRegisterModeIndex).toUpperCase(Locale.US));
            device.setPort(mPortView.getText().toString().trim());
            device.setUserName(mUserNameView.getText().toString().trim());
            device.setPassWord(mPassWordView.getText().toString().trim());
            device.setChannelCount(channelCount);
            device.setUid(uuid.toString().trim());
            device.setPreviewType(mPreSubTye);
            device.setPlaybackType(mPbSubType + 1);
            device.setDeviceType(mRegisterModeIndex);
            DeviceManager.instance().addDevice(device);
            int did = DBHelper.instance().getSequence("devices");
            if (did != -1) {
                mDeviceId = did;
                ChannelManager.instance().insertChannelsByDid(did, channelCount,
                        getString(R.string.remote_chn_num));
                AlarmChannelManager.instance().insertAlarmChannelByDev(did, 20,
                        getString(R.string.fun_alarm_out));
            }
        } catch (Exception e) {
            // Any exception sets mInsertFailed and shows an error dialog on the UI thread, since
            // this can run on the test worker; its confirm cancels and finishes the activity.
            e.printStackTrace();
            mInsertFailed = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            new AlertDialog.Builder(DeviceDetailActivity.this)
                    .setMessage(R.string.dev_insert_database_error)
                    .setTitle(R.string.common_msg_title)
                    .setPositiveButton(R.string.common_confirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }).show();
                }
            });
        }
    }

    private boolean checkPasswordLen() {
        // The limit is on UTF-8 bytes of the trimmed password, not characters: 32 ASCII characters
        // pass, while 11 characters of three bytes each make 33 bytes and fail. An unsupported
        // encoding leaves the result false.
        boolean flag = false;
        try {
            if (mPassWordView.getText().toString().trim()
                    .getBytes("utf-8").length <= 32) {
                flag = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Pairs a mode label with its mode id, which is its index in RegisterMode; toString returns
     * the label.
     */
    public class DeviceTypeItem {

        public String deviceType;

        public int id;

        public DeviceTypeItem(String deviceType, int id) {
            this.deviceType = deviceType;
            this.id = id;
        }

        @Override
        public String toString() {
            return deviceType;
        }
    }
}
