package com.mm.android.avnetsdk.protocolstack;

/**
 * Opens (m_bStart) or closes a two-way talk.
 * Wire: 32-byte header only, [0]=0xC0, [8]=1 start / 0 stop, [9]=channel number, [10]=transfer
 * mode, [12]=encode type (1 PCM, 2 G711A, 4 G711U). Reply to a start: 0xC0, [8]=0 accepted, else
 * refused (AudioTalkResponse). A stop gets no reply.
 */
public class AudioTalkRequest implements IPDU {
	public int m_nTransfer;
	public int m_nChannelNum;
	public boolean m_bStart;
	public int m_nEncodeType;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xC0;
		data[8] = (byte) (m_bStart ? 1 : 0);
		data[9] = (byte) m_nChannelNum;
		data[10] = (byte) m_nTransfer;
		data[12] = (byte) m_nEncodeType;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
