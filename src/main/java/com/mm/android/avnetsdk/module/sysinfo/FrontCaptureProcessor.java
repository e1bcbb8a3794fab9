/*
 * Hands the capture list of an SI_FrontCaptureResponse straight to out.val and reports success.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_FrontCaptureResponse;

/**
 * Type 32: out.val is the ClassPrevideoCapture[] of resolutions and their frame rates.
 */
public class FrontCaptureProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU resp, AV_IN_SysInfo in, AV_OUT_SysInfo out) {
		out.val = ((SI_FrontCaptureResponse) resp).m_captures;
		// Success does not depend on the list, so a null m_captures still returns true.
		out.success = true;
		return true;
	}
}
