package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceAttrResponse;

/**
 * Type 1: out.val is the ClassDevATTR with the alarm input and output counts.
 */
public class DeviceAttrProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU resp, AV_IN_SysInfo in, AV_OUT_SysInfo out) {
		out.val = ((SI_DeviceAttrResponse) resp).m_devAttr;
		out.success = out.val != null;
		return out.success;
	}
}
