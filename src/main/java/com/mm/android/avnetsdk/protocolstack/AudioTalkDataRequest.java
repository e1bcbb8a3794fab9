package com.mm.android.avnetsdk.protocolstack;

/**
 * Starts or stops the device's talk audio of a channel after AudioTalkRequest.
 * Wire: 32-byte header only, [0]=0x1D, [8]=1 start / 0 stop, [9]=channel, [12]=encode type,
 * [16]=0xFF (marks a control packet, not audio). No reply; while started the device sends 0x1D
 * packets whose body is audio, and a header-only 0x1D when the talk ends.
 */
public class AudioTalkDataRequest implements IPDU {
	public boolean m_bStart;
	public int m_nChannelID;
	public int m_nEncodeType;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0x1D;
		data[8] = (byte) (m_bStart ? 1 : 0);
		data[9] = (byte) m_nChannelID;
		data[12] = (byte) m_nEncodeType;
		data[16] = (byte) 0xFF;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
