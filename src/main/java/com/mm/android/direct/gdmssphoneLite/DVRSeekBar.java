package com.mm.android.direct.gdmssphoneLite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Time bar of the playback screens. The bar runs from 0 to max seconds; the clip rects (seconds
 * from the start of the bar) are drawn over it, as recorded segments in DVR mode and as the part
 * already played otherwise, and the thumb sits at the progress. Dragging moves the progress and
 * reports the touch x (relative to the bar) to the listener.
 */
public class DVRSeekBar extends View {

	public interface OnDVRSeekBarChangeListener {
		void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y);

		void onProgressChanged(DVRSeekBar seekBar, float x, float y);

		void onStopTrackingTouch(DVRSeekBar seekBar);
	}

	private static final int RECORD_COLOR = 0xFF2E9AFE;
	private static final int PLAYED_COLOR = 0xFF66CC33;

	private long mMax = 0;
	private float mProgress = 0;
	private ArrayList<ClipRect> mClipRects = new ArrayList<ClipRect>();
	private boolean mCanTouch = true;
	private boolean mIsDVR = true;
	private OnDVRSeekBarChangeListener mListener;
	private Drawable mThumb;
	private Paint mPaint = new Paint();

	public DVRSeekBar(Context context) {
		super(context);
		mThumb = context.getResources().getDrawable(R.drawable.thumb);
	}

	public DVRSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThumb = context.getResources().getDrawable(R.drawable.thumb);
	}

	public void setOnSeekBarChangeListener(OnDVRSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setMax(long max) {
		mMax = max;
		if (mProgress > max) {
			mProgress = max;
		}
		postInvalidate();
	}

	public void setProgress(float progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	public float getProgress() {
		return mProgress;
	}

	public void setClipRects(ArrayList<ClipRect> rects) {
		mClipRects = rects == null ? new ArrayList<ClipRect>() : rects;
		postInvalidate();
	}

	/**
	 * Back to an empty bar: no range, no segments, progress 0.
	 */
	public void clear() {
		mMax = 0;
		mProgress = 0;
		mClipRects = new ArrayList<ClipRect>();
		postInvalidate();
	}

	/**
	 * While false, touches are ignored (for example while recording).
	 */
	public void setCanTouch(boolean canTouch) {
		mCanTouch = canTouch;
	}

	/**
	 * true: the clip rects are recorded segments of a device; false: the part of a file already
	 * played.
	 */
	public void setDVR(boolean isDVR) {
		mIsDVR = isDVR;
		postInvalidate();
	}

	private int thumbHalf() {
		return mThumb.getIntrinsicWidth() / 2;
	}

	private float xOf(float seconds) {
		int half = thumbHalf();
		float track = getWidth() - 2 * half;
		return mMax <= 0 ? half : half + track * seconds / mMax;
	}

	private void moveTo(float x) {
		int half = thumbHalf();
		float track = getWidth() - 2 * half;
		if (track > 0 && mMax > 0) {
			setProgress((x - half) * mMax / track);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		int top = h / 2 - 3;
		int bottom = h / 2 + 3;
		mPaint.setColor(Color.GRAY);
		canvas.drawRect(xOf(0), top, xOf(mMax), bottom, mPaint);
		mPaint.setColor(mIsDVR ? RECORD_COLOR : PLAYED_COLOR);
		for (ClipRect rect : mClipRects) {
			canvas.drawRect(xOf(rect.start), top, xOf(rect.end), bottom, mPaint);
		}
		int x = (int) xOf(mProgress);
		int half = thumbHalf();
		int thumbH = mThumb.getIntrinsicHeight();
		mThumb.setBounds(x - half, (h - thumbH) / 2, x + half, (h + thumbH) / 2);
		mThumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mCanTouch) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			moveTo(x);
			if (mListener != null) {
				mListener.onStartTrackingTouch(this, x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveTo(x);
			if (mListener != null) {
				mListener.onProgressChanged(this, x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moveTo(x);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
