/*
 * Builds a 32-byte alarm query or send command whose byte 8 is the type; only type 6 also writes a
 * per-channel mode list from offset 12.
 */
package com.mm.android.avnetsdk.protocolstack;

public class AlarmSearchOrSendRequest implements IPDU
{
	private int mType;
	private byte[] mMode;
	@Override
	public boolean Deserialize(byte[] data)
	{
		return false;
	}

	@Override
	public byte[] Serialize()
	{
        byte[] out = new byte[32];
        out[0] = 0X23;
        out[8] = (byte)mType;
        // setMode must have been called before serializing type 6, and at most 20 modes fit before
        // index 32 is passed.
        if(mType == 6) {
            for(int i = 0; i < mMode.length; i++) {
                switch (mMode[i]) {
                    // Modes are remapped before sending: 0 becomes 2, 1 becomes 0, and 2 or
                    // anything else becomes 1, so modes {0,1,2} produce bytes 02 00 01.
                    case 0:
                        out[i + 12] = 0x2;
                        break;
                    case 1:
                        out[i + 12] = 0x0;
                        break;
                    case 2:
                    default:
                        out[i + 12] = 0x1;
                        break;
                }
            }
        }

        return out;
	}
	
	
	public void setMode(byte[] mode) {
		mMode = mode;
	}

	public void setType(int type) {
        mType = type;
    }
}
