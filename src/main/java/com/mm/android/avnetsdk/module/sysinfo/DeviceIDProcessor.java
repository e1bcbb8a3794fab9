/*
 * Copies the device id out of an SI_DeviceIDResponse into out.val.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceIDResponse;

/**
 * Type 7: out.val is the device id (serial number) String.
 */
public class DeviceIDProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU resp, AV_IN_SysInfo in, AV_OUT_SysInfo out) {
		// Any other reply type passed in makes this cast throw a ClassCastException.
		out.val = ((SI_DeviceIDResponse) resp).getDeviceID();
		// A null id fails the query in both the flag and the returned value.
		out.success = out.val != null;
		return out.success;
	}
}
