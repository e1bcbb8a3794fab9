package com.mm.Component.Login;

/**
 * A login to a device through the device SDK: its handle (0 when the login failed), the SDK error
 * of a failed login and the attempts the device still allows before it locks the account.
 */
public class LoginHandle {
	public long handle;
	public int errorCode;
	public int leftLogTimes;
}
