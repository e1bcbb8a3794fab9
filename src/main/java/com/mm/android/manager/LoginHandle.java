/*
 * Holds one device's login state for LoginHandleManager: the SDK handle, the online and logging-in
 * flags, the last login result and the time of the last failed login. A reference count records
 * how many users share the login. addRef and release change it under refLock, and release stamps
 * the moment it falls to zero, which the manager's scan thread later uses to log out a device that
 * has sat idle.
 */
package com.mm.android.manager;

import android.util.Log;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_OUT_Login;

public class LoginHandle {
	private AV_HANDLE handle;
	private int deviceID;
	private boolean isSuccuess;
	private boolean isOnLine;
	private int count;
	/**
	 * Zero-length array used only as a monitor for the count; getCount and setCount read and write
	 * without it.
	 */
	private byte[] refLock = new byte[0];
	private long noRefTime;
	private AV_OUT_Login loginResult;
	private boolean isLoging;
	/**
	 * Zero until a login fails, so the manager's two-second retry guard never holds back the first
	 * attempt.
	 */
	private long loginFailedTime = 0;

	public void addRef() {
		synchronized (refLock) {
			count++;
			Log.d("LoginHandle", "ref=" + count);
		}
	}

	public int getCount() {
		return count;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public AV_HANDLE getHandle() {
		return handle;
	}

	public long getLoginFailedTime() {
		return loginFailedTime;
	}

	public AV_OUT_Login getLoginResult() {
		return loginResult;
	}

	public long getNoRefTime() {
		return noRefTime;
	}

	public boolean isLoging() {
		return isLoging;
	}

	public boolean isOnLine() {
		return isOnLine;
	}

	public boolean isSuccuess() {
		return isSuccuess;
	}

	public void release() {
		synchronized (refLock) {
			count--;
			// Only the step to exactly zero stamps noRefTime; a later release that takes the count
			// below zero leaves the stamp as it was.
			if (count == 0) {
				noRefTime = System.currentTimeMillis();
			}

			Log.d("LoginHandle", "ref=" + count);
		}
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public void setHandle(AV_HANDLE handle) {
		this.handle = handle;
	}

	public void setLoginFailedTime(long failedTime) {
		this.loginFailedTime = failedTime;
	}

	public void setLoginResult(AV_OUT_Login result) {
		this.loginResult = result;
	}

	public void setLoging(boolean isLoging) {
		this.isLoging = isLoging;
	}

	public void setOnLine(boolean isOnLine) {
		this.isOnLine = isOnLine;
	}

	public void setSuccuess(boolean isSuccuess) {
		this.isSuccuess = isSuccuess;
	}
}
