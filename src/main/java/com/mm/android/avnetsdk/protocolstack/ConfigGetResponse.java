package com.mm.android.avnetsdk.protocolstack;

/**
 * Reply to ConfigGetRequest: [0]=0xB3, the body is the raw config struct of the asked type.
 */
public class ConfigGetResponse implements IPDU {
	public byte[] m_retBuffer = null;

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 32) {
			return false;
		}
		m_retBuffer = new byte[data.length - 32];
		System.arraycopy(data, 32, m_retBuffer, 0, m_retBuffer.length);
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
