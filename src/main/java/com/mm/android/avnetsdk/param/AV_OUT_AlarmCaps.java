/*
 * Holds one AlarmCaps entity as the result of the call.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmCaps;

public class AV_OUT_AlarmCaps {
	public AlarmCaps alarmCaps;
}
