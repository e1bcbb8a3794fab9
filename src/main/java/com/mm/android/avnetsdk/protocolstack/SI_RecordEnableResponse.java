package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;

/**
 * System info type 25 (0xB4 [8]=0x19). Body: 1 byte, 1 when the device takes the new record
 * search protocol (record protocol 3), else 0.
 */
public class SI_RecordEnableResponse implements IPDU {
	public RecordEnable m_recordEnable = null;

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 32 + 1) {
			return false;
		}
		m_recordEnable = new RecordEnable();
		m_recordEnable.isSupportNewA5Query = data[32];
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
