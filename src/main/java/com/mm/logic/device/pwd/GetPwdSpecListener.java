package com.mm.logic.device.pwd;

import com.company.NetSDK.NET_OUT_PWD_SPECI;

/**
 * Told the password rules of a device: code 20000 and the rules, or the SDK error.
 */
public interface GetPwdSpecListener {
	void onGetPwdSpec(int code, NET_OUT_PWD_SPECI speci);
}
