// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the
// FinalVar.CFG_CMD_CHANNELTITLE config, a channel's name (UTF-8, zero padded).
package com.company.NetSDK;

public class AV_CFG_ChannelName {
	public byte[] szName = new byte[64];
}
