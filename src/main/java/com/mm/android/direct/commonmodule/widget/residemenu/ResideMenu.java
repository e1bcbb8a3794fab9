package com.mm.android.direct.commonmodule.widget.residemenu;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu under the activity's screen: opening it scales the screen down and moves it to the
 * right, so the menu view shows on the left; a tap on the moved screen closes it again.
 */
public class ResideMenu extends FrameLayout {
	/** How far (share of the width) the screen moves to the right when the menu opens. */
	private static final float SHIFT = 0.6f;
	private static final long DURATION = 250;
	private final View menuView;
	private View contentView;
	private ResideMenuListener listener;
	private float scaleValue = 0.5f;
	private boolean opened;

	/**
	 * Told when the menu opens or closes. The camera module implements onMenuOpen/onMenuClose,
	 * the alarm and door modules openMenu/closeMenu; both are called.
	 */
	public interface ResideMenuListener {
		default void onMenuOpen() {
		}

		default void onMenuClose() {
		}

		default void openMenu() {
		}

		default void closeMenu() {
		}
	}

	public ResideMenu(Context context, View menuView) {
		super(context);
		this.menuView = menuView;
		addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The screen is turned flat as it moves; the menu has no 3D turn.
	 */
	public void setUse3D(boolean use3D) {
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setShadowVisible(boolean visible) {
		if (contentView != null) {
			contentView.setElevation(visible ? 8 * getResources().getDisplayMetrics().density : 0);
		}
	}

	/**
	 * The scale of the screen while the menu is open.
	 */
	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void setMenuListener(ResideMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * Puts the menu under the activity's screen.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		contentView = decor.getChildAt(0);
		decor.removeView(contentView);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isOpened() {
		return opened;
	}

	public void openMenu() {
		if (opened || contentView == null) {
			return;
		}
		opened = true;
		menuView.setVisibility(View.VISIBLE);
		contentView.setPivotX(0);
		contentView.setPivotY(contentView.getHeight() / 2f);
		contentView.animate().scaleX(scaleValue).scaleY(scaleValue).translationX(getWidth() * SHIFT)
				.setDuration(DURATION).start();
		if (listener != null) {
			listener.onMenuOpen();
			listener.openMenu();
		}
	}

	public void closeMenu() {
		if (!opened || contentView == null) {
			return;
		}
		opened = false;
		contentView.animate().scaleX(1).scaleY(1).translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!opened) {
					menuView.setVisibility(View.INVISIBLE);
				}
			}
		}).start();
		if (listener != null) {
			listener.onMenuClose();
			listener.closeMenu();
		}
	}

	/**
	 * While the menu is open, a touch on the moved screen closes the menu instead of reaching it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (opened && event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getX() >= contentView.getX()) {
			closeMenu();
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}
}
