package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;
import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * System info type 32 (0xB4 [8]=0x20). Body: 8-byte records of 2 LE ints: resolution index
 * (ResolutionTransform), the most frames per second at that resolution.
 */
public class SI_FrontCaptureResponse implements IPDU {
	public ClassPrevideoCapture[] m_captures = new ClassPrevideoCapture[0];

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 32) {
			return false;
		}
		int count = (data.length - 32) / 8;
		m_captures = new ClassPrevideoCapture[count];
		for (int i = 0; i < count; i++) {
			m_captures[i] = new ClassPrevideoCapture();
			m_captures[i].iCifCaps = ExtByte.DINT(data, 32 + i * 8);
			m_captures[i].iFrameCaps = ExtByte.DINT(data, 32 + i * 8 + 4);
		}
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
