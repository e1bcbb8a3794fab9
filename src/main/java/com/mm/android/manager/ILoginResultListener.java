package com.mm.android.manager;

import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.direct.db.Device;

/**
 * Told by LoginHandleManager when a first login of a device ends.
 */
public interface ILoginResultListener {
	public void onLoginResult(boolean success, Device device, AV_OUT_Login loginResult);
}
