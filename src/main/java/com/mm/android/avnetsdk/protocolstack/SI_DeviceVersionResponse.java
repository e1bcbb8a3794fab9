package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;

/**
 * System info type 8 (0xB4 [8]=8). Body: version / vendor text, ended by a 0 byte or the body's
 * end.
 */
public class SI_DeviceVersionResponse implements IPDU {
	public String m_strVersion = null;

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 32) {
			return false;
		}
		int len = 0;
		while (32 + len < data.length && data[32 + len] != 0) {
			len++;
		}
		try {
			m_strVersion = new String(data, 32, len, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
