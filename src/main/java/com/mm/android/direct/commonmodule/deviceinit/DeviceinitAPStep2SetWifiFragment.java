/*
 * Second step of the soft-AP device setup. It shows the SSID of the phone's current Wi-Fi
 * connection, lets the user open the system Wi-Fi settings, and allows Next only once an SSID is
 * known. A NetworkChangeReceiver is registered in onCreate for connectivity broadcasts and calls
 * onNetworkChanged, which reruns updateWifiStatus on the UI thread; onDestroy unregisters it and
 * clears its observer. The hosting activity must be a DeviceInitAPActivity, since it is cast for
 * setCurrentFragment and goToNextStep.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.gdmssphone.NetworkChangeReceiver;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;

public class DeviceinitAPStep2SetWifiFragment extends BaseFragment implements
        View.OnClickListener, NetworkChangeReceiver.WifiStateObserver {
    private TextView wifiStatusText;
    /**
     * Trimmed SSID of the connected Wi-Fi, or "" when not connected or unknown. Next is blocked
     * while it is "".
     */
    private String currentSsid;
    private NetworkChangeReceiver wifiReceiver;


    private void initViews(View views) {
        View title = views.findViewById(R.id.deivce_init_ap_step2_setwifi_title);
        TextView titleCenter = (TextView) title.findViewById(R.id.title_center);
        titleCenter.setText(R.string.device_soft_ap_config);
        ImageView titleLeft = (ImageView) title.findViewById(R.id.title_left_image);
        titleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
        titleLeft.setOnClickListener(this);
        View gotoConfig = views.findViewById(R.id.deivce_init_ap_step2_setwifi_go_wifi_config);
        TextView nextButton = (TextView) views.findViewById(R.id.deivce_init_ap_step2_setwifi_wifi_connected_next);
        gotoConfig.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        wifiStatusText = (TextView) views.findViewById(R.id.deivce_init_ap_step2_setwifi_current_wifi);
    }

    /**
     * Registers this fragment as the activity's current fragment before listening for connectivity
     * changes.
     */
    private void registerWifiReceiver() {
        if (getActivity() != null) {
            ((DeviceInitAPActivity) getActivity()).setCurrentFragment(this);

        }

        wifiReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(wifiReceiver, filter);
        wifiReceiver.setObserver(this);
    }

    private void switchFragment(BaseFragment fg) {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.device_init_ap_content, fg);
        // Allowing state loss lets the swap proceed even after the activity's state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    private void refreshWifiStatus() {
        updateWifiStatus();
    }

    private void updateWifiStatus() {
        // The label text is decided by the SSID check below, which runs only while the Wi-Fi
        // network is connected.
        ConnectivityManager connectManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // When not connected, the SSID is cleared and the label shows the no-Wi-Fi state.
        if (info.getState() != NetworkInfo.State.CONNECTED) {
            currentSsid = "";
            wifiStatusText.setText(getString(R.string.device_soft_ap_current_wifi)
                    + getString(R.string.device_soft_ap_step2_no_wifi_state));
            return;
        }
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        currentSsid = "";
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            // Quotes are stripped because WifiInfo.getSSID wraps a readable name in double quotes.
            // For example, "Home" in quotes becomes Home.
            currentSsid = wifiInfo.getSSID().replaceAll("\"", "");
        }
        // the placeholder SSID counts as no connection
        if (currentSsid.equals("<unknown ssid>")) {
            currentSsid = "";
        }
        if ("".equals(currentSsid)) {
            wifiStatusText.setText(getString(R.string.device_soft_ap_current_wifi)
                    + getString(R.string.device_soft_ap_step2_no_wifi_state));
        } else {
            wifiStatusText.setText(getString(R.string.device_soft_ap_current_wifi) + currentSsid);
        }

    }

    @Override
    public void onNetworkChanged() {
        // The update is posted to the UI thread because it touches views. It is skipped once the
        // fragment is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateWifiStatus();
                }
            });
        }
    }

    @Override
    public void onClick(View arg0) {
        if(CommonUtils.isFastDoubleClick())
        {
            return;
        }
        switch (arg0.getId()) {
            case R.id.title_left_image:
                // Back returns to step 1 by replacing the fragment, not through the back stack.
                switchFragment(new DeviceInitAPStep1GuideFragment());
                break;
            case R.id.deivce_init_ap_step2_setwifi_wifi_connected_next:
                if ("".equals(currentSsid)) {
                    showToast(R.string.device_soft_ap_step2_no_wifi);
                } else {
                    ((DeviceInitAPActivity) getActivity()).goToNextStep();
                }
                break;
            case R.id.deivce_init_ap_step2_setwifi_go_wifi_config:
                // The label is refreshed by the connectivity receiver when the connection changes,
                // not by a result from this request.
                startActivityForResult(new Intent(
                        Settings.ACTION_WIFI_SETTINGS), 99);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the view exists; onCreateView then fills the label
        // right away.
        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.device_init_ap_step2_setwifi, container, false);
        initViews(v);
        refreshWifiStatus();
        return v;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered only while the fragment is attached, matching its
        // registration in onCreate.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(wifiReceiver);
            wifiReceiver.setObserver(null);

        }
        super.onDestroy();
    }

    @Override
    public void onNetworkMessage(Message msg) {

    }
}
