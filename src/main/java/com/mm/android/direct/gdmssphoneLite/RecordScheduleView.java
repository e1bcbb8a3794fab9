/*
 * Gives each map entry one row of equal height, with the key as a label in the left sixth and a
 * grey bar over the rest. Each RecordTime in a day's list adds coloured rectangles in up to three
 * lanes. Positions on the bar are linear in seconds since midnight. setTimes stores the map
 * reference and requests a redraw.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The week's record plan of one channel: one row per day (in the map's order) with the day's name
 * and a 24-hour bar, on which each period is drawn in three lanes, regular, motion and alarm
 * recording, where that type is on.
 */
public class RecordScheduleView extends View {
	/**
	 * Lane colours in lane order: regular, motion, alarm.
	 */
	private static final int[] COLORS = { Color.rgb(0, 160, 0), Color.rgb(230, 160, 0), Color.rgb(210, 0, 0) };
	private static final int SECONDS_OF_DAY = 24 * 3600;

	LinkedHashMap<String, List<RecordTime>> mTimes;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RecordScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTimes(LinkedHashMap<String, List<RecordTime>> times) {
		mTimes = times;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTimes == null || mTimes.isEmpty()) {
			return;
		}
		// Each row is four lane heights: three hold bars and the fourth is the gap. A height of
		// 700 with 7 days gives rows of 100 and lanes of 25.
		float rowHeight = getHeight() / (float) mTimes.size();
		float laneHeight = rowHeight / 4;
		float left = getWidth() / 6f;
		float width = getWidth() - left;
		// The label text is 1.5 lane heights, with its baseline at the middle of the row.
		mPaint.setTextSize(laneHeight * 1.5f);
		int row = 0;
		for (Map.Entry<String, List<RecordTime>> day : mTimes.entrySet()) {
			float top = row * rowHeight;
			mPaint.setColor(Color.BLACK);
			canvas.drawText(day.getKey(), 0, top + rowHeight / 2, mPaint);
			mPaint.setColor(Color.LTGRAY);
			canvas.drawRect(left, top, left + width, top + laneHeight * 3, mPaint);
			for (RecordTime time : day.getValue()) {
				SetTime[] lanes = { time.normalTime, time.motionTime, time.alarmTime };
				for (int lane = 0; lane < lanes.length; lane++) {
					if (lanes[lane] == null) {
						continue;
					}
					mPaint.setColor(COLORS[lane]);
					float laneTop = top + lane * laneHeight;
					// x = left + width × seconds / 86400. With a width of 600, 12:00:00 lands at
					// left + 300, and a 24:00:00 end reaches the bar's right edge.
					canvas.drawRect(left + width * seconds(lanes[lane].begin) / SECONDS_OF_DAY, laneTop,
							left + width * seconds(lanes[lane].end) / SECONDS_OF_DAY, laneTop + laneHeight, mPaint);
				}
			}
			row++;
		}
	}

	private static int seconds(Time time) {
		return time.hour * 3600 + time.minute * 60 + time.second;
	}
}
