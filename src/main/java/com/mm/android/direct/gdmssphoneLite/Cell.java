/*
 * Holds a rectangle together with a flag marking it as chosen.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.graphics.RectF;

class Cell
{
	public RectF rectF;
	public boolean choose = false;
	
	public Cell(RectF rect , boolean isChoose)
	{
		rectF = rect;
		choose = isChoose;
	}
}
