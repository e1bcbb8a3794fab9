/*
 * Builds a fixed 32-byte packet that starts or stops GPS reporting; the constructor values are
 * written straight into the header, and Deserialize returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * Project Name:avnetsdk File Name:GPSSubscribeRequest.java Package Name:com.mm.android.avnetsdk.protocolstack
 * Description: 新协议请求订阅，请求GPS信息使用
 */

public class GPSSubscribeRequest implements IPDU {
    private boolean mStart = false;
    private int mKeeptime = 0;
    private int mInterlTime = 0;

    public GPSSubscribeRequest(boolean start, int keepTime, int gpsInterTime) {
        mStart = start;
        mKeeptime = keepTime;
        mInterlTime = gpsInterTime;
    }

    @Override
    public boolean Deserialize(byte[] pData) {
        return false;
    }

    @Override
    public byte[] Serialize() {
        byte[] btData = new byte[32];
        btData[0] = (byte) 0x68;
        btData[8] = (byte) (!mStart ? 3 : 2);// 2：开启，3关闭
        btData[12] = (byte) 0x9B;
        // The report interval goes at offset 24 and the keep time at 28; all other bytes apart
        // from the markers stay zero.
        ExtByte.DWORD(btData, 24, mInterlTime);
        ExtByte.DWORD(btData, 28, mKeeptime);
        return btData;
    }
}
