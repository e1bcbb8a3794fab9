package com.mm.android.avnetsdk.protocolstack;

/**
 * Reply to AudioTalkRequest: [0]=0xC0, [8]=0 means the talk is accepted.
 */
public class AudioTalkResponse implements IPDU {
	public boolean m_success = false;

	@Override
	public boolean Deserialize(byte[] data) {
		m_success = data != null && data.length >= 32 && data[8] == 0;
		return m_success;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
