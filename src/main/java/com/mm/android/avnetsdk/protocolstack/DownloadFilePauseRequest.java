/*
 * Builds a pause/resume request for playback download. Protocol versions below 6 use a 32-byte
 * binary packet with command 0xCC. Newer versions use command 0xF4 followed by key:value text
 * lines ending in a blank line. Both forms invert the flag (pause sends 0, resume sends 1) and
 * send the channel 1-based.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.util.Locale;

public class DownloadFilePauseRequest implements IPDU
{
	public int					m_nChannelID = 0;
	public boolean				m_bPause = false;
	public int mProtocalVer = 0;
	public int mConnectId = 0;

	@Override
	public byte[] Serialize()
	{
		byte[] buf = null;
		if(mProtocalVer < 6)
		{
			buf = new byte[32];
			buf[0] = (byte)0XCC;
			buf[1] = (byte)(m_bPause ? 0 : 1);
			buf[8] = (byte)(m_nChannelID + 1);
		}
		else
		{
			String strParam = String.format(Locale.US,"TransactionID:0\r\nMethod:GetParameterNames\r\nParameterName:" +
					"Dahua.Device.Network.PlayBack.Pause\r\nchannel:%d\r\nConnectionID:%d\r\nPause:%d\r\n\r\n", 
					m_nChannelID +1, mConnectId, (m_bPause ? 0 : 1));
			// The formatted text is ASCII, since it uses Locale.US digits, so its char count
			// equals its byte count. The buffer size and the length field therefore agree.
			buf = new byte[strParam.length() + 32];
			buf[0] = (byte)0XF4;
			System.arraycopy(strParam.getBytes(), 0, buf, 32, strParam.length());
			ExtByte.DWORD(buf, 4, strParam.length());				
		}
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] buf)
	{
		return false;
	}

	/**
	 * @param nChannelID the nChannelID to set
	 */
	public void setChannelID(int nChannelID) {
		this.m_nChannelID = nChannelID;
	}

	/**
	 * @param bPause the bPause to set
	 */
	public void setPause(boolean bPause) {
		this.m_bPause = bPause;
	}

}
