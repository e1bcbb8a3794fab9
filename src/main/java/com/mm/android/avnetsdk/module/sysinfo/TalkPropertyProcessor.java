package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_TalkPropertyResponse;

/**
 * Type 10: out.val is the List<AV_Audio_Format> of the talk formats the device takes.
 */
public class TalkPropertyProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU resp, AV_IN_SysInfo in, AV_OUT_SysInfo out) {
		out.val = ((SI_TalkPropertyResponse) resp).m_audioFormats;
		out.success = true;
		return true;
	}
}
