/*
 * Parses an alarm query reply according to the kind in byte 8. Kinds 0 and 1 fill mAlarmInfo with
 * per-channel states, and kind 5 fills mAlarmTrriger with per-output trigger modes.
 * mAlarmOutChannelCount is an input the caller sets before Deserialize, because no count is read
 * from the kind-5 reply here.
 */
package com.mm.android.avnetsdk.protocolstack;

public class AlarmSearchOrSendResponse implements IPDU
{
	/**
	 * 报警通道状态信息
	 */
	public Afk_alarm_info_s mAlarmInfo;
	/**
	 * 触发模式的属性
	 */
	public Afk_alarm_trriger_mode_s mAlarmTrriger;
	/**
	 * 报警输出通道个数
	 */
	public int mAlarmOutChannelCount;
	@Override
	public boolean Deserialize(byte[] data)
	{
		// Byte 8 value 0 marks input channels and value 1 output channels; byte 10 flags
		// trigger-mode support.
		if(data[8] == 0 || data[8] == 1) {
            mAlarmInfo = new Afk_alarm_info_s();
            mAlarmInfo.bInput = data[8] == 0 ? true : false;
            mAlarmInfo.bSupportTriggerMode = data[10] != 0 ? true : false;
            // States are copied only when byte 9 is 0; otherwise state stays null.
            if(data[9] == 0) {
                mAlarmInfo.state = new byte[20];
                mAlarmInfo.count = 20;
                for(int i = 0; i < 20; i++) {
                    // A 2 ends the list and sets count to its index: bytes 1,0,2 at offsets 12-14
                    // give count 2. With no 2 in the 20 bytes, count stays 20.
                    if(data[i + 12] ==2) {
                        mAlarmInfo.count = i;
                        return true;
                    }
                    mAlarmInfo.state[i] = data[i + 12];
                }
            }
        }else if(data[8] == 5) {
            mAlarmTrriger = new Afk_alarm_trriger_mode_s();
            // Reads exactly mAlarmOutChannelCount bytes from offset 12; a count of 0 gives an
            // empty array.
            mAlarmTrriger.channel_count = mAlarmOutChannelCount;
            mAlarmTrriger.trriger_mode = new byte[mAlarmOutChannelCount];
            for(int i = 0; i < mAlarmOutChannelCount; i++) {
                // Device codes 0, 1 and 2 map to 1, 2 and 0, the reverse of the remapping
                // AlarmSearchOrSendRequest applies for type 6; unknown codes become 2.
                switch (data[i + 12]) {
                    case 0:
                        mAlarmTrriger.trriger_mode[i] = 1;
                        break;
                    case 1:
                        mAlarmTrriger.trriger_mode[i] = 2;
                        break;
                    case 2:
                        mAlarmTrriger.trriger_mode[i] = 0;
                        break;
                    default :
                        mAlarmTrriger.trriger_mode[i] = 2;
                        break;
                }
            }
        }
		// Any other kind in byte 8 still returns true with neither field set.
		return true;
	}

	@Override
	public byte[] Serialize()
	{
		return null;
	}

}
