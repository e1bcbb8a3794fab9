/*
 * Searches the local network for devices and lets the user pick one to add, either by serial
 * number (P2P) or by IP. onCreate starts the search. run is posted on the handler, restarts the
 * SDK search every fifth tick, and after ten one-second ticks sends message 2. The handler then
 * stops the search and rebuilds deviceList from foundDevices. StartSearchDevices gets this
 * activity as its callback, so invoke fills foundDevices keyed by serial number, or by IP when the
 * serial is empty. Selecting a row enables Add, which swaps the result panel for the type chooser.
 * A type opens DeviceDetailActivity, and a 101 result from it is passed back to the caller.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.ui.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.DeviceDetailActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.common.util.SerialNumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DeviceOnlineActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, CB_fSearchDevicesCB, Runnable {

    /** 设备列表 */
    private PullToRefreshListView deviceListView;

    /** 搜索结果列表适配器 */
    private DeviceListAdapter adapter;

    /** 搜索结果经过处理的数据 */
    private List<DeviceItem> deviceList = new ArrayList<DeviceItem>();

    /** 搜索到的设备，一次搜索 */
    private HashMap<String, DEVICE_NET_INFO_EX> foundDevices = new HashMap<String, DEVICE_NET_INFO_EX>();

    /** 成功搜索到设备的提示 */
    private View searchOkLayout;

    /** 搜索失败的提示 */
    private View searchErrorLayout;

    /** 设备添加类型选择 */
    private View addDeviceTypeLayout;

    /** 添加 */
    private TextView addDeviceButton;

    /** 搜索句柄 */
    private long searchHandle = 0;

    /** 搜索的次数 */
    private int searchAttempts = 0;

    /**
     * Binds views and click listeners and gives deviceList to the adapter. Add starts disabled and
     * half transparent; only onItemClick enables it, once a row is selected.
     */
    private void initViews() {
        deviceListView = (PullToRefreshListView) findViewById(R.id.device_listview);
        searchOkLayout = findViewById(R.id.search_ok_layout);
        searchErrorLayout = findViewById(R.id.search_error_layout);
        addDeviceTypeLayout = findViewById(R.id.add_device_type_layout);
        addDeviceButton = (TextView) findViewById(R.id.add_device);
        addDeviceButton.setOnClickListener(this);
        findViewById(R.id.search_refresh_btn).setOnClickListener(this);
        findViewById(R.id.type_p2p).setOnClickListener(this);
        findViewById(R.id.type_ip).setOnClickListener(this);

        // The handler clears and refills this same list object and then calls
        // notifyDataSetChanged, so the list is never replaced by a new one.
        adapter = new DeviceListAdapter(this, deviceList);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(this);

        addDeviceButton.setEnabled(false);
        addDeviceButton.setAlpha(0.5f);
    }

    /**
     * Marks the request as an add, opens the detail screen with request code 0 and slides it in
     * from the right; onActivityResult forwards a 101 result from it.
     */
    private void startDeviceDetail(Intent intent) {
        intent.putExtra("type", "add");
        intent.setClass(DeviceOnlineActivity.this, DeviceDetailActivity.class);
        startActivityForResult(intent, 0);
        DeviceOnlineActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void initTitleBar() {
        ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImage.setOnClickListener(this);

        ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
        rightImage.setVisibility(View.INVISIBLE);

        TextView centerText = (TextView) findViewById(R.id.title_center);
        centerText.setText(R.string.dev_device_card_title);
    }

    /**
     * Returns result 0 to the caller and closes with the reverse slide.
     */
    private void finishWithAnimation() {
        setResult(0);
        DeviceOnlineActivity.this.finish();
        DeviceOnlineActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * 启动搜索，其中始终显示一个正在搜索的对话框
     */
    private void startSearch() {
        showProgressDialog(R.string.device_init_searching, false);
        searchOkLayout.setVisibility(View.GONE);
        searchErrorLayout.setVisibility(View.GONE);
        // Runs run() at once through the handler; run then reschedules itself each second.
        // searchAttempts is reset only in stopSearch, so a search that follows a finished one
        // counts from 0.
        handler.post(this);
    };

    /**
     * 停止搜索
     */
    private void stopSearch() {
        // Resets the tick count and removes pending run posts so the next startSearch begins a
        // fresh ten-tick cycle. The SDK search is stopped only when a handle is open, and the
        // handle is zeroed afterwards so run does not stop it twice.
        dismissProgressDialog();
        searchAttempts = 0;
        handler.removeCallbacks(this);

        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
    }

    /**
     * Handles message 2, which run sends once searchAttempts reaches 10.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // 搜索完成
                    stopSearch();
                    // With no devices found, the error panel is shown and deviceList is left as it
                    // was.
                    if (foundDevices.size() == 0) {
                        searchOkLayout.setVisibility(View.GONE);
                        searchErrorLayout.setVisibility(View.VISIBLE);
                    } else {
                        searchOkLayout.setVisibility(View.VISIBLE);
                        searchErrorLayout.setVisibility(View.GONE);

                        // 重新搜索时清空旧的列表项，再由搜索结果生成列表项
                        deviceList.clear();
                        for (Map.Entry<String, DEVICE_NET_INFO_EX> deviceEntry : foundDevices.entrySet()) {
                            DeviceItem deviceItem = new DeviceItem();
                            DEVICE_NET_INFO_EX deviceInfo = deviceEntry.getValue();
                            String serialNo = SerialNumberFormatter.format(deviceInfo.szSerialNo);
                            String ip = SerialNumberFormatter.format(deviceInfo.szIP);

                            // The key is the serial number, or the IP for devices reported without
                            // a serial, as chosen in invoke.
                            deviceItem.setDeviceId(deviceEntry.getKey());
                            deviceItem.setSerialNo(serialNo);
                            if (StringUtils.isNotEmpty(ip) && ip.split("\\.").length == 4) {
                                deviceItem.setIp(ip);
                            }

                            deviceList.add(deviceItem);
                        }

                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    // CB_fSearchDevicesCB 回调，搜索到一次
    @Override
    public void invoke(DEVICE_NET_INFO_EX deviceInfo) {
        // Devices are keyed by their formatted serial number. A repeated serial replaces the
        // stored report only if the new one has a four-part IP, so a report that carries an IP can
        // replace one that did not.
        String serialNo = SerialNumberFormatter.format(deviceInfo.szSerialNo);
        String ip = SerialNumberFormatter.format(deviceInfo.szIP);
        Log.i("info", serialNo + "," + ip);

        if (StringUtils.isNotEmpty(serialNo)) { // 序列号不为空
            if (foundDevices.containsKey(serialNo)) {
                if (StringUtils.isNotEmpty(ip) && ip.split("\\.").length == 4) {
                    foundDevices.put(serialNo, deviceInfo);
                }
            } else {
                foundDevices.put(serialNo, deviceInfo);
            }
        } else { // 序列号为空，以ip为序列号
            if (StringUtils.isNotEmpty(ip) && ip.split("\\.").length == 4) {
                foundDevices.put(ip, deviceInfo);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 101 from the detail screen is passed on with its data and this screen closes, so
        // the caller receives the same result.
        if (resultCode == 101) {
            setResult(101, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // The back arrow first leaves the type chooser and returns to the results; it closes
            // the screen only when the chooser is hidden.
            case R.id.title_left_image:
                if (addDeviceTypeLayout.getVisibility() == View.VISIBLE) {
                    searchErrorLayout.setVisibility(View.GONE);
                    searchOkLayout.setVisibility(View.VISIBLE);
                    addDeviceTypeLayout.setVisibility(View.GONE);
                } else {
                    finishWithAnimation();
                }
                break;
            case R.id.add_device:
                // Add does nothing while the selection is -1, meaning no row is chosen.
                if (adapter.getSelectedPosition() != -1) {
                    searchErrorLayout.setVisibility(View.GONE);
                    searchOkLayout.setVisibility(View.GONE);
                    addDeviceTypeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.search_refresh_btn: // 重新搜索
                startSearch();
                break;
            case R.id.type_p2p:
                // The chooser is shown only after Add with a selection, and this reads the item at
                // that selection.
                DeviceItem deviceItemP2P = deviceList.get(adapter.getSelectedPosition());
                // P2P needs a serial number; an item found only by its IP shows a toast instead.
                if (StringUtils.isEmpty(deviceItemP2P.getSerialNo())) {
                    showToast(R.string.online_search_ip);
                } else {
                    intent = new Intent();
                    // P2P sends deviceType 0 with the serial as deviceName; the IP case sends 3
                    // with the IP.
                    intent.putExtra("deviceType", 0);
                    intent.putExtra("flag", true);
                    intent.putExtra("deviceName", deviceItemP2P.getSerialNo());
                    this.startDeviceDetail(intent);
                }
                break;
            case R.id.type_ip:
                DeviceItem deviceItemIP = deviceList.get(adapter.getSelectedPosition());
                // The IP route needs the four-part IP that the handler kept for this item.
                if (StringUtils.isEmpty(deviceItemIP.getIp())) {
                    showToast(R.string.online_search_p2p);
                } else {
                    intent = new Intent();
                    intent.putExtra("deviceType", 3);
                    intent.putExtra("flag", true);
                    intent.putExtra("deviceName", deviceItemIP.getIp());
                    this.startDeviceDetail(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_online_layout);
        initTitleBar();
        initViews();
        // The search starts at once, and its results arrive about ten seconds later through
        // message 2.
        startSearch();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's first position is not treated as an item. Position 0 becomes -1, which
        // disables Add, and position 1 selects deviceList item 0.
        adapter.setSelectedPosition(position - 1);
        if (adapter.getSelectedPosition() == -1) {
            addDeviceButton.setEnabled(false);
            addDeviceButton.setAlpha(0.5f);
        } else {
            addDeviceButton.setEnabled(true);
            addDeviceButton.setAlpha(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the type chooser in the same way as the title arrow; otherwise the key goes
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (addDeviceTypeLayout.getVisibility() == View.VISIBLE) {
                searchErrorLayout.setVisibility(View.GONE);
                searchOkLayout.setVisibility(View.VISIBLE);
                addDeviceTypeLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 搜索任务，每秒执行一次，每5次重新启动搜索
    @Override
    public void run() {
        // Trace: at attempts 0 and 5 (about 0 s and 5 s) any open search is stopped and a new one
        // started. Attempts 1 to 9 each reschedule after 1000 ms. At 10 the modulo check also
        // starts a search, and then message 2 is sent instead of a reschedule; its stopSearch ends
        // that search and the cycle.
        if (searchAttempts % 5 == 0) {
            if (searchHandle != 0) {
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0;
            }
            searchHandle = INetSDK.StartSearchDevices(this);
        }

        if (searchAttempts == 10) {
            handler.obtainMessage(2).sendToTarget();
        } else {
            searchAttempts++;
            handler.postDelayed(this, 1000);
        }
    }
}
