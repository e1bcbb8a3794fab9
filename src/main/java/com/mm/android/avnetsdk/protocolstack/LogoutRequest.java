package com.mm.android.avnetsdk.protocolstack;

/**
 * Logout, sent once before the client closes the connection.
 * Wire: 32-byte header only, [0]=0x0A, [8..11]=session id as given in the login reply [16..19].
 * No reply is expected.
 */
public class LogoutRequest implements IPDU {
	private byte[] m_sessionId = new byte[4];

	public void setSessionId(byte[] sessionId) {
		if (sessionId != null) {
			m_sessionId = sessionId;
		}
	}

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0x0A;
		System.arraycopy(m_sessionId, 0, data, 8, Math.min(4, m_sessionId.length));
		return data;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
