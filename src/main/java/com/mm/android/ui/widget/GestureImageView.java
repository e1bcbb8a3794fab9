/*
 * Displays a bitmap by drawing it into a destination rectangle, mRectF, which drags, pinches and
 * the zoom methods move and scale. setRect runs when the size, scale type or bitmap dimensions
 * change. It computes mWindowRectF, the fitted area that the image must keep covering, and resets
 * the zoom to 1. In onTouchEvent, one pointer drags through setMove and two pointers pinch through
 * setZoom around their midpoint, both working relative to mNowRectF, a snapshot taken when a
 * gesture starts. On release, the pinch ratio is folded into mCurrentScale and clamped to between
 * 1 and mMaxScale, and a one-pointer touch that moved less than 10 px horizontally fires the click
 * listener. zoomIn and zoomOut halve or double the image around the window centre.
 */
package com.mm.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

/**
 * Support zoom, picture display ImageView
 */
public class GestureImageView extends View {
	private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
	private static final int ZOOM = 2;
	private static final int DRAG = 1;
	private static final int NONE = 0;
	// initial state
	private int mMode = NONE;

	private Paint mPaint;
	private Bitmap mBitmap;
	private Context mContext;
	private OnGestureClickListener mListener;

	private float desx, desy;
	private float startX, startY;
	private float midX, midY;
	/**
	 * ZoomStartdis is the pointer spacing at pinch start; ZoomScale is the current spacing divided
	 * by it, applied to mNowRectF.
	 */
	private float ZoomStartdis, ZoomEnddis, ZoomScale;
	/**
	 * Cumulative zoom relative to the fitted size, clamped to between 1 and mMaxScale when a pinch
	 * ends.
	 */
	private float mCurrentScale = 1f;

	/**
	 * mRect is the source in bitmap pixels; mRectF is the current on-screen destination; mNowRectF
	 * is the destination at gesture start; mWindowRectF is the fitted destination at zoom 1.
	 */
	private Rect mRect;
	private RectF mRectF;
	private RectF mNowRectF;
	private RectF mWindowRectF;

	private int mWidth, mHeight;
	private int mMaxScale = 8;
	private ScaleType mScaleType = ScaleType.center;

	public enum ScaleType {
		center, full
	};

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mPaint = new Paint();

