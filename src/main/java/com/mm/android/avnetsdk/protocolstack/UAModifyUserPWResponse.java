package com.mm.android.avnetsdk.protocolstack;

/**
 * Reply to UAModifyUserPWRequest (0xA6 [8]=10, body "user:old:new:check").
 * Wire: 32-byte header only, [0]=0xB5, [8]=0x0A, [9]=result code: 0 OK, 1 failed, 8 wrong old
 * password, 9 new passwords differ, 10 not allowed, 11 bad length, 13 too weak.
 */
public class UAModifyUserPWResponse implements IPDU {
	public int resultCode = 1;

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 32) {
			return false;
		}
		resultCode = data[9] & 0xFF;
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
