/*
 * Builds a configManager.getConfig request packet. The JSON object carries method, params (name
 * plus an optional channel), the sequence id and the session number. It is encoded as UTF-8 and
 * placed behind a 32-byte binary header. Both the session int and the header copy read four bytes
 * of m_session, so it must be set to at least four bytes before Serialize.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class CM_GetConfigRequest implements IPDU {
    public byte[] m_session ;
    public int    m_nSequenceID ;
    public String mMethodName;
    /**
     * -1 means no channel, and the channel key is then left out of params.
     */
    public int    mChannelID = -1;

    public CM_GetConfigRequest() {
    }

    public CM_GetConfigRequest(int iChannelID, String methodName,
                               int nSequenceID, byte[] sessionID) {
        mChannelID = iChannelID;
        mMethodName = methodName;
        m_nSequenceID = nSequenceID;
        m_session = sessionID;
    }

    @Override
    public boolean Deserialize(byte[] bytes) {
        // Request-only PDU, so parsing is not supported and this always returns false.
        return false;
    }

    @Override
    public byte[] Serialize() {
        byte[] packet = null;
        String json = null;
        byte[] data = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("name",mMethodName);
            if(mChannelID != -1) {
                obj.put("channel",mChannelID);
            }

            // The first four session bytes are read little-endian as the JSON session number, so
            // bytes 01 00 00 00 give 1. The same raw bytes are also copied into the header at
            // offset 24.
            ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int session = byteBuffer.getInt(0);


            JSONObject object = new JSONObject();
            object.put("method", "configManager.getConfig");
            object.put("params",obj);
            object.put("id",m_nSequenceID);
            object.put("session",session);
            json = object.toString() ;

        }catch (JSONException e){
            e.printStackTrace();
            // Returns null so the caller gets no packet when the JSON cannot be built.
            return null ;
        }

        // Header layout: marker 0xF6 at 0, body length at 4 and again at 16, sequence id at 8,
        // session at 24, body from 32. Bytes 1, 12, 13 and 28 to 31 are never assigned and keep
        // the array's zero. A 100-byte body gives a 132-byte packet.
        try {
            data = json.getBytes("utf-8");
            int nLen = data.length;
            // 32-byte header followed by the JSON body
            packet = new byte[32 + nLen];
            packet[0] = (byte) 0xF6;
            packet[2] = 0x00;
            packet[3] = 0x00;

            ExtByte.DWORD(packet,4,nLen); // 长度
            ExtByte.DWORD(packet,8,m_nSequenceID);
            packet[14] = 0x00;
            packet[15] = 0x00;
            ExtByte.DWORD(packet,16,nLen);
            packet[20] = 0x00;
            packet[21] = 0x00;
            packet[22] = 0x00;
            packet[23] = 0x00;
            System.arraycopy(m_session,0,packet,24,4);
            System.arraycopy(data,0,packet, 32, data.length);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            return null ;
        }
        return packet ;
    }

}
