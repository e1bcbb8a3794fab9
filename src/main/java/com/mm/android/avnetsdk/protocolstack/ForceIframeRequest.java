package com.mm.android.avnetsdk.protocolstack;

/**
 * Asks the device to start the live stream of a channel with an I frame.
 * Wire: 32-byte header only, [0]=0x80, [8]=channel (0-based), [9]=0 main stream. No reply.
 */
public class ForceIframeRequest implements IPDU {
	private int m_nChannelID;

	public ForceIframeRequest(int nChannelID) {
		m_nChannelID = nChannelID;
	}

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0x80;
		data[8] = (byte) m_nChannelID;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
