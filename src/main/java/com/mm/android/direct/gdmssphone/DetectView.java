/*
 * Draws a weekly schedule with one horizontal row per map entry, in the map's insertion order.
 * Each row has its key as a label in the left sixth and a grey 24-hour bar in the rest. Each time
 * range is painted over the bar in proportion to its seconds of the day. setTimes swaps the map
 * and requests a redraw.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.direct.cctv.remoteconfig.entity.TimeOfDay;
import com.mm.android.direct.cctv.remoteconfig.entity.TimeRange;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The weekly schedule: one row per day, the day's name and a 24-hour bar on which each time range
 * is filled.
 */
public class DetectView extends View {
	private static final int DAY_SECONDS = 24 * 3600;

	private LinkedHashMap<String, List<TimeRange>> mTimes = new LinkedHashMap<String, List<TimeRange>>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DetectView(Context context) {
		super(context);
	}

	public DetectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTimes(LinkedHashMap<String, List<TimeRange>> times) {
		mTimes = times;
		invalidate();
	}

	private static int seconds(TimeOfDay time) {
		return time.getHour() * 3600 + time.getMinute() * 60 + time.getSecond();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTimes.isEmpty()) {
			return;
		}
		// Rows share the height equally, and each bar fills the middle half of its row, leaving a
		// quarter above and below.
		float rowHeight = getHeight() / (float) mTimes.size();
		float textWidth = getWidth() / 6f;
		float barWidth = getWidth() - textWidth;
		mPaint.setTextSize(rowHeight / 3);
		int row = 0;
		for (Map.Entry<String, List<TimeRange>> day : mTimes.entrySet()) {
			float top = row * rowHeight + rowHeight / 4;
			float bottom = (row + 1) * rowHeight - rowHeight / 4;
			mPaint.setColor(Color.DKGRAY);
			canvas.drawText(day.getKey(), 0, (top + bottom) / 2 + mPaint.getTextSize() / 3, mPaint);
			mPaint.setColor(Color.LTGRAY);
			canvas.drawRect(textWidth, top, getWidth(), bottom, mPaint);
			mPaint.setColor(0xFF2E9AFE);
			for (TimeRange range : day.getValue()) {
				// Example: in a 600-pixel-wide view the bar starts at 100 and is 500 wide, so a
				// range starting at 12:00:00 (43200 s) begins at 100 + 500*43200/86400 = 350.
				float left = textWidth + barWidth * seconds(range.getStart()) / DAY_SECONDS;
				float right = textWidth + barWidth * seconds(range.getEnd()) / DAY_SECONDS;
				canvas.drawRect(left, top, right, bottom, mPaint);
			}
			row++;
		}
	}
}
