package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.db.MemoryChannelManager;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.RealplayerManager;

public class LivePreviewFragment extends Fragment implements IViewListener,
		IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener,
		IPlayerEventListenr, ILoginResultListener, DisconnectEventListener,
		MainActivity.OnExitListener, IAV_NotifyProcess, IAV_TalkStatusNotify {

	/**
	 * NONE marks that no window mode is saved for restoring after PTZ or EPTZ ends.
	 */
	private enum WindowMode {
		CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
	};

	/**
	 * Fixed 256 slots, so every index from getCurrentIndex() must stay below 256.
	 */
	private Window_module_new[] mWindows = new Window_module_new[256];
	private boolean mIsEptz = false;

	private DBHelper mDBHelper;
	private MsgHelper mHelper;
	private RealplayerManager realplayerManager;

	private LinearLayout mHorCloudFunctionyout;
	private Activity mActivity;
	private InputMethodManager mInputManager;

	private Animation mAnimation;

	private ImageView mCurrentMenuView;

	private int mPTZStep = 5;
	private int mCaptureMode = 0;
	private int mSdkVersion = 0;

	private LoginHandleManager loginHandleManager;
	private DeviceManager deviceManager;
	private ChannelManager channelManager;
	private Animation mHideHorMenuAnimation;

	private MusicTool mMusicCapture;

	private int mPrePlaybackTime = 15;

	private int mCanvasType = 0;

	private int mFragmentMode = 0;
	private String mPushMsg = null;

	private WindowMode mCurrentWindowMode = WindowMode.Four;
	private WindowMode mTempWindowMode = WindowMode.NONE;

	private View mMenuSecondHome;

	private MemoryChannelManager memoryChannelManager;

	private int mControlViewWidrh;
	private int mControlViewHeight;

	/**
	 * mActivity must already be set, because the input service, preferences and the capture sound
	 * are all built from it.
	 */
	private void InitData() {
		mDBHelper = DBHelper.instance();
		mHelper = MsgHelper.instance();
		realplayerManager = RealplayerManager.instance();
		realplayerManager.setEventListener(this);
		loginHandleManager = LoginHandleManager.instance();
		loginHandleManager.registerDisconnectEvent(this);
		
		deviceManager = DeviceManager.instance();
		channelManager = ChannelManager.instance();
		memoryChannelManager = MemoryChannelManager.instance();

		mInputManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		getSurfaceSize();
		mControlViewHeight = getResources().getDimensionPixelOffset(
				R.dimen.control_view_height);
		mControlViewWidrh = getResources().getDimensionPixelOffset(
				R.dimen.control_view_width);

		mSdkVersion = Build.VERSION.SDK_INT;
		mMusicCapture = new MusicTool(mActivity);
		mMusicCapture.SetRes(0, R.raw.capture);

		// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
		SharedPreferences preferences = mActivity.getSharedPreferences(
				"dss_config", 0);

		mPTZStep = preferences.getInt("ptz", 5);

		mCaptureMode = preferences.getInt("captureMode", 0);

		mCanvasType = preferences.getInt("canvas", 0);

		// stored index maps to a pre-playback time in 5-second steps
		switch (preferences.getInt("prePlaybackTime", 2)) {
		// Index n gives (n + 1) * 5 seconds; for example, stored index 3 gives 20.
		case 0:
			mPrePlaybackTime = 5;
			break;
		case 1:
			mPrePlaybackTime = 10;
			break;
		case 2:
			mPrePlaybackTime = 15;
			break;
		case 3:
			mPrePlaybackTime = 20;
			break;
		case 4:
			mPrePlaybackTime = 25;
			break;
		case 5:
			mPrePlaybackTime = 30;
			break;
		case 6:
			mPrePlaybackTime = 35;
			break;
		case 7:
			mPrePlaybackTime = 40;
			break;
		case 8:
			mPrePlaybackTime = 45;
			break;
		case 9:
			mPrePlaybackTime = 50;
			break;
		case 10:
			mPrePlaybackTime = 55;
			break;
		case 11:
			mPrePlaybackTime = 60;
			break;
		// Indexes outside 0 to 11 fall back to 15 seconds, the same as the default index 2.
		default:
			mPrePlaybackTime = 15;
			break;
		}

		getGroupData();

		mHideHorMenuAnimation = AnimationUtils.loadAnimation(
				mActivity.getApplicationContext(), R.anim.slide_top_to_bottom);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			mPushMsg = bundle.getString("msg");

			if (mPushMsg != null) {
				// The push type defaults to 2, and it is forced back to 2 when the VTO functions
				// are not shown.
				mFragmentMode = bundle.getInt("pushType", 2);
				LogHelper.d("pushType", "pushType:" + mFragmentMode, null);
				if (!isShowVTOFun()) {
					mFragmentMode = 2;
				}
			} else {
				mFragmentMode = 0;

			}
		} else {
			// Without arguments there is no push message to read, so the re-push dialog is shown
			// instead.
			showRePushDialog();
		}

	}

	/**
	 * A selected view means EPTZ is already on. Tapping it restores mTempWindowMode and clears it;
	 * otherwise the view enters the single-window cloud layout.
	 */
	private void EPTZHorFunction(View targetView) {

		// Canvas type 1 skips EPTZ entirely, and so does a current window that is not playing.
		if (mCanvasType == 1) {
			return;
		}

		if (!mWindows[getCurrentIndex()].isPlaySuccess()) {
			return;
		}

		if (targetView.isSelected()) {
			normalMode(mTempWindowMode, true, false);
			stopEPTZ();
			mTempWindowMode = WindowMode.NONE;
		} else {
			// This toggles the EPTZ flag. Turning it off hands the current window index back to
			// the player manager.
			if (mIsEptz) {
				mIsEptz = false;
				realplayerManager.setIdentity(getCurrentIndex());
			} else {
				mIsEptz = true;
			}

			if (mHorCloudFunctionyout.getVisibility() == View.VISIBLE) {
				clearHorCloudPanel();
			}

			// This is called before the layout switch, while mCurrentWindowMode still holds the
			// mode being left.
			recordEnterPTZOrEPTZWindowMode();

			if (mCurrentWindowMode != WindowMode.ONE
					&& mCurrentWindowMode != WindowMode.CLOUDMODE) {
				normalMode(WindowMode.CLOUDMODE, true, false);
			} else {
				// One or cloud mode already shows a single window, so only the mode value changes
				// and no relayout is needed.
				mCurrentWindowMode = WindowMode.CLOUDMODE;
			}
			targetView.setSelected(true);
		}
	}

	/**
	 * In portrait, tapping the active menu icon again closes EPTZ and returns to the second home
	 * panel. The EPTZ flag flips before either branch.
	 */
	private void EPTZPortraitFunction(View targetView) {

		if (mCanvasType == 1) {
			return;
		}

		if (!mWindows[getCurrentIndex()].isPlaySuccess()) {
			return;
		}

		if (mIsEptz) {
			mIsEptz = false;
			realplayerManager.setIdentity(getCurrentIndex());
		} else {
			mIsEptz = true;
		}

		if (mCurrentMenuView == targetView) {
			clearPreMenuIcon();
			showSecondHomePanel();

			normalMode(mTempWindowMode, true, false);
			mTempWindowMode = WindowMode.NONE;
		} else {
			clearPreMenuIcon();

			recordEnterPTZOrEPTZWindowMode();

			if (mCurrentWindowMode != WindowMode.ONE
					&& mCurrentWindowMode != WindowMode.CLOUDMODE) {
				normalMode(WindowMode.CLOUDMODE, true, false);
			} else {
				mCurrentWindowMode = WindowMode.CLOUDMODE;
			}

			targetView.setSelected(true);
			mCurrentMenuView = (ImageView) targetView;

			mMenuSecondHome.setVisibility(View.VISIBLE);
			mMenuSecondHome.startAnimation(mAnimation);
		}
	}

}
