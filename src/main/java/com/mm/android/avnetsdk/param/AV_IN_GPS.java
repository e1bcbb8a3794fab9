/*
 * Start flag, keepTime, interlTime and the IAV_GPSListener that receives AV_GPSInfo readings.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_GPS {
	public boolean start;
	public int keepTime;
	public int interlTime;
	public IAV_GPSListener listener;
}
