/*
 * Holds a start and end integer pair without enforcing their order.
 */
package com.mm.android.direct.gdmssphoneLite;

class ClipRect
{
	int start;
	int end;
	
	public ClipRect(int start, int end)
	{
		this.start = start;
		this.end = end;
	}
}
