/*
 * Keeps the body of a media ability reply, without its 32-byte header, for later reading.
 */
package com.mm.android.avnetsdk.protocolstack;

/**
 * Reply to MediaAbilityGetRequest: [0]=0x83; m_retBuffer is the body.
 */
public class MediaAbilityGetResponse implements IPDU {
	public byte[] m_retBuffer = null;

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 32) {
			return false;
		}
		// A header-only reply gives an empty buffer, not null.
		m_retBuffer = new byte[data.length - 32];
		System.arraycopy(data, 32, m_retBuffer, 0, m_retBuffer.length);
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
