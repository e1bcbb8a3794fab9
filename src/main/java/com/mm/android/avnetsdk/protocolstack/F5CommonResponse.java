package com.mm.android.avnetsdk.protocolstack;

/**
 * Reply to an F5 (0xF5) JSON request; only the status byte header[12] is read (0 = OK).
 */
public class F5CommonResponse implements IPDU {
	public byte nRetCode = 0;
	public boolean bOK = false;

	public boolean Deserialize(byte[] pData) {
		nRetCode = pData[12];
		bOK = nRetCode == 0;
		return true;
	}

	public byte[] Serialize() {
		return null;
	}
}
