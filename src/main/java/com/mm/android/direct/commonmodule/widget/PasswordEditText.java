/*
 * A password field that draws an eye icon at its right edge and, when clearIconShown is set, a
 * clear icon to the left of it. On ACTION_UP the touch point is hit-tested against both icons: the
 * clear icon empties the text, and the eye flips between hidden and visible password input while
 * keeping the selection. getCompoundPaddingRight reserves room for the eye so text stops before
 * it, and focus changes are forwarded to an optional listener.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mm.android.direct.gdmssphoneLite.R;

public class PasswordEditText extends EditText implements TextWatcher,
		ActionMode.Callback, View.OnFocusChangeListener {

	private Bitmap clearIcon;
	private Bitmap visibleIcon;
	private Bitmap hiddenIcon;
	/**
	 * Either hiddenIcon or visibleIcon, matching passwordHidden.
	 */
	private Bitmap currentIcon;
	private Paint iconPaint;
	private boolean focused;
	private boolean clearIconShown = false;
	private boolean passwordHidden = true;
	private OnFocusChangedListener focusListener;

	public PasswordEditText(Context context) {
		this(context, null);
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		clearIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.small_base_icon);
		visibleIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.login_body_list_visible_n);
		hiddenIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.login_body_list_invisible_n);
		currentIcon = hiddenIcon;
		// A password variation makes setInputType switch to a monospace typeface, so DEFAULT is
		// set again after it.
		this.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		this.setTypeface(Typeface.DEFAULT);
		iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		this.setOnFocusChangeListener(this);
		this.addTextChangedListener(this);
	}

	public void setOnFocusChangeEXListener(OnFocusChangedListener l) {
		focusListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Adding getScrollX keeps the icon fixed in view when long text scrolls horizontally. The
		// icon is centred vertically.
		canvas.drawBitmap(currentIcon, getScrollX() + getWidth()
				- currentIcon.getWidth() - getPaddingRight(),
				(getHeight() - currentIcon.getHeight()) / 2, iconPaint);
		if (clearIconShown) {
			// The clear icon ends 30px left of the eye, and handleClearClick uses the same gap.
			canvas.drawBitmap(
					clearIcon,
					getScrollX() + getWidth() - clearIcon.getWidth()
							- currentIcon.getWidth() - getPaddingRight()-30,
					(getHeight() - clearIcon.getHeight()) / 2, iconPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Icon hits are checked only on ACTION_UP, and the event still goes to EditText
		// afterwards.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			if(clearIconShown){
				handleClearClick(x,y);
			}
			if (handleEyeClick(x, y)) {
				invalidate();
			}
		}
		return super.onTouchEvent(event);
	}

	private boolean handleEyeClick(int x, int y) {
		int iconHeight = currentIcon.getHeight();
		// The eye hit box is widened 10px left, 20px right and 20px vertically, and is centred
		// like the drawn icon. For example, height 100 with a 40px icon gives deta 30 and y between
		// 10 and 90.
		int deta = (getHeight() - iconHeight)/2;
		boolean valX = (x > getWidth() - currentIcon.getWidth() - getPaddingRight() - 10)
				&& (x < getWidth() - getPaddingRight() + 20);
		boolean valY = y > deta - 20 && y < iconHeight + deta + 20;
		if (valX && valY) {
			// The selection is saved because setInputType can move it, and it is restored after
			// the switch.
			int selStart = getSelectionStart();
			int selEnd = getSelectionEnd();
			passwordHidden = !passwordHidden;
			if (passwordHidden) {
				currentIcon = hiddenIcon;
				this.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				this.setTypeface(Typeface.DEFAULT);
			} else {
				currentIcon = visibleIcon;
				this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				this.setTypeface(Typeface.DEFAULT);
			}
			setSelection(selStart, selEnd);
			return true;
		} else {
			return false;
		}
	}
	
	private void handleClearClick(int  x, int y){
		int iconHeight = clearIcon.getHeight();
		int deta = (getHeight() - iconHeight)/2;
		// Unlike the eye, the clear hit box is exactly the drawn icon. Width 400, right padding
		// 10, an eye of 40 and a clear icon of 30 give x between 290 and 320, matching onDraw.
		boolean valX = (x > getWidth() -(clearIcon.getWidth()+ currentIcon.getWidth() + getPaddingRight() +30))
				&& (x < getWidth() - (currentIcon.getWidth() + getPaddingRight()+ 30));
		boolean valY = y > deta && y < iconHeight +deta;
		if(valX && valY){
			// Clearing goes through setText, so the text watcher callbacks run.
			setText("");
		}
	}
	
	private void setClearIconVisible(boolean visible) {
		clearIconShown = visible;
		invalidate();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (null != focusListener) {
			// The listener is called before focused is updated.
			focusListener.onFocusChanged(v, hasFocus);
		}
		focused = hasFocus;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
	

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (focused) {
			
		}
	}

	@Override
	public int getCompoundPaddingRight() {
		// Adds the eye width and 25px to the right padding so text stops before the eye. The clear
		// icon is not counted.
		return super.getCompoundPaddingRight() + currentIcon.getWidth() + 25;
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	public interface OnFocusChangedListener {
		/**
		 * Called when the focus of the edit text changes.
		 */
		public void onFocusChanged(View v, boolean hasFocus);
	}

}
