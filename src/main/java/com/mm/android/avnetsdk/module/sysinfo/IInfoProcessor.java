package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;

/**
 * Turns the reply of one system info type into the value handed back in out.val.
 */
public interface IInfoProcessor {
	public boolean processPDU(IPDU resp, AV_IN_SysInfo in, AV_OUT_SysInfo out);
}
