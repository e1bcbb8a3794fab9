/*
 * Frames a parameterless method call in the sixth-generation JSON request format behind a 32-byte
 * header. Callers set the method name, sequence number and session bytes, then call Serialize,
 * which returns the packet or null if building fails.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:针对第六代协议的通用请求消息类
 */

public class F6CommonRequest implements IPDU {

    public String mMethodName;
    public int m_nSequenceID;
    public byte[] m_session;

    public F6CommonRequest() {
    }

    public F6CommonRequest(String methodName, int seq, byte[] session) {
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
        int session = 0;
        try {
            // The session is read as a little-endian int for the JSON field, while its raw bytes
            // are copied into the header; fewer than four bytes makes getInt throw.
            ByteBuffer bb = ByteBuffer.wrap(m_session);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            session = bb.getInt(0);

            // params is sent as an empty object.
            JSONObject json = new JSONObject();
            sendJosnObj = new JSONObject();
            sendJosnObj.put("method", mMethodName);
            sendJosnObj.put("params", json);
            sendJosnObj.put("id", m_nSequenceID);
            sendJosnObj.put("session", session);

        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            jsonSendBuf = sendJosnObj.toString().getBytes("utf-8");
            byte[] header = new byte[32];
            header[0] = (byte) 0xF6;// 业务标志符
            // Body length goes at offsets 4 and 16, the sequence number at 8 and the raw session
            // at 24. The body starts at 32, so a 40-byte body gives a 72-byte packet.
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
