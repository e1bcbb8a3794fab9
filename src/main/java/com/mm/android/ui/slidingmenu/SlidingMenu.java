package com.mm.android.ui.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The app's sliding menu: a content view above a left menu and an optional right (secondary)
 * menu. Showing a menu moves the content aside so that behindOffset pixels of it stay visible;
 * showContent moves it back. The opened and closed listeners are told each change. Dragging is
 * not offered (the app uses touch mode 2, none).
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;

	public interface OnOpenedListener {
		public void onOpened();
	}

	public interface OnClosedListener {
		public void onClosed();
	}

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;

	private final FrameLayout menuFrame;
	private final FrameLayout secondaryFrame;
	private final FrameLayout contentFrame;
	private int showing = SHOWING_CONTENT;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset = 0;
	private int shadowWidth = 0;
	private float behindScrollScale = 0.33f;
	private float fadeDegree = 0;
	private boolean fadeEnabled = false;
	private Drawable shadow;
	private Drawable secondaryShadow;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		secondaryFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.GONE);
		secondaryFrame.setVisibility(View.GONE);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(secondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		contentFrame.removeAllViews();
		contentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		menuFrame.removeAllViews();
		menuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutId, menuFrame, false));
	}

	public void setSecondaryMenu(View view) {
		secondaryFrame.removeAllViews();
		secondaryFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSecondaryMenu(int layoutId) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutId, secondaryFrame, false));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	/** The width of the content that stays visible beside an open menu. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		LayoutParams left = (LayoutParams) menuFrame.getLayoutParams();
		left.rightMargin = offset;
		menuFrame.setLayoutParams(left);
		LayoutParams right = (LayoutParams) secondaryFrame.getLayoutParams();
		right.leftMargin = offset;
		secondaryFrame.setLayoutParams(right);
		updateContent();
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** With fading on, the menus are drawn at 1 - fadeDegree opacity. */
	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
		updateFade();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		updateFade();
	}

	private void updateFade() {
		float alpha = fadeEnabled ? 1 - fadeDegree : 1;
		menuFrame.setAlpha(alpha);
		secondaryFrame.setAlpha(alpha);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return showing != SHOWING_CONTENT;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		show(SHOWING_MENU);
	}

	public void showSecondaryMenu() {
		showSecondaryMenu(true);
	}

	public void showSecondaryMenu(boolean animate) {
		if (secondaryFrame.getChildCount() > 0) {
			show(SHOWING_SECONDARY);
		}
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		show(SHOWING_CONTENT);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void show(int which) {
		if (which == showing) {
			return;
		}
		showing = which;
		menuFrame.setVisibility(which == SHOWING_MENU ? View.VISIBLE : View.GONE);
		secondaryFrame.setVisibility(which == SHOWING_SECONDARY ? View.VISIBLE : View.GONE);
		updateContent();
		if (which == SHOWING_CONTENT) {
			if (closedListener != null) {
				closedListener.onClosed();
			}
		} else if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	private void updateContent() {
		int distance = Math.max(0, getWidth() - behindOffset);
		contentFrame.setTranslationX(showing == SHOWING_MENU ? distance : showing == SHOWING_SECONDARY ? -distance : 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateContent();
	}

	/** Draws the shadow along the edge of the content that faces the open menu. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) contentFrame.getTranslationX();
		if (showing == SHOWING_MENU && shadow != null) {
			shadow.setBounds(x - shadowWidth, 0, x, getHeight());
			shadow.draw(canvas);
		} else if (showing == SHOWING_SECONDARY && secondaryShadow != null) {
			secondaryShadow.setBounds(getWidth() + x, 0, getWidth() + x + shadowWidth, getHeight());
			secondaryShadow.draw(canvas);
		}
	}
}
