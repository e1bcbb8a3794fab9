/*
 * Builds a fixed 32-byte command that sets one alarm output channel, with the header bytes chosen
 * by setType and the channel and flag given by the other setters; no reply is parsed here.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.Arrays;

public class AlarmOutSendRequest implements IPDU
{
	private int mAlarmId;
	private int mControlflag;
	private int mType;
	@Override
	public boolean Deserialize(byte[] data)
	{
		return false;
	}

	@Override
	public byte[] Serialize()
	{
	    byte[] out = new byte[32];
        // Types 1, 2 and 5 set bytes 0 and 8; any other type leaves both zero.
        if(mType == 1) {
            out[0] = 0x23;
            out[8] = 0x02;
        }else if(mType == 2){
            out[0] = 0x1b;
            out[8] = 0x00;
        }else if(mType == 5){
            out[0] = 0x1b;
            out[8] = 0x65;
        }
        // Bytes 12-19 all start as 0x02, then only the chosen channel's byte gets the flag: id 3
        // with flag 1 gives 02 02 02 01 02 02 02 02. An id above 19 runs past the 32-byte array
        // and throws.
        Arrays.fill(out, 12, 20, (byte)0x02);
        out[mAlarmId + 12] = (byte) mControlflag;
		return out;
	}
	/**
	 * 报警通道的ID
	 * @param id
	 */
	public void setAlarmId(int id) {
		mAlarmId = id;
	}
	/**
	 * 控制标记
	 * @param flag
	 */
	public void setControlflag(int flag) {
		mControlflag = flag;
	}
	/**
	 * 查询请求或者发送请求
	 * @param type
	 */
	public void setType(int type) {
	   mType = type;
	}
}
