/*
 * Camera scanning screen that turns a decoded code into a serial number and passes it to
 * EditActivity. ZxingView is set up in onCreate with this activity as its decode listener, and it
 * follows the activity's pause, resume and destroy. Each decode strips an "SN:" prefix if one is
 * present, runs the text through SnResolver, and opens EditActivity with the incoming extras plus
 * "result". The manual-entry button opens EditActivity with an empty result, so the serial field
 * there stays editable.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.IHandleDecodeListener;
import com.google.zxing.client.android.ZxingView;
import com.mm.android.direct.alarm.boxmanager.SnResolver;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class WifiCaptureActivity extends BaseActivity implements IHandleDecodeListener {
    private ZxingView zxingView;

    /**
     * Reuses this intent's extras Bundle, which carries isWifi or isAP and fromAlarmBox, and adds
     * "result"; request 100 links the launch to onActivityResult.
     */
    private void startEditActivity(String result) {
        Intent i = new Intent(this, EditActivity.class);
        Bundle data = getIntent().getExtras();
        data.putString("result", result);
        data.putBoolean("fromAlarmBox", getIntent().getBooleanExtra("fromAlarmBox", false));
        i.putExtras(data);
        startActivityForResult(i, 100);
    }

    public void handleDecode(Result result, Bitmap map, float scaleFactor) {
        String scanResult = result.getText();
        // An empty decode shows a toast and opens nothing.
        if (scanResult.equals("")) {
            showToast("Scan failed!");
            return;
        }
        // Keep only the alphanumeric run that follows "SN:"
        if (scanResult.indexOf("SN:") != -1) {
            // Defaults to the end so a serial running to the end is kept whole. For example, "ID:7
            // SN:AB12CD,PWD" stops at ',' and gives "AB12CD", while "SN:" at the very end gives an
            // empty string.
            int index = scanResult.length();
            int searchIndex = scanResult.indexOf("SN:") + 3;
            while (searchIndex < scanResult.length()) {
                if (!Character.isDigit(scanResult.charAt(searchIndex))
                        && !Character.isLetter(scanResult.charAt(searchIndex))) {
                    index = searchIndex;
                    break;
                }
                searchIndex++;
            }
            scanResult = scanResult.substring(scanResult.indexOf("SN:") + 3, index);
        }
        // Applied to every non-empty decode, with or without the prefix.
        scanResult = SnResolver.resolve(scanResult);
        startEditActivity(scanResult);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a 40004 result from request 100 upward and closes this screen.
        if (requestCode == 100 && resultCode == 40004) {
            setResult(40004);
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_capture);
        this.zxingView = (ZxingView) findViewById(R.id.zxing_view);
        this.zxingView.init(this, this);
        TextView title = (TextView) findViewById(R.id.title_center);
        ImageView backimg = (ImageView) findViewById(R.id.title_left_image);
        final ImageView flashImg = (ImageView) findViewById(R.id.title_right_image);
        title.setText(getResources().getString(R.string.dev_scan));
        backimg.setBackgroundResource(R.drawable.title_manage_back_btn);
        flashImg.setVisibility(View.VISIBLE);
        flashImg.setBackgroundResource(R.drawable.common_nav_flashlight_close_selector);
        backimg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WifiCaptureActivity.this.finish();
            }
        });
        flashImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int resId;
                // A true return from flashHandler() shows the common_nav_flashlight_selector icon,
                // and false shows the closed one.
                if (WifiCaptureActivity.this.zxingView.getCameraManager().flashHandler()) {
                    resId = R.drawable.common_nav_flashlight_selector;
                } else {
                    resId = R.drawable.common_nav_flashlight_close_selector;
                }
                flashImg.setBackgroundResource(resId);
            }
        });
        ((TextView) findViewById(R.id.input_sn_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WifiCaptureActivity.this.startEditActivity("");
            }
        });
    }

    protected void onDestroy() {
        // The scanner view is released before the base onDestroy, while pause and resume are
        // forwarded after the base calls.
        this.zxingView.onDestroy();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        this.zxingView.onPause();
    }

    protected void onResume() {
        super.onResume();
        this.zxingView.onResume();
    }
}
