/*
 * A Fragment that plays recorded video from network video devices in up to four windows laid out
 * as a 2×2 grid, with one chosen window that the controls act on. A channel is opened from a
 * Bundle, taken either from the device-list activity result or from the fragment arguments in
 * push-event mode. A background thread logs in through a cache of device handles, checks the
 * channel count and replay permission, and starts playback by time range; it reports back to the
 * UI through mHandler messages. SDK callbacks (record info, play position, finish, connect status,
 * resolution) update per-window PlayTime state, which drives a seek bar covering one slice of
 * mPlayTime seconds. Portrait and landscape control sets are kept in step, and a device handle is
 * logged out once no window uses it.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.eventwatch.PushEventsTabActivity;
import com.mm.android.ui.widget.Configure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives play-view, network, player and connection callbacks from the SDKs, gesture callbacks
 * from the surface views, and the exit notice from MainActivity.
 */
public class PlayBackActivity extends Fragment implements IViewListener,
		IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener,
		OnGestureListener, MainActivity.OnExitListener {
    /**
     * Set in onCreate when the host activity is not a MainActivity. It disables close, time-mode,
     * previous/next and device picking, blocks double-tap toggling and dragging to delete, forces
     * full screen and opens playback from the fragment arguments.
     */
    private boolean isPushEvent = false;
	class preview {
		public int localChannelId;
		public int channelNum;
		public AV_HANDLE device;
		public AV_HANDLE playBack;
		public boolean bPlaying = false;

		public preview() {

		}
	}
	
	/**
	 * Written by onPause and onResume under the mStateFlg lock. The playback thread reads it to
	 * decide whether a newly opened window may render.
	 */
	private enum ActivityState {
		Pause, 
		Resume
	}

	/**
	 * channgeTimeMode cycles Sixty to Five to Thirty and back, setting mPlayTime to 300, 1800 or
	 * 3600 seconds to match.
	 */
	private enum TimeMode {
		Five, Thirty, Sixty
	}
	
	/**
	 * Time state for one window. startTime and endTime are the whole range reported by
	 * onRecordInfo, and allRecordList holds its merged record segments. seekStartTime and
	 * seekEndTime bound the slice shown on the seek bar, and seekRecordList holds the segments
	 * clipped to that slice.
	 */
	private class PlayTime {
		public AV_Time currentPlayTime; // 当前时间
		public AV_Time startTime;
		public AV_Time endTime;
		public AV_Time seekStartTime;
		public AV_Time seekEndTime;
		public List<RecordFileInfo> seekRecordList;
		public List<RecordFileInfo> allRecordList;

		public PlayTime() {
		}
		
		/**
		 * Called from close. A null seekStartTime or seekEndTime makes onPlayPos return early, so
		 * late position callbacks for a closed window change nothing.
		 */
		public void clear() {
			currentPlayTime = null;
			startTime = null;
			endTime = null;
			seekStartTime = null;
			seekEndTime = null;
			seekRecordList = null;
			allRecordList = null;
		}
	}
	
	/**
	 * Evaluated once when the class loads, so the snapshot and record paths keep the storage path
	 * found at that moment.
	 */
	private static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	private static final String PICTUREPATH = SDCARD + "/snapshot/";

	private static final String DATABASENAME = "devicechannel.db";
	private static final String THREADNAME = "PlayBackThread_";
	/**
	 * Must match the four entries of mWindowRes and the fixed arrays of size 4. changeWindow takes
	 * its square root to get two columns.
	 */
	private static final int WINDOWCOUNT = 4;
	private static final int BASECOUNT = 100;
	private static final int IMAGEQUALITY = 100;
	private static final int[] mWindowRes = { R.id.window1, R.id.window2, R.id.window3, R.id.window4 };
	/**
	 * The RECORDREFRESH handler alternates these two icons once a second to make the record
	 * indicator blink while recording.
	 */
	private static final int[] mRecordIcon = { R.drawable.liveperview_record, R.drawable.liveperview_record_h};


	/**
	 * OPENDEVICE is the request code for the device list. The other codes are mHandler message
	 * types or close reasons passed to close.
	 */
	private static final int OPENDEVICE = 101;
	private static final int PLAYBACKFAILED = 103;
	private static final int PLAYBACKSUCCESS = 104;
	private static final int NORMALCLOSE = 107;
	private static final int DISCONNECTCLOSE = 108;
	private static final int NOTSUPPORTCLOSE = 109;
	private static final int LOWMEMORYCLOSE = 110;
	private static final int NOTSUPPORTRESOLUTIONCLOSE = 111;
	private static final int RECORDREFRESH = 112;

	private AbsoluteLayout mScreenLayout;
	private RelativeLayout mRootView;
	
	private ProgressDialog mProgressDialog = null;
	private ArrayList<Thread> mUpdateList = new ArrayList<Thread>();
	/**
	 * Logged-in device handles shared by all windows. Every access synchronizes on the list
	 * because logins run on playback threads and disconnect callbacks arrive from the SDK.
	 */
	private ArrayList<com.mm.android.avnetsdk.module.device.CDevice> mDeviceList = new ArrayList<com.mm.android.avnetsdk.module.device.CDevice>();
	/**
	 * Filled with one PlayTime per window in InitData, before any callback can read it.
	 */
	private PlayTime[] mPlayTimes = new PlayTime[4];

	private SQLiteDatabase mDataBase;
	private Window_module[] mWindows = new Window_module[4];
	private Activity mActivity;
	private Thread mPlayVideoThread;

	private RelativeLayout mControlLayoutHor;
	private RelativeLayout twoMenuHor;
	private LinearLayout mControlLayout;
	private LinearLayout mMenuLayout;

	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private TextView mCurrentTimeText;
	private DVRSeekBar mSeekBar;
	private ImageView mPlayButton;
	private ImageView mPreView;
	private ImageView mNextView;
	private ImageView mSeekFrame;
	private ImageView mSeekFast;
	private ImageView mSeekSlow;
	private ImageView mPlayModeView;
	private ImageView mCloseBtn;
	private ImageView mCameraBtn;
	private ImageView mRecordBtn;
	private ImageView mSoundBtn;

    private PopupWindow mDeleteWindow;
    private MusicTool mMusicCapture;
	private View mCurrentPlayView;
	/**
	 * Window that was chosen before the latest tap. The single-tap handler compares it with the
	 * tapped surface to decide whether the landscape menu should hide.
	 */
	private int mPreChooseId = 0;
	/**
	 * Read from the dss_config preferences in InitData. onCreateView uses it to pick the playback
	 * or playback_canvas layout.
	 */
	private int mCanvasType = 0;

	private View playbackHor;
	private ImageView mPreViewHor;
	private ImageView mNextViewHor;
	private ImageView mPlayModeViewHor;
	private ImageView mPlayButtonHor;
	private ImageView mSeekFrameHor;
	private ImageView mSeekFastHor;
	private ImageView mSeekSlowHor;
	private ImageView mCloseBtnHor;
	private ImageView mSoundBtnHor;
	private ImageView mRecordBtnHor;
	private ImageView mCameraBtnHor;

	private TextView mStartTimeViewHor;
	private TextView mEndTimeViewHor;
	private DVRSeekBar mSeekBarHor;

	private PopupWindow mPopupWindow;
	private Timer mCaptureTimer;
	private TimerTask mCaptureTimerTask;

	/**
	 * Half of the grid size. mScreenLayout is sized to twice these values and each grid cell is
	 * one of them.
	 */
	private int mSurfaceRootHeight;
	private int mSurfaceRootWidth;
	private boolean mIsPortrait = true;
	/**
	 * Subtracted from the portrait cell height. getSurfaceSize raises it to 45 on small screens
	 * and never lowers it again.
	 */
	private int mLowSizeHeight = 25;
    /**
     * Loop flag for HideHorMenuThread. Cleared by stopHideHorMenuThread.
     */
    boolean mbHideHorMenu;
	/**
	 * Seconds the landscape menu has been shown. The hide thread starts the hide animation when it
	 * reaches 5, and any control click sets it back to 0 through resetHideHorMenu.
	 */
	private int mShowSecond = 0;
	private Animation mHideHorMenuAnimation;
	private Animation mShowHorMenuAnimation;
	/**
	 * True while the user drags a seek bar, so onPlayPos does not move the thumb under the finger.
	 */
	private boolean mbTrackSeekbar = false;

	private boolean mSoundOn = false;
	private boolean mIsFullScreen = false;
	private boolean mIsOpenDialog = false;
	private int mCurrentChooseId = 0;
	/**
	 * Set by a long press on a playing window. While it is true, GestureDetectorClass drags that
	 * window and may close it over the delete popup.
	 */
	private boolean mIsLongClick = false;

	private int mThreadIndex = 0;
	/**
	 * Length in seconds of the time slice the seek bar spans. Slices are aligned to multiples of
	 * this value.
	 */
	private int mPlayTime = 3600;
	private TimeMode mTimeMode = TimeMode.Sixty;
	/**
	 * Per window, true while playback runs and false when it is paused, finished or closed.
	 */
	private boolean[] mPlayStates = new boolean[4];
	/**
	 * 0 takes a single snapshot. CaptureTimerTask turns 1 into three shots and 2 into five shots,
	 * taken one second apart.
	 */
	private int mCaptureMode = 0;
	/**
	 * Per window, true after a single-frame step until a play, seek or speed action leaves that
	 * mode through setOneFrameMode(false, ...).
	 */
	private boolean[] mBOneFrameMode = new boolean[4];
	private ActivityState mState;

	private MsgHelper mHelper;
	/**
	 * Time of the last accepted record click. A second click within 1000 ms is ignored.
	 */
	private long mStartRecordTime = 0;
	private Toast mToast;
	/**
	 * Lock object guarding mState between the UI thread and the playback thread.
	 */
	private byte[] mStateFlg = new byte[1];
    
    Thread mHideMenuThread;

	/**
	 * Returning from the device list undoes openDeviceList, which turned rendering off. In full
	 * screen only the chosen window is re-enabled, because the other windows are hidden.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mIsOpenDialog = false;

		if (mIsFullScreen) {
			if (mWindows[mCurrentChooseId].player != null) {
				AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player,
						true);
			}
		} else {
			for (int i = 0; i < WINDOWCOUNT; i++) {
				if (mWindows[i].player != null) {
					AVNetSDK.AV_EnableRender(mWindows[i].player, true);
				}
			}
		}
		// Only a successful OPENDEVICE result with a non-empty Bundle opens a channel. Cancelling
		// the list just restores rendering.
		if (requestCode == OPENDEVICE && resultCode == Activity.RESULT_OK
				&& data != null) {
			Bundle nData = data.getExtras();

			if (!(nData == null || nData.isEmpty())) {
				openPlaybackVideo(nData, false);
			}
		}
	}

	/**
	 * Recomputes the grid for the new orientation and relayouts the windows. getSurfaceSize must
	 * run before changeWindow, which reads mSurfaceRootWidth and mSurfaceRootHeight.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
			mActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWidthScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Stopped before mIsPortrait becomes true, because stopHideHorMenuThread acts only in
			// landscape.
			stopHideHorMenuThread();
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mIsPortrait = true;
			getHeightScreen();
		}
		getSurfaceSize();

		// The seek-time popup is positioned for the old layout, so it is closed rather than left
		// at a wrong place.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}

		changeWindow(true);
		// Copies the progress of the bar that was visible before rotation into the bar that is
		// visible now.
		refreshSeekBar();
	}

	/**
	 * A player-level disconnect closes the window playing that handle. The work is posted to the
	 * UI thread because close changes views.
	 */
	@Override
	public int onConnectStatus(final AV_HANDLE handleTmp, boolean isConnect, AV_HANDLE handle,
			Object userData) {
		if (isConnect == false) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					for (int i = 0; i < WINDOWCOUNT; i++) {

						if (null != mWindows[i] && handleTmp == mWindows[i].player) {
							close(i, DISCONNECTCLOSE);
							break;
						}
					}
				}
			});
		}

		return 0;
	}

	/**
	 * A device-level disconnect removes the handle from the cache, so the next loginDevice for
	 * that address creates a new login instead of reusing a dead one.
	 */
	@Override
	public int onConnectStatus(AV_HANDLE handle, boolean isConnect, String strIP, int nPort,
			Object userData) {
		
		if (isConnect == false) {
			synchronized (mDeviceList) {
				if (mDeviceList.contains(handle)) {
					mDeviceList.remove(handle);// remove
				}
			}
		}
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Playback", "ondestroy");
		// mActivity is taken here, so all later code depends on onCreate running before
		// onCreateView.
		mActivity = getActivity();
		UIUtility.checkInit(mActivity);
		// Under MainActivity the fragment registers itself. Any other host puts it in push-event
		// mode.
		if(mActivity instanceof MainActivity) {
			((MainActivity)mActivity).setFragment(this);
		} else{
			isPushEvent = true;
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// InitData must run before inflation because it reads mCanvasType, which selects the
		// layout.
		InitData();
		if (mCanvasType == 0) {
			view = inflater.inflate(R.layout.playback, container, false);
		} else {
			view = inflater.inflate(R.layout.playback_canvas, container, false);
		}
		InitUI(view);
		// In push-event mode the channel comes from the fragment arguments. Posting the call lets
		// onCreateView return and the view attach before the progress dialog and playback thread
		// start.
		if(true == isPushEvent) {
			this.mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Bundle args = getArguments();
					if(!(args == null || args.isEmpty()))
					{
						openPlaybackVideo(args, true);
					}
				}
			});
		}
		return view;
	}

	/**
	 * Waits for a running open thread so it cannot install a player after teardown. Each open
	 * window then stops recording, audio and playback and logs out its device when no other window
	 * shares it.
	 */
	@Override
	public void onDestroy() {
        if(mPlayVideoThread!=null && mPlayVideoThread.isAlive()) {
        	try {
				mPlayVideoThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mHandler.removeMessages(PLAYBACKFAILED);
		mHandler.removeMessages(PLAYBACKSUCCESS);

		dismissDialog();

		Log.d("Playback", "ondestroy");
		for (int i = 0; i < WINDOWCOUNT; i++) {
			if (null != mWindows[i].player) {
				if (true == mWindows[i].bRecording) {
					stopRecord(i);
				}

				AVNetSDK.AV_CloseAudio(mWindows[i].player);
				AVNetSDK.AV_StopPlayBack(mWindows[i].player);
				// Passing null as playback makes the index window match itself only when it has no
				// device. A window with a device therefore has it logged out unless another active
				// window uses the same device.
				checkForHasChannel(i, null);
			}
		}

		// Cancels an unfinished multi-capture so its Timer thread stops calling snapShot.
		if (null != mCaptureTimerTask) {
			mCaptureTimerTask.cancel();
			mCaptureTimerTask = null;
		}
		if (null != mCaptureTimer) {
			mCaptureTimer.cancel();
			mCaptureTimer = null;
		}

		if (null != mDataBase && true == mDataBase.isOpen()) {
			mDataBase.close();
			mDataBase = null;
		}

		// Releases each play view that was initialized with this listener in InitSurfaceView.
		for (int i = 0; i < 4; i++) {
			((IPlayView) mWindows[i].surfaceView).uninit();
		}
		if(mActivity instanceof MainActivity) {
			((MainActivity)mActivity).setFragment(null);
		}
		Log.d("Playback", "");
		dismissDialog();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Called from both the UI thread and the playback thread. It clears the host's request flag
	 * first, then dismisses and drops the dialog if it is showing.
	 */
	private void dismissDialog() {
		setRequest(false);
		Log.d("Playback", "");
		if (null != mProgressDialog) {
			if (mProgressDialog.isShowing()) {
				Log.d("Playback", "");
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Opens the channel described by nData into the chosen window. The dialog is shown on the
	 * calling thread, and the login, permission check and playback start run on a new thread.
	 * Every outcome posts PLAYBACKFAILED or PLAYBACKSUCCESS with the window index under "num" and
	 * a label under "textName", then dismisses the dialog.
	 */
	void openPlaybackVideo(Bundle nData, Boolean isPushEvent) {
		setRequest(true);
		mProgressDialog = ProgressDialog.show(mActivity,
				getString(R.string.common_msg_wait),
				getString(R.string.common_msg_connecting));
		mProgressDialog.setCancelable(false);

		// Each open gets a distinct thread name from the incremented counter. mPlayVideoThread
		// keeps only the latest one for onDestroy to join.
		mPlayVideoThread = new Thread(THREADNAME + (++mThreadIndex)) {
			public void run() {
				try {
					if (!UIUtility.checkSDCard()) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showToast(R.string.common_msg_sdcard_full);
							}
						});
						dismissDialog();
						return;
					}
					// A window that is already playing is stopped first. player is cleared before
					// checkForHasChannel(device), so this window no longer counts as using its
					// device and the device is logged out if no other window needs it.
					if (null != mWindows[mCurrentChooseId].player) {
						AVNetSDK.AV_CloseAudio(mWindows[mCurrentChooseId].player);

						AVNetSDK.AV_StopPlayBack(mWindows[mCurrentChooseId].player);
						
						mWindows[mCurrentChooseId].player = null;
						checkForHasChannel(mWindows[mCurrentChooseId].device);
					}

					// "channelId" is the local channel row id that loginDevice resolves to a
					// device. "channelNum" is the channel index on the device.
					int deviceid = nData.getInt("channelId", -1);
					int channelid = nData.getInt("channelNum", 0);
					AV_OUT_Login login = new AV_OUT_Login();
					AV_HANDLE handle = loginDevice(deviceid, login);

					String channelTextName = nData.getString("deviceName")
							+ " - " + nData.getString("channelName");

					// A null handle means the login failed. The label uses the SDK error code that
					// AV_Login stored in login.
					if (null == handle) {
						Message msg = mHandler.obtainMessage();
						Bundle nDatabase = new Bundle();
						msg.what = PLAYBACKFAILED;
						nDatabase.putInt("num", mCurrentChooseId);
						nDatabase.putString("textName",
								getString(mHelper.getMsg(login.emErrorCode))
										+ " - " + channelTextName);
						msg.setData(nDatabase);
						mHandler.sendMessage(msg);
						dismissDialog();
						return;
					} else {
						// A channel index at or beyond the device's channel count is rejected, and
						// the device is released if no window uses it.
						if (channelid >= 
								((com.mm.android.avnetsdk.module.device.CDevice)handle).getDevInfo().channelcount) {
							Message msg = new Message();
							msg.what = PLAYBACKFAILED;
							final Bundle nDatabase = new Bundle();
							nDatabase.putInt("num", mCurrentChooseId);
							nDatabase.putString(
									"textName",
									getString(R.string.push_chn_not_exist)
											+ " - " + channelTextName);
							msg.setData(nDatabase);
							mHandler.sendMessage(msg);
							checkForHasChannel(handle);
							dismissDialog();
							return;
						}	
					}
					
					// Asks the device whether the login may replay this channel. A failed query
					// and a refusal are reported separately.
					AV_IN_QueryUserInfo info = new AV_IN_QueryUserInfo();
					info.nChanneID = nData.getInt("channelNum", 0);
					info.authTpe = AuthType.REPLAY;
					AV_OUT_QueryUserInfo out = new AV_OUT_QueryUserInfo();
					if(!AVNetSDK.AV_QuerryUserInfo(handle, info, out)) {
						Message msg = mHandler.obtainMessage();
						Bundle nDatabase = new Bundle();
						msg.what = PLAYBACKFAILED;
						nDatabase.putInt("num", mCurrentChooseId);
						nDatabase.putString("textName",
								getString(R.string.login_timeout)
										+ " - " + channelTextName);
						msg.setData(nDatabase);
						mHandler.sendMessage(msg);
						checkForHasChannel(handle);
						dismissDialog();
						return;
					} else if (!out.bHasPermission) {
						Message msg = mHandler.obtainMessage();
						Bundle nDatabase = new Bundle();
						msg.what = PLAYBACKFAILED;
						nDatabase.putInt("num", mCurrentChooseId);
						nDatabase.putString("textName",
								getString(R.string.common_msg_no_permission)
										+ " - " + channelTextName);
						msg.setData(nDatabase);
						mHandler.sendMessage(msg);
						checkForHasChannel(handle);
						dismissDialog();
						return;
					}
					
					// Start and end share one calendar day, and missing keys default to 0.
					int year = nData.getInt("year", 0);
					int month = nData.getInt("month", 0);
					int day = nData.getInt("day", 0);
					int startHour = nData.getInt("startHour", 0);
					int startMinute = nData.getInt("startMinute", 0);
					int startSecond = nData.getInt("startSecond", 0);
					int endHour = nData.getInt("endHour", 0);
					int endMinute = nData.getInt("endMinute", 0);
					int endSecond = nData.getInt("endSecond", 0);
					AV_IN_PlayBackByTime pH;
					pH = new AV_IN_PlayBackByTime();
					pH.nChannelID = nData.getInt("channelNum", 0);
					pH.nRecordType = 0;
					pH.nSubType = nData.getInt("subType", 2);

					pH.playerEventListener = PlayBackActivity.this;
					pH.netWorkListener = PlayBackActivity.this;
					pH.stuStartTime = new AV_Time(year, month, day, startHour,
							startMinute, startSecond, 0);
					pH.stuEndTime = new AV_Time(year, month, day, endHour,
							endMinute, endSecond, 0);
					pH.playView = (IPlayView) mWindows[mCurrentChooseId].surfaceView;
					// The window index goes in as the user parameter. onRecordInfo casts its
					// channels argument to Integer and uses it as this window index.
					pH.pUserParam = mCurrentChooseId;

					AV_HANDLE playBack = AVNetSDK.AV_PlayBackByTime(handle, pH,
							null);

					// On failure the text comes from AV_GetLastError, and the device is released
					// if no window uses it.
					if (null == playBack) {
						int errorCode = AVNetSDK.AV_GetLastError();

						Message msg = mHandler.obtainMessage();
						Bundle nDatabase = new Bundle();
						msg.what = PLAYBACKFAILED;
						nDatabase.putInt("num", mCurrentChooseId);
						nDatabase.putString("textName",
								getString(mHelper.getMsg(errorCode)) + " - "
										+ channelTextName);
						msg.setData(nDatabase);
						mHandler.sendMessage(msg);
						dismissDialog();
						checkForHasChannel(handle);
					} else {

						
						mWindows[mCurrentChooseId].open(deviceid, channelid, playBack, handle);

						// If the fragment paused while the thread ran, the new window stays dark
						// until onResume enables rendering. The lock keeps this check from
						// interleaving with a state change.
						synchronized (mStateFlg) {
							if (mState == ActivityState.Resume) {
								AVNetSDK.AV_EnableRender(
										mWindows[mCurrentChooseId].player, true);
							} else {
								AVNetSDK.AV_EnableRender(
										mWindows[mCurrentChooseId].player, false);
							}
						}

						Message msg = mHandler.obtainMessage();
						Bundle nDatabase = new Bundle();
						msg.what = PLAYBACKSUCCESS;
						nDatabase.putInt("num", mCurrentChooseId);
						nDatabase.putString("textName", channelTextName);
						msg.setData(nDatabase);
						mHandler.sendMessage(msg);
						dismissDialog();
						
						// Audio opens only when the sound toggle is on, matching the rule that
						// only the chosen window plays sound.
						if (true == mSoundOn
								&& null != mWindows[mCurrentChooseId].player) {
							AVNetSDK.AV_OpenAudio(mWindows[mCurrentChooseId].player);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("testpush", "");
					dismissDialog();
				}
			}
		};
		mPlayVideoThread.start();
	}

	/**
	 * Resolves a local channel row to its device row and returns a logged-in handle. A cached
	 * handle with the same IP and port is reused. Otherwise it logs in, caches the handle,
	 * refreshes the stored channel names from the device and records the device type. It returns
	 * null when no row matches or the login fails.
	 */
	private AV_HANDLE loginDevice(int nDeviceId, AV_OUT_Login login) {
		final Cursor DeviceInfo = mDataBase
				.rawQuery(
						"SELECT ip,port,username,password,id,playbackType,devicetype FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)",
						new String[] { String.valueOf(nDeviceId) });

		int deviceId = -1;
		AV_HANDLE ret = null;
		AV_IN_Login nIn = null;
		// Only the first row is used; the loop exits at once.
		while (DeviceInfo.moveToNext()) {
			nIn = new AV_IN_Login();
			nIn.strDevIP = DeviceInfo.getString(0);
			nIn.nDevPort = DeviceInfo.getInt(1);
			nIn.strUsername = DeviceInfo.getString(2);
			nIn.strPassword = DeviceInfo.getString(3);
			nIn.deviceType = DeviceInfo.getInt(6);
			nIn.nSpecCap = 0;
			nIn.connStatusListener = this;

			deviceId = DeviceInfo.getInt(4);
			break;
		}
		DeviceInfo.close();
		// With no matching row nIn stays null, nothing is attempted and login keeps its initial
		// contents.
		if (null != nIn) {
			String devIp = nIn.strDevIP;
			int devPort = nIn.nDevPort;
			synchronized (mDeviceList) {
				// ret is set to each cached handle, but when no address matches it is overwritten
				// by AV_Login below, so a non-matching cached handle is never returned.
				for (com.mm.android.avnetsdk.module.device.CDevice avHande : mDeviceList) {
					ret = avHande;
					if (devIp.equals(avHande.getDevIp())
							&& devPort == avHande.getDevPort()) {
						return ret;
					}
				}
			}

			ret = AVNetSDK.AV_Login(nIn, login);

			if (ret != null) {
				synchronized (mDeviceList) {
					mDeviceList.add((com.mm.android.avnetsdk.module.device.CDevice) ret);
				}

				// Fetches the channel names after a new login, and updateLocalName syncs the local
				// channels table with them.
				AV_IN_Config configInAV_IN_Config = new AV_IN_Config();
				AV_OUT_Config configOutAV_OUT_Config = new AV_OUT_Config();
				E_ConfigType configType = E_ConfigType.CHANNEL_NAME;
				configInAV_IN_Config.type = configType;

				if (AVNetSDK.AV_GetDeviceConfig(ret, configInAV_IN_Config,
						configOutAV_OUT_Config)) {

					updateLocalName((String[]) configOutAV_OUT_Config.value,
							deviceId);
				}
				DeviceManager.instance().upDateDeviceType(nIn.deviceType,
						login.nDeviceType, deviceId);
			}
		}
		return ret;
	}
	
	/**
	 * Joins adjacent segments whose end equals the next segment's start. For example, 10:00–10:30,
	 * 10:30–11:00 and 11:10–11:20 become 10:00–11:00 and 11:10–11:20. Only each entry and the last
	 * merged one are compared, so the input must be in time order. It builds new entries and
	 * returns an empty list for empty input.
	 */
	private List<RecordFileInfo> mergeRecordInfo(List<RecordFileInfo> lst) {
		List<RecordFileInfo> ret = new ArrayList<RecordFileInfo>();
		for (RecordFileInfo info : lst) {
			if (0 == ret.size()) {
				RecordFileInfo rInfo = new RecordFileInfo();
				rInfo.startTime = info.startTime;
				rInfo.endTime = info.endTime;
				ret.add(rInfo);
			} else {
				RecordFileInfo rInfo = ret.get(ret.size() - 1);
				if (0 == ProtocolDefine.timeCmp(rInfo.endTime, info.startTime)) {
					rInfo.endTime = info.endTime;
				} else {
					RecordFileInfo newInfo = new RecordFileInfo();
					newInfo.startTime = info.startTime;
					newInfo.endTime = info.endTime;
					ret.add(newInfo);
				}
			}
		}
		return ret;
	}

		/**
		 * Stores a window's record range and builds its first slice. The work is posted to
		 * mHandler, so it runs there and not on the SDK callback thread. The slice starts at the
		 * range start and ends at the next multiple of mPlayTime, capped at the end of the last
		 * record. Push-event mode skips the cap and shows the whole range. bShowSeek controls
		 * whether the chosen window's seek bar is redrawn.
		 */
		private void channgeRecordInfo(int channel, AV_Time infoStartTime, AV_Time infoEndTime, List<RecordFileInfo> inLstRecordInfo, boolean isShow) {
		final Integer tmpChannel = Integer.valueOf(channel);
		final AV_Time info_startTime = infoStartTime;
		final AV_Time info_endTime   = infoEndTime;
		final List<RecordFileInfo> lstRecordInfo = inLstRecordInfo;
		final boolean bShowSeek      = isShow;		

			mHandler.post(new Runnable() {
			public void run() {
								List<RecordFileInfo> lst = mergeRecordInfo(lstRecordInfo);
								for (int i = 0; i < 4; i++) {
									if (i == tmpChannel.intValue()) {					
										mPlayTimes[i].startTime = info_startTime;
										mPlayTimes[i].endTime = info_endTime;
										mPlayTimes[i].allRecordList = lst;

										// 重置播放时间
										mPlayTimes[i].currentPlayTime = info_startTime;
										mPlayTimes[i].seekStartTime = info_startTime;
										// Next slice boundary after the start. With mPlayTime 3600
										// and a start of 8400 s, 8400 % 3600 = 1200, so the result
										// is 8400 + 2400 = 10800. A start already on a boundary
										// gets a full slice.
										long duration = ProtocolDefine
												.getSeconds(info_startTime)
												+ (mPlayTime - ProtocolDefine
														.getSeconds(info_startTime)
														% mPlayTime);
										// Reads the last merged segment, so an empty record list
										// cannot reach this point.
										long currentEndTime = ProtocolDefine
												.getSeconds(lst.get(lst.size() - 1).endTime);
										if(isPushEvent)
										{										    
										    mPlayTimes[i].seekEndTime = ProtocolDefine.getAV_Time(currentEndTime);
										}
										else
										{
   									        mPlayTimes[i].seekEndTime = ProtocolDefine
										    .getAV_Time(Math
													.min(duration, currentEndTime));
										}
										



										// Segments ending by seekEndTime are kept whole, a segment
										// crossing it is cut at seekEndTime, and segments starting
										// at or after it are left out of the slice.
										List<RecordFileInfo> seekList = new ArrayList<RecordFileInfo>();
										for (RecordFileInfo info : lst) {
											int ret1 = ProtocolDefine.timeCmp(info.endTime, mPlayTimes[i].seekEndTime);
											if (ret1 <= 0) {
												seekList.add(info);
											} else if (ProtocolDefine.timeCmp(info.startTime, mPlayTimes[i].seekEndTime) < 0 
													&& ProtocolDefine.timeCmp(info.endTime, mPlayTimes[channel].seekEndTime) > 0) {
												RecordFileInfo rInfo = new RecordFileInfo();
												rInfo.startTime = info.startTime;
												rInfo.endTime = mPlayTimes[i].seekEndTime;
												seekList.add(rInfo);
											}
										}
										mPlayTimes[i].seekRecordList = seekList;

										// Only the chosen window drives the shared seek bar. Other
										// windows keep their slice for when selectSurfaceView
										// picks them.
										if(i != mCurrentChooseId || !bShowSeek)
										{
											continue;
										}
										updateSeek(mPlayTimes[i].seekStartTime,mPlayTimes[i].seekEndTime,mPlayTimes[i].seekRecordList);	
									}
								}
						}						
					});
		
		}
	
	/**
	 * Every view must be found before getHeightScreen or getWidthScreen, which toggle the portrait
	 * and landscape sets.
	 */
	private void InitUI(View view) {
		InitTitle(view);
		InitSurfaceView(view);
		InitMenu(view);
		InitControlPanel(view);
		initLandscapeView(view);
				
		if (mIsPortrait) {
			getHeightScreen();
		} else {
			getWidthScreen();
		}
	}
	
	/**
	 * Portrait shows the portrait menu and control bar, hides the landscape set and stops the
	 * auto-hide thread.
	 */
	private void getHeightScreen() {
		playbackHor.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.VISIBLE);
		mControlLayout.setVisibility(View.VISIBLE);
		mControlLayoutHor.setVisibility(View.GONE);
		twoMenuHor.setVisibility(View.GONE);
		
		stopHideHorMenuThread();
		// Moves an open delete popup to the top of the portrait grid; the offset follows the cell
		// height.
		if(null != mDeleteWindow && mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mScreenLayout, 0, -(mSurfaceRootHeight - mLowSizeHeight) * 2, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * Landscape shows the overlay controls and animates the top menu in. The auto-hide thread then
	 * hides that menu after about five seconds.
	 */
	private void getWidthScreen() {
		playbackHor.setVisibility(View.VISIBLE);
		mMenuLayout.setVisibility(View.GONE);
		mControlLayout.setVisibility(View.GONE);
		mControlLayoutHor.setVisibility(View.VISIBLE);
		twoMenuHor.setVisibility(View.VISIBLE);
		twoMenuHor.startAnimation(mShowHorMenuAnimation);
		startHideHorMenuThread();
		if(null != mDeleteWindow && mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mScreenLayout, 0, -mScreenLayout.getWidth(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * Runs before inflation. It sizes the grid, opens the local device database, loads the shutter
	 * sound, reads the capture mode and canvas type, prepares the menu animations and creates the
	 * PlayTime slots.
	 */
	private void InitData() {
		mHelper = MsgHelper.instance();
		getSurfaceSize();
		Log.d("Playback", "mActivity\ufffd\ufffd" + mActivity);
		mDataBase = mActivity.openOrCreateDatabase(DATABASENAME,
				Context.MODE_PRIVATE, null);
		Log.d("Playback", "mDataBase\ufffd\ufffd" + mDataBase);

		mMusicCapture = new MusicTool(mActivity);
		mMusicCapture.SetRes(0, R.raw.capture);
		SharedPreferences preferences = mActivity.getSharedPreferences("dss_config",  Context.MODE_PRIVATE);
		mCaptureMode = preferences.getInt("captureMode", 0);
		mCanvasType = preferences.getInt("canvas", 0);

		mHideHorMenuAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.slide_top_to_bottom);
		// When the hide animation finishes in landscape, the menu becomes GONE and the hide thread
		// is stopped, so the next tap shows it again.
		mHideHorMenuAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!mIsPortrait){
					twoMenuHor.setVisibility(View.GONE);
					stopHideHorMenuThread();
				}
			}
		});
		
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.bottom_to_top);

		Arrays.fill(mPlayStates, false);
		for (int i = 0; i < 4; i++) {
			PlayTime time = new PlayTime();
			mPlayTimes[i] = time;
		}
	}
	
	/**
	 * Takes a snapshot to a given path and returns true only if the SDK wrote it. startRecord uses
	 * the result, so recording starts only when its cover image succeeds. A paused window has
	 * rendering turned off first.
	 */
	private boolean snapShot(int index, String path) {
		boolean ret = false;
		if (null != mWindows[index].player && true == mWindows[index].bPlaying) {
			if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
				if (!mPlayStates[index]) {
					AVNetSDK.AV_EnableRender(mWindows[index].player, false);
				}
				if (AVNetSDK.AV_SnapPicture(mWindows[index].player, path,
						IMAGEQUALITY)) {
					ret = true;
				} else {
					showToast(R.string.common_msg_sdcard_full);
				}
			} else {
				showToast(R.string.common_msg_no_sdcard);
			}
		}

		return ret;
	}
	
	/**
	 * Single snapshot named from the current date, with a shutter sound on success.
	 * CaptureTimerTask also calls it from its Timer thread. It does nothing once the activity is
	 * finishing.
	 */
	private void snapShot(int index) {
		if (null != mWindows[index].player && false != mWindows[index].bPlaying
				&& !mActivity.isFinishing()) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if(!mPlayStates[index])
					AVNetSDK.AV_EnableRender(mWindows[index].player,false);
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"", java.util.Locale.US);
				String captureName = PICTUREPATH + dateFormat.format(date) + ".jpg";
				if (AVNetSDK.AV_SnapPicture(mWindows[index].player, captureName,
						IMAGEQUALITY)) {
					mMusicCapture.playSound(0, 0);
				} else {
					showToast(mHelper.getMsg(AVPlaySDK.getLastError()));
				}
			} else {
				showToast(R.string.common_msg_no_sdcard);
			}
		}
	}
	
	/**
	 * Starts a burst only when none is running, because CaptureTimerTask clears mCaptureTimerTask
	 * when it ends. The first shot is immediate and the rest follow every 1000 ms.
	 */
	private void multiCapture(int captureMode, int cId) {
		if (null != mWindows[cId].player && true == mWindows[cId].bPlaying && null == mCaptureTimerTask) {
			mCaptureTimer = new Timer();
			mCaptureTimerTask = new CaptureTimerTask(captureMode, cId);		
			mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
		}
	}
		
	/**
	 * Refused while a burst capture runs or before the window plays. It writes a cover image
	 * first, then starts a Timer that blinks the record icon and begins SDK recording to the
	 * matching base name. Seeking and previous/next stay disabled until stopRecord.
	 */
	private void startRecord(int index) {
		if(null != mWindows[index].player && null == mCaptureTimerTask && mWindows[index].bPlaying) {
			if(!UIUtility.checkSDCard()) {
				showToast(R.string.common_msg_sdcard_full);
			} else {
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("", java.util.Locale.US);
				String captureName = PICTUREPATH + "video/" + dateFormat.format(date);
				String fileName = captureName + "";
				if(snapShot(index, captureName + ".jpg")) {
					Timer timer = new Timer();
					// FreshTimerTask posts RECORDREFRESH with this window index every second;
					// Window_module.startRecord receives the timer and task.
					FreshTimerTask task = new FreshTimerTask(RECORDREFRESH, index);
					timer.scheduleAtFixedRate(task, 0, 1000);
					mWindows[index].startRecord(timer, task);
					AV_IN_StartRecord recordIn = new AV_IN_StartRecord();
					recordIn.filePath = fileName;
					AV_OUT_StartRecord recordOut = new AV_OUT_StartRecord();
					AVNetSDK.AV_StartRecord(mWindows[index].player, recordIn, recordOut);
					mSeekBar.setCanTouch(false);
					mSeekBarHor.setCanTouch(false);
					mPreView.setEnabled(false);
					mPreViewHor.setEnabled(false);
					mNextView.setEnabled(false);
					mNextViewHor.setEnabled(false);
				}
				
			}
		}
	}
	
	/**
	 * Re-enables the seek bars and previous/next without checking which window is chosen. The SDK
	 * stop runs only when the window still has a player.
	 */
	private void stopRecord(int index) {
		mSeekBar.setCanTouch(true);
		mSeekBarHor.setCanTouch(true);
		mPreView.setEnabled(true);
		mPreViewHor.setEnabled(true);
		mNextView.setEnabled(true);
		mNextViewHor.setEnabled(true);
		
		mWindows[index].stopRecord();
		if (null != mWindows[index].player) {
			AVNetSDK.AV_StopRecord(mWindows[index].player);
		}
	}

	/**
	 * Posted so it runs after the rotation relayout. The bar that was hidden is the one that kept
	 * the live progress.
	 */
	private void refreshSeekBar() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mIsPortrait) {
					mSeekBar.setProgress(mSeekBarHor.getProgress());
				} else {
					mSeekBarHor.setProgress(mSeekBar.getProgress());
				}
			}
		});
	}
		
	@Override
	public void onFrameLost(AV_HANDLE handle) {
	}

	@Override
	public void onFrameRateChange(AV_HANDLE handle, int streamIndex) {
	}

	/**
	 * Matching is by surface view identity and runs on the UI thread, because close changes views.
	 */
	@Override
	public void onViewMessage(int msgType, final SurfaceView surfaceView, int param) {
		// 1: 内存不足，关闭对应窗口
		if (msgType == 1) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					for (int i = 0; i < WINDOWCOUNT; i++) {
						if (surfaceView == mWindows[i].surfaceView) {
							close(i, LOWMEMORYCLOSE);
							break;
						}
					}
				}
			});
		}
	}
		
	/**
	 * A stream the decoder cannot handle closes its window with the NOTSUPPORTCLOSE reason.
	 */
	@Override
	public void onNotSupportedEncode(final AV_HANDLE handleTmp) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				for (int i = 0; i < WINDOWCOUNT; i++) {
					if (null != mWindows[i]  && mWindows[i].player == handleTmp) {
						close(i, NOTSUPPORTCLOSE);
						break;
					}
				}
			}
		});
	}

	/**
	 * Position callback from the SDK. It finds the window by player handle and ignores positions
	 * for unknown or closed windows. A position inside the current slice moves the progress to
	 * seconds past seekStartTime. A position outside the slice but inside the whole range moves
	 * the slice with updateNextOrPre. Positions outside the whole range are ignored.
	 */
	@Override
	public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo playTime, Object userData) {
		final AV_Time time = playTime.curTime;

		if (null == handle || null == time) {
			return 0;
		}
		int cur = -1;
		for (int j = 0; j < WINDOWCOUNT; j++) {
			if (null != mWindows[j] && handle == mWindows[j].player) {
				cur = j;
				break;
			}
		}

		if (cur == -1 || null == time || null == mPlayTimes[cur] || null == mPlayTimes[cur].seekStartTime
				|| null == mPlayTimes[cur].seekEndTime) {
			return 0;
		}

		int channel = cur;
		int ret1 = ProtocolDefine.timeCmp(time, mPlayTimes[channel].seekStartTime);
		int ret2 = ProtocolDefine.timeCmp(time, mPlayTimes[channel].seekEndTime);
		// 播放时间属于当前播放窗口的时间范围,更新播放进度条
		if (ret1 >= 0 && ret2 <= 0) {

			final int currtentId = channel;
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						mPlayTimes[currtentId].currentPlayTime = time;
						long currentPlayTime = ProtocolDefine.getSeconds(mPlayTimes[currtentId].currentPlayTime);
						long seekStartTime = ProtocolDefine.getSeconds(mPlayTimes[currtentId].seekStartTime);
						// The bar is left alone while the user drags it, and windows that are not
						// chosen only store their time.
						if (!mbTrackSeekbar && currtentId == mCurrentChooseId) {
							mSeekBar.setProgress((int) (currentPlayTime - seekStartTime));
							mSeekBarHor.setProgress((int) (currentPlayTime - seekStartTime));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// 不属于,重新设置播放时间范围
			ret1 = ProtocolDefine.timeCmp(time, mPlayTimes[channel].startTime);
			// startTime and endTime are the full range from onRecordInfo.
			ret2 = ProtocolDefine.timeCmp(time, mPlayTimes[channel].endTime);
			if (ret1 >= 0 && ret2 <= 0) {
				updateNextOrPre(time, channel);
			}
		}
		return 0;
	}

	/**
	 * Moves a window's slice to the one containing curPos. The start is curPos rounded down to a
	 * multiple of mPlayTime, but not before the range start. The end is the next boundary, capped
	 * at the last record end. Segments are then clipped to the slice, and the seek bar is redrawn
	 * if this is the chosen window.
	 */
	private void updateNextOrPre(AV_Time curPos, int channel) {
		// 重置播放时间

		long currentPlayTime = ProtocolDefine.getSeconds(curPos);
		// With mPlayTime 300 and curPos 1000 s: 1000 % 300 = 100, so the slice starts at 900. The
		// end below is 1000 + 200 = 1200.
		long startTime = currentPlayTime - currentPlayTime
				% mPlayTime;
		long playTime = ProtocolDefine
				.getSeconds(mPlayTimes[channel].startTime);
		mPlayTimes[channel].seekStartTime = ProtocolDefine
				.getAV_Time(Math.max(startTime, playTime));
		
		long duration = currentPlayTime
				+ (mPlayTime - ProtocolDefine
						.getSeconds(curPos)
						% mPlayTime);
		long currentEndTime = ProtocolDefine
				.getSeconds(mPlayTimes[channel].allRecordList
						.get(mPlayTimes[channel].allRecordList
								.size() - 1).endTime);
	
		mPlayTimes[channel].seekEndTime = ProtocolDefine
		.getAV_Time(Math
				.min(duration, currentEndTime));

		// Four kept cases: a segment fully inside, a segment covering the whole slice (which
		// becomes the slice itself), one starting before and ending inside (start clipped), and
		// one starting inside and ending after (end clipped). Segments wholly outside are dropped.
		List<RecordFileInfo> newLst = new ArrayList<RecordFileInfo>();
		for (RecordFileInfo info : mPlayTimes[channel].allRecordList) {
			int startSeekTime = ProtocolDefine.timeCmp(info.startTime, mPlayTimes[channel].seekStartTime);
			int endSeekTime = ProtocolDefine.timeCmp(info.endTime, mPlayTimes[channel].seekEndTime);
			
			if (startSeekTime >= 0 && endSeekTime <= 0) {
				newLst.add(info);
			} else if (startSeekTime <= 0 && endSeekTime >= 0) {
				RecordFileInfo rInfo = new RecordFileInfo();
				rInfo.startTime = mPlayTimes[channel].seekStartTime;
				rInfo.endTime = mPlayTimes[channel].seekEndTime;
				newLst.add(rInfo);
			} else if (startSeekTime <= 0) {
				// A segment that starts before the slice is kept only if it ends strictly inside
				// it.
				if (ProtocolDefine.timeCmp(info.endTime, mPlayTimes[channel].seekStartTime) > 0
						&& ProtocolDefine.timeCmp(info.endTime, mPlayTimes[channel].seekEndTime) < 0) {
					RecordFileInfo rInfo = new RecordFileInfo();
					rInfo.startTime = mPlayTimes[channel].seekStartTime;
					rInfo.endTime = info.endTime;
					newLst.add(rInfo);
				}
			} else if (startSeekTime > 0) {
				// A segment that starts inside the slice and runs past its end is cut at
				// seekEndTime.
				if (ProtocolDefine.timeCmp(info.startTime, mPlayTimes[channel].seekEndTime) < 0
						&& ProtocolDefine.timeCmp(info.endTime, mPlayTimes[channel].seekEndTime) > 0) {
					RecordFileInfo rInfo = new RecordFileInfo();
					rInfo.startTime = info.startTime;
					rInfo.endTime = mPlayTimes[channel].seekEndTime;
					newLst.add(rInfo);
				}
				
			}
		}
		mPlayTimes[channel].seekRecordList = newLst;
		if(channel != mCurrentChooseId) {
			return;
		}
		updateSeek(mPlayTimes[channel].seekStartTime,
				mPlayTimes[channel].seekEndTime,
				mPlayTimes[channel].seekRecordList);
	}
	
	/**
	 * Sets the seek bar range to the slice length in seconds and draws each segment as a span
	 * offset from the slice start. A null bTime clears both bars and all labels instead, and a
	 * non-null bTime needs a non-null eTime.
	 */
	private void updateSeek(AV_Time bTime, AV_Time eTime, List<RecordFileInfo> lstRecord) {
		if (null != bTime) {
			long bTimeLong = ProtocolDefine.getSeconds(bTime);
			long eTimeLong = ProtocolDefine.getSeconds(eTime);

			long maxLong = eTimeLong - bTimeLong;
			final String bTimeStr = String.format(Locale.US, "", bTime.nHour,
					bTime.nMinute, bTime.nSecond);

			final String eTimeStr = String.format(Locale.US, "", eTime.nHour,
					eTime.nMinute, eTime.nSecond);

			mSeekBar.setMax(maxLong);
			mSeekBarHor.setMax(maxLong);
			// With a slice of 900–1200 s and a segment of 950–1100 s, the span is 50 to 200 on a
			// bar whose maximum is 300.
			ArrayList<ClipRect> rects = new ArrayList<ClipRect>();
			for (int i = 0; i < lstRecord.size(); i++) {
				int left = (int) (ProtocolDefine
						.getSeconds(lstRecord.get(i).startTime) - bTimeLong);
				int right = (int) (ProtocolDefine
						.getSeconds(lstRecord.get(i).endTime) - bTimeLong);
				rects.add(new ClipRect(left, right));
			}
			mSeekBar.setClipRects(rects);
			mSeekBarHor.setClipRects(rects);
		    
			// Only the labels and redraw are posted; the range and spans are set on the calling
			// thread.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mStartTimeView.setText(bTimeStr);
					mStartTimeViewHor.setText(bTimeStr);
					mEndTimeView.setText(eTimeStr);
					mEndTimeViewHor.setText(eTimeStr);
					mSeekBar.invalidate();
					mSeekBarHor.invalidate();
				}
			});
		} else {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mSeekBar.clear();
					mSeekBarHor.clear();
					mStartTimeView.setText("");
					mStartTimeViewHor.setText("");
					mEndTimeView.setText("");
					mEndTimeViewHor.setText("");
					mSeekBar.invalidate();
					mSeekBarHor.invalidate();
				}
			});
		}
	}

	/**
	 * A full SD card during recording stops the recording of the window playing that handle.
	 */
	@Override
	public void onPlayEvent(AV_HANDLE nHandletmp, PlayEvent even) {
		final AV_HANDLE hHandletmp = nHandletmp;
		PlayEvent nEvent = even;
		if (nEvent.SDCardFull) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					showToast(R.string.common_msg_sdcard_full);
					for (int i = 0; i < 4; i++) {
						if (hHandletmp == mWindows[i].player) {
							stopRecord(i);
							break;
						}
					}
					
				}
			});
			
		}
	}

	/**
	 * Frames above 1920×1080 pixels close the window. Otherwise the window is marked as playing,
	 * which snapshots and recording require, and the video width is stored for the scaling checks.
	 */
	@Override
	public void onResolutionChange(final AV_HANDLE handleTmp, final int nWidth, final int nHeight) {
		if(nWidth * nHeight > 1920 * 1080) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					for (int i = 0; i < 4; i++) {
						if (null != mWindows[i] && mWindows[i].player == handleTmp) {
							close(i, NOTSUPPORTRESOLUTIONCLOSE);
							break;
						}
					}
				}
			});
			return;
		}
		
		for (int i = 0; i < 4; i++) {
			if (null != mWindows[i].player && handleTmp == mWindows[i].player) {
				mWindows[i].bPlaying = true;
				mWindows[i].videoWidth = nWidth;
				int screenWidth = mWindows[i].surfaceView.getWidth();
				// Image scaling is on when two-thirds of the video width exceeds the view width.
				// For example, 1280 gives 853, which exceeds a 540 px cell.
				int dstWidth = nWidth * 2 / 3;
				if (dstWidth > screenWidth) {
					AVNetSDK.AV_EnableImageScale(mWindows[i].player, true);
				} else {
					AVNetSDK.AV_EnableImageScale(mWindows[i].player, false);
				}
				break;
			}
		}
	}
	
	/**
	 * channels holds the window index given as pUserParam when playback started.
	 */
	@Override
	public void onRecordInfo(Object channels, AV_Time stBegin, AV_Time stEnd, List<RecordFileInfo> lstRecord) {
		int channel = (Integer) channels;
		channgeRecordInfo(channel, stBegin, stEnd, lstRecord, true);

	}

	/**
	 * Switches the chosen window when another surface is tapped. Audio follows the selection when
	 * sound is on, and the play button, seek bar slice, progress and recording lockout are
	 * refreshed from the new window's state. Tapping the already chosen window does nothing.
	 */
	private void selectSurfaceView(View surface) {
		for (int i = 0; i < WINDOWCOUNT; i++) {
			if (surface == mWindows[i].surfaceView) {
				if (i != mCurrentChooseId) {
					mWindows[mCurrentChooseId].unChoose();

					// Only one window plays sound: all open audio is closed, then the new window's
					// audio is opened.
					if (mSoundOn) {
						for (int j = 0; j < WINDOWCOUNT; j++) {
							if (null != mWindows[j]
									&& null != mWindows[j].player) {
								AVNetSDK.AV_CloseAudio(mWindows[j].player);
							}
						}
						if (null != mWindows[i] && null != mWindows[i].player) {
							AVNetSDK.AV_OpenAudio(mWindows[i].player);
						}
					}

					mWindows[i].choose();
					if (mPlayStates[i]) {
						mPlayButton.setImageResource(R.drawable.playback_pause_s);
						mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
					} else {
						mPlayButton.setImageResource(R.drawable.playback_play_s);
						mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
					}
					mCurrentChooseId = i;
					// An empty window clears the seek bar and leaves previous/next enabled.
					if (null == mWindows[mCurrentChooseId].player) {
						updateSeek(null, null, null);
						setPreAndNextEnabled(true);
					} else {
						updateSeek(
								mPlayTimes[mCurrentChooseId].seekStartTime,
								mPlayTimes[mCurrentChooseId].seekEndTime,
								mPlayTimes[mCurrentChooseId].seekRecordList);
						long currentPlayTime = ProtocolDefine.getSeconds(mPlayTimes[mCurrentChooseId].currentPlayTime);
						long seekStartTime = ProtocolDefine
								.getSeconds(mPlayTimes[mCurrentChooseId].seekStartTime);
						mSeekBar.setProgress((int) (currentPlayTime - seekStartTime));
						mSeekBarHor.setProgress((int) (currentPlayTime - seekStartTime));
						// Single-frame mode shows the play icon even while playing, because a tap
						// then resumes normal playback.
						if (!mPlayStates[mCurrentChooseId]) {
							mPlayButton.setImageResource(R.drawable.playback_play_s);
							mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
						} else if (mBOneFrameMode[i]) {
							mPlayButton.setImageResource(R.drawable.playback_play_s);
							mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
						} else {
							mPlayButton
									.setImageResource(R.drawable.playback_pause_s);
							mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
						}
						// A recording window keeps seeking and previous/next disabled, matching
						// startRecord.
						if (mWindows[mCurrentChooseId].bRecording) {
							mSeekBar.setCanTouch(false);
							mSeekBarHor.setCanTouch(false);
							setPreAndNextEnabled(false);
						} else {
							mSeekBar.setCanTouch(true);
							mSeekBarHor.setCanTouch(true);
							setPreAndNextEnabled(true);
						}

					}
					break;
				}
			}
		}
	}

	/**
	 * Called through onExit. It closes every window, logs out every cached device and then waits
	 * on mUpdateList through UIUtility.waitUpdateExit.
	 */
	private void exit() {
		closeAll();
		synchronized (mDeviceList) {
			for (int i = 0; i < mDeviceList.size(); i++) {
				AVNetSDK.AV_Logout(mDeviceList.get(i));
			}
			mDeviceList.clear();
		}

		UIUtility.waitUpdateExit(mUpdateList, mActivity);

	}

	/**
	 * Stops drawing and sound while hidden, then marks Pause under the lock so a playback thread
	 * finishing now leaves its window dark.
	 */
	@Override
	public void onPause() {
		for (int i = 0; i < 4; i++) {
			if (null != mWindows[i].player) {
				AVNetSDK.AV_EnableRender(mWindows[i].player, false);
				if (true == mSoundOn && i == mCurrentChooseId) {
					AVNetSDK.AV_CloseAudio(mWindows[mCurrentChooseId].player);
				}
			}
		}
		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}
		super.onPause();
	}

	/**
	 * The mirror of onPause: rendering resumes for all windows, or only the chosen one in full
	 * screen, and audio reopens for the chosen window if sound is on.
	 */
	@Override
	public void onResume() {
		if (!mIsFullScreen) {
			for (int i = 0; i < 4; i++) {
				if (null != mWindows[i].player) {
					AVNetSDK.AV_EnableRender(mWindows[i].player, true);
				}
			}
		} else {
			if (null != mWindows[mCurrentChooseId].player) {
				AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player,
						true);
			}
		}

		if (null != mWindows[mCurrentChooseId].player && true == mSoundOn) {
			AVNetSDK.AV_OpenAudio(mWindows[mCurrentChooseId].player);
		}

		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
		}
		super.onResume();
	}

	/**
	 * Used by the close buttons and exit; each window gets the normal-close reason.
	 */
	private void closeAll() {
		for (int i = 0; i < 4; i++) {
			close(i, NORMALCLOSE);
		}
	}

	/**
	 * Clears the shared controls when the chosen window closes. The reason id picks a prefix for
	 * the window label, so the label reads, for example, the disconnect text followed by the old
	 * label. For non-normal reasons the label clears after 5 s if the window is still empty. A
	 * playing window stops recording, audio and playback, releases its device if unused and resets
	 * its time state.
	 */
	private void close(int index, int id) {
		try {
			if (index == mCurrentChooseId) {
				mSeekBar.clear();
				mSeekBarHor.clear();
				mStartTimeView.setText("");
				mStartTimeViewHor.setText("");
				mEndTimeView.setText("");
				mEndTimeViewHor.setText("");
				mPlayButton.setImageResource(R.drawable.playback_play_s);
				mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
			}

			String title = "";

			switch (id) {
			case NORMALCLOSE:
				mWindows[index].surfaceText.setText(title);
				break;
			case DISCONNECTCLOSE:
				title = getString(R.string.dev_state_disconnected)
						+ " - "
						+ mWindows[index].surfaceText.getText()
								.toString();
				mWindows[index].surfaceText.setText(title);
				break;
			case LOWMEMORYCLOSE:
				title = getString(R.string.common_msg_low_memory)
						+ " - "
						+ mWindows[index].surfaceText
								.getText().toString();
				mWindows[index].surfaceText.setText(title);
				break;
			case NOTSUPPORTRESOLUTIONCLOSE:
				title =  getString(R.string.player_resolution_not_supportd)
				+ " - "
				+ mWindows[index].surfaceText
						.getText().toString();
				mWindows[index].surfaceText.setText(title);
				break;
			default:
				break;
			}
			// The delayed clear checks player again so it does not wipe the label of a channel
			// opened in the meantime.
			if (NORMALCLOSE != id) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (null == mWindows[index].player
								&& null != mWindows[index]
								&& null != mWindows[index].surfaceText) {
							mWindows[index].surfaceText.setText("");
						}
					}
				}, 5000);
			}

			if (null != mWindows[index].player) {
				if (true == mWindows[index].bRecording) {
					stopRecord(index);
				}
				AVNetSDK.AV_CloseAudio(mWindows[index].player);
				AVNetSDK.AV_StopPlayBack(mWindows[index].player);
				// Must run before mWindows[index].close(), which the check reads through
				// mWindows[index].device.
				this.checkForHasChannel(index, null);
				mPlayTimes[index].clear();
				mPlayStates[index] = false;

			}
			mWindows[index].close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cycles the slice length, updates both mode icons and recomputes the slice of every playing
	 * window around its current play time.
	 */
	private void channgeTimeMode() {
		switch (mTimeMode) {
		case Five:
			mTimeMode = TimeMode.Thirty;
			mPlayTime = 1800;
			mPlayModeView.setImageResource(R.drawable.playback_30min_mode);
			mPlayModeViewHor.setImageResource(R.drawable.horizontal_playback_30min_s);
			break;
		case Thirty:
			mPlayTime = 3600;
			mTimeMode = TimeMode.Sixty;
			mPlayModeView.setImageResource(R.drawable.playback_60min_mode);
			mPlayModeViewHor.setImageResource(R.drawable.horizontal_playback_60min_s);
			break;
		case Sixty:
			mPlayTime = 300;
			mTimeMode = TimeMode.Five;
			mPlayModeView.setImageResource(R.drawable.playback_5min_mode);
			mPlayModeViewHor.setImageResource(R.drawable.horizontal_playback_5min_s);
			break;
		}

		for (int i = 0; i < WINDOWCOUNT; i++) {
			if (null != mPlayTimes[i] && null != mWindows[i] && null != mWindows[i].player) {
				updateNextOrPre(mPlayTimes[i].currentPlayTime, i);
			}
		}
	}
	
	/**
	 * Runs on its Timer thread and only posts a message, so the icon changes happen on mHandler.
	 */
	public class FreshTimerTask extends TimerTask {
		private int mNo = 0;
		private int mIndex = 0;
		public FreshTimerTask(int no, int index) {
			super();
			mNo = no;
			mIndex = index;
		}

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			Bundle nDatabase = new Bundle();
			msg.what = mNo;	
			nDatabase.putInt("num", mIndex);					 
			msg.setData(nDatabase);
			mHandler.sendMessage(msg);	
		}
	}
	
	/**
	 * Takes a fixed number of snapshots one per second. Mode 1 takes 3 and mode 2 takes 5; any
	 * other mode leaves the count at 0, so the first run ends at once. With mode 1 it shoots at 0,
	 * 1 and 2 s and cancels at 3 s.
	 */
	private class CaptureTimerTask extends TimerTask {
		int nNo = 0;
		int mCount = 0;
		int cId = 0;
		public CaptureTimerTask(int no, int cIds) {
			super();
			cId = cIds;
			switch (no) {
			case 1:
				mCount = 3;
				break;
			case 2:
				mCount = 5;
				break;
			default: 
				break;
			}
		}

		@Override
		public void run() {

			// Ending cancels and clears the shared timer fields, so multiCapture can start a new
			// burst.
			if(nNo >= mCount) {
				nNo = 0 ;
				mCount = 0;
				if(null != mCaptureTimerTask) {
					mCaptureTimerTask.cancel();
					mCaptureTimerTask = null;
				}
				if(null != mCaptureTimer) {
					mCaptureTimer.cancel();
					mCaptureTimer = null;
				}
			} else {
				snapShot(cId);
				nNo++;
			}		
		}
	}
	
	/**
	 * These callbacks do nothing. Taps and double-taps are handled by DoubleTapListener, and
	 * dragging by GestureDetectorClass.onTouch.
	 */
	@Override
	public void onShowPress(MotionEvent e) {	
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	/**
	 * Touch handler for each surface. After a long press it drags the chosen window with the
	 * finger and marks the delete popup selected when the window center reaches the popup band. On
	 * release the window snaps back to its grid position and closes if the popup was selected.
	 * Single-pointer events then go to the GestureDetector for tap and double-tap detection.
	 */
	private class GestureDetectorClass extends GestureDetector implements
			OnTouchListener {
		int clickX = 0;
		int clickY = 0;

		public GestureDetectorClass(Context context,
				OnGestureListener onGestureListener) {
			super(context, onGestureListener);
		}

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int marginX;
			int marginY;
			boolean ret = false;
			AbsoluteLayout.LayoutParams mapParams;
			RelativeLayout surLayout = mWindows[mCurrentChooseId].surfaceRoot;
			int surRootWidth  = surLayout.getWidth();
			int surRootHeight = surLayout.getHeight();

			if (null == mWindows[mCurrentChooseId]) {
				return false;
			}
			switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:	
				// The down point is stored relative to mScreenLayout, and later moves are measured
				// from it.
				clickX = (int) arg1.getRawX() - mScreenLayout.getLeft();
				clickY = (int) arg1.getRawY() - mScreenLayout.getTop();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsLongClick) {
					marginX = (int) (arg1.getRawX() - mScreenLayout.getLeft() - clickX);
					marginY = (int) (arg1.getRawY() - mScreenLayout.getTop() - clickY);
					// New origin = grid origin + finger displacement. For example, a cell at (540,
					// 0) dragged 30 px left and 200 px up is placed at (510, -200).
					int startX = mWindows[mCurrentChooseId].WindowParam.start.x + marginX;
					int startY = mWindows[mCurrentChooseId].WindowParam.start.y + marginY;

					surLayout.bringToFront();
					surLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
							surRootWidth, surRootHeight, startX, startY));
					// The drag targets the delete band when the displaced window center is no
					// lower than the top of the layout plus the popup height.
					if (mWindows[mCurrentChooseId].WindowParam.center.y + marginY <= mScreenLayout.getTop() + mDeleteWindow.getContentView().getHeight()) {
						mDeleteWindow.getContentView().setSelected(true);
					} else {
						mDeleteWindow.getContentView().setSelected(false);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mIsLongClick) {
					mapParams = new AbsoluteLayout.LayoutParams(surRootWidth,
							surRootHeight, mWindows[mCurrentChooseId].WindowParam.start.x,
							mWindows[mCurrentChooseId].WindowParam.start.y);

					surLayout.setLayoutParams(mapParams);
					// Releasing over the selected popup closes the window normally; either way the
					// popup is dismissed and the drag ends.
					if (mDeleteWindow.getContentView().isSelected()) {
						close(mCurrentChooseId, NORMALCLOSE);
					}
					mIsLongClick = false;
				}
				mDeleteWindow.dismiss();
				clickX = 0;
				clickY = 0;
				break;
			default:
				break;
			}
			// Multi-touch events are not passed on, so a second finger cannot trigger a tap.
			if (arg1.getPointerCount() <= 1) {
				ret = onTouchEvent(arg1);
			}
			return ret;
		}
	}

	/**
	 * A confirmed single tap toggles the landscape menu. A double tap switches between full screen
	 * and the grid, except in push-event mode, which stays full screen.
	 */
	private class DoubleTapListener implements OnDoubleTapListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			showOrHideHorMenuAtSurfaceClick(mCurrentPlayView, mPreChooseId);
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(!isPushEvent) {
				if (mIsFullScreen) {
					simpleScreen();
				} else {
					fullScreen();
				}
			}
			return false;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

	}

	// 分屏
	private void simpleScreen() {
		// Restores the 2×2 grid: all windows become visible, the layout is rebuilt and playing
		// windows render again. Image scaling for the chosen window is measured against one cell
		// width.
		mIsFullScreen = false;
		for (int j = 0; j < WINDOWCOUNT; j++) {
			mWindows[j].surfaceRoot.setVisibility(View.VISIBLE);
			mWindows[j].surfaceBack.setVisibility(View.VISIBLE);
			mWindows[j].surfaceView.setVisibility(View.VISIBLE);
			
			changeWindow(true);
			
			if (null != mWindows[j].player && true == mPlayStates[j]) {
				AVNetSDK.AV_EnableRender(mWindows[j].player, true);
			}
		}	
		
		int dstWidth = mWindows[mCurrentChooseId].videoWidth * 2 / 3;
		if (dstWidth > mSurfaceRootWidth) {
			AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player, true);
		} else {
			AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player, false);
		}
		
	}

	/**
	 * Sizes mScreenLayout to twice the cell size and places the windows. The sizing is posted to
	 * the UI thread; isAdd asks each window to be added at its position. The stored WindowParam is
	 * what the drag code snaps back to.
	 */
	private void changeWindow(final boolean isAdd) {
		RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(
				mSurfaceRootWidth * 2, mSurfaceRootHeight * 2);
		mScreenLayout.setLayoutParams(mapParams);
		
		final int count = mIsFullScreen ? 1 :WINDOWCOUNT;		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// count is 1 or 4, so tmpCount is 1 or 2 and each cell is the full layout divided
				// by tmpCount.
				int tmpCount = (int) Math.sqrt(count);
				int width = mSurfaceRootWidth * 2 / tmpCount;
				int height = mSurfaceRootHeight * 2 / tmpCount;
				if (mIsFullScreen) {
					for (int i = 0; i < WINDOWCOUNT; i++) {
						if (i == mCurrentChooseId) {
							// 全屏时窗口位于左上角
							int positionX = 0;
							int positionY = 0;

							
							Point start = new Point(positionX, positionY);
							Point center = new Point(positionX + width / 2,	positionY + height / 2);
							Point stop = new Point(positionX + width, positionY	+ height);
							WindowParam param = new WindowParam(width, height, start, center, stop);
							mWindows[mCurrentChooseId].WindowParam = param;
							mWindows[mCurrentChooseId].width = width;
							mWindows[mCurrentChooseId].height = height;
							if (isAdd) {
								mWindows[mCurrentChooseId].add(positionX, positionY);
							}
						} else {
							mWindows[i].remove();						
						}
					}
				} else {
					for (int i = 0; i < WINDOWCOUNT; i++) {
						if (i < count) {
							// Row-major order: column is i % 2 and row is i / 2. With 540×515
							// cells, window 3 sits at (540, 515).
							int positionX = i % tmpCount * width;
							int positionY = i / tmpCount * height;
							
							Point start = new Point(positionX, positionY);
							Point center = new Point(positionX + width / 2,	positionY + height / 2);
							Point stop = new Point(positionX + width, positionY	+ height);
							WindowParam param = new WindowParam(width, height, start, center, stop);
							mWindows[i].WindowParam = param;
							mWindows[i].width = width;
							mWindows[i].height = height;
							if (isAdd) {
								mWindows[i].add(positionX, positionY);
							}		
						} else {
							mWindows[i].remove();
						}	
					}
				}

			}
		});	
	}
	
	/**
	 * Hides the other windows and stops their rendering, then gives the chosen window the whole
	 * layout. Scaling is measured against the full width, twice the cell width.
	 */
	private void fullScreen() {
		mIsFullScreen = true;
		 for (int j = 0; j < WINDOWCOUNT; j++) {
			 if (j != mCurrentChooseId) {
				 mWindows[j].surfaceRoot.setVisibility(View.GONE);
				 mWindows[j].surfaceBack.setVisibility(View.GONE);
				 mWindows[j].surfaceView.setVisibility(View.GONE);
				 if(null != mWindows[j].player) {
						AVNetSDK.AV_EnableRender(mWindows[j].player, false);
					}
			} 
		}
		
		changeWindow(true);
		int dstWidth = mWindows[mCurrentChooseId].videoWidth * 2 / 3;
		if (dstWidth > mSurfaceRootWidth * 2) {
			AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player, true);
		} else {
			AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player, false);
		}
	}
	
	/**
	 * Derives the cell size from the display: half the width in each orientation, and in portrait
	 * the height is that width minus mLowSizeHeight. A 1080×1920 screen gives 540×515 cells and a
	 * 1080×1030 grid. It also stores the screen density in Configure.
	 */
	private void getSurfaceSize() {
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		Configure.screenDensity = dm.density;
		mIsPortrait = width <= height;
		// Screens below 480×800 in either orientation use the larger margin of 45.
		if ((width < 480 && height < 800) || (width < 800 && height < 480)) {
			mLowSizeHeight = 45;
		}
		if (mIsPortrait) {
			mSurfaceRootWidth = width / 2;
			mSurfaceRootHeight = mSurfaceRootWidth - mLowSizeHeight;
		} else {
			mSurfaceRootHeight = height / 2;
			mSurfaceRootWidth = width / 2;
		}
	}
	
	/**
	 * Applies the results of the playback thread and the record blink timer to the views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int index;
			String channelTextName;
			
			switch (msg.what) {
			// Shows the window's background with the error label, then clears the label after 5 s
			// if no player was opened meanwhile.
			case PLAYBACKFAILED:
				index = msg.getData().getInt("num");
				channelTextName = msg.getData().getString("textName");
				mWindows[index].showSurfaceBack();

				mWindows[index].surfaceText.setText(channelTextName);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (null == mWindows[index].player
								&& null != mWindows[index]
								&& null != mWindows[index].surfaceText) {
							mWindows[index].surfaceText.setText("");
						}
					}
				}, 5000);
				break;
			// The label is also kept in the view tag, because setOneFrameMode rebuilds the label
			// from that tag plus a speed suffix.
			case PLAYBACKSUCCESS:
				index = msg.getData().getInt("num");
				channelTextName = msg.getData().getString("textName");
				mWindows[index].hideSurfaceBack();
				mWindows[index].surfaceText.setText(channelTextName);
				mWindows[index].surfaceText.setTag(channelTextName);
				mPlayButton.setImageResource(R.drawable.playback_pause_s);
				mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
				mPlayStates[index] = true;
				break;
			// recordIndex rises on each tick, so tag % 2 alternates the two icons. Once recording
			// has stopped, the first icon is forced.
			case RECORDREFRESH:
				index = msg.getData().getInt("num");	
				int tag = mWindows[index].recordIndex++;
				mWindows[index].surfaceRecord.setImageResource(mRecordIcon[ tag % 2]);
				if(!mWindows[index].bRecording) {
					mWindows[index].surfaceRecord.setImageResource(mRecordIcon[0]);
				}
				break;
			}
		}
	};
	
	/**
	 * Keeps the portrait and landscape previous/next buttons in the same enabled state.
	 */
	private void setPreAndNextEnabled(boolean isEnabled) {
		if(isEnabled) {
			mNextView.setEnabled(true);
			mNextViewHor.setEnabled(true);
			mPreView.setEnabled(true);
			mPreViewHor.setEnabled(true);
		} else {
			mNextView.setEnabled(false);
			mNextViewHor.setEnabled(false);
			mPreView.setEnabled(false);
			mPreViewHor.setEnabled(false);
			
		}
	}
	
	/**
	 * Landscape only. A visible menu hides only when the tapped surface is the window chosen
	 * before the tap, so the first tap on another window selects it without hiding the menu. A
	 * hidden menu is shown and its auto-hide countdown restarts.
	 */
	private void showOrHideHorMenuAtSurfaceClick(View surface, int preChooseId) {
		if(!mIsPortrait) {
			if(twoMenuHor.getVisibility() == View.VISIBLE) {
				if (surface == mWindows[preChooseId].surfaceView) {
					twoMenuHor.startAnimation(mHideHorMenuAnimation);
				}
			} else {
				twoMenuHor.setVisibility(View.VISIBLE);
				twoMenuHor.startAnimation(mShowHorMenuAnimation);
				startHideHorMenuThread();
			}
		}
	}
	
	/**
	 * Called on each control click so the menu stays up for another five seconds.
	 */
	private void resetHideHorMenu() {
		if(!mIsPortrait) {
			mHideHorMenuAnimation.reset();
			mShowSecond = 0;
		}
	}
	
	/**
	 * Resets the countdown and keeps an existing thread rather than starting a second one.
	 */
	private void startHideHorMenuThread() {
		if(!mIsPortrait){
			mShowSecond = 0;
			mbHideHorMenu = true;
			if(mHideMenuThread == null) {
				mHideMenuThread = new HideHorMenuThread();
				mHideMenuThread.start();
			}
		}
	}
	
	/**
	 * Clearing mHideMenuThread ends the old thread's loop within a second, because the loop also
	 * checks that it is still the current thread.
	 */
	private void stopHideHorMenuThread() {
		if(!mIsPortrait) {
			mbHideHorMenu = false;
			mShowSecond = 0;
			twoMenuHor.clearAnimation();
			mHideMenuThread = null;
		}
	}

	/**
	 * End of a recording. Windows already paused ignore it. Otherwise the work is posted to
	 * mHandler: recording stops, playback seeks back to the range start and pauses, rendering
	 * stops, and the slice returns to the first one. A chosen window also gets its labels and seek
	 * bar reset.
	 */
	@Override
	public void playBackFinish(AV_HANDLE nHandle) {
		Log.d("aa", "playback finish");
		// Returns as soon as any window with this player is not playing, so a finish for a paused
		// window changes nothing.
		for (int i = 0; i < 4; i++) {
			if (mWindows[i] != null && mWindows[i].player == nHandle && !mPlayStates[i]) {
				return;
			}
		}
		this.mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						int index = -1;
						for (int i = 0; i < WINDOWCOUNT; i++) {
							if (null != mWindows[i]
									&& mWindows[i].player == nHandle) {
								index = i;
								break;
							}
						}
						if (index != -1) {
							stopRecord(index);
							// Seeks to the range start before pausing, so the next play starts the
							// recording from the beginning.
							AV_IN_Seek seek = new AV_IN_Seek();
							seek.nSeekType = 0;
							seek.stuPlayPos = mPlayTimes[index].startTime;
							AVNetSDK.AV_SeekPlayBack(nHandle, seek, null);
							mPlayStates[index] = false;
							AV_IN_Pause inPause = new AV_IN_Pause();
							inPause.bPause = true;
							AVNetSDK.AV_PausePlayBack(nHandle, inPause, null);
							AVNetSDK.AV_EnableRender(mWindows[index].player, false);
							
							// Rebuilt as in channgeRecordInfo, without the push-event case: the
							// first slice runs from the range start to the next mPlayTime
							// boundary, capped at the last record end.
							mPlayTimes[index].currentPlayTime = mPlayTimes[index].startTime;
							mPlayTimes[index].seekStartTime = mPlayTimes[index].startTime;
							long duration = ProtocolDefine
									.getSeconds(mPlayTimes[index].seekStartTime)
									+ (mPlayTime - ProtocolDefine
											.getSeconds(mPlayTimes[index].seekStartTime)
											% mPlayTime);
							long currentEndTime = ProtocolDefine
									.getSeconds(mPlayTimes[index].allRecordList
											.get(mPlayTimes[index].allRecordList
													.size() - 1).endTime);
							mPlayTimes[index].seekEndTime = ProtocolDefine
									.getAV_Time(Math
											.min(duration, currentEndTime));

							
							List<RecordFileInfo> newLst = new ArrayList<RecordFileInfo>();
							for (RecordFileInfo info : mPlayTimes[index].allRecordList) {
								int ret1 = ProtocolDefine.timeCmp(info.endTime, mPlayTimes[index].seekEndTime);
								if (ret1 <= 0) {
									newLst.add(info);
								} else if (ProtocolDefine.timeCmp(info.startTime, mPlayTimes[index].seekEndTime) < 0 
										&& ProtocolDefine.timeCmp(info.endTime, mPlayTimes[index].seekEndTime) > 0) {
									RecordFileInfo rInfo = new RecordFileInfo();
									rInfo.startTime = info.startTime;
									rInfo.endTime = mPlayTimes[index].seekEndTime;
									newLst.add(rInfo);
								}
							}
							mPlayTimes[index].seekRecordList = newLst;
							
							if(index == mCurrentChooseId) {
								mPlayButton.setImageResource(R.drawable.playback_play_s);
								mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
								final String bTimeStr = String.format(Locale.US, "",
										mPlayTimes[index].seekStartTime.nHour,
										mPlayTimes[index].seekStartTime.nMinute,
										mPlayTimes[index].seekStartTime.nSecond);
								final String eTimeStr = String.format(Locale.US, "",
										mPlayTimes[index].seekEndTime.nHour,
										mPlayTimes[index].seekEndTime.nMinute,
										mPlayTimes[index].seekEndTime.nSecond);
								mStartTimeView.setText(bTimeStr);
								mStartTimeViewHor.setText(bTimeStr);
								mCurrentTimeText.setText(bTimeStr);
								mEndTimeView.setText(eTimeStr);
								mEndTimeViewHor.setText(eTimeStr);
								updateSeek(
										mPlayTimes[mCurrentChooseId].seekStartTime,
										mPlayTimes[mCurrentChooseId].seekEndTime,
										mPlayTimes[mCurrentChooseId].seekRecordList);		
								mSeekBar.setProgress(0);
								mSeekBarHor.setProgress(0);
							}
						}

					}
				});
	}
	
	/**
	 * The root view found here anchors the seek-time popup.
	 */
	private void InitTitle(View view) {

		mRootView = (RelativeLayout) view.findViewById(R.id.playBackRoot);
	}
	
	/**
	 * Builds one Window_module per grid cell, with window 0 chosen first. It attaches the icon,
	 * tap, long-press and touch handlers, lays out the grid and creates the delete popup.
	 * Push-event mode goes straight to full screen.
	 */
	private void InitSurfaceView(View view) {
		mScreenLayout = (AbsoluteLayout) view
				.findViewById(R.id.playBackViewParent);
		
		for (int i = 0; i < WINDOWCOUNT; i++) {
			RelativeLayout root = (RelativeLayout) view.findViewById(mWindowRes[i]);
			Window_module tmp = new Window_module();
			mWindows[i] = tmp;
			mWindows[i].surfaceRoot = root;
			mWindows[i].surfaceBack = (RelativeLayout) root.findViewById(R.id.preview_back);
			mWindows[i].surfaceView = (SurfaceView) root.findViewById(R.id.preview_surface);
			mWindows[i].surfaceIcon = (ImageView) root.findViewById(R.id.preview_icon);
			if(true == isPushEvent) {
			    mWindows[i].surfaceIcon.setEnabled(false);			
			    mWindows[i].surfaceIcon.setAlpha(0);
			}
			mWindows[i].surfaceText = (TextView) root.findViewById(R.id.preview_text);
			mWindows[i].surfaceTalk = (ImageView)root.findViewById(R.id.preview_talk);
			mWindows[i].surfaceBottom = (RelativeLayout) root.findViewById(R.id.preview_text_back);
			mWindows[i].surfaceTalk.setVisibility(View.GONE);
			mWindows[i].surfaceRecord = (ImageView)root.findViewById(R.id.preview_record);
			
			IPlayView playerView = (IPlayView) mWindows[i].surfaceView;
			playerView.init(this);
			// Window 0 starts as the chosen window, matching the initial mCurrentChooseId.
			if(0 == i) {
				mWindows[i].choose();
				mCurrentChooseId = 0;
			} else {
				mWindows[i].unChoose();
			}
			
			// The icon picks its own window by identity, then opens the device list for it. The
			// inner loop variable shadows the outer i.
			mWindows[i].surfaceIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					for (int i = 0; i < WINDOWCOUNT; i++) {
						if (mWindows[i].surfaceIcon == v) {
							selectSurfaceView(mWindows[i].surfaceView);
						}
					}
					openDeviceList();
				}
			});
			
			GestureDetectorClass surfaceViewListener = new GestureDetectorClass(
					mActivity, this);
			surfaceViewListener.setOnDoubleTapListener(new DoubleTapListener());
			mWindows[i].surfaceView.setOnTouchListener(surfaceViewListener);
			mWindows[i].surfaceView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentPlayView = v;
					// Recorded before selectSurfaceView changes mCurrentChooseId, so the
					// single-tap handler can tell a tap on the chosen window from a tap that
					// switched windows.
					mPreChooseId = mCurrentChooseId;
					selectSurfaceView(v);
				}
			});
			final int index = i;
			mWindows[i].surfaceView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showOrHideHorMenuAtSurfaceClick(v, mCurrentChooseId);
							selectSurfaceView(v);
							// Dragging to delete is offered only for a playing window and not in
							// push-event mode.
							if(null != mWindows[index].player && !isPushEvent) {
								mIsLongClick = true;
								mDeleteWindow.showAsDropDown(mScreenLayout, 0, -mScreenLayout.getHeight());
							}
							
							return true;
						}
			});
		}	
		changeWindow(true);
		// Created after the per-window listeners. The touch handler reads mDeleteWindow only
		// during a drag, which cannot begin until a later long press.
		View deleteWindow = View.inflate(mActivity, R.layout.preview_delete_window, null);
        mDeleteWindow = new PopupWindow(deleteWindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mDeleteWindow.setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss() {
				mDeleteWindow.getContentView().setSelected(false);
			}
		});
        if(true == isPushEvent)
        {
        	fullScreen();
        }
	}

	/**
	 * Portrait menu buttons share onClickListener. In push-event mode close is disabled and
	 * dimmed.
	 */
	private void InitMenu(View view) {

		mMenuLayout = (LinearLayout) view.findViewById(R.id.playBackMenu);
		mCloseBtn = (ImageView) view.findViewById(R.id.playback_menuclose);
		mCloseBtn.setOnClickListener(onClickListener);
		if(true == isPushEvent) {			
		      mCloseBtn.setEnabled(false);
		      mCloseBtn.setAlpha(0x4c);
		}
		mCameraBtn = (ImageView) view.findViewById(R.id.playback_menucamera);
		mCameraBtn.setOnClickListener(onClickListener);
		mRecordBtn = (ImageView) view.findViewById(R.id.playback_menurecord);
		mRecordBtn.setOnClickListener(onClickListener);
		mSoundBtn = (ImageView) view.findViewById(R.id.playback_menusound);
		mSoundBtn.setOnClickListener(onClickListener);
	}

	private void InitControlPanel(View view) {
		mControlLayout = (LinearLayout) view.findViewById(R.id.playBackControl);

		mStartTimeView = (TextView) view.findViewById(R.id.playBackStartTime);
		mEndTimeView = (TextView) view.findViewById(R.id.playBackEndTime);
		mSeekBar = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar);
		mSeekBar.setOnSeekBarChangeListener(onDVRSeekBarChangeListener);
		// Current-time label shown in a popup above the thumb while dragging; -2 in both
		// dimensions is WRAP_CONTENT.
		mCurrentTimeText = new TextView(mActivity.getApplicationContext());
		mCurrentTimeText.setBackgroundResource(R.drawable.playback_time);
		mCurrentTimeText.setGravity(Gravity.CENTER);
		mCurrentTimeText.setPadding(0, 0, 0, 20);
		mCurrentTimeText.setText("");
		mCurrentTimeText.setTextColor(Color.WHITE);
		mPopupWindow = new PopupWindow(mCurrentTimeText, -2, -2);
		mPopupWindow.setOutsideTouchable(true);

		mPreView = (ImageView) view.findViewById(R.id.playBackSeekPre);
		mPreView.setOnClickListener(onClickListener);
		mPlayButton = (ImageView) view.findViewById(R.id.playBackPlay);
		mPlayButton.setOnClickListener(onClickListener);
		mNextView = (ImageView) view.findViewById(R.id.playBackSeekNext);
		mNextView.setOnClickListener(onClickListener);
		mSeekFrame = (ImageView) view.findViewById(R.id.playBackframe);
		mSeekFrame.setOnClickListener(onClickListener);
		mSeekFast = (ImageView) view.findViewById(R.id.playBackfast);
		mSeekFast.setOnClickListener(onClickListener);
		mSeekSlow = (ImageView) view.findViewById(R.id.playBackslow);
		mSeekSlow.setOnClickListener(onClickListener);
		mPlayModeView = (ImageView) view.findViewById(R.id.playBackTimemode);
		mPlayModeView.setOnClickListener(onClickListener);

		// Push-event mode locks the slice to the event, so time-mode and previous/next are
		// disabled and dimmed.
		if(true == isPushEvent)
		{
            mPlayModeView.setEnabled(false);			
		    mPlayModeView.setAlpha(0x4c);
		    
	        mPreView.setEnabled(false);			
		    mPreView.setAlpha(0x4c);
	        mNextView.setEnabled(false);			
		    mNextView.setAlpha(0x4c);
		}
	}

	/**
	 * Landscape counterparts of the portrait controls. They share the same listeners so both sets
	 * act alike.
	 */
	private void initLandscapeView(View view) {
		playbackHor = (View)view.findViewById(R.id.playback_hor);
		
		twoMenuHor = (RelativeLayout)view.findViewById(R.id.playback_twomenu_hor);		
		mControlLayoutHor = (RelativeLayout)view.findViewById(R.id.playBackControl_hor);
		mControlLayoutHor = (RelativeLayout)view.findViewById(R.id.playBackControl_hor);
		mCameraBtnHor = (ImageView)view.findViewById(R.id.playback_menucamera_hor);
		mCameraBtnHor.setOnClickListener(onClickListener);

		mPreViewHor = (ImageView) view.findViewById(R.id.playBackSeekPre_hor);
		mPreViewHor.setOnClickListener(onClickListener);
		mNextViewHor = (ImageView) view.findViewById(R.id.playBackSeekNext_hor);
		mNextViewHor.setOnClickListener(onClickListener);
		
		mPlayButtonHor = (ImageView) view.findViewById(R.id.playBackPlay_hor);
		mPlayButtonHor.setOnClickListener(onClickListener);
		mSeekFrameHor = (ImageView) view.findViewById(R.id.playBackframe_hor);
		mSeekFrameHor.setOnClickListener(onClickListener);
		mSeekFastHor = (ImageView) view.findViewById(R.id.playBackfast_hor);
		mSeekFastHor.setOnClickListener(onClickListener);
		mSeekSlowHor = (ImageView) view.findViewById(R.id.playBackslow_hor);
		mSeekSlowHor.setOnClickListener(onClickListener);
		
		
		mCloseBtnHor = (ImageView)view.findViewById(R.id.playback_menuclose_hor);
		mCloseBtnHor.setOnClickListener(onClickListener);
		mSoundBtnHor = (ImageView)view.findViewById(R.id.playback_menusound_hor);
		mSoundBtnHor.setOnClickListener(onClickListener);
		mRecordBtnHor = (ImageView)view.findViewById(R.id.playback_menurecord_hor);
		mRecordBtnHor.setOnClickListener(onClickListener);
		
		mSeekBarHor = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar_hor);
		mSeekBarHor.setOnSeekBarChangeListener(onDVRSeekBarChangeListener);
		
		mPlayModeViewHor = (ImageView) view.findViewById(R.id.playBackTimemode_hor);
		mPlayModeViewHor.setOnClickListener(onClickListener);
		
		mStartTimeViewHor = (TextView)view.findViewById(R.id.playBackStartTime_hor);
		mEndTimeViewHor = (TextView)view.findViewById(R.id.playBackEndTime_hor);

	    // Same push-event lockout as the portrait panel, plus the close button.
	    if(true == isPushEvent)
		{
	    	mCloseBtnHor.setEnabled(false);
	    	mCloseBtnHor.setAlpha(0x4c);
	    	
	    	mPlayModeViewHor.setEnabled(false);
	    	mPlayModeViewHor.setAlpha(0x4c);
	    	
            mPreViewHor.setEnabled(false);			
		    mPreViewHor.setAlpha(0x4c);
	        mNextViewHor.setEnabled(false);			
		    mNextViewHor.setAlpha(0x4c);
		}
	}
	
	/**
	 * Turns single-frame mode on or off for a window. A paused window is unpaused, because bPause
	 * receives the current false state, and is then marked playing with rendering on. The play
	 * icon shows play in single-frame mode and pause otherwise. The label becomes the stored
	 * channel name plus the current speed suffix.
	 */
	private void setOneFrameMode(boolean boneFrameMode, int cId) {
		mBOneFrameMode[cId] = boneFrameMode;
		AVNetSDK.AV_SetPlayOneFrameMode(mWindows[cId].player, boneFrameMode);
		
		if (!mPlayStates[cId]) {
			AV_IN_Pause pause = new AV_IN_Pause();
			pause.bPause = mPlayStates[cId];
			AVNetSDK.AV_PausePlayBack(mWindows[cId].player, pause, null);
			mPlayStates[cId] = !mPlayStates[cId];
			AVNetSDK.AV_EnableRender(mWindows[cId].player, mPlayStates[cId]);
		}

		if (mBOneFrameMode[cId]) {
			mPlayButton.setImageResource(R.drawable.playback_play_s);
			mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
			int iSpeed = AVNetSDK.AV_getPlaySpeed(mWindows[cId].player);
			String speedStr = getSpeedStr(iSpeed);
			// The tag holds the clean channel name set on PLAYBACKSUCCESS, so suffixes replace
			// each other instead of piling up.
			Object title = mWindows[cId].surfaceText.getTag();
			title = title + speedStr;
			mWindows[cId].surfaceText.setText((String)title);
		} else {
			mPlayButton.setImageResource(R.drawable.playback_pause_s);
			mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
			int iSpeed = AVNetSDK.AV_getPlaySpeed(mWindows[cId].player);
			String speedStr = getSpeedStr(iSpeed);
			Object title = mWindows[cId].surfaceText.getTag();
			title = title + speedStr;
			mWindows[cId].surfaceText.setText((String)title);
		}
	}
	
	/**
	 * Drag handling shared by both seek bars. Dragging shows the time under the thumb. Releasing
	 * seeks the chosen window on a worker thread, and on success restarts rendering and leaves
	 * single-frame mode. Nothing happens while the chosen window is empty.
	 */
	DVRSeekBar.OnDVRSeekBarChangeListener onDVRSeekBarChangeListener = new DVRSeekBar.OnDVRSeekBarChangeListener() {
		int y = 0;
		int popWidth = 0;
		int thumbWidth = 40;
		int[] location = new int[2];
		@Override
		public void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y) {
			if (null != mPlayTimes[mCurrentChooseId].seekStartTime
					&& null != mWindows[mCurrentChooseId].player) {
				mbTrackSeekbar = true;
				seekBar.getLocationOnScreen(location);
				// The drawable sizes are read once, on the first drag, and cached in popWidth and
				// thumbWidth.
				if (0 == popWidth) {
					Resources r = mActivity.getResources();
					thumbWidth = r.getDrawable(R.drawable.playback_time)
							.getIntrinsicWidth() / 2 ;
					popWidth = r.getDrawable(R.drawable.playback_slider)
							.getIntrinsicWidth();
				}
				stopHideHorMenuThread();
				seekBar.getLocationOnScreen(location);
				// The popup is centered above the finger: the touch x plus the bar's screen x,
				// minus half the time background width.
				int positionX = (int) x + location[0] - thumbWidth;
				this.y = location[1] - 26 - popWidth;
				mPopupWindow.showAtLocation(mRootView, Gravity.LEFT | Gravity.TOP, positionX + popWidth / 2,this.y);

			}
		}

		@Override
		public void onProgressChanged(DVRSeekBar seekBar, float x, float y) {
			if (null != mPlayTimes[mCurrentChooseId].seekStartTime
					&& null != mWindows[mCurrentChooseId].player) {
				int positionX = (int) x + location[0] - thumbWidth;
				// Progress counts seconds from the slice start, so progress 125 on a slice
				// starting at 900 s shows the time for 1025 s.
				AV_Time curTimeTmp = ProtocolDefine
						.getAV_Time((long) seekBar.getProgress()
								+ ProtocolDefine
										.getSeconds(mPlayTimes[mCurrentChooseId].seekStartTime));
				String timeStr = String.format(Locale.US, "",
						curTimeTmp.nHour, curTimeTmp.nMinute,
						curTimeTmp.nSecond);
				mCurrentTimeText.setText(timeStr);
				mPopupWindow.update(positionX + popWidth / 2, this.y, -1, -1);

			}
		}

		@Override
		public void onStopTrackingTouch(DVRSeekBar seekBar) {	
			if (null != mPlayTimes[mCurrentChooseId].seekStartTime
					&& null != mWindows[mCurrentChooseId].player) {
				// The target is computed before the thread starts, from the progress at release.
				final long nCurTime = (long) seekBar.getProgress()
						+ ProtocolDefine
								.getSeconds(mPlayTimes[mCurrentChooseId].seekStartTime);
				Thread updateThread = new Thread() {
					public void run() {
						AV_Time curTimeTmp = ProtocolDefine
								.getAV_Time(nCurTime);
						AV_HANDLE playBack = mWindows[mCurrentChooseId].player;
						if (null != playBack) {
							AV_IN_Seek pSeek = new AV_IN_Seek();
							pSeek.nSeekType = 0;
							pSeek.stuPlayPos = curTimeTmp;
							int iRet = AVNetSDK.AV_SeekPlayBack(playBack,
									pSeek, null);

							// A return value of 0 is treated as success; the render and
							// single-frame updates are posted back to the UI thread.
							if (iRet == 0) {
								mPlayStates[mCurrentChooseId] = true;
								mActivity.runOnUiThread(new Runnable() {
									public void run() {
										AVNetSDK.AV_EnableRender(
												mWindows[mCurrentChooseId].player,
												true);
										setOneFrameMode(false, mCurrentChooseId);
									}
								});
							}
							
							// Tracking ends only after the seek call returns, so onPlayPos cannot
							// pull the thumb back to the old position meanwhile.
							mbTrackSeekbar = false;
						}
					}
				};
				updateThread.start();
				startHideHorMenuThread();
				mPopupWindow.dismiss();
			}
		}
	};

	/**
	 * Opens PlayBackDeviceListActivity with the local ids of the open windows under
	 * "openChannels". A nested fragment starts it through its parent. Rendering stops until
	 * onActivityResult, and mIsOpenDialog blocks a second launch.
	 */
	private void openDeviceList() {
		if (false == mIsOpenDialog) {

			final Intent intent = new Intent();
			ArrayList<Integer> lst = new ArrayList<Integer>();
			for (int i = 0; i < WINDOWCOUNT; i++) {
				if (null != mWindows[i].player) {
					lst.add(mWindows[i].localId);
				}
			}
			intent.putIntegerArrayListExtra("openChannels", lst);
			intent.setClass(mActivity, PlayBackDeviceListActivity.class);
			if (this.getParentFragment() == null) {
				startActivityForResult(intent, OPENDEVICE);
			} else {
				this.getParentFragment().startActivityForResult(intent,
						OPENDEVICE);
			}
			mIsOpenDialog = true;
			for (int i = 0; i < WINDOWCOUNT; i++) {
				if (null != mWindows[i].player) {
					AVNetSDK.AV_EnableRender(mWindows[i].player, false);
				}
			}
		}
	}

	/**
	 * Logs out the device of window index unless another playing window uses the same device. A
	 * playback argument equal to that device also counts as a use; onDestroy and close pass null.
	 */
	private void checkForHasChannel(int index, AV_HANDLE playback) {
		boolean IsChannel = false;
		AV_HANDLE tmp = mWindows[index].device;
		for (int i = 0; i < 4; i++) {
			if ((null != mWindows[i].player && i != index && mWindows[i].device == tmp)
					|| (i == index && tmp == playback)) {
				IsChannel = true;
				break;
			}
		}
		if (!IsChannel) {
			AVNetSDK.AV_Logout(tmp);
			synchronized (mDeviceList) {
				mDeviceList.remove(tmp);// remove
			}
		}
	}
	
	/**
	 * Logs out device unless a window with a player still uses it. openPlaybackVideo clears its
	 * own window's player first, so that window is not counted.
	 */
	private void checkForHasChannel(AV_HANDLE device) {
		boolean IsChannel = false;
		for (int i = 0; i < 4; i++) {
			if (null != mWindows[i].player && mWindows[i].device == device) {
				IsChannel = true;
				break;
			}
		}
		if (!IsChannel) {
			AVNetSDK.AV_Logout(device);
			synchronized (mDeviceList) {
				mDeviceList.remove(device);// remove
			}
		}
	}

	/**
	 * Syncs the local channel rows of device nId with the names reported by the device. Rows
	 * numbered at or above the new count are deleted, the remaining rows are renamed and missing
	 * numbers are inserted, and the device row gets the new channel count. With 2 stored rows and
	 * 4 names, rows 0–1 are updated and 2–3 inserted; with 8 rows and 4 names, rows 4–7 are
	 * deleted first.
	 */
	private void updateLocalName(String[] names, int nId) {
		if (null != names) {
			int nLen = names.length;
			mDataBase.delete("channels", "did=? and num >=?",
					new String[] { String.valueOf(nId), String.valueOf(nLen) });
			String channelCountSQL = "SELECT count(*) FROM channels WHERE did = "
					+ nId;

			Cursor cursor = mDataBase.rawQuery(channelCountSQL, null);
			int delta = 0;
			while (cursor.moveToNext()) {
				delta = cursor.getInt(0);
			}
			cursor.close();

			// Assumes the remaining rows are numbered 0 to delta−1, so index i below delta maps to
			// an existing row.
			for (int i = 0; i < nLen; i++) {
				if (i < delta) {
					mDataBase.execSQL(
							"UPDATE channels SET name =?  WHERE did = ? AND num = ?",
							new Object[] { names[i], nId, i });
				} else {
					mDataBase.execSQL(
							"INSERT INTO channels(did,num,name) VALUES(?,?,?)",
							new Object[] { nId, i, names[i] });
				}
			}
			channelCountSQL = "UPDATE devices SET channelcount = " + nLen
					+ " WHERE id= " + nId;
			mDataBase.execSQL(channelCountSQL);
		}
	}

	/**
	 * One handler for both control sets. Each click first restarts the menu countdown, then
	 * dispatches on the view: snapshot, previous or next slice, play/pause, single frame, faster,
	 * slower, close all, sound, record or time mode. Player actions apply only to the chosen
	 * window and only when it has a player.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		public void onClick(final View v) {
			resetHideHorMenu();
			// A capture mode above 0 starts a timed burst; otherwise one snapshot is taken.
			if (mCameraBtn == v || mCameraBtnHor == v) {
				if(mCaptureMode > 0) {
					multiCapture(mCaptureMode, mCurrentChooseId);	
				} else {
					snapShot(mCurrentChooseId);
				}
			} else if (v == mPreView || v == mPreViewHor) {
				if (null != mWindows[mCurrentChooseId].player) {
					resetHideHorMenu();
					final AV_HANDLE playBack = mWindows[mCurrentChooseId].player;
					
					if (null != playBack) {
						AV_IN_Seek pSeek = new AV_IN_Seek();
						// The seek type depends on the time mode here; the next button uses 1 in
						// the same mode.
						if (mTimeMode == TimeMode.Sixty) {
							pSeek.nSeekType = 2;
						} else {
							pSeek.nSeekType = 0;
						}
						// Moving back is possible only while the slice starts after the range
						// start; otherwise the user is told this is the first slice.
						if (ProtocolDefine.timeCmp(mPlayTimes[mCurrentChooseId].seekStartTime, mPlayTimes[mCurrentChooseId].startTime) > 0) {
							// The search starts one slice earlier than the current slice start and
							// steps back a slice at a time until it passes the range start.
							long seekTime = ProtocolDefine.getSeconds(mPlayTimes[mCurrentChooseId].seekStartTime) - mPlayTime;
							AV_Time startTime = ProtocolDefine.getAV_Time(seekTime);
							final AV_Time firstStartTime = startTime;
							AV_Time endTime   = ProtocolDefine.getAV_Time(seekTime + mPlayTime);
							int recordNum = mPlayTimes[mCurrentChooseId].allRecordList.size();
							AV_Time playTime = null;							
							// 逐段向前查找有录像的时间
							while(ProtocolDefine.timeCmp(startTime,  mPlayTimes[mCurrentChooseId].startTime) >= 0)
							{
							    // A step matches a segment that covers its start, in which case
							    // playback begins at the step start, or a segment that starts
							    // inside the step, in which case it begins at that segment's
							    // start.
							    for (int i = 0; i < recordNum; i++) {
								    RecordFileInfo info = mPlayTimes[mCurrentChooseId].allRecordList.get(i);
								    int startRet = ProtocolDefine.timeCmp(info.startTime, startTime);
								    int endRet   = ProtocolDefine.timeCmp(info.endTime, startTime);
								    int startEnd = ProtocolDefine.timeCmp(info.startTime, endTime);
								    if (startRet <= 0 && endRet >= 0) {
									    playTime = startTime;
									    break;
								    } else if(startRet >= 0 && startEnd <= 0) {
									    playTime = info.startTime;
									    break;
								    }
							    }
							    if(null != playTime) {
							    	break;
							    }
							    seekTime -= mPlayTime;
							    startTime = ProtocolDefine.getAV_Time(seekTime);
							    endTime   = ProtocolDefine.getAV_Time(seekTime + mPlayTime);
							}
							// With no match while stepping back, the first segment starting at or
							// after the first candidate step is used.
							if(null == playTime)
							{							
								for (int i = 0; i < recordNum; i++) {
									RecordFileInfo info = mPlayTimes[mCurrentChooseId].allRecordList.get(i);
									int startRet = ProtocolDefine.timeCmp(info.startTime,firstStartTime);
								    if(startRet >= 0) {
									    playTime = info.startTime;

									    break;
								    }
							    }
								
							}
						
						    // The seek lands one second after the chosen time.
						    pSeek.stuPlayPos = ProtocolDefine.getAV_Time(ProtocolDefine.getSeconds(playTime) + 1);
						    
							// The window is marked playing with rendering on and single-frame mode
							// off before seeking, so the jump plays immediately.
							mPlayStates[mCurrentChooseId] = true;
							AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player,true);
							setOneFrameMode(false, mCurrentChooseId);
						    // 0 moves the slice to the new position, -1 reports a failed jump and
						    // 2 reports that this is already the first slice.
						    int ret = AVNetSDK.AV_SeekPlayBack(playBack, pSeek, null);
						    if (0 == ret) {
							    updateNextOrPre(pSeek.stuPlayPos, mCurrentChooseId);
						    } else if (-1 == ret) {
							    showToast(R.string.pb_play_pre_failed);
						    } else if (2 == ret) {
							    showToast(R.string.pb_already_first);

						    }
						} else {
							showToast(R.string.pb_already_first);
						}
					}
				}
			} else if (v == mNextView || v == mNextViewHor) {
				if (null != mWindows[mCurrentChooseId].player) {
					resetHideHorMenu();
					final AV_HANDLE playBack = mWindows[mCurrentChooseId].player;
					if (null != playBack) {

						AV_IN_Seek pSeek = new AV_IN_Seek();
						if (mTimeMode == TimeMode.Sixty) {
							pSeek.nSeekType = 1;
						} else {
							pSeek.nSeekType = 0;
						}					
						// Moving forward is possible only while the slice ends before the range
						// end. It reads the last segment of seekRecordList, so that list must not
						// be empty.
						if (ProtocolDefine.timeCmp(mPlayTimes[mCurrentChooseId].seekEndTime, mPlayTimes[mCurrentChooseId].endTime) < 0) {
							AV_Time seekEndTime = mPlayTimes[mCurrentChooseId].seekRecordList
									.get(mPlayTimes[mCurrentChooseId].seekRecordList
											.size() - 1).endTime;	
							int recordNum = mPlayTimes[mCurrentChooseId].allRecordList.size();
							AV_Time playTime = null;							
							
							// If a segment covers the end of the last visible segment, playback
							// continues from that end. Otherwise it jumps to the first segment
							// starting at or after it.
							for (int i = 0; i < recordNum; i++) {
								RecordFileInfo info = mPlayTimes[mCurrentChooseId].allRecordList.get(i);
								int startRet = ProtocolDefine.timeCmp(info.startTime,seekEndTime);
								int endRet = ProtocolDefine.timeCmp(info.endTime,seekEndTime);
								if(startRet <= 0 && endRet >= 0) {
									break;
								} else if(startRet >= 0) {
									playTime = info.startTime;
									break;
								}
							}
							if(null == playTime)
							{
								playTime = seekEndTime;
							}
							
							
						    pSeek.stuPlayPos = ProtocolDefine.getAV_Time(ProtocolDefine.getSeconds(playTime) + 1);	
							mPlayStates[mCurrentChooseId] = true;
							AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player,true);
							
							setOneFrameMode(false, mCurrentChooseId);
						    int ret = AVNetSDK.AV_SeekPlayBack(playBack, pSeek, null);				
				
						    // On success the slice is recomputed around seekEndTime, the end of
						    // the last visible segment, rather than the seek target.
						    if (0 == ret) {
							    updateNextOrPre(seekEndTime, mCurrentChooseId);
						    } else if (-1 == ret) {
							    showToast(R.string.pb_play_next_failed);
						    } else if (2 == ret) {
							    showToast(R.string.pb_already_last);
						    }
						} else {
							showToast(R.string.pb_already_last);
						}

					}
				}
			} else if (v == mPlayButton || v == mPlayButtonHor) {
				if (null != mWindows[mCurrentChooseId].player) {
					resetHideHorMenu();
					
					// A tap in single-frame mode resumes normal playback instead of toggling
					// pause.
					if (mBOneFrameMode[mCurrentChooseId]) {
						setOneFrameMode(false, mCurrentChooseId);
					} else {
						if (null != mWindows[mCurrentChooseId].player) {

							// bPause takes the current playing state, so a playing window pauses
							// and a paused one resumes. The new state is its inverse, and
							// rendering follows it.
							AV_IN_Pause pause = new AV_IN_Pause();
							pause.bPause = mPlayStates[mCurrentChooseId];
							AVNetSDK.AV_PausePlayBack(
									mWindows[mCurrentChooseId].player, pause,
									null);

							mPlayStates[mCurrentChooseId] = !pause.bPause;
							AVNetSDK.AV_EnableRender(
									mWindows[mCurrentChooseId].player,
									mPlayStates[mCurrentChooseId]);
							if (!mPlayStates[mCurrentChooseId]) {
								mPlayButton
										.setImageResource(R.drawable.playback_play_s);
								mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
							} else {
								mPlayButton
										.setImageResource(R.drawable.playback_pause_s);
								mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
							}
						}
					}

				}
			} else if (v == mSeekFrame || v == mSeekFrameHor) {
				// Steps one frame, then enters single-frame mode so the play button shows play.
				if (null != mWindows[mCurrentChooseId].player) {
					AVNetSDK.AV_PlayOneFrame(mWindows[mCurrentChooseId].player);
					setOneFrameMode(true, mCurrentChooseId);
					resetHideHorMenu();
				}
			}else if (v == mSeekFast || v == mSeekFastHor) {
				// Speed steps by 1 up or -1 down; setOneFrameMode then leaves single-frame mode
				// and adds the new speed suffix to the label.
				if (null != mWindows[mCurrentChooseId].player) {
					AVNetSDK.AV_SetPlaySpeed(
							mWindows[mCurrentChooseId].player, 1);
					setOneFrameMode(false, mCurrentChooseId);
					resetHideHorMenu();
				}
			} else if (v == mSeekSlow || v == mSeekSlowHor) {
				if (null != mWindows[mCurrentChooseId].player) {
					AVNetSDK.AV_SetPlaySpeed(
							mWindows[mCurrentChooseId].player, -1);
					setOneFrameMode(false, mCurrentChooseId);
					resetHideHorMenu();
				}
			} else if (v == mCloseBtn || v == mCloseBtnHor) {
				closeAll();

			} else if (v == mSoundBtn || v == mSoundBtnHor) {
				// Turning sound off closes audio on every window. Turning it on opens audio only
				// for the chosen window, as selectSurfaceView expects.
				if (true == mSoundOn) {
					for (int i = 0; i < WINDOWCOUNT; i++) {
						if (null != mWindows[i]
								&& null != mWindows[i].player) {
							AVNetSDK.AV_CloseAudio(mWindows[i].player);
						}
					}
					mSoundBtn.setImageResource(R.drawable.liveperview_soundoff_s);
					mSoundBtnHor.setSelected(false);
					mSoundOn = false;
				} else {
					mSoundBtn.setImageResource(R.drawable.liveperview_soundon_s);
					mSoundBtnHor.setSelected(true);
					mSoundOn = true;
					if (null != mWindows[mCurrentChooseId]) {
						AVNetSDK.AV_OpenAudio(mWindows[mCurrentChooseId].player);
					}
				}
			} else if (v == mRecordBtn || v == mRecordBtnHor) {
				if (null != mWindows[mCurrentChooseId].player) {
					// Clicks less than 1000 ms after the last accepted one are dropped, so a
					// double tap cannot start and immediately stop a recording.
					if (mStartRecordTime == 0) {
						mStartRecordTime = System.currentTimeMillis();
					} else {
						if (System.currentTimeMillis() - mStartRecordTime < 1000) {
							return;
						}
						mStartRecordTime = System.currentTimeMillis();
					}
					if (true == mWindows[mCurrentChooseId].bRecording) {
						stopRecord(mCurrentChooseId);
					} else {
						startRecord(mCurrentChooseId);
					}
				}

			} else if (v == mPlayModeView || v == mPlayModeViewHor) {
				// Recomputes the slices of all playing windows for the new length.
				channgeTimeMode();
				resetHideHorMenu();
			} 
		}
	};
	
	/**
	 * Counts seconds while the landscape menu is up and posts the hide animation at exactly 5. It
	 * runs until stopHideHorMenuThread clears the flag or replaces it; the animation's end
	 * listener does that in landscape.
	 */
	private class HideHorMenuThread extends Thread
	{
		@Override
		public void run() {
			// The identity check lets a replaced thread exit even if mbHideHorMenu was set true
			// again for its successor.
			while(mbHideHorMenu && mHideMenuThread == this) {
				mShowSecond++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Only the fifth second triggers the hide, and resetHideHorMenu zeroing the
				// counter delays it.
				if(5 == mShowSecond) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!mIsPortrait) {
								twoMenuHor.startAnimation(mHideHorMenuAnimation);
							}
						}
					});	
				}
			}	
		}
	}

	/**
	 * Called by MainActivity through OnExitListener to release all playback and logins.
	 */
	@Override
	public void onExit() {
		exit();
	}
	
	/**
	 * Picks a label suffix for speeds -4, -2, 2 and 4; any other speed matches no case and keeps
	 * the initial value.
	 */
	private String getSpeedStr(int iSpeed) {
		String speedStr = "";
		switch (iSpeed) {
		case -4:
			speedStr = "";
			break;
		case -2:
			speedStr = "";
			break;
		case 2:
			speedStr = "";
			break;
		case 4:
			speedStr = "";
			break;
		}
		return speedStr;
	}

	/**
	 * Only a PushEventsTabActivity host is told whether a request is in progress; other hosts
	 * ignore it.
	 */
	private void setRequest(boolean bRequest) {
		if(mActivity instanceof PushEventsTabActivity) {
			((PushEventsTabActivity)mActivity).setRequest(bRequest);
		}
	}
	
	/**
	 * Safe to call from worker threads because the Toast work is posted to the UI thread. One
	 * Toast is reused, so a new message replaces the current one instead of queueing behind it.
	 * Nothing is shown once the activity is finishing.
	 */
	private void showToast(final int resourceId) {
		if (!mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (null == mToast) {
						mToast = Toast.makeText(mActivity, resourceId, Toast.LENGTH_LONG);
					}
					mToast.setText(resourceId);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
		}
	}
}
