package com.mm.android.manager;

import com.mm.android.avnetsdk.param.AV_HANDLE;

/**
 * Told by LoginHandleManager when a logged-in device loses or regains its link (reconnect true).
 */
public interface DisconnectEventListener {
	public void onDisConnect(AV_HANDLE loginHandle, boolean reconnect, String devIp, int error, int deviceId);
}
