package com.mm.android.avnetsdk;

/**
 * OEM settings the login uses: the OEM string sent in the login request and the vendor filter
 * applied to DVR/NVR devices.
 */
public class LogicControler {
	public String oemString = "none";	// as LoginRequest sends it by default
	public String identifier;		// vendor identifier a DVR/NVR must report
	public String isIdentifier;		// "true" to filter devices by identifier
}
