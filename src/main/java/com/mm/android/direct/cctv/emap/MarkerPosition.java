package com.mm.android.direct.cctv.emap;

/**
 * Where a marker stands: relative to the map's centre and size (relX, relY), and on the screen.
 */
public class MarkerPosition {
	public double relX;
	public double relY;
	public MapPoint topLeft;
	public MapPoint center;
	public MapPoint bottomRight;

	public MarkerPosition(double relX, double relY, MapPoint topLeft, MapPoint center, MapPoint bottomRight) {
		this.relX = relX;
		this.relY = relY;
		this.topLeft = topLeft;
		this.center = center;
		this.bottomRight = bottomRight;
	}
}
