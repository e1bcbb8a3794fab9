/*
 * One GPS reading: latitude and longitude as doubles, then speed, height, angle, two flags and
 * starCount.
 */
package com.mm.android.avnetsdk.param;

public class AV_GPSInfo {
	public double latidude;
	public double longitude;
	public long speed;
	public long height;
	public long angle;
	public boolean antennaState;
	public boolean orientationState;
	public int starCount;
}
