package com.mm.android.avnetsdk.protocolstack;

/**
 * Keep-alive, sent on the main connection every 2 s.
 * Wire: 32-byte header only, [0]=0xA1, body length 0. No reply is expected; a device may echo it
 * (an unknown 0xA1 packet is ignored by the client).
 */
public class HeartBeatRequest implements IPDU {

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xA1;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
