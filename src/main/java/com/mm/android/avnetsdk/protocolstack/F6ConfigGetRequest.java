/*
 * Builds a configManager.getConfig request that asks the device for one named configuration,
 * optionally for a single channel. The constructor's methodName becomes the config name in params.
 * Serialize frames the JSON body behind the same 32-byte header as the other sixth-generation
 * requests and returns null if building fails; Deserialize returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: .config相关的请求消息处理类（获取设备配置）
 */

public class F6ConfigGetRequest implements IPDU {

    public String mMethodName;
    /**
     * -1 means no channel: Serialize then leaves the channel key out of params.
     */
    public int mChannelID = -1;
    public int m_nSequenceID;
    public byte[] m_session;

    public F6ConfigGetRequest() {
    }

    public F6ConfigGetRequest(String sessionId, int channelId, String methodName, int seq, byte[] session) {
        mChannelID = channelId;
        mMethodName = methodName;
        m_nSequenceID = seq;
        m_session = session;
    }

    public boolean Deserialize(byte[] pData) {
        return false;
    }

    public byte[] Serialize() {
        JSONObject sendJosnObj;
        byte[] jsonSendBuf = null;
        byte[] header = null;
        int session = 0;
        try {
            JSONObject json = new JSONObject();
            // mMethodName names the configuration to fetch, not the RPC method, which is fixed
            // below.
            json.put("name", mMethodName);
            if (mChannelID != -1) {
                json.put("channel", mChannelID);
            }

            // The session is read as a little-endian int for the JSON field, and its raw four
            // bytes are copied to header offset 24.
            ByteBuffer bb = ByteBuffer.wrap(m_session);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            session = bb.getInt(0);

            sendJosnObj = new JSONObject();
            sendJosnObj.put("method", "configManager.getConfig");
            sendJosnObj.put("params", json);
            sendJosnObj.put("id", m_nSequenceID);
            sendJosnObj.put("session", session);

        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            Log.d("test", sendJosnObj.toString());
            jsonSendBuf = sendJosnObj.toString().getBytes("utf-8");
            header = new byte[32];
            header[0] = (byte) 0xF6;// 业务标志符
            // Body length goes at 4 and 16 and the sequence number at 8; for example, a 60-byte
            // body yields a 92-byte packet.
            ExtByte.DWORD(header, 4, jsonSendBuf.length);
            ExtByte.DWORD(header, 8, m_nSequenceID);
            ExtByte.DWORD(header, 16, jsonSendBuf.length);
            System.arraycopy(m_session, 0, header, 24, 4);
            byte[] ret = new byte[32 + jsonSendBuf.length];
            System.arraycopy(header, 0, ret, 0, 32);
            System.arraycopy(jsonSendBuf, 0, ret, 32, jsonSendBuf.length);
            return ret;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

}
