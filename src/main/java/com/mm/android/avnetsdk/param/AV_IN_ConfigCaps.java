/*
 * Channel, encode list and stream type for a capability query; streamType defaults to "Main".
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;

import java.util.List;

public class AV_IN_ConfigCaps {
	public int channelId;
	public List<Encode> encodeArray;
	public String streamType = "Main";
}
