package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * System info type 4 (0xB4 [8]=4, asked with sub type 0xFF). Body: LE int, the encode ability
 * mask (bit n = encode mode n is supported).
 */
public class SI_VideoPropertyResponse implements IPDU {
	public int m_nEncodeCap = 0;
	public boolean m_success = false;

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 32 + 4) {
			return false;
		}
		m_nEncodeCap = ExtByte.DINT(data, 32);
		m_success = true;
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
