/*
 * Builds a fixed 32-byte control packet from public fields. The channel, type and three parameters
 * are each truncated to one byte and placed at fixed offsets.
 */
package com.mm.android.avnetsdk.protocolstack;

public class PTZControlRequest implements IPDU
{
    public int m_nChannelId;
    public byte m_nType;
    public int  m_nParm1;
    public int  m_nParm2;
    public int  m_nParm3;
    public boolean m_bStop;
    
    public PTZControlRequest()
    {
    }

    public byte[] Serialize()
    {
        byte[] buffer = new byte[32];
        buffer[0] = 0x12;
        buffer[9] =(byte)m_nChannelId;
        buffer[10] =(byte)m_nType;
        buffer[11] =(byte)m_nParm1;
        buffer[12] =(byte)m_nParm2;
        buffer[16] =(byte)m_nParm3;

        // A stop packet sets byte 8 to 1 and zeroes the three parameters, keeping the channel and
        // type.
        if (m_bStop) {
            buffer[8] = 0x1;
            buffer[11] = 0;
            buffer[12] = 0;
            buffer[16] = 0;
        }

        return buffer;
    }

    public boolean Deserialize(byte[] buf)
    {
    	return false;
    }
}
