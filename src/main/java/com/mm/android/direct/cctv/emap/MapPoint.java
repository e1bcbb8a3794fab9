package com.mm.android.direct.cctv.emap;

/**
 * A point on the screen, in pixels.
 */
public class MapPoint {
	public int x;
	public int y;

	public MapPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
