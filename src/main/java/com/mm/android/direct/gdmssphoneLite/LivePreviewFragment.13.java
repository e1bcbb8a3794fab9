package com.mm.android.direct.gdmssphoneLite;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.RealplayerManager;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LivePreviewFragment extends Fragment implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener,
	ConnectStatusListener, IPlayerEventListenr, ILoginResultListener, DisconnectEventListener, MainActivity.OnExitListener, IAV_NotifyProcess, IAV_TalkStatusNotify {

	private enum WindowMode{
		CLOUDMODE,ONE,Four,Nine, SixTeen, NONE;
	}
	/* LivePreviewFragment fields */
	private RealplayerManager realplayerManager;
	/**
	 * Slots are indexed by getCurrentIndex(), and mColors uses the same index.
	 */
	private Window_module_new[] mWindows = new Window_module_new[256];
	private Color_module[] mColors = new Color_module[256];
	private AbsoluteLayout mScreenWallLayout;
	private int mControlViewHeight;
	private int mControlViewWidrh;
	private LinearLayout mWidthMenu;
	private Timer mFlingTimer = null;
	private TimerTask mFlingTimerTask = null;
	private boolean mIsPortrait = true;
	private boolean mIsFavMode = false;
	private boolean mIsEptz = false;
	private boolean mIsPlayback = false;
	private int mPTZStep = 5;
	private long mStartFlingTime = 0;
	private long mEndFlingTime = 0;
	private int mCurrentPage = 0;
	private int mTotalPages = 1;
	private int mFragmentMode = 0;
	private WindowMode mCurrentWindowMode = WindowMode.Four;
	private class ShowColorControlListener implements View.OnClickListener {
		private View colorContralView;
		private LinearLayout plus;
		private LinearLayout minus;
		/** 4：亮度控制器 5：对比度控制器 6：色度控制器 7：饱和度控制器 */
		private int controlType;
		private AbsoluteLayout.LayoutParams params;
		private int upResource;
		private int downResource;

		public ShowColorControlListener(View colorContralView, int controlType) {
			this.colorContralView = colorContralView;
			this.controlType = controlType;
			plus = (LinearLayout) this.colorContralView
					.findViewById(R.id.cloud_plus);
			minus = (LinearLayout) this.colorContralView
					.findViewById(R.id.cloud_minus);
			params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
			this.colorContralView.bringToFront();
			switch (this.controlType) {
			case 4:
				upResource = R.drawable.contrast_brightness_big;
				downResource = R.drawable.contrast_brightness_reduce;
				break;
			case 5:
				upResource = R.drawable.contrast_contrast_big;
				downResource = R.drawable.contrast_contrast_reduce;
				break;
			case 6:
				upResource = R.drawable.contrast_chroma_big;
				downResource = R.drawable.contrast_chroma_reduce;
				break;
			case 7:
				upResource = R.drawable.contrast_saturation_big;
				downResource = R.drawable.contrast_saturation_reduce;
				break;
			}
		}

		@Override
		public void onClick(View v) {
			getColorState();
			// The tag must already hold a Boolean, or this cast fails. True means the panel has
			// been added to the wall, so it is not added a second time.
			if (!((Boolean) this.colorContralView.getTag())) {
				int padding = getResources().getDimensionPixelOffset(
						R.dimen.control_view_padding);
				// The panel is anchored to the bottom right of the wall. In portrait it sits above
				// the text strip, in landscape above the menu. Example: bottom 1000, panel height
				// 200, padding 10, TEXTHEIGHT 30 gives y = 760.
				if (mIsPortrait) {
					params.y = mScreenWallLayout.getBottom()
							- mControlViewHeight - padding
							- Window_widget_module.TEXTHEIGHT;
					params.x = mScreenWallLayout.getRight()
							- mControlViewWidrh - padding;
				} else {
					params.y = mScreenWallLayout.getBottom()
							- mControlViewHeight
							- mWidthMenu.getHeight() - padding;
					params.x = mScreenWallLayout.getRight()
							- mControlViewWidrh - padding;
				}
				mScreenWallLayout.addView(colorContralView, params);
				this.colorContralView.setTag(true);
			}
			// The buttons are rebound on every click, so whichever listener was clicked last
			// decides what plus and minus change.
			plus.setOnClickListener(new ColorClickListener(controlType, true));
			plus.getChildAt(0).setBackgroundResource(upResource);
			minus.setOnClickListener(new ColorClickListener(controlType, false));
			minus.getChildAt(0).setBackgroundResource(downResource);
		}
	}

	private class ColorClickListener implements View.OnClickListener {
		int controlType;
		boolean add;

		public ColorClickListener(int controlType, boolean add) {
			this.controlType = controlType;
			this.add = add;
		}

		@Override
		public void onClick(View v) {

			// Windows without a color instance ignore the buttons.
			if (mColors[getCurrentIndex()] == null) {
				// 当前窗口没有颜色控制实例
				return;
			}

			Color_module colorControl = mColors[getCurrentIndex()];
			switch (controlType) {
			case 4:
				colorControl.mBrightness = getProgress(
						colorControl.mBrightness, add);
				colorControl.setBrightness(colorControl.mBrightness);
				break;
			case 5:
				colorControl.mContrast = getProgress(colorControl.mContrast,
						add);
				colorControl.setContrast(colorControl.mContrast);
				break;
			case 6:
				colorControl.mHue = getProgress(colorControl.mHue, add);
				colorControl.setHue(colorControl.mHue);
				break;
			case 7:
				colorControl.mSaturation = getProgress(colorControl.mSaturation,
						add);
				colorControl.setSaturation(colorControl.mSaturation);
				break;
			case 8:
				colorControl.resert();
				break;
			}
			// The config is pushed after every case, reset included.
			mColors[getCurrentIndex()].setColorConfig();
		}
	}
	private class ShowCloudControlListener implements View.OnClickListener {
		private View cloudContralView;
		private LinearLayout plus;
		private LinearLayout minus;
		private AbsoluteLayout.LayoutParams params;
		private int upType;
		private int downType;
		private int upResource;
		private int downResource;

		/** cloudDirection 1：焦距控制器 2：焦点控制器 3：光圈控制器 */
		public ShowCloudControlListener(View cloudContralView,
				int cloudDirection) {
			this.cloudContralView = cloudContralView;
			plus = (LinearLayout) this.cloudContralView
					.findViewById(R.id.cloud_plus);
			minus = (LinearLayout) this.cloudContralView
					.findViewById(R.id.cloud_minus);
			params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
			this.cloudContralView.bringToFront();
			// Each control maps to a PTZ type pair for plus and minus: 4/5, 7/8 or 9/10. Any other
			// value leaves both at 0.
			switch (cloudDirection) {
			case 1:
				upType = 4;
				downType = 5;
				upResource = R.drawable.ptz_enlarge_big;
				downResource = R.drawable.ptz_enlarge_narrow;
				break;
			case 2:
				upType = 7;
				downType = 8;
				upResource = R.drawable.ptz_focus_big;
				downResource = R.drawable.ptz_focus_narrow;
				break;
			case 3:
				upType = 9;
				downType = 10;
				upResource = R.drawable.ptz_aperture_big;
				downResource = R.drawable.ptz_aperture_narrow;
				break;
			}

		}

		@Override
		public void onClick(View v) {
			if (!((Boolean) this.cloudContralView.getTag())) {
				int padding = getResources().getDimensionPixelOffset(
						R.dimen.control_view_padding);
				if (mIsPortrait) {
					params.y = mScreenWallLayout.getBottom()
							- mControlViewHeight - padding
							- Window_widget_module.TEXTHEIGHT;
					params.x = mScreenWallLayout.getRight()
							- mControlViewWidrh - padding;
				} else {
					params.y = mScreenWallLayout.getBottom() - mControlViewHeight - mWidthMenu.getHeight() - padding;
					params.x = mScreenWallLayout.getRight()
							- mControlViewWidrh - padding;
				}
				mScreenWallLayout.addView(cloudContralView, params);
				this.cloudContralView.setTag(true);
			}
			// The buttons are rebound on every click, so the control type clicked last owns them.
			plus.setOnClickListener(new CloudClickListener(upType));
			plus.getChildAt(0).setBackgroundResource(upResource);
			minus.setOnClickListener(new CloudClickListener(downType));
			minus.getChildAt(0).setBackgroundResource(downResource);
		}

	}

	private class EPTZClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mIsPortrait) {
				EPTZPortraitFunction(v);
			} else {
				EPTZHorFunction(v);
			}
		}

	}

	private class mGestureListener implements
			GestureDetector.OnGestureListener {
		private int mType;

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		public mGestureListener(int type){
			mType = type;
		}

		@Override
		public boolean onFling(MotionEvent e1, final MotionEvent e2,
				float velocityX, float velocityY) {
			if (mIsEptz) {
				return false;
			}
			// PTZ control by fling only happens in cloud mode, on a window that is playing, and
			// only for the listener built with type 102; every other case falls through to page
			// switching.
			if (mCurrentWindowMode == WindowMode.CLOUDMODE && mWindows[getCurrentIndex()].isPlaySuccess() && mType == 102) {
				mEndFlingTime = System.currentTimeMillis();
				// Flings less than 600 ms apart are dropped. The start time is reset even for a
				// dropped fling, so a steady run of quick flings keeps extending the wait: flings
				// at 1000, 1500 and 2000 ms are all dropped after the one at 1000 is sent.
				if(mEndFlingTime-mStartFlingTime<600) {
					mStartFlingTime = System.currentTimeMillis();
					return false;
				}else {
					mStartFlingTime = System.currentTimeMillis();
				}
				
				final AV_IN_PTZ pInPtz = new AV_IN_PTZ();
				pInPtz.nChannelID = getChannelNumByIndex();
				pInPtz.nParam1 = 0;
				pInPtz.nParam2 = mPTZStep;
				pInPtz.nParam3 = 0;
				pInPtz.bStop = false;
				AV_OUT_PTZ pOutPtz = new AV_OUT_PTZ();
				// The straight directions are tested first and allow up to 70 px of drift on the
				// other axis, so a diagonal only counts once that drift reaches 70 px. Putting the
				// diagonal checks first would turn slightly slanted swipes into diagonal moves.
				if (e1.getX() - e2.getX() > 40 && Math.abs(velocityX) > 100
						&& Math.abs(e1.getY() - e2.getY()) < 70) // left
				{
					Log.d("fling", "left");
					showFlingIcon(2);
					pInPtz.nType = 3;

				} else if (e2.getX() - e1.getX() > 40
						&& Math.abs(velocityX) > 100
						&& Math.abs(e1.getY() - e2.getY()) < 70) // right
				{
					Log.d("fling", "right");
					showFlingIcon(3);
					pInPtz.nType = 2;
				} else if (e1.getY() - e2.getY() > 40
						&& Math.abs(velocityY) > 100
						&& Math.abs(e1.getX() - e2.getX()) < 70) {
					Log.d("fling", "up");
					showFlingIcon(0);
					pInPtz.nType = 1;
				} else if (e2.getY() - e1.getY() > 40
						&& Math.abs(velocityY) > 100
						&& Math.abs(e1.getX() - e2.getX()) < 70) {
					Log.d("fling", "down");
					showFlingIcon(1);
					pInPtz.nType = 0;
				} else if(e1.getX() - e2.getX() > 40
						&& Math.abs(velocityX) > 100
						&& e1.getY() - e2.getY() > 40
						&& Math.abs(velocityY) > 100) //left up
				{
					Log.d("fling", "left-up");
					// Diagonal moves pass the step in both nParam1 and nParam2; straight moves
					// leave nParam1 at 0.
					showFlingIcon(4);
					pInPtz.nParam1 = mPTZStep;
					pInPtz.nType = 35;
				}else if(e2.getX() - e1.getX() > 40
						&& Math.abs(velocityX) > 100
						&& e1.getY() - e2.getY() > 40
						&& Math.abs(velocityY) > 100) //right up
				{
					Log.d("fling", "Right-up");
					showFlingIcon(5);
					pInPtz.nParam1 = mPTZStep;
					pInPtz.nType = 34;
				}else if(e1.getX() - e2.getX() > 40
						&& Math.abs(velocityX) > 100
						&& e2.getY() - e1.getY() > 40
						&& Math.abs(velocityY) > 100) //left down
				{
					Log.d("fling", "left-down");
					showFlingIcon(6);
					pInPtz.nParam1 = mPTZStep;
					pInPtz.nType = 33;
				}else if(e2.getX() - e1.getX() > 40
						&& Math.abs(velocityX) > 100
						&& e2.getY() - e1.getY() > 40
						&& Math.abs(velocityY) > 100) //right down
				{
					Log.d("fling", "Right-down");
					showFlingIcon(7);
					pInPtz.nParam1 = mPTZStep;
					pInPtz.nType = 32;
				}
				
				AVNetSDK.AV_ControlPTZ(
						getLoginHandleByIndex(getCurrentIndex(), 0), pInPtz,
						pOutPtz);
				// The same request object is sent again with bStop set, 200 ms later, so each
				// fling moves the camera for about that long. The stop goes to whatever window is
				// current when it runs, not the one captured at fling time.
				pInPtz.bStop = true;
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						AV_OUT_PTZ pOutPtz = new AV_OUT_PTZ();
						AVNetSDK.AV_ControlPTZ(
								getLoginHandleByIndex(getCurrentIndex(), 0), pInPtz,
								pOutPtz);
					}
				}, 200);
				
				
			} else {
				final int windowsNum = realplayerManager.getWindowsNum();
				// Swiping left goes to the next page and swiping right to the previous one. Modes
				// 2 and 3, playback and the first or last page all refuse the change.
				if (e1.getX() - e2.getX() > 40 && Math.abs(velocityX) > 100) // 下一页
				{
					if (mFragmentMode == 3
							|| mFragmentMode == 2
							|| mCurrentPage >= mTotalPages - 1 || mIsPlayback) {
						return false;
					}
					// The current page is closed and the page number and tips updated at once, but
					// its channels only open after the timer fires.
					closePrePager();
					mCurrentPage++;
					setPageTips();
					surfaceClickOfClearFlashLight();
					// A cancelled Timer cannot schedule again, so both the timer and the task are
					// discarded and rebuilt. A new fling within 1000 ms replaces the pending open,
					// and only the page reached last gets opened.
					if (mFlingTimer != null) {
						mFlingTimer.cancel();
						mFlingTimer = null;
					}

					if (mFlingTimerTask != null) {
						mFlingTimerTask.cancel();
						mFlingTimerTask = null;
					}
					if (mFlingTimer == null) {
						mFlingTimer = new Timer();
					}
					if (mFlingTimerTask == null) {
						mFlingTimerTask = new FlingOpenChannels(getShowViews(
								windowsNum, false), mCurrentWindowMode,
								mCurrentPage);
					}
					mFlingTimer.schedule(mFlingTimerTask, 1000);
					// True is returned only in favourites mode; otherwise the fling is still
					// reported as unhandled.
					if (mIsFavMode) {
						return true;
					}

				} else if (e2.getX() - e1.getX() > 40
						&& Math.abs(velocityX) > 100) {// 上一页

					if (mFragmentMode == 3
							|| mFragmentMode == 2
							|| mCurrentPage <= 0 || mIsPlayback) {
						return false;
					}
					closePrePager();
					mCurrentPage--;
					setPageTips();
					surfaceClickOfClearFlashLight();
					if (mFlingTimer != null) {
						mFlingTimer.cancel();
						mFlingTimer = null;
					}

					if (mFlingTimerTask != null) {
						mFlingTimerTask.cancel();
						mFlingTimerTask = null;
					}
					if (mFlingTimer == null) {
						mFlingTimer = new Timer();
					}
					if (mFlingTimerTask == null) {
						mFlingTimerTask = new FlingOpenChannels(getShowViews(
								windowsNum, false), mCurrentWindowMode,
								mCurrentPage);
					}
					mFlingTimer.schedule(mFlingTimerTask, 1000);
					if (mIsFavMode) {
						return true;
					}

				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	/**
	 * Opens one page of channels on the Timer thread. The views, mode and page are captured when
	 * the fling happens, so later changes to the fragment's fields do not affect a pending open.
	 */
	private class FlingOpenChannels extends TimerTask {

		private ArrayList<View> views;
		private WindowMode windowMode = WindowMode.Four;
		private int playPage = 0;

		public FlingOpenChannels(ArrayList<View> views, WindowMode windowMode,
				int playPage) {
			this.views = views;
			this.windowMode = windowMode;
			this.playPage = playPage;
		}

		@Override
		public void run() {
			// Clearing the shared fields here lets the next fling build a fresh timer. Cancelling
			// the timer from inside its own task still lets this run finish.
			if (mFlingTimerTask != null) {
				mFlingTimerTask.cancel();
				mFlingTimerTask = null;
			}
			if (mFlingTimer != null) {
				mFlingTimer.cancel();
				mFlingTimer = null;
			}
			RealplayerManager.instance().startPlayPage(
					getShowWindowCount(windowMode), playPage, views);
		}
	}
}
