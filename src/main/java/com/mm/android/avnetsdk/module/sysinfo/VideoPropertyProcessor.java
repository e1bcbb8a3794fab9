/*
 * Turns the encode ability of an SI_VideoPropertyResponse into an Integer in out.val, but only
 * when the device reported success.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_VideoPropertyResponse;

/**
 * Type 4: out.val is the encode ability mask as an Integer.
 */
public class VideoPropertyProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU resp, AV_IN_SysInfo in, AV_OUT_SysInfo out) {
		SI_VideoPropertyResponse response = (SI_VideoPropertyResponse) resp;
		// On a refused reply out is left untouched, so out.val and out.success keep whatever the
		// caller set.
		if (!response.m_success) {
			return false;
		}
		out.val = Integer.valueOf(response.m_nEncodeCap);
		out.success = true;
		return true;
	}
}
