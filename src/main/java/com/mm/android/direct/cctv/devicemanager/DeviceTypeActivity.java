/*
 * Lists the ways to add a device. Each option either sets a deviceType code for the detail screen
 * or opens a sub-screen, and results come back through onActivityResult. The DDNS name label and
 * the two DDNS-manager entries read login flags from the "dss_config" preferences. The title's
 * right icon checks camera permission and then opens a scanner with request code 121, whose result
 * is parsed into a device count. Online search opens only while Wi-Fi is connected. Any RESULT_OK
 * or 101 result from a child closes this screen and forwards a result to the caller.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mm.android.direct.commonmodule.deviceinit.SelectDevTypeActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.AppConfig;
import com.mm.android.direct.gdmssphoneLite.DDNSManagerActivity;
import com.mm.android.direct.gdmssphoneLite.DeviceDetailActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.logic.device.qrcode.DeviceQRCodeParser;

import java.util.List;

public class DeviceTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from "dss_config" in initViews and again before each DDNS-manager launch; defaults to
     * false when the key is absent.
     */
    private boolean ddnsAutoLogin;

    /**
     * Defaults to true when the key is absent, so on fresh preferences the DDNS-manager launch
     * sets accountManger and the name label can show.
     */
    private boolean ddnsLogined;

    private void initViews() {

        initTitleBar();

        TextView ddnsName = (TextView) findViewById(R.id.device_import_DDNSName);

        SharedPreferences shp = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        ddnsAutoLogin = shp.getBoolean("ddnsAutoLogin", false);
        ddnsLogined = shp.getBoolean("ddnsLogined", true);
        String ddnsUserName = shp.getString("ddnsName", "");
        // The name is hidden when it is blank after trimming, or when both flags are false. For
        // example, name "x" with both flags false is hidden, and with ddnsLogined missing it is
        // shown.
        if (ddnsUserName.trim().length() == 0 || (!ddnsLogined && !ddnsAutoLogin)) {
            ddnsName.setVisibility(View.GONE);
        } else {
            ddnsName.setVisibility(View.VISIBLE);
            ddnsName.setText(ddnsUserName);
        }
        findViewById(R.id.device_type_init).setOnClickListener(this);
        findViewById(R.id.device_type_p2p).setOnClickListener(this);
        findViewById(R.id.device_type_quick_ddns).setOnClickListener(this);
        findViewById(R.id.device_type_dahua_ddns).setOnClickListener(this);
        findViewById(R.id.device_type_ip).setOnClickListener(this);
        findViewById(R.id.device_type_smart_config).setOnClickListener(this);
        findViewById(R.id.device_type_import_cloud).setOnClickListener(this);

        // The setting is compared with the string "true"; any other value keeps the option
        // visible.
        if (AppConfig.getInstance().getHideDdnsOption().equals("true")) {
            findViewById(R.id.device_type_dahua_ddns).setVisibility(View.GONE);
        }

        View wifiDevice = findViewById(R.id.wifi_device);
        View wiredDevice = findViewById(R.id.wired_device);
        View ddnsDevice = findViewById(R.id.ddns_device);
        View initDevice = findViewById(R.id.init_device);

        findViewById(R.id.online_search).setOnClickListener(this);

        wifiDevice.setOnClickListener(this);
        wiredDevice.setOnClickListener(this);
        ddnsDevice.setOnClickListener(this);
        initDevice.setOnClickListener(this);

        // The tips dialog appears every time this screen is created.
        showAddDevicesTips();
    }

    private void startQRScan(final Intent intent) {
        // Of the callback methods, only b(String, int) has a body: it opens the scanner on the
        // passed intent with request code 121 and scan module type 0. The other three are empty.
        me.weyye.hipermission.HiPermission.create(DeviceTypeActivity.this).checkSinglePermission(Manifest.permission.CAMERA, new me.weyye.hipermission.PermissionCallback() {
            @Override
            public void a(String permissionName, int permissionResource) {

            }

            @Override
            public void b(String permissionName, int permissionResource) {
                intent.setClass(DeviceTypeActivity.this, CaptureActivity.class);
                intent.putExtra("type", "deviceScan");
                intent.putExtra("scanModuleType", 0);
                startActivityForResult(intent, 121);
            }

            @Override
            public void a() {

            }

            @Override
            public void b() {

            }
        });
    }

    /**
     * 添加设备提示语对话框
     */
    private void showAddDevicesTips() {
        // Not cancelable, so it closes only through the confirm button.
        new AlertDialog.Builder(this).setMessage(R.string.add_devices_tips)
                .setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    private void startDeviceDetail(Intent intent) {
        intent.putExtra("type", "add");
        intent.setClass(DeviceTypeActivity.this, DeviceDetailActivity.class);
        startActivityForResult(intent, 0);
        DeviceTypeActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void initTitleBar() {
        ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImage.setOnClickListener(this);

        ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setBackgroundResource(R.drawable.devicemanager_scanning_selector);
        rightImage.setOnClickListener(this);

        TextView centerText = (TextView) findViewById(R.id.title_center);
        centerText.setText(R.string.dev_add_device);
    }

    private void finishWithAnimation() {
        setResult(0);
        DeviceTypeActivity.this.finish();
        DeviceTypeActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a child closes this screen with RESULT_OK; only the scan result (121)
        // adds extras.
        if (resultCode == Activity.RESULT_OK) {
            Intent resultIntent = new Intent();
            if (requestCode == 121) {
                // The scanned string is parsed with mode 0. A non-empty list sets DeviceScan and
                // the count, so three parsed entries give DeviceScanNum 3. An empty list returns
                // RESULT_OK with no extras.
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                List<Integer> intResults = DeviceQRCodeParser.getInstance().parseDevices(result, 0);
                if (!intResults.isEmpty()) {
                    resultIntent.putExtra("DeviceScan", true);
                    resultIntent.putExtra("DeviceScanNum", intResults.size());
                }
            }
            setResult(resultCode, resultIntent);
            finish();
        } else if (resultCode == 101) {
            Intent resultIntent = new Intent();
            resultIntent.putExtras(data);
            setResult(101, resultIntent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // A fresh Intent is made for each click; each case adds only the extras and target it
        // needs.
        Intent intent = new Intent();
        switch (vId) {
            case R.id.device_type_ip:
                // deviceType codes for the detail screen are 3 for IP, 2 for
                // device_type_dahua_ddns, 1 for quick DDNS, 0 for P2P and 5 for smart config.
                // DeviceOnlineActivity sends the same 0 and 3.
                intent.putExtra("deviceType", 3);
                startDeviceDetail(intent);
                break;
            case R.id.device_type_dahua_ddns:
                intent.putExtra("deviceType", 2);
                startDeviceDetail(intent);
                break;
            case R.id.device_type_quick_ddns:
                intent.putExtra("deviceType", 1);
                startDeviceDetail(intent);
                break;
            case R.id.device_type_p2p:
                intent.putExtra("deviceType", 0);
                startDeviceDetail(intent);
                break;
            case R.id.device_type_smart_config:
                intent.putExtra("deviceType", 5);
                startDeviceDetail(intent);
                break;
            case R.id.device_type_import_cloud:
                // Re-reads the flags at click time instead of using the values from initViews;
                // accountManger is set when either flag is true.
                SharedPreferences shp = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
                ddnsAutoLogin = shp.getBoolean("ddnsAutoLogin", false);
                ddnsLogined = shp.getBoolean("ddnsLogined", true);
                if (ddnsAutoLogin || ddnsLogined) {
                    intent.putExtra("accountManger", true);
                }
                intent.setClass(DeviceTypeActivity.this, DDNSManagerActivity.class);
                startActivityForResult(intent, 102);
                break;
            // Wired and Wi-Fi share request code 88; their results matter here only if they are
            // RESULT_OK or 101.
            case R.id.wired_device:
                intent.setClass(DeviceTypeActivity.this, WiredTypeActivity.class);
                startActivityForResult(intent, 88);
                FlurryAgent.logEvent("dmss:addDevice_wired");
                break;
            case R.id.wifi_device:
                intent.setClass(DeviceTypeActivity.this, WifiTypeActivity.class);
                startActivityForResult(intent, 88);
                FlurryAgent.logEvent("dmss:addDevice_wifi");
                break;
            // The init screens are opened with startActivity, so they send no result back here.
            case R.id.device_type_init:
                intent.setClass(DeviceTypeActivity.this, SelectDevTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.init_device:
                intent.setClass(DeviceTypeActivity.this, SelectDevTypeActivity.class);
                startActivity(intent);
                FlurryAgent.logEvent("dmss:addDevice_init");
                break;
            case R.id.title_left_image:
                finishWithAnimation();
                break;
            case R.id.title_right_image:
                startQRScan(intent);
                break;
            // Same as the import-cloud case, plus an analytics event.
            case R.id.ddns_device:
                SharedPreferences shp2 = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
                ddnsAutoLogin = shp2.getBoolean("ddnsAutoLogin", false);
                ddnsLogined = shp2.getBoolean("ddnsLogined", true);
                if (ddnsAutoLogin || ddnsLogined) {
                    intent.putExtra("accountManger", true);
                }
                intent.setClass(DeviceTypeActivity.this, DDNSManagerActivity.class);
                startActivityForResult(intent, 102);
                FlurryAgent.logEvent("dmss:addDevice_cloud");
                break;
            case R.id.online_search:
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Online search needs Wi-Fi. If its state is anything but CONNECTED, a
                // non-cancelable notice is shown and nothing is opened.
                if (wifiNetworkInfo.getState() != NetworkInfo.State.CONNECTED) { // wifi未连接
                    new AlertDialog.Builder(this).setMessage(R.string.no_wifi_tips)
                            .setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).show();
                } else {
                    intent.setClass(DeviceTypeActivity.this, DeviceOnlineActivity.class);
                    // Request code 112; a 101 result from the search screen is forwarded by
                    // onActivityResult.
                    startActivityForResult(intent, 112);
                    FlurryAgent.logEvent("dmss:addDevice_onlineSearch");
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_type_list_layout);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes through finishWithAnimation and returns false; other keys are left to
        // the superclass.
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithAnimation();
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

}
