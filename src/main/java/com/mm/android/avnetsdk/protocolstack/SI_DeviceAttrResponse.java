package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevATTR;
import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * System info type 1 (0xB4 [8]=1). Body: 4 LE ints: video inputs, audio inputs, alarm inputs,
 * alarm outputs. m_devAttr stays null when the body is shorter.
 */
public class SI_DeviceAttrResponse implements IPDU {
	public ClassDevATTR m_devAttr = null;

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 32 + 16) {
			return false;
		}
		m_devAttr = new ClassDevATTR();
		m_devAttr.iAlarmInCaps = ExtByte.DINT(data, 40);
		m_devAttr.iAlarmOutCaps = ExtByte.DINT(data, 44);
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
