package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * One frame of microphone audio for the device.
 * Wire: [0]=0x1D, [4..7]=body length, [8]=channel, [12]=encode type, [16]=0; body = the audio
 * bytes. No reply.
 */
public class AudioTalkDataSend implements IPDU {
	public byte[] m_audioBuf;
	public int m_nBufOffset;
	public int m_nBufLen;
	public int m_nChannel;
	public int m_nEncodeType;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32 + m_nBufLen];
		data[0] = (byte) 0x1D;
		ExtByte.DWORD(data, 4, m_nBufLen);
		data[8] = (byte) m_nChannel;
		data[12] = (byte) m_nEncodeType;
		System.arraycopy(m_audioBuf, m_nBufOffset, data, 32, m_nBufLen);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
