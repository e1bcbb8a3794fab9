/*
 * Frames a caller-supplied JSON set-config body behind a 32-byte sixth-generation header. It
 * builds no JSON itself: mJsonString must be set before Serialize. The result is also kept in
 * mData, which FlashLightSetConfigRequest returns after calling this Serialize.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;

/**
 * Project Name:avnetsdk File Name:F6ConfigSetRequest.java Package Name:com.mm.android.avnetsdk.protocolstack
 * Description: .config相关的请求消息处理类（用于发送设置设备配置）
 */

public class F6ConfigSetRequest implements IPDU {
    public String mMethodName;
    public int mChannelID = -1;
    public int m_nSequenceID;
    public String mJsonString = null;
    public byte[] m_session;
    public byte[] mData = null;

    public F6ConfigSetRequest() {
    }

    public F6ConfigSetRequest(int channelId, String methodName, int seq, byte[] session) {
        mChannelID = channelId;
        mMethodName = methodName;
        m_nSequenceID = seq;
        m_session = session;
    }

    public boolean Deserialize(byte[] pData) {
        return false;
    }

    public byte[] Serialize() {

        try {
            Log.d("test", mJsonString);
            byte[] jsonSendBuf = mJsonString.getBytes("utf-8");
            // mData is rebuilt on each call: body at offset 32, its length at 4 and 16, the
            // sequence number at 8 and the four session bytes at 24.
            mData = new byte[32 + jsonSendBuf.length];
            mData[0] = (byte) 0xF6;// 业务标志符
            ExtByte.DWORD(mData, 4, jsonSendBuf.length);
            ExtByte.DWORD(mData, 8, m_nSequenceID);
            ExtByte.DWORD(mData, 16, jsonSendBuf.length);
            System.arraycopy(m_session, 0, mData, 24, 4);
            System.arraycopy(jsonSendBuf, 0, mData, 32, jsonSendBuf.length);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        return mData;
    }
}
