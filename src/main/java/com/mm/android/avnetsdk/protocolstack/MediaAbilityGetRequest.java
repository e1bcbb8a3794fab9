package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * Media ability query.
 * Wire: 32-byte header only, [0]=0x83, [8]=channel, [12..15]=info type (LE int, -46 asks for the
 * extra stream ability). Reply 0x83, body as NativeProtocolHelper.getExtStream reads it.
 */
public class MediaAbilityGetRequest implements IPDU {
	public int m_nChannelID;
	public int m_nInfoType;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0x83;
		data[8] = (byte) m_nChannelID;
		ExtByte.DWORD(data, 12, m_nInfoType);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
