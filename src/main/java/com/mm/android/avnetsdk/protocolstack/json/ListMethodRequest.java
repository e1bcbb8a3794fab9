/*
 * Builds the request that asks a device for its list of callable method names. The request is a
 * 32-byte binary header followed by a UTF-8 JSON body holding the method, null params, the
 * sequence id and the session. The constructor stores the sequence id and session bytes that
 * Serialize reads. Only the sending direction is implemented, and Deserialize always returns
 * false.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class ListMethodRequest implements IPDU
{
    // Method name
    public String mMethodName = "System.listMethod";
    public int m_nSequenceID = 0;
    public byte[] m_session;

    public ListMethodRequest(int SequenceID, byte[] session)
    {
        m_nSequenceID = SequenceID;
        m_session = session;
    }

    /**
     * Header layout: byte 0 is a fixed marker, bytes 4 and 16 both hold the body length, byte 8
     * holds the sequence id, bytes 24 to 27 hold the raw session, and the JSON starts at 32. Slots
     * not written stay zero. Returns null if JSON building or encoding fails.
     */
    @Override
    public byte[] Serialize()
    {
        byte[] sendBuffer = null;
        JSONObject jsonObject = null;
        int JsonHeaderSize = 32;
        try
        {
            // Session bytes as a little-endian integer
            ByteBuffer session = ByteBuffer.wrap(m_session);
            session.order(ByteOrder.LITTLE_ENDIAN);
            // m_session needs at least 4 bytes, otherwise getInt throws an
            // IndexOutOfBoundsException that is not caught here.
            int nSession = session.getInt(0);

            jsonObject = new JSONObject();
            jsonObject.put("method", mMethodName);
            jsonObject.put("params", JSONObject.NULL);
            jsonObject.put("id", m_nSequenceID);
            jsonObject.put("session", nSession);

        } catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        try
        {
            // The length is taken from the UTF-8 bytes, not the string, so the header length
            // matches the body even when the text has non-ASCII characters.
            byte[] byteJsonObject = jsonObject.toString().getBytes("utf-8");
            int nLen = byteJsonObject.length;
            sendBuffer = new byte[JsonHeaderSize + nLen];
            sendBuffer[0] = -10;
            ExtByte.DWORD(sendBuffer, 4, nLen);// Json body length
            ExtByte.DWORD(sendBuffer, 8, m_nSequenceID);// Json ID
            ExtByte.DWORD(sendBuffer, 16, nLen);// Json body length

            // sessionID
            System.arraycopy(m_session, 0, sendBuffer, 24, 4);
            // Json Content
            System.arraycopy(byteJsonObject, 0, sendBuffer, JsonHeaderSize,
                    nLen);

        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
        return sendBuffer;
    }

    @Override
    public boolean Deserialize(byte[] pdu)
    {
        return false;
    }
}
