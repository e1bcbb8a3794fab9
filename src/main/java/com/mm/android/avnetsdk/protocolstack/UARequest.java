package com.mm.android.avnetsdk.protocolstack;

/**
 * User account query.
 * Wire: 32-byte header only, [0]=0xA6, [8]=type: 1 asks for the auth list, 9 for the user list.
 * Reply 0xB5 with the same [8] and a text body (see UAAuthListResponse, UAUserAccountResponse).
 */
public class UARequest implements IPDU {
	private byte m_type;

	public UARequest(byte type) {
		m_type = type;
	}

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xA6;
		data[8] = m_type;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