		mPaint.clearShadowLayer();
		mPaint.setFilterBitmap(true);
		// These are only initial values; onSizeChanged replaces them with the measured size.
		mWidth = attrs.getAttributeIntValue(NAMESPACE, "layout_width", 250);
		mHeight = attrs.getAttributeIntValue(NAMESPACE, "layout_height", 250);
	}

	/**
	 * This method will get a RectF visibility. In order to achieve full control
	 * display bitmap in the middle of the screen.
	 */
	private RectF getRectToFitView(int bitmapWidth, int bitmapHeight,int viewWidth, int viewHeight) {
		int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
		RectF result = new RectF();
		// i is the height-to-width ratio. Example: a 400x300 bitmap in an 800x400 view gives i =
		// 0.75, and 400 < 600, so height limits. Then x1 = (int)266.67/2 = 133, x2 =
		// (int)1333.33/2 = 666, and y runs from 0 to 400. The cast happens before the integer
		// division by 2.
		float i = (float) bitmapHeight / (float) bitmapWidth;
		if (viewHeight < viewWidth * i) {
			x1 = (int) (viewWidth - viewHeight / i) / 2;
			x2 = (int) (viewWidth + viewHeight / i) / 2;
			y2 = viewHeight;
		} else {
			y1 = (int) (viewHeight - viewWidth * i) / 2;
			y2 = (int) (viewHeight + viewWidth * i) / 2;
			x2 = viewWidth;
		}
		result.set(x1, y1, x2, y2);
		return result;
	}

	private void midPoint(MotionEvent event) {
		// Midpoint of pointers 0 and 1, used as the pinch centre.
		midX = event.getX(0) + event.getX(1);
		midY = event.getY(0) + event.getY(1);
		midX = midX / 2;
		midY = midY / 2;
	}

	/**
	 * Set drag the picture
	 */
	private void setMove(float x, float y) {
		float left = mNowRectF.left + x;
		float right = mNowRectF.right + x;
		float top = mNowRectF.top + y;
		float bottom = mNowRectF.bottom + y;
		// The offset from the gesture start is applied to mNowRectF. On each axis where the moved
		// rectangle would stop covering the window, the previous mRectF values are kept. At zoom 1
		// the rectangle equals the window, so every drag is refused.
		if (mWindowRectF.left < left || mWindowRectF.right > right) {
			left = mRectF.left;
			right = mRectF.right;
		}
		if (mWindowRectF.top < top || mWindowRectF.bottom > bottom) {
			top = mRectF.top;
			bottom = mRectF.bottom;
		}
		mRectF = new RectF(left, top, right, bottom);
		this.invalidate();
	}

	private void setRect() {
		if (mBitmap != null) {
			mRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

			if (mScaleType == ScaleType.center){
				mRectF = getRectToFitView(mBitmap.getWidth(), mBitmap.getHeight(), mWidth, mHeight);
			}else{
				mRectF = new RectF(0, 0, mWidth, mHeight);
			}
		} else {
			mRect = new Rect(0, 0, mWidth, mHeight);
			mRectF = new RectF(0, 0, mWidth, mHeight);
		}

		// Separate copies, so later replacements of mRectF leave the window and the baseline
		// untouched.
		mWindowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right,mRectF.bottom);
		mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right,mRectF.bottom);

		// Resets all gesture state and the zoom, so a new layout or bitmap always starts unzoomed.
		startX = 0;
		startY = 0;
		midX = 0;
		midY = 0;
		desx = 0;
		desy = 0;
		ZoomStartdis = 0;
		ZoomEnddis = 0;
		ZoomScale = 0;
		mCurrentScale = 1f;
		mMode = NONE;
		this.invalidate();
	}

	/**
	 * Set the picture zoom
	 * @param s
	 * @param centerX
	 * @param centerY
	 */
	private boolean setZoom(float s, float centerX, float centerY) {
		// Scales mNowRectF about (centerX, centerY): each coordinate p becomes p*s + (1-s)*c,
		// keeping the centre fixed. Example: s = 2, c = 100 moves left = 0 to -100.
		float left = mNowRectF.left * s + (1 - s) * centerX;
		float top = mNowRectF.top * s + (1 - s) * centerY;
		float right = mNowRectF.right * s + (1 - s) * centerX;
		float bottom = mNowRectF.bottom * s + (1 - s) * centerY;

		// When the scaled rectangle lies strictly inside the window on an axis, false is returned
		// and mRectF is left unchanged.
		if (mWindowRectF.left < left && mWindowRectF.right > right)
			return false;

		float desX = 0, desY = 0;
		// If one edge has been pulled inside the window, the rectangle is shifted so that edge
		// meets the window edge; the next two lines then clamp each edge so it stays at or beyond
		// the window.
		if (mWindowRectF.left < left && mWindowRectF.right < right)
			desX = mWindowRectF.left - left;
		else if (mWindowRectF.right > right && mWindowRectF.left > left)
			desX = mWindowRectF.right - right;

		left = left + desX > mWindowRectF.left ? mWindowRectF.left : left+ desX;
		right = right + desX < mWindowRectF.right ? mWindowRectF.right : right+ desX;

		if (mWindowRectF.top < top && mWindowRectF.bottom > bottom)
			return false;
		if (mWindowRectF.top < top && mWindowRectF.bottom < bottom)
			desY = mWindowRectF.top - top;
		else if (mWindowRectF.bottom > bottom && mWindowRectF.top > top)
			desY = mWindowRectF.bottom - bottom;

		top = top + desY > mWindowRectF.top ? mWindowRectF.top : top + desY;
		bottom = bottom + desY < mWindowRectF.bottom ?mWindowRectF.bottom : bottom + desY;

		mRectF = new RectF(left, top, right, bottom);
		this.invalidate();

		return true;
	}

	/**
	 * Distance between the first two pointers
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			// The destination rectangle is filled with the paint before the bitmap is drawn over
			// it.
			canvas.drawRect(mRectF, mPaint);
			canvas.drawBitmap(mBitmap, mRect, mRectF, mPaint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.mWidth = w;
		this.mHeight = h;
		setRect();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mBitmap != null) {
			// Offset from the last down position, computed on every event and used for dragging
			// and for click detection.
			desx = event.getX()-startX;
			desy = event.getY()-startY;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					if (mCurrentScale < 1f) mCurrentScale = 1f;

					// One pointer drags; a second pointer going down switches the gesture to zoom.
					if (event.getPointerCount() <= 1)
						mMode = DRAG;
					else
						mMode = ZOOM;

					if (mMode == DRAG) {
						startX = event.getX();
						startY = event.getY();
					} else if (mMode == ZOOM) {
						ZoomStartdis = spacing(event);
						ZoomScale = 1f;
						midPoint(event);
					}

					// Baseline snapshot, so each later move or pinch is measured from the state at
					// gesture start.
					mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right,mRectF.bottom);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					if (mMode == ZOOM) {
						// Commits the pinch, e.g. a scale of 2 with a pinch ratio of 1.5 gives 3,
						// then clamps it to between 1 and mMaxScale.
						mCurrentScale = ZoomScale * mCurrentScale;
						if (mCurrentScale > mMaxScale)
							mCurrentScale = mMaxScale;
						else if (mCurrentScale < 1f)
							mCurrentScale = 1f;

					} else
						if (Math.abs(desx) < 10){
							if(mListener != null) mListener.onClick(this);
					}

					mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right,mRectF.bottom);
					mMode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mMode == DRAG) {
						setMove(desx, desy);
					} else
						if (mMode == ZOOM) {
							ZoomEnddis = spacing(event);
							float s = ZoomEnddis / ZoomStartdis;
							// Growing stops at the limit while shrinking is still allowed.
							// Example: scale 4, max 8, ratio 2.5 gives 10, so this move is skipped
							// and ZoomScale keeps its last value.
							if (mCurrentScale * s >= mMaxScale && s >= 1) break;
							ZoomScale = s;
							setZoom(ZoomScale, midX, midY);
						}
					break;
			}

			return true;
		} else
			return false;
	}

	/**
	 * Picture manual zoom reduction by half; if it would become smaller than the view it is reset to its original size
	 */
	public void zoomIn() {
		// Halves about the window centre. If the result is smaller than the window, setZoom fails
		// and the view snaps back to the window at scale 1; at scale 1 that always happens.
		if (setZoom(0.5f, (mWindowRectF.left + mWindowRectF.right) / 2,(mWindowRectF.top + mWindowRectF.bottom) / 2)) {
			mCurrentScale *= 0.5f;
			mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right,		mRectF.bottom);
		} else {
			mCurrentScale = 1f;
			mRectF = new RectF(mWindowRectF.left, mWindowRectF.top, mWindowRectF.right,mWindowRectF.bottom);
			mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right,mRectF.bottom);
			invalidate();
		}
	}

	/**
	 * Picture of manual zoom, enlarges twice per call up to the maximum scale
	 */
	public void zoomOut() {
		// If doubling would pass the maximum, the rectangle is built directly from mWindowRectF at
		// the maximum, e.g. scale 6 with max 8 jumps to 8. Otherwise it doubles mNowRectF through
		// setZoom.
		if (mCurrentScale < 1f) mCurrentScale = 1f;
		float x = (mWindowRectF.left + mWindowRectF.right) / 2;
		float y = (mWindowRectF.top + mWindowRectF.bottom) / 2;
		if (mCurrentScale >= mMaxScale)
		mCurrentScale = mMaxScale;
		else if (mCurrentScale * 2 > mMaxScale) {

			mCurrentScale = mMaxScale;

			float left = mWindowRectF.left * mCurrentScale + (1 - mCurrentScale)* x;
			float top = mWindowRectF.top * mCurrentScale + (1 - mCurrentScale)* y;
			float right = mWindowRectF.right * mCurrentScale + (1 - mCurrentScale)* x;
			float bottom = mWindowRectF.bottom * mCurrentScale + (1 - mCurrentScale)* y ;
			mRectF = new RectF(left, top, right, bottom);
			mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right,mRectF.bottom);
			invalidate();
		} else
			if (setZoom(2f, x, y)) {
			mCurrentScale *= 2f;
			mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right,mRectF.bottom);
		}
	}

	/**
	 * Zoom in the ScaleType picture display
	 *
	 * @param scaleType
	 *            image display
	 */
	public void setScaleType(ScaleType scaleType) {
		this.mScaleType = scaleType;
		setRect();
	}

	/**
	 * Picture zoom max only set Integer type, default 8 times
	 *
	 * @param scale
	 *            the maximum zoom
	 */
	public void setMaxScale(int scale) {
		// Values of 1 or less are ignored, so the maximum stays above 1.
		if (scale > 1) this.mMaxScale = scale;
	}

	/**
	 * Click the event processing
	 */
	public interface OnGestureClickListener {
		public void onClick(View v);
	}

	/**
	 * Gesture click
	 */
	public void setOnGestureClickListener(OnGestureClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * Into a picture
	 */
	public void setBitmap(Bitmap bm) {
		// Zoom and pan reset only for the first bitmap or a change in dimensions. A same-size
		// frame just redraws with the current zoom, and null clears the image so onDraw draws
		// nothing.
		if (mBitmap == null) {
			mBitmap = bm;
			setRect();
		} else {
			if (bm != null && (bm.getWidth() != mBitmap.getWidth() || bm.getHeight() != mBitmap.getHeight())) {
				mBitmap = bm;
				setRect();
			} else {
				mBitmap = bm;
				this.invalidate();
			}
		}
	}

	/**
	 * Into a picture
	 */
	public void setImageResource(int resId) {
		// setRect runs only when no bitmap was set yet; later resources keep the current rectangle
		// and zoom.
		if(mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
			setRect();
		}

		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
		this.invalidate();
	}

	/**
	 * Clear the ImageView
	 */
	public void release() {
		// With mBitmap null, onDraw skips all drawing, so the cleared paint is never used.
		mContext = null;
		mPaint = null;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
