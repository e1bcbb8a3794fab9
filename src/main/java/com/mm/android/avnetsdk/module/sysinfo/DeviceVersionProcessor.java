package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceVersionResponse;

/**
 * Type 8: out.val is the version text, which holds the vendor identifier the login filters on.
 */
public class DeviceVersionProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU resp, AV_IN_SysInfo in, AV_OUT_SysInfo out) {
		out.val = ((SI_DeviceVersionResponse) resp).m_strVersion;
		out.success = out.val != null;
		return out.success;
	}
}
