/*
 * Builds a configManager.getMemberNames request for the member names of the configuration named by
 * methodName, framed behind the 32-byte sixth-generation header. Callers construct it with the
 * name, sequence number and session bytes, then call Serialize, which returns the packet or null
 * on failure; Deserialize returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Project Name:avnetsdk File Name:F6GetMemberNamesRequest.java Package Name:com.mm.android.avnetsdk.protocolstack
 * Description: 获取.config支持的相关配置
 */

public class F6GetMemberNamesRequest implements IPDU {

    public String mMethodName;
    public int m_nSequenceID;
    public byte[] m_session;

    public F6GetMemberNamesRequest() {
    }

    public F6GetMemberNamesRequest(String sessionId, String methodName, int seq, byte[] session) {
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
            // The only parameter is the config name; unlike the getConfig request, there is no
            // channel.
            json.put("name", mMethodName);

            // Requires at least four session bytes; they are read little-endian into the JSON
            // session value and copied raw into header offset 24.
            ByteBuffer bb = ByteBuffer.wrap(m_session);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            session = bb.getInt(0);

            sendJosnObj = new JSONObject();
            sendJosnObj.put("method", "configManager.getMemberNames");
            sendJosnObj.put("params", json);
            sendJosnObj.put("id", m_nSequenceID);
            sendJosnObj.put("session", session);

        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        try {
            jsonSendBuf = sendJosnObj.toString().getBytes("utf-8");
            header = new byte[32];
            header[0] = (byte) 0xF6;// 业务标志符
            // Body length goes at 4 and 16 and the sequence number at 8; the JSON starts at 32, so
            // a 50-byte body yields 82 bytes.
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
