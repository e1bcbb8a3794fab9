package com.mm.android.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical picker wheel: the current item in the middle, neighbours above and below. Dragging
 * moves it item by item (around the ends when cyclic); when the drag ends on another item the
 * ChangeListener is told its index. setCurrentItem does not call the listener.
 */
public class WheelView extends View {

	public interface ChangeListener {
		public void onChanged(int wheel);
	}

	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private ChangeListener changeListener;
	private int currentItem = 0;
	private boolean cyclic = false;
	private int textSize = 20;
	private float lastY;
	private float scrollOffset = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		if (currentItem >= getCount()) {
			currentItem = 0;
		}
		invalidate();
	}

	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setTextSize(int size) {
		textSize = size;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (index >= 0 && index < getCount()) {
			currentItem = index;
			invalidate();
		}
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return textSize * 2;
	}

	/**
	 * The index steps items away from the current one, or -1 past an end of a wheel that is not
	 * cyclic.
	 */
	private int indexAt(int steps) {
		int count = getCount();
		int index = currentItem + steps;
		if (count == 0) {
			return -1;
		}
		if (cyclic) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	/** Moves the wheel by steps items, as a drag does, and tells the listener. */
	public void scroll(int steps) {
		int index = indexAt(steps);
		if (steps == 0 || index < 0) {
			return;
		}
		currentItem = index;
		invalidate();
		if (changeListener != null) {
			changeListener.onChanged(currentItem);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(textSize);
		int center = getHeight() / 2;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = indexAt(i);
			if (index < 0) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			float y = center + i * itemHeight() + scrollOffset + textSize / 2;
			canvas.drawText(adapter.getItem(index), getWidth() / 2, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrollOffset = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset = event.getY() - lastY;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int steps = Math.round(-(event.getY() - lastY) / itemHeight());
			scrollOffset = 0;
			scroll(steps);
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
