package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceDiskStateResponse;

/**
 * Type 2: out.val is the ClassDevDiskState[] of the disks, empty when the device has none.
 */
public class DeviceDiskStateProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU resp, AV_IN_SysInfo in, AV_OUT_SysInfo out) {
		out.val = ((SI_DeviceDiskStateResponse) resp).m_diskStates;
		out.success = true;
		return true;
	}
}
