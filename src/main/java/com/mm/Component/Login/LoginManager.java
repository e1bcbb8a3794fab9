package com.mm.Component.Login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;

import java.util.HashMap;
import java.util.Map;

/**
 * The device SDK logins, one per key (the device id as text): a login is reused until it is
 * released.
 */
public class LoginManager {
	private static LoginManager instance;
	private final Map<String, LoginHandle> logins = new HashMap<String, LoginHandle>();

	public static synchronized LoginManager instance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * The login kept under the key, or a new one to the device at ip and port. A failed login
	 * has handle 0 and the SDK error, and is not kept.
	 */
	public LoginHandle login(String key, String ip, int port, String user, String password) {
		synchronized (logins) {
			LoginHandle kept = logins.get(key);
			if (kept != null) {
				return kept;
			}
		}
		LoginHandle loginHandle = new LoginHandle();
		loginHandle.handle = INetSDK.LoginEx(ip, port, user, password, 0, null, new NET_DEVICEINFO(), 0);
		if (loginHandle.handle == 0) {
			loginHandle.errorCode = INetSDK.GetLastError();
			return loginHandle;
		}
		LoginHandle kept;
		synchronized (logins) {
			kept = logins.get(key);
			if (kept == null) {
				logins.put(key, loginHandle);
				return loginHandle;
			}
		}
		INetSDK.Logout(loginHandle.handle);
		return kept;
	}

	/**
	 * Logs out of the device kept under the key.
	 */
	public void release(String key) {
		LoginHandle loginHandle;
		synchronized (logins) {
			loginHandle = logins.remove(key);
		}
		if (loginHandle != null) {
			INetSDK.Logout(loginHandle.handle);
		}
	}

	public void releaseAll() {
		String[] keys;
		synchronized (logins) {
			keys = logins.keySet().toArray(new String[0]);
		}
		for (String key : keys) {
			release(key);
		}
	}
}
