/*
 * A map from Integer to Integer modes, starting empty, plus a channel count and a flag for trigger
 * mode support.
 */
package com.mm.android.avnetsdk.param;

import java.util.HashMap;

public class AV_OUT_QueryIOControlState {
	public HashMap<Integer, Integer> modes = new HashMap<Integer, Integer>();
	public int maxAlarmChannelCout;
	public boolean bSupportTriggerMode;
}
