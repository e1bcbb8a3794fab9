/*
 * Parses a logout reply, reporting success exactly when status byte 8 is zero; it builds nothing
 * to send.
 */
package com.mm.android.avnetsdk.protocolstack;

public class LogoutResponse implements IPDU{

	@Override
	public boolean Deserialize(byte[] data) {
		boolean result = false;
		if (data[8] == 0) {
			result = true;
		}
		return result;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}

}
