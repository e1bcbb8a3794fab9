/*
 * Holds a window's position inside its parent as two doubles, plus three points named start,
 * center and end, all set only by the constructor.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.graphics.Point;

class WindowParam {
	double xInParent;
	double yInParent;
	Point start;
	Point center;
	Point end;
	
	public WindowParam(double xInParent, double yInParent, Point start, Point center,
			Point end) {
		this.xInParent = xInParent;
		this.yInParent = yInParent;
		this.start = start;
		this.center = center;
		this.end = end;
	}
}
