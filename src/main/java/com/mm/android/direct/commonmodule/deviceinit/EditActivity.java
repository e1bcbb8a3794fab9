/*
 * Lets the user enter or confirm a device serial number, then sends them to one of three next
 * steps: the AP flow, the Wi-Fi config flow, or a LAN search through INetSDK. For the search path,
 * the confirm button resets the shared counters and posts the activity itself as a Runnable on the
 * handler. run() starts or restarts the SDK search and reschedules itself once a second. invoke(),
 * which the SDK calls for each device it reports, sends message 1 or 3 back to the handler, and
 * run() sends message 2 on timeout. deviceFound, searchDone, searchTries and searchHandle are
 * shared between the handler ticks and the SDK callback, and every handler message stops the
 * search first.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.commonmodule.utils.PasswordUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.common.util.NetworkChecker;
import com.mm.common.util.SerialNumberFormatter;

public class EditActivity extends BaseActivity implements CB_fSearchDevicesCB, Runnable {
    /**
     * Set on the first device whose serial matches the input; later callbacks are ignored until
     * the confirm button clears it for a new search.
     */
    private boolean deviceFound;
    /**
     * The matching device info, set only when its init-status check passes, and handed to
     * DeviceInitActivity under the extra key "devicNetInfo".
     */
    private DEVICE_NET_INFO_EX foundDevice;
    private EditText snInput;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity; invoke() uses it to pass results back from the SDK callback.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every outcome first hides the progress dialog, drops pending run() ticks and stops
            // any open SDK search.
            EditActivity.this.stopSearch();
            switch (msg.what) {
                case 1:
                    // Marks the search finished so that a run() call still executing does nothing
                    // more.
                    searchDone = true;
                    Intent i = new Intent(EditActivity.this, DeviceInitActivity.class);
                    i.putExtra("devicNetInfo", EditActivity.this.foundDevice);
                    i.putExtra("fromAlarmBox", EditActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                    // Request code 100 links this launch to onActivityResult below.
                    EditActivity.this.startActivityForResult(i, 100);
                    return;
                // Posted by run() once the tick counter reaches 60 without a usable match.
                case 2:
                    if (EditActivity.this != null) {
                        EditActivity.this.showToast(EditActivity.this.getResources()
                                .getString(R.string.device_init_search_failed));
                        return;
                    }
                    return;
                // Posted by invoke() when the serial matched but the init-status check failed.
                case 3:
                    EditActivity.this.showToast(EditActivity.this.getResources().getString(R.string.device_init_not_init));
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Zero means no search is open; both stopSearch and run() put it back to zero after
     * StopSearchDevices.
     */
    private long searchHandle = 0;
    /**
     * One-second tick counter for run(), which goes from 0 up to 60.
     */
    private int searchTries;
    private boolean searchDone = false;

    /**
     * Upper-casing here and on the device serial in invoke() makes the match case-insensitive, for
     * example "ab12" equals "AB12".
     */
    private String getInputSn() {
        return snInput.getText().toString().toUpperCase();
    }

    private void stopSearch() {
        dismissProgressDialog();
        handler.removeCallbacks((Runnable) this);
        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
    }

    /**
     * Receives each device from the search, because this activity is passed to StartSearchDevices.
     * It formats the device serial and compares it with the input, and only the first match is
     * acted on.
     */
    public void invoke(DEVICE_NET_INFO_EX netDeviceInfo) {
        Log.i("info", "mm=" + new String(netDeviceInfo.szMac).trim());
        if (!deviceFound) {
            String sn = SerialNumberFormatter.format(netDeviceInfo.szSerialNo);
            if (getInputSn().equals(sn.toUpperCase())) {
                deviceFound = true;
                byte[] initStr = PasswordUtils.toBitArray(netDeviceInfo.byInitStatus);
                // Only the last element of the array from PasswordUtils.toBitArray is tested; if
                // it is 1, the device is kept and message 1 starts initialisation.
                if (initStr[initStr.length - 1] != 1) {
                    Message m = handler.obtainMessage(3, Byte.valueOf(initStr[initStr.length - 1]));
                    handler.sendMessage(m);
                    return;
                }
                this.foundDevice = netDeviceInfo;
                handler.obtainMessage(1).sendToTarget();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 40004 result from request 100 is set as this screen's result before it closes, so the
        // same code travels up through the earlier screens that handle it the same way.
        if (requestCode == 100 && resultCode == 40004) {
            setResult(40004);
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_sn_edit);
        getWindow().setSoftInputMode(18);
        TextView title = (TextView) findViewById(R.id.title_center);
        ImageView backimg = (ImageView) findViewById(R.id.title_left_image);
        title.setText(getResources().getString(R.string.device_sn));
        backimg.setBackgroundResource(R.drawable.title_manage_back_btn);
        backimg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditActivity.this.finish();
            }
        });
        TextView confirmbtn = (TextView) findViewById(R.id.enter_code_next);
        // isAP hides the device_init_tag view and later sends the confirm button to
        // DeviceInitAPActivity ahead of the isWifi check.
        final boolean isAP = getIntent().getExtras().getBoolean("isAP");
        if (isAP) {
            findViewById(R.id.device_init_tag).setVisibility(View.INVISIBLE);
        }
        confirmbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String devSN = EditActivity.this.getInputSn();
                // Checks run in order: empty input, then fewer than 8 characters (for example
                // "AB12CD" with 6 gets device_sn_not_exist), then a Wi-Fi connection is required
                // for all three routes.
                if (devSN.length() == 0) {
                    EditActivity.this.showToast(EditActivity.this.getResources().getString(R.string.dev_msg_sn_null));
                } else if (devSN.length() < 8) {
                    EditActivity.this.showToast(EditActivity.this.getResources().getString(R.string.device_sn_not_exist));
                } else if (NetworkChecker.isWifiConnected(EditActivity.this)) {
                    boolean isWifi = EditActivity.this.getIntent().getExtras().getBoolean("isWifi", false);
                    Intent i;
                    if (isAP) {
                        i = new Intent(EditActivity.this, DeviceInitAPActivity.class);
                        // The serial is written into this activity's own intent as "result", and
                        // then all of that intent's extras are copied into the AP intent.
                        EditActivity.this.getIntent().putExtra("result", devSN);
                        i.putExtras(EditActivity.this.getIntent());
                        EditActivity.this.startActivityForResult(i, 100);
                    } else if (isWifi) {
                        i = new Intent(EditActivity.this, WifiConfigActivity.class);
                        i.putExtra("devSN", devSN);
                        EditActivity.this.startActivityForResult(i, 100);
                    } else {
                        EditActivity.this.showProgressDialog(EditActivity.this.getResources().getString(R.string.device_init_searching),
                                false);
                        // Resets the shared state so a repeat search starts at tick 0 and an
                        // earlier match does not make invoke() ignore devices.
                        EditActivity.this.searchTries = 0;
                        EditActivity.this.deviceFound = false;
                        EditActivity.this.searchDone = false;
                        // Runs run() as soon as possible on the handler's thread; it then
                        // reschedules itself.
                        EditActivity.this.handler.post(EditActivity.this);
                    }
                } else {
                    EditActivity.this.showToast(EditActivity.this.getResources()
                            .getString(R.string.smartconfig_msg_no_wifi));
                }
            }
        });
        this.snInput = (EditText) findViewById(R.id.enter_code);
        String scanResult = getIntent().getExtras().getString("result");
        // A scanned value of 1 to 30 characters is shown and locked; an empty or longer value
        // leaves the field editable.
        if (scanResult != null && scanResult.length() > 0 && scanResult.length() <= 30) {
            this.snInput.setText(scanResult);
            this.snInput.setSelection(scanResult.length());
            this.snInput.setEnabled(false);
        }
    }

    // Restarts the device search every 5 ticks and gives up after 60 one-second ticks.
    public void run() {
        // Starting from 0, the search opens at ticks 0, 5, …, 60 (13 starts). At tick 60, message
        // 2 is sent instead of another reschedule, and the handler's stopSearch then closes that
        // last search.
        if (!this.searchDone) {
            if (this.searchTries % 5 == 0) {
                // Closes the previous handle before opening a new one, so only one search handle
                // is held.
                if (this.searchHandle != 0) {
                    INetSDK.StopSearchDevices(this.searchHandle);
                    this.searchHandle = 0;
                }
                this.searchHandle = INetSDK.StartSearchDevices(this);
            }
            if (this.searchTries == 60) {
                this.handler.obtainMessage(2).sendToTarget();
            } else {
                this.searchTries++;
                this.handler.postDelayed(this, 1000);
            }
        }
    }
}
