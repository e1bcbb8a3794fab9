/*
 * Keeps one LoginHandle per device id in a concurrent map, logging in through AVNetSDK on first
 * use and sharing the handle afterwards by reference count. getLoginHandle finds or creates the
 * entry and calls loginDevice, which logs in under the handle's monitor, records success or
 * failure and notifies the state-change and login-result listeners. release(deviceID) takes back a
 * reference, and a thread started by the singleton's constructor wakes every five seconds to log
 * out devices unreferenced for a minute. The manager is also the SDK's connection-status listener
 * and passes disconnects on with the matching device id.
 */
package com.mm.android.manager;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginHandleManager implements ConnectStatusListener, Runnable {
	private static LoginHandleManager loginHandleManager = null;
	private ConcurrentHashMap<Integer, LoginHandle> loginHandles = new ConcurrentHashMap<Integer, LoginHandle>();
	private ILoginResultListener loginResultListener;
	private DisconnectEventListener disconnetListener;
	private Thread scanSleepHandleThread;
	private static byte[] lock = new byte[0];
	private LoginHandleStateChangeListener handleStateChangeListener;
	/**
	 * Milliseconds after a failed login during which loginDevice returns null without calling the
	 * SDK.
	 */
	private static final long MAX_WAIT_TIME = 2000;

	/**
	 * Starts the scan thread at once, so the first call to instance also starts the idle-logout
	 * loop, which never exits.
	 */
	private LoginHandleManager() {
		scanSleepHandleThread = new Thread(this);
		scanSleepHandleThread.start();
	}

	public static LoginHandleManager instance() {
		if (loginHandleManager == null) {
			synchronized (lock) {
				if (loginHandleManager == null) {
					loginHandleManager = new LoginHandleManager();
				}
			}
		}

		return loginHandleManager;
	}

	/**
	 * Adds a reference first, so the count rises even when the login is skipped or fails. Returns
	 * the stored handle if there is one; otherwise, unless the last failure is under MAX_WAIT_TIME
	 * old, calls AV_Login with the device's address and credentials, filling loginResult, and
	 * returns the new handle or null.
	 */
	private AV_HANDLE loginDevice(LoginHandle loginHandle, Device device,
			AV_OUT_Login loginResult) {
		synchronized (loginHandle) {

			loginHandle.addRef();

			AV_HANDLE ret = loginHandle.getHandle();

			if (null != ret) {
				Log.d("RealplayerManager",
						"");
			} else {
				// skip retrying while the last failed login is still recent
				if (System.currentTimeMillis() - loginHandle.getLoginFailedTime() < MAX_WAIT_TIME) {
					// For example, with a failure stamped at t, a call at t+1500 ms lands here and
					// returns null, while a call at t+2000 ms tries the SDK again.
					Log.d("RealplayerManager",
							"");
					ret = null;
				} else {
					AV_IN_Login loginParam = new AV_IN_Login();
					loginParam.strDevIP = device.getIp();
					loginParam.nDevPort = Integer
							.valueOf(device.getPort());
					loginParam.strUsername = device.getUserName();
					loginParam.strPassword = device.getPassWord();
					loginParam.nSpecCap = 0;
					// Makes the SDK report this handle's connection changes to onConnectStatus.
					loginParam.connStatusListener = this;
					loginParam.deviceType = device.getDeviceType();
					ret = AVNetSDK.AV_Login(loginParam, loginResult);

					if (null != ret) {
						loginHandle.setHandle(ret);
						loginHandle.setOnLine(true);
						loginHandle.setLoging(false);
						loginHandle.setLoginResult(loginResult);
						// Called with no null check, so a state-change listener must be set before
						// the first successful login.
						this.handleStateChangeListener
								.onDeviceRealLogin(loginHandle);

						// Passes both the requested type and the type the device reported, keyed
						// by the database id.
						DeviceManager.instance().upDateDeviceType(
								loginParam.deviceType, loginResult.nDeviceType,
								device.getId());
						// The cast throws ClassCastException if AV_Login returns an AV_HANDLE of
						// another class.
						CDevice tempDevice = (CDevice) ret;
						if (tempDevice.getDevInfo().szDevType.contains(""))
						{
							ChannelManager.instance().updateChannelVTO(1,
									device.getId(), 0);
						}
					} else {
						loginHandle.setHandle(null);
						// This timestamp opens the MAX_WAIT_TIME window checked above.
						loginHandle.setLoginFailedTime(System
								.currentTimeMillis());
						loginHandle.setOnLine(false);
						loginHandle.setLoging(false);
					}
				}
			}

			return ret;
		}
	}

	/**
	 * Three cases: an online entry that is not logging in only gains a reference; an entry that is
	 * offline or still logging in goes through loginDevice again, with its result unchecked and no
	 * listener called; a missing entry is created, marked as logging in and inserted before
	 * loginDevice, and the login-result listener hears the outcome. A non-null return does not
	 * mean the device is online; null comes back only for a null device.
	 */
	public LoginHandle getLoginHandle(Device device) {
		LoginHandle ret = null;
		if (null == device) {
			return null;
		}

		ret = loginHandles.get(device.getId());
		if (ret != null && !ret.isLoging() && ret.isOnLine()) {
			ret.addRef();
			Log.d("RealplayerManager",
					"\ufffd\ufffd\u00bd\ufffd\u0279\ufffdaddRef()\ufffd\ufffd" + device.getDeviceName());
			LogHelper.d("RealplayerManager",
					"\ufffd\ufffd\u00bd\ufffd\u0279\ufffdaddRef()\ufffd\ufffd" + device.getDeviceName(), null);
		} else if (ret != null) {
			Log.d("RealplayerManager",
					""+device.getDeviceName());
			LogHelper.d("RealplayerManager", "" + device.getDeviceName(), null);
			loginDevice(ret, device, ret.getLoginResult());
		} else {
			AV_OUT_Login loginResult = null;
			// A second lookup under the map lock stops two threads from each creating an entry for
			// one id; the late thread reuses the entry, and loginDevice's lock on it lets only one
			// of them call AV_Login.
			synchronized (loginHandles) {
				ret = loginHandles.get(device.getId());
				if (ret == null) {
					ret = new LoginHandle();
					ret.setDeviceID(device.getId());
					loginResult = new AV_OUT_Login();
					ret.setLoginResult(loginResult);
					ret.setLoging(true);
					loginHandles.put(device.getId(), ret);
				}
			}
			

			if (loginDevice(ret, device, ret.getLoginResult()) != null) {
				if (null != this.loginResultListener)
					loginResultListener.onLoginResult(true, device,
							ret.getLoginResult());
				Log.d("RealplayerManager",
						""+device.getDeviceName());
			} else {
				if (null != this.loginResultListener)
					loginResultListener.onLoginResult(false, device,
							ret.getLoginResult());
				Log.d("RealplayerManager",""+
						AVNetSDK.AV_GetLastError()+device.getDeviceName());
			}
		}
		return ret;
	}

	/**
	 * Entries with no handle are just dropped, the rest go through logoutDeviceById; removing
	 * during the loop is allowed because ConcurrentHashMap iterators are weakly consistent, and
	 * the map lock is reentrant.
	 */
	public void logoutAllDevice() {
		synchronized (loginHandles) {
			for (Map.Entry<Integer, LoginHandle> item : loginHandles.entrySet()) {
				LoginHandle lh = item.getValue();
				if (lh.getHandle() == null) {
					loginHandles.remove(lh.getDeviceID());
					continue;
				}

				logoutDeviceById(lh.getDeviceID());
			}
		}

	}

	/**
	 * Takes the map lock and then the handle's lock. cleanTask and waitAllTaskFinshed run on each
	 * RealPlayer of the device before AV_Logout, and afterwards the object is reset (count 0, id
	 * -1, no result or handle) so anyone still holding it sees it offline.
	 */
	public void logoutDeviceById(int deviceId) {
		synchronized (loginHandles) {
			LoginHandle lh = loginHandles.get(deviceId);
			if (null != lh) {

				synchronized (lh) {

					Log.d("RealplayerManager",""
							+ lh.getDeviceID());

					if (lh.getHandle() == null) {
						loginHandles.remove(lh.getDeviceID());
					} else {

						for (RealPlayer p : RealplayerManager.instance()
								.getRealPlayersByDeviceId(lh.getDeviceID())) {
							if (null != p) {
								p.cleanTask();
								p.waitAllTaskFinshed();
							}
						}

						// While this flag is set, getLoginHandle's reuse branch skips the entry.
						lh.setLoging(true);

						AVNetSDK.AV_Logout(lh.getHandle());
						lh.setCount(0);
						lh.setOnLine(false);
						lh.setLoging(false);
						loginHandles.remove(lh.getDeviceID());

						lh.setDeviceID(-1);
						lh.setLoginResult(null);
						lh.setHandle(null);
					}
				}
			}
		}
	}

	/**
	 * Finds the device id by comparing handle identity across all entries, passing -1 when none
	 * matches; returns 0 in every case.
	 */
	public int onConnectStatus(AV_HANDLE handle, boolean isReconnect,
			String lpcsDevice, int avError, Object UserData) {
		int deviceID = -1;
		synchronized (loginHandles) {
			for (Map.Entry<Integer, LoginHandle> item : loginHandles.entrySet()) {
				LoginHandle lh = item.getValue();
				if (handle == lh.getHandle()) {
					deviceID = lh.getDeviceID();
				}
			}
		}

		if (disconnetListener != null) {
			disconnetListener.onDisConnect(handle, isReconnect, lpcsDevice,
					avError, deviceID);
		}

		Log.d("RealplayerManager", "" + lpcsDevice);
		return 0;
	}

	public void registerDisconnectEvent(DisconnectEventListener listener) {
		this.disconnetListener = listener;
	}

	public void registerLoginEvent(ILoginResultListener listener) {
		this.loginResultListener = listener;
	}

	/**
	 * Only lowers the count; logout is left to the scan thread. Unknown ids are ignored.
	 */
	public void release(int deviceID) {
		LoginHandle lh = loginHandles.get(deviceID);
		if (null != lh) {
			lh.release();

		}
	}

	public void run() {
		// log out devices that have been unreferenced for a minute
		while (true) {
			synchronized (loginHandles) {
				for (Map.Entry<Integer, LoginHandle> item : loginHandles
						.entrySet()) {
					LoginHandle handle = item.getValue();
					// Example: the count hits zero at t; scans before t+60 s skip the entry, and
					// the first scan at or after t+60 s logs it out, so logout comes 60 to about
					// 65 seconds after the last release.
					if (handle.getCount() <= 0 && handle.isOnLine()) {
						if (System.currentTimeMillis() - handle.getNoRefTime() >= 60 * 1000) {
							logoutDeviceById(handle.getDeviceID());
						}

					}
				}
			}

			// An interrupt is only printed and the loop goes on.
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	public void setLoginHandleStateChangeListener(
			LoginHandleStateChangeListener listener) {
		handleStateChangeListener = listener;
	}

	public void unRegisterDisconnectEvent() {
		this.disconnetListener = null;
	}

	public void unRegisterLoginEvent() {
		this.loginResultListener = null;
	}
}
