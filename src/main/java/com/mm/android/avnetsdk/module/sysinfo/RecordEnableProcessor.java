package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_RecordEnableResponse;

/**
 * Type 25: out.val is the RecordEnable telling whether the new record search is supported.
 */
public class RecordEnableProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU resp, AV_IN_SysInfo in, AV_OUT_SysInfo out) {
		out.val = ((SI_RecordEnableResponse) resp).m_recordEnable;
		out.success = out.val != null;
		return out.success;
	}
}
