package com.mm.logic.device.login;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.data.DeviceInfo;

/**
 * The screens' logins to the devices of devicechannel.db, one per device, kept by
 * LoginManager under the device id.
 */
public class ConnectionManager {
	private static ConnectionManager instance;

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * The device's login, made with its stored address and account when none is kept; handle 0
	 * and the SDK error when it fails.
	 */
	public LoginHandle login(DeviceInfo device) {
		return LoginManager.instance().login(String.valueOf(device.getId()), device.getAddress(), device.getPort(),
				device.getUserName(), device.getPassword());
	}

	/**
	 * The login of an alarm box or door station, made with its address (its serial number when it
	 * has none, as the cloud reaches it) and account.
	 */
	public LoginHandle login(com.mm.device.DeviceInfo device) {
		String address = device.getIp() == null || device.getIp().length() == 0 ? device.getSn() : device.getIp();
		int port = 0;
		try {
			port = Integer.parseInt(device.getPort());
		} catch (RuntimeException e) {
			// no port stored: the serial number alone finds the device
		}
		return LoginManager.instance().login(String.valueOf(device.getId()), address, port, device.getUser(),
				device.getPassword());
	}

	public void logout(int deviceId) {
		LoginManager.instance().release(String.valueOf(deviceId));
	}

	/**
	 * Logs out of every device.
	 */
	public void release() {
		LoginManager.instance().releaseAll();
	}
}
