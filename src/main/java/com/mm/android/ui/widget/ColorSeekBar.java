package com.mm.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A 0..100 seek bar for the colour settings of a live window. Its listener is also told where the
 * thumb is (x within the bar, and the thumb's width) so a value popup can follow it.
 */
public class ColorSeekBar extends SeekBar {

	public interface OnColorSeekBarChangeListener {
		public void onProgressChanged(ColorSeekBar seekBar, float width, float thumbWidth, int progress);

		public void onStartTrackingTouch(ColorSeekBar seekBar, float width, float thumbWidth);

		public void onStopTrackingTouch(ColorSeekBar seekBar);
	}

	private OnColorSeekBarChangeListener listener;

	public ColorSeekBar(Context context) {
		this(context, null);
	}

	public ColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(100);
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (listener != null && fromUser) {
					listener.onProgressChanged(ColorSeekBar.this, thumbX(), thumbWidth(), progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					listener.onStartTrackingTouch(ColorSeekBar.this, thumbX(), thumbWidth());
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					listener.onStopTrackingTouch(ColorSeekBar.this);
				}
			}
		});
	}

	private float thumbWidth() {
		return getThumb() == null ? 0 : getThumb().getIntrinsicWidth();
	}

	private float thumbX() {
		int track = getWidth() - getPaddingLeft() - getPaddingRight();
		return getPaddingLeft() + track * getProgress() / (float) getMax();
	}

	public void setOnColorSeekBarChangeListener(OnColorSeekBarChangeListener listener) {
		this.listener = listener;
	}
}
