package com.mm.android.avnetsdk.protocolstack;

/**
 * Asks for the talk formats the device supports; it is system info type 10.
 * Wire: 32-byte header only, [0]=0xA4, [8]=0x0A. Reply 0xB4 [8]=0x0A, body read by
 * NativeProtocolHelper.getTalkFormat.
 */
public class AudioFormatRequest implements IPDU {

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xA4;
		data[8] = (byte) 0x0A;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
