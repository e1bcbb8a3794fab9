package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three bars showing the strength of a password (PasswordUtils.getPasswordLevel): none lit for 0,
 * one red bar for weak, two orange for medium, three green for strong.
 */
public class PwdStrengthBar extends View {
	private static final int[] COLORS = { Color.LTGRAY, Color.RED, 0xFFFF9900, 0xFF33AA33 };
	private final Paint paint = new Paint();
	private int level;

	public PwdStrengthBar(Context context) {
		super(context);
	}

	public PwdStrengthBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLevel(int level) {
		this.level = Math.max(0, Math.min(3, level));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float gap = getHeight() / 2f;
		float width = (getWidth() - 2 * gap) / 3;
		for (int i = 0; i < 3; i++) {
			paint.setColor(i < level ? COLORS[level] : COLORS[0]);
			float left = i * (width + gap);
			canvas.drawRect(left, 0, left + width, getHeight(), paint);
		}
	}
}
