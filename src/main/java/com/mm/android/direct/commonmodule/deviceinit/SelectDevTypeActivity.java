/*
 * Screen for picking how the device connects before its code is scanned: wired, wireless, or AP,
 * where the AP tile is offered only when the caller set fromAlarmBox. Each tile asks for the
 * CAMERA permission through HiPermission. Its callback opens WifiCaptureActivity with request code
 * 100, a flag for the chosen type, and fromAlarmBox copied from this screen's intent. That flag is
 * passed on through WifiCaptureActivity to EditActivity, which uses it to choose the next step. A
 * 40004 result is passed upward and this screen closes.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class SelectDevTypeActivity extends BaseActivity {
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same 40004 hand-up as the later screens, so the whole chain closes together.
        if (requestCode == 100 && resultCode == 40004) {
            setResult(40004);
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_type);
        getWindow().setSoftInputMode(18);
        TextView title = (TextView) findViewById(R.id.title_center);
        ImageView backimg = (ImageView) findViewById(R.id.title_left_image);
        ImageView rimg = (ImageView) findViewById(R.id.title_right_image);
        // The right title icon has no role on this screen, so it is hidden.
        rimg.setVisibility(View.INVISIBLE);
        title.setText(getResources().getString(R.string.device_connection_type));
        backimg.setBackgroundResource(R.drawable.title_manage_back_btn);
        backimg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectDevTypeActivity.this.finish();
            }
        });
        // With fromAlarmBox set, the AP tile is shown and the wired and wireless tiles get
        // different images; without it, the AP tile is GONE and takes no space.
        if (getIntent().getBooleanExtra("fromAlarmBox", false)) {
            findViewById(R.id.device_init_type_ap_layout).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.device_init_type_wifi))
                    .setImageResource(R.drawable.box_devicetype_body_wireless_n_body_wireless);
            ((ImageView) findViewById(R.id.device_init_type_wired))
                    .setImageResource(R.drawable.box_devicetype_body_wireless_n_body_wired);
        } else {
            findViewById(R.id.device_init_type_ap_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.device_init_type_wired).setOnClickListener(new View.OnClickListener() {

            // Both (String, int) callbacks open the scanner in the same way, while the no-argument
            // ones do nothing, so the user stays on this screen.
            class WiredPermissionCallback implements PermissionCallback {
                WiredPermissionCallback() {
                }

                public void a(String s, int i) {
                    Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                    Bundle bundle = new Bundle();
                    // isWifi false and no isAP mean EditActivity takes the INetSDK LAN search
                    // path.
                    bundle.putBoolean("isWifi", false);
                    bundle.putBoolean("fromAlarmBox",
                            SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                    intent.putExtras(bundle);
                    SelectDevTypeActivity.this.startActivityForResult(intent, 100);
                }

                public void a() {

                }

                public void b(String s, int i) {
                    Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isWifi", false);
                    bundle.putBoolean("fromAlarmBox",
                            SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                    intent.putExtras(bundle);
                    SelectDevTypeActivity.this.startActivityForResult(intent, 100);
                }

                public void b() {

                }
            }

            public void onClick(View v) {
                // The scanner opens only from the permission callback, never directly from the
                // click.
                HiPermission.create(SelectDevTypeActivity.this).checkSinglePermission("android.permission.CAMERA", new WiredPermissionCallback());
            }
        });
        findViewById(R.id.device_init_type_wifi).setOnClickListener(new View.OnClickListener() {

            // Same shape as the wired callbacks, but it sets isWifi true.
            class WirelessPermissionCallback implements PermissionCallback {
                WirelessPermissionCallback() {
                }

                public void a(String s, int i) {
                    Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                    Bundle bundle = new Bundle();
                    // EditActivity sends isWifi true to WifiConfigActivity with the serial as
                    // "devSN".
                    bundle.putBoolean("isWifi", true);
                    bundle.putBoolean("fromAlarmBox",
                            SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                    intent.putExtras(bundle);
                    SelectDevTypeActivity.this.startActivityForResult(intent, 100);
                }

                public void a() {

                }

                public void b(String s, int i) {
                    Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isWifi", true);
                    bundle.putBoolean("fromAlarmBox",
                            SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                    intent.putExtras(bundle);
                    SelectDevTypeActivity.this.startActivityForResult(intent, 100);
                }

                public void b() {

                }
            }

            public void onClick(View v) {
                HiPermission.create(SelectDevTypeActivity.this).checkSinglePermission("android.permission.CAMERA", new WirelessPermissionCallback());
            }
        });
        findViewById(R.id.device_init_type_ap).setOnClickListener(new View.OnClickListener() {

            // Same shape again, but it sets isAP and leaves isWifi unset.
            class ApPermissionCallback implements PermissionCallback {
                ApPermissionCallback() {
                }

                public void a(String s, int i) {
                    Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                    Bundle bundle = new Bundle();
                    // EditActivity checks isAP before isWifi, so this flag alone picks
                    // DeviceInitAPActivity.
                    bundle.putBoolean("isAP", true);
                    bundle.putBoolean("fromAlarmBox",
                            SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                    intent.putExtras(bundle);
                    SelectDevTypeActivity.this.startActivityForResult(intent, 100);
                }

                public void a() {

                }

                public void b(String s, int i) {
                    Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAP", true);
                    bundle.putBoolean("fromAlarmBox",
                            SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                    intent.putExtras(bundle);
                    SelectDevTypeActivity.this.startActivityForResult(intent, 100);
                }

                public void b() {

                }
            }

            public void onClick(View v) {
                // The same CAMERA check as the other two tiles; only the callback class differs.
                HiPermission.create(SelectDevTypeActivity.this).checkSinglePermission("android.permission.CAMERA", new ApPermissionCallback());
            }
        });
    }
}
