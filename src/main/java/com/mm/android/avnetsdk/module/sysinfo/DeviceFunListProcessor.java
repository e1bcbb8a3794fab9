package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceFunListResponse;

/**
 * Type 26: with in.value "deviceFun" out.val is the function map (KEY to VALUE); otherwise out.val
 * is a Boolean telling whether the device takes F5 JSON configs. out.success carries the device's
 * status, so a refused query still returns true.
 */
public class DeviceFunListProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU resp, AV_IN_SysInfo in, AV_OUT_SysInfo out) {
		SI_DeviceFunListResponse response = (SI_DeviceFunListResponse) resp;
		if ("deviceFun".equals(in.value)) {
			out.val = response.mFunMap;
		} else {
			out.val = Boolean.valueOf(response.m_bHighVersion);
		}
		out.success = response.m_success;
		return true;
	}
}
