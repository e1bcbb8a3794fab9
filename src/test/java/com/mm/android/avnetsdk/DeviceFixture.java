package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.ConnectStatusListener;

import java.io.IOException;

import dvr.DvrDevice;

/**
 * Shared set-up of the AVNetSDK tests: the SDK started as UIUtility.checkInit starts it, and a
 * stand-in device on a free port of this machine.
 */
public class DeviceFixture {

	public static DvrDevice start() throws IOException {
		System.setProperty("p2p.server", "127.0.0.1");
		if (!AVNetSDK.AV_SDKInit()) {
			AVNetSDK.AV_Startup("com.mm.android.direct.gdmssphoneLite");
			LogicControler lc = new LogicControler();
			lc.identifier = "DH";
			lc.isIdentifier = "true";
			AVNetSDK.AV_SetLogicControler(lc);
		}
		return DvrDevice.start(0);
	}

	static AV_HANDLE login(DvrDevice device, String user, String password, AV_OUT_Login out,
			ConnectStatusListener listener) {
		AV_IN_Login in = new AV_IN_Login();
		in.strDevIP = "127.0.0.1";
		in.nDevPort = device.getPort();
		in.strUsername = user;
		in.strPassword = password;
		in.deviceType = 3;
		in.connStatusListener = listener;
		return AVNetSDK.AV_Login(in, out);
	}

	static AV_HANDLE login(DvrDevice device) {
		return login(device, "admin", "admin", new AV_OUT_Login(), null);
	}

	/** Waits up to 5 s for a condition the device reaches on its own threads. */
	static boolean eventually(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}
}
