/*
 * Builds an encode.getConfigCaps request that asks the device for encoding capabilities given a
 * configuration. EncodeManagerParser.encodeToJSONArray turns mConfig and mChannelCount into the
 * value under params.config. Channel and stream are added when a channel is set. The result is
 * wrapped with id and session behind the same 32-byte header layout the getConfig request uses.
 * Any exception is printed and the packet variable is returned as it stands, which is null if the
 * failure came before allocation.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.json.JSONObject;

public class EM_GetConfigCapsRequest implements IPDU {
    public List<Encode> mConfig;
    public byte[] m_session ;
    public int    m_nSequenceID ;
    public int    mChannelID = -1;
    /**
     * Stream name sent together with the channel; defaults to Main.
     */
    public String mStreamType = "Main";
    public int    mChannelCount = 0;

    public EM_GetConfigCapsRequest() {
        mChannelID   = -1;
        mStreamType  = "Main";
        mConfig      = null;
        mChannelCount = 0;
    }

    /**
     * The methodName argument is stored as the stream type sent alongside the channel.
     */
    public EM_GetConfigCapsRequest(int nSequenceID,byte[] sessionID,int iChannelID, String methodName, List<Encode> configs, int nConfigCount) {
        m_nSequenceID = nSequenceID ;
        m_session = sessionID ;
        mChannelID  = iChannelID;
        mStreamType = methodName;
        mConfig     = configs;
    }

    @Override
    public boolean Deserialize(byte[] bytes) {
        // Request-only PDU, so this always returns false.
        return false;
    }

    @Override
    public byte[] Serialize() {
        byte[] packet = null;
        String json = null;
        byte[] data = null;
        try {
            // The parser's result is placed as-is under params.config; the Encode list and
            // mChannelCount are passed straight through.
            Object encodes = EncodeManagerParser.encodeToJSONArray(mConfig, mChannelCount);
            JSONObject params = new JSONObject();
            params.put("config",encodes);
           // Channel and stream are sent only together, and only when mChannelID is not -1.
           if(mChannelID != -1) {
               params.put("channel",mChannelID);
               params.put("stream",mStreamType);
           }

            // Reads the session little-endian from the first four bytes, as the getConfig request
            // does, so m_session needs at least four bytes.
            ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int session = byteBuffer.getInt(0);


            JSONObject object = new JSONObject();
            object.put("method", "encode.getConfigCaps");
            object.put("params",params);
            object.put("id",m_nSequenceID);
            object.put("session",session);
            json = object.toString() ;


            data = json.getBytes("utf-8");
            int nLen = data.length;
            // 32-byte header followed by the JSON body
            packet = new byte[32 + nLen];
            // Same header layout as the getConfig request: marker at 0, length at 4 and 16,
            // sequence id at 8, session at 24, JSON body from 32.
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

        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet ;
    }

}
