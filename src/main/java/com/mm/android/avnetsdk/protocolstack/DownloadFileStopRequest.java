/*
 * Builds the outgoing packet that stops a playback download; Serialize picks the layout from
 * mProtocalVer, so callers set it, the channel and mConnectId before calling it.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.util.Locale;

public class DownloadFileStopRequest implements IPDU {
    public int m_nChannelID = 0;
    public int mProtocalVer = 0;
    public int mConnectId = 0;

    public DownloadFileStopRequest() {

    }

    @Override
    public boolean Deserialize(byte[] pData) {
        return false;
    }

    @Override
    public byte[] Serialize() {
        byte[] tmpBytes = null;
        // Below version 6 the packet is a bare 32-byte header with the one-based channel in byte
        // 8. Otherwise a text body follows the 32-byte header and its length goes at offset 4; for
        // example, channel 0 and connection 5 yield channel:1 and ConnectionID:5.
        if (mProtocalVer < 6) {
            tmpBytes = new byte[32];
            tmpBytes[0] = (byte) 0xC9;
            tmpBytes[8] = (byte) (m_nChannelID + (byte) 1);
        } else {
            String sendMsg = String.format(Locale.US, "TransactionID:0\r\nMethod:GetParameterNames\r\nParameterName:" +
                    "Dahua.Device.Network.PlayBack.Stop\r\nchannel:%d\r\nConnectionID:%d\r\n\r\n", m_nChannelID + 1,
                    mConnectId);
            int jsontotalLen = 0;
            jsontotalLen = sendMsg.length();
            tmpBytes = new byte[32 + jsontotalLen];
            tmpBytes[0] = (byte) 0xF4;
            System.arraycopy(sendMsg.getBytes(), 0, tmpBytes, 32, sendMsg.length());
            ExtByte.DWORD(tmpBytes, 4, jsontotalLen);
        }
        return tmpBytes;
    }
}
