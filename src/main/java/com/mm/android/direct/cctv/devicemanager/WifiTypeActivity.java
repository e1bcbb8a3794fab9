package com.mm.android.direct.cctv.devicemanager;

import com.mm.android.direct.gdmssphoneLite.R;

/**
 * The ways to add a Wi-Fi device: setting up its Wi-Fi (smart config) or, when it is already on
 * the network, by its serial number (P2P).
 */
public class WifiTypeActivity extends WiredTypeActivity {

    @Override
    protected int[] getDeviceTypes() {
        return new int[] { 5, 0 };
    }

    @Override
    protected int[] getRowTitles() {
        return new int[] { R.string.dev_type_smart_cinfig, R.string.ddns_p2p };
    }

    @Override
    protected int getTitleId() {
        return R.string.dev_add_wifi;
    }
}
