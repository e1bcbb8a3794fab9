/*
 * Plays back the recorded video around the moment of a pushed alarm message, then lets the user
 * seek, pause, step frames, change speed, take snapshots and jump to live view or the event list.
 * openPush parses the message, reads the device login and channel name from the local SQLite
 * database, logs in through AVNetSDK, checks replay permission and opens playback for a window of
 * mVideoTime seconds on each side of the alarm time, falling back to PushRealPlayActivity when
 * permission or recordings are missing. SDK callbacks arrive off the UI thread and reach the views
 * through mHandler or runOnUiThread, sharing mPlayBack, mDevice, mStartTime and the play flags.
 * Most controls do nothing until mIsPushPlayBackSuccess is set by the open attempt.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.eventwatch.PushEventsTabActivity;
import com.mm.android.ui.widget.Configure;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own view, player-event, connect-status and network listener, so openPush can
 * hand `this` straight to AV_Login and AV_PlayBackByTime.
 */
public class PushPlayBackActivity extends Activity implements IViewListener,
		IAV_PlayerEventListener, ConnectStatusListener, IAV_NetWorkListener {
	private RelativeLayout mRootView;
	private Activity mActivity;
	private Toast mToast;
	private SQLiteDatabase mDataBase;
	private MusicTool mMusicCapture;
	private MsgHelper mHelper;
	private AlarmPopWindow mAlarmPopwindow;
	private ProgressDialog mProgressDialog = null;
	private RelativeLayout mSurfaceBack;
	private TextView mSurfaceText;
	private SurfaceView mSurfaceView;
	private RelativeLayout mTitleLayout;
	private LinearLayout mMenuLayut;
	private ImageView mMenuSound;
	private ImageView mMenuCamera;
	private ImageView mMenuSwitch;
	private ImageView mMenuChannge;
	private ImageView mMenuAlarm;
	private RelativeLayout mSeekBarPanel;
	private TextView mCurrentTimeView, mStartTimeView, mEndTimeView;
	private DVRSeekBar mSeekBar;
	private PopupWindow mPopupWindow;
	private ImageView mPlayPauseView;
	private TextView mPopTimeText;
	/**
	 * Subtracted from the screen width in portrait to get the video area height, leaving room
	 * below it for the seek bar and menu.
	 */
	private int mLowSizeHeight = 60;
	/**
	 * Device id parsed from the push message; handed to AlarmPopWindow together with mDevice.
	 */
	private int mDeviceId;
	/**
	 * Offset for the mHandler message codes and the OPENPUSHMESSAGE request code below.
	 */
	private static final int BASECOUNT = 100;
	/**
	 * Snapshots are written here as a yyyyMMddHHmmss timestamp plus ".jpg".
	 */
	private static final String PICTUREPATH = "/sdcard/snapshot/";
	private Timer mCaptureTimer;
	private TimerTask mCaptureTimerTask;
	/**
	 * Message codes dispatched by mHandler; OPENPUSHMESSAGE is only matched as a request code in
	 * onActivityResult.
	 */
	private static final int HIDECONTROLBAR = 1 + BASECOUNT;
	private static final int REFRESHPALYVIEW = 2 + BASECOUNT;
	private static final int OPENPUSHMESSAGE = 3 + BASECOUNT;
	private static final int EXCEPZTIONCLOSE = 4 + BASECOUNT;
	private static final int PLAYBACKFAILED = 5 + BASECOUNT;
	private static final int PLAYBACKSUCCESS = 6 + BASECOUNT;
	private static final String DATABASENAME = "devicechannel.db";
	/**
	 * Record segments from onRecordInfo after mergeRecordInfo has joined touching ones.
	 */
	private List<RecordFileInfo> mRecordList;
	/**
	 * Start of the playback window reported by onRecordInfo; seek bar progress is the number of
	 * seconds after this time, and it stays null until the first record info arrives.
	 */
	private AV_Time mStartTime;
	/**
	 * Height kept for the label under the video, subtracted from the surface height in
	 * getSurfaceLayout.
	 */
	private static final int TEXTHEIGHT = (int) (16 * Configure.screenDensity);
	private static final int IMAGEQUALITY = 100;

	/**
	 * Open playback session; non-null only between a successful AV_PlayBackByTime and close().
	 */
	private AV_HANDLE mPlayBack;

	/**
	 * Raw push message, kept so the switch buttons can pass it on to the next activity.
	 */
	private String mCurrentMsg;

	/**
	 * 0 takes one snapshot per tap; 1 and 2 start a three- or five-shot burst through
	 * CaptureTimerTask.
	 */
	private int mCaptureMode = 0;
	/**
	 * Seconds of recording requested before and after the alarm time; overwritten from the
	 * "pushTime" setting in InitData.
	 */
	private int mVideoTime = 15;
	/**
	 * Chooses between the two layouts in onCreate.
	 */
	private int mCanvasType = 0;

	/**
	 * Seconds since the landscape control bar was last touched; HideControlBarThread hides the bar
	 * when it reaches 5.
	 */
	private int mShowSecond = 0;
	private AV_HANDLE mDevice;

	private boolean mIsPortrait = true;
	/**
	 * mIsPlaying follows the play/pause state, while mBPlaying turns true only once
	 * onResolutionChange reports decoded video and gates snapshots.
	 */
	private boolean mIsPlaying = false;
	private boolean mIsTouchSeekBar = false;
	private boolean mIsHideBar = false;
	private boolean mIsSoundOn = false;
	private boolean mIsOpenDialog = false;
	private boolean mBPlaying = false;
	private boolean mBOneFrameMode = false;
	private int mSurfaceBackWidth;
	private int mSurfaceBackHeight;
	private Animation mAnimation;
	private HideControlBarThread mHideThread;
	/**
	 * Lock object for mState, which is written by onResume/onPause and read when playback first
	 * succeeds.
	 */
	private byte[] mStateFlg = new byte[1];
	private ActivityState mState;
	/**
	 * Set when openPush finishes on this screen, whether or not playback opened, so the title back
	 * button and the controls work from then on.
	 */
	private boolean mIsPushPlayBackSuccess = false;

	private enum ActivityState {
		Resume, Pause;
	}

	/**
	 * Takes one snapshot per run until count is reached, then cancels itself and its Timer and
	 * clears both fields so multiCapture can start a new burst.
	 */
	private class CaptureTimerTask extends TimerTask {
		int index = 0;
		int count = 0;

		/**
		 * Mode 1 gives 3 shots and mode 2 gives 5; any other mode leaves count at 0, so the first
		 * run cancels at once.
		 */
		public CaptureTimerTask(int mode) {
			switch (mode) {
			case 1:
				count = 3;
				break;
			case 2:
				count = 5;
				break;
			}
		}

		@Override
		public void run() {
			// With count 3 the runs at index 0, 1 and 2 each snap, and the fourth run, one second
			// later, tears the timer down.
			if (index >= count) {
				index = 0;
				count = 0;
				if (null != mCaptureTimerTask) {
					mCaptureTimerTask.cancel();
					mCaptureTimerTask = null;
				}
				if (null != mCaptureTimer) {
					mCaptureTimer.cancel();
					mCaptureTimer = null;
				}
			} else {
				snapShot();
				index++;
			}
		}

	}

	/**
	 * Counts idle seconds for the landscape control bar and asks mHandler to hide it once five
	 * have passed.
	 */
	private class HideControlBarThread extends Thread {
		@Override
		public void run() {
			// Exits when stopHide clears mIsHideBar or replaces mHideThread, so a stale thread
			// stops after its current sleep.
			while (mIsHideBar && mHideThread == this) {
				mShowSecond++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Tested for equality, so the hide message is sent once per count; resetHide sets
				// the counter back to 0 to restart the five seconds.
				if (mShowSecond == 5) {
					mHandler.sendEmptyMessage(HIDECONTROLBAR);
				}
			}
		}
	}

	/**
	 * Runs on the thread that built the activity and moves results from SDK and worker threads
	 * onto the views; any exception in a case is caught and dropped.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case HIDECONTROLBAR:
					// The slide animation's end listener, set in InitData, hides the panel and
					// stops the countdown.
					if (!mIsPortrait)
						mSeekBarPanel.startAnimation(mAnimation);
					break;
				case REFRESHPALYVIEW:
					// While playing, any frame-step mode is left as well, and the button shows the
					// pause image.
					if (mIsPlaying) {
						setOneFrameMode(false);
						mPlayPauseView
								.setImageResource(R.drawable.playback_pause);
					} else {
						mPlayPauseView
								.setImageResource(R.drawable.playback_play);
					}
					break;
				case PLAYBACKSUCCESS:
					Bundle b = msg.getData();
					String textName = b.getString("textName");
					mSurfaceText.setText(textName);
					// The tag keeps the bare device/channel name so setOneFrameMode can rebuild
					// the label with a speed suffix.
					mSurfaceText.setTag(textName);
					getSurfaceLayout();
					// Rendering starts only if the activity is resumed; if onPause ran while
					// openPush was working, the video stays hidden until onResume enables it.
					synchronized (mStateFlg) {
						if (mState == ActivityState.Resume) {
							AVNetSDK.AV_EnableRender(mPlayBack, true);
						} else {
							AVNetSDK.AV_EnableRender(mPlayBack, false);
						}
					}
					mIsPlaying = true;
					mHandler.sendEmptyMessage(REFRESHPALYVIEW);
					break;
				case EXCEPZTIONCLOSE:
					// arg1 carries a string resource id from sendExceptionMessage; the session is
					// closed and the placeholder background comes back.
					int resId = msg.arg1;
					mSurfaceText.setText(resId);
					mSurfaceView.setBackgroundResource(R.drawable.surface_bg_normal);
					close();
					clearSeekBar();
					break;
				case PLAYBACKFAILED:
					Bundle bf = msg.getData();
					int resIdf = bf.getInt("resId");
					break;
				default:
					break;
				}
			} catch (Exception e) {

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Safe to call from worker threads because the work is posted to the UI thread; one Toast is
	 * reused, so a new message replaces the text of the one showing.
	 */
	private void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(PushPlayBackActivity.this, resId,
							Toast.LENGTH_LONG);
				}
				mToast.setText(resId);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.show();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// InitData must run before setContentView because it loads mCanvasType, which picks the
		// layout; InitUI then needs the inflated views.
		UIUtility.checkInit(this);
		InitData();
		if (mCanvasType == 0) {
			setContentView(R.layout.push_playback);
		} else {
			setContentView(R.layout.push_playback_canvas);
		}
		InitUI();
		String msg = getIntent().getStringExtra("msg");
		// A "msg" extra starts playback at once; without it the screen waits for a message from
		// onActivityResult.
		if (msg != null) {
			openPush(msg);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Mirrors onPause: rendering and, if the user had sound on, audio resume with the
		// activity.
		if (null != mPlayBack) {
			AVNetSDK.AV_EnableRender(mPlayBack, true);
			if (mIsSoundOn) {
				AVNetSDK.AV_OpenAudio(mPlayBack);
			}
		}
		mTitleLayout.setBackgroundResource(0);
		mTitleLayout.setBackgroundResource(R.drawable.title_back);
		// The title background is set again and the video frame tinted after a 500 ms delay, as
		// well as straight away.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTitleLayout.setBackgroundResource(0);
				mTitleLayout.setBackgroundResource(R.drawable.title_back);
				mTitleLayout.invalidate();
				if (null != mSurfaceBack) {
					mSurfaceBack.setBackgroundColor(Color.rgb(255, 180, 0));
					mSurfaceBack.invalidate();
				}
			}
		}, 500);
		// Read under the same lock by the PLAYBACKSUCCESS case to decide whether the new session
		// may render.
		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops drawing and audio while hidden but keeps the session open; onResume reverses this.
		if (null != mPlayBack) {
			AVNetSDK.AV_EnableRender(mPlayBack, false);
			if (mIsSoundOn) {
				AVNetSDK.AV_CloseAudio(mPlayBack);
			}
		}
		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// clear() stops the SDK session, logs out, closes the database and releases the play view
		// before the activity goes away.
		clear();
		dismissDialog();
		super.onDestroy();
		System.gc();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bFlag = false;
		// Back always leaves, even while openPush is still working, unlike the title button, which
		// waits for mIsPushPlayBackSuccess.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			bFlag = true;
		} else {
			bFlag = super.onKeyDown(keyCode, event);
		}
		return bFlag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity clears the alarm-popup guard; only an OPENPUSHMESSAGE result with
		// data opens a new message.
		mIsOpenDialog = false;
		if (requestCode == OPENPUSHMESSAGE) {
			if (null != data) {
				String msg = data.getStringExtra("msg");
				openPush(msg);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The hide countdown is stopped first because it only runs in landscape and the
		// orientation may be changing.
		stopHide();
		super.onConfigurationChanged(newConfig);
		if (null != mAlarmPopwindow) {
			mAlarmPopwindow.dismiss();
		}

		// getSurfaceSize must run before the layout methods because it sets mIsPortrait and the
		// video size they read.
		getSurfaceSize();
		getMenuLayout();
		getSeekBarLayout();
		getSurfaceLayout();
	}

	private void InitData() {
		mActivity = this;
		mHelper = MsgHelper.instance();
		getSurfaceSize();
		mDataBase = openOrCreateDatabase(DATABASENAME, MODE_PRIVATE, null);
		SharedPreferences settings = getSharedPreferences("dss_config", MODE_PRIVATE);
		mCaptureMode = settings.getInt("captureMode", 0);
		mCanvasType = settings.getInt("canvas", 0);
		// Defaults to 1, i.e. 30 seconds each side; a value outside 0–4 leaves mVideoTime at its
		// field value of 15. For example, mode 3 gives 120 seconds, a 240-second window.
		int timeMode = settings.getInt("pushTime", 1);
		switch (timeMode) {
		case 0:
			mVideoTime = 15;
			break;
		case 1:
			mVideoTime = 30;
			break;
		case 2:
			mVideoTime = 60;
			break;
		case 3:
			mVideoTime = 120;
			break;
		case 4:
			mVideoTime = 300;
			break;
		}
		mMusicCapture = new MusicTool(this);
		// Sound slot 0 is played after each successful snapshot.
		mMusicCapture.SetRes(0, R.raw.capture);
		mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_to_bottom);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the landscape panel slides away; in portrait the seek bar stays in the
				// layout.
				if (!mIsPortrait) {
					mSeekBarPanel.setVisibility(RelativeLayout.GONE);
					stopHide();
				}
			}
		});
	}

	/**
	 * Looks up the views and wires every control; each handler checks mIsPushPlayBackSuccess so
	 * nothing acts before the open attempt has finished.
	 */
	private void InitUI() {
		mRootView = (RelativeLayout) findViewById(R.id.push_playBackRoot);
		mTitleLayout = (RelativeLayout) findViewById(R.id.push_playback_title);
		mTitleLayout.setVisibility(RelativeLayout.VISIBLE);

		Button backButton = (Button) findViewById(R.id.title_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPushPlayBackSuccess) {
					exit();
				}
			}
		});

		TextView textTile = (TextView) findViewById(R.id.title_center);
		textTile.setText(R.string.fun_playback);

		mSurfaceBack = (RelativeLayout) findViewById(R.id.push_playBack_SurfaceBack);
		mSurfaceText = (TextView) findViewById(R.id.push_playBack_SurfaceText);
		mSurfaceView = (SurfaceView) findViewById(R.id.push_playBack_Surface);
		((IPlayView) mSurfaceView).init(this);
		getSurfaceLayout();
		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the video only matters in landscape: with the countdown running it
				// restarts it, otherwise it shows the panel and starts the countdown.
				if (!mIsPortrait && null != mPlayBack && mIsPushPlayBackSuccess) {
					if (mIsHideBar) {
						resetHide();
					} else {
						mSeekBarPanel.setVisibility(RelativeLayout.VISIBLE);
						startHide();
					}
				}
			}
		});

		mMenuLayut = (LinearLayout) findViewById(R.id.push_playBack_menu);
		mMenuSound = (ImageView) findViewById(R.id.push_hor_menusound);
		mMenuSound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPushPlayBackSuccess) {
					channgeSound(v);
				}
			}
		});

		mMenuCamera = (ImageView) findViewById(R.id.push_hor_menucamera);
		mMenuCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPushPlayBackSuccess) {
					// A non-zero capture mode starts a burst instead of a single shot.
					if (mCaptureMode > 0) {
						multiCapture(mCaptureMode);
					} else {
						snapShot();
					}
				}
			}
		});

		mMenuSwitch = (ImageView) findViewById(R.id.push_hor_menuswitch);
		mMenuSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPushPlayBackSuccess) {
					pushImage(mCurrentMsg);
				}
			}
		});

		mMenuChannge = (ImageView) findViewById(R.id.push_hor_menuchannge);
		mMenuChannge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPushPlayBackSuccess) {
					pushRealPlay(mCurrentMsg, false);
				}
			}
		});

		mMenuAlarm = (ImageView) findViewById(R.id.push_hor_menualarm);
		mMenuAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPushPlayBackSuccess) {
					openAlarmOut(v);
				}
			}
		});
		getMenuLayout();

		mSeekBarPanel = (RelativeLayout) findViewById(R.id.push_playBack_seekbarPanel);
		getSeekBarLayout();

		mPopTimeText = new TextView(getApplicationContext());
		mPopTimeText.setBackgroundResource(R.drawable.playtime);
		mPopTimeText.setGravity(Gravity.CENTER);
		mPopTimeText.setPadding(0, 0, 0, 20);
		mPopTimeText.setText("00:00:00");
		mPopTimeText.setTextColor(Color.WHITE);
		mPopupWindow = new PopupWindow(mPopTimeText,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);

		mStartTimeView = (TextView) findViewById(R.id.push_playBack_startTime);
		mCurrentTimeView = (TextView) findViewById(R.id.push_playBack_currentTime);
		mEndTimeView = (TextView) findViewById(R.id.push_playBack_endTime);
		mSeekBar = (DVRSeekBar) findViewById(R.id.push_playBack_seekbar);
		// y, popWidth, thumbWidth and location are shared by the three callbacks: the start
		// callback measures them and the progress callback reuses them to move the time popup.
		mSeekBar.setOnSeekBarChangeListener(new DVRSeekBar.OnDVRSeekBarChangeListener() {
			int y = 0;
			int popWidth = 0;
			int thumbWidth = 40; 
			int[] location = new int[2];

			public void onStopTrackingTouch(DVRSeekBar seekBar) {
				if (mIsPushPlayBackSuccess) {
					if (null == mPlayBack) {
						return;
					}
					// Progress counts seconds from mStartTime, so the seek target is absolute; for
					// example a 10:00:00 start and progress 45 seek to 10:00:45.
					long nPassTime = (long) seekBar.getProgress();
					long nStartTime = ProtocolDefine.getSeconds(mStartTime);
					final long nCurTime = nStartTime + nPassTime;
					// The seek runs off the UI thread; whatever the result, mIsTouchSeekBar is
					// cleared afterwards so onPlayPos can drive the bar again.
					new Thread() {
						@Override
						public void run() {
							AV_Time curTime = ProtocolDefine.getAV_Time(nCurTime);
							AV_IN_Seek inSeek = new AV_IN_Seek();
							inSeek.nSeekType = 0;
							inSeek.stuPlayPos = curTime;
							int ret = AVNetSDK.AV_SeekPlayBack(mPlayBack,
									inSeek, null);
							if (ret == 0) {
								mIsPlaying = true;
								AVNetSDK.AV_EnableRender(mPlayBack, mIsPlaying);
								mHandler.sendEmptyMessage(REFRESHPALYVIEW);
							}
							mIsTouchSeekBar = false;
						}
					}.start();
					startHide();
					mPopupWindow.dismiss();
				}
			}

			public void onStartTrackingTouch(DVRSeekBar seekBar, float xPosition,
					float yPosition) {
				if (mIsPushPlayBackSuccess) {
					if (null == mPlayBack) {
						return;
					}
					// Blocks onPlayPos from moving the bar while the user drags it.
					mIsTouchSeekBar = true;
					// The drawables are measured only on the first drag: thumbWidth becomes half
					// the playtime image width and popWidth the thumb image width.
					if (popWidth == 0) {
						Drawable d = mActivity.getResources().getDrawable(
								R.drawable.playtime);
						thumbWidth = d.getIntrinsicWidth() / 2;
						Drawable d2 = mActivity.getResources().getDrawable(
								R.drawable.thumb);
						popWidth = d2.getIntrinsicWidth();
					}
					stopHide();
					seekBar.getLocationOnScreen(location);
					// The popup sits above the bar: x is the touch point on screen minus
					// thumbWidth, shifted right by half of popWidth, and y is 26 px plus popWidth
					// above the bar's top.
					int x = (int) xPosition + location[0] - thumbWidth;
					y = location[1] - 26 - popWidth;

					mPopupWindow.showAtLocation(mRootView, Gravity.LEFT
							| Gravity.TOP, x + popWidth / 2, y);

				}
			}

			public void onProgressChanged(DVRSeekBar seekBar, float xPosition,
					float yPosition) {
				if (mIsPushPlayBackSuccess) {
					if (null == mPlayBack) {
						return;
					}
					int x = (int) xPosition + location[0] - thumbWidth;
					long nPassTime = (long) seekBar.getProgress();
					long nStartTime = ProtocolDefine.getSeconds(mStartTime);
					long nCurTime = nStartTime + nPassTime;
					AV_Time curTime = ProtocolDefine.getAV_Time(nCurTime);
					// Shows the absolute time under the thumb as HH:mm:ss; the -1 sizes in update
					// keep the popup's current size.
					String time = String.format("%02d:%02d:%02d",
							curTime.nHour, curTime.nMinute, curTime.nSecond);
					mPopTimeText.setText(time);
					mPopupWindow.update(x + popWidth / 2, y, -1, -1);
				}
			}
		});

		mPlayPauseView = (ImageView) findViewById(R.id.push_playback_play);
		mPlayPauseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPushPlayBackSuccess) {
					if (null == mPlayBack) {
						return;
					}
					// In frame-step mode a tap leaves that mode, which resumes playback, instead
					// of toggling pause.
					if (mBOneFrameMode) {
						setOneFrameMode(false);
					} else {
						AV_IN_Pause refInParam = new AV_IN_Pause();
						// bPause is the current play state, so a playing session is paused and a
						// paused one resumed, and rendering follows the new state.
						refInParam.bPause = mIsPlaying;
						AVNetSDK.AV_PausePlayBack(mPlayBack, refInParam, null);
						mIsPlaying = !mIsPlaying;
						AVNetSDK.AV_EnableRender(mPlayBack, mIsPlaying);
						mHandler.sendEmptyMessage(REFRESHPALYVIEW);
						resetHide();
					}
				}
			}
		});

		ImageView slowView = (ImageView) findViewById(R.id.push_playback_slow);
		slowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPushPlayBackSuccess) {
					if (null == mPlayBack) {
						return;
					}
					// Speed and frame controls need mStartTime, which exists only after
					// onRecordInfo has arrived.
					if (null != mStartTime) {
						// Passes -1 here and 1 on the fast button; setOneFrameMode then reads the
						// resulting speed back for the label.
						AVNetSDK.AV_SetPlaySpeed(mPlayBack, -1);
						setOneFrameMode(false);
						resetHide();
					}
				}
			}
		});

		ImageView fastView = (ImageView) findViewById(R.id.push_playback_fast);
		fastView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPushPlayBackSuccess) {
					if (null == mPlayBack) {
						return;
					}
					if (null != mStartTime) {
						AVNetSDK.AV_SetPlaySpeed(mPlayBack, 1);
						setOneFrameMode(false);
						resetHide();
					}
				}
			}
		});

		ImageView frameView = (ImageView) findViewById(R.id.push_playback_frame);
		frameView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPushPlayBackSuccess) {
					if (null == mPlayBack) {
						return;
					}
					if (null != mStartTime) {
						// Advances one frame, then switches to frame-step mode so the button shows
						// the play image.
						AVNetSDK.AV_PlayOneFrame(mPlayBack);
						setOneFrameMode(true);
						resetHide();
					}
				}
			}
		});
	}

	/**
	 * Sets the frame-step flag in the SDK, resumes a paused session, updates the play button, and
	 * rebuilds the label from the stored name plus the current speed.
	 */
	private void setOneFrameMode(boolean frame) {
		mBOneFrameMode = frame;
		AVNetSDK.AV_SetPlayOneFrameMode(mPlayBack, frame);
		// bPause is false here, so a paused session is resumed and rendering turned back on.
		if (!mIsPlaying) {
			AV_IN_Pause refInParam = new AV_IN_Pause();
			refInParam.bPause = mIsPlaying;
			AVNetSDK.AV_PausePlayBack(mPlayBack, refInParam, null);
			mIsPlaying = !mIsPlaying;
			AVNetSDK.AV_EnableRender(mPlayBack, mIsPlaying);
		}
		if (frame) {
			mPlayPauseView.setImageResource(R.drawable.playback_play);
		} else {
			mPlayPauseView.setImageResource(R.drawable.playback_pause);
		}
		int speed = AVNetSDK.AV_getPlaySpeed(mPlayBack);
		String text = mSurfaceText.getTag() + getSpeedStr(speed);
		mSurfaceText.setText(text);
	}

	/**
	 * Maps the four speeds -4, -2, 2 and 4 to a label suffix such as " - 2x"; any other value gets
	 * an empty suffix.
	 */
	private String getSpeedStr(int speed) {
		String str = "";
		switch (speed) {
		case -4:
			str = " - 1/4x";
			break;
		case -2:
			str = " - 1/2x";
			break;
		case 2:
			str = " - 2x";
			break;
		case 4:
			str = " - 4x";
			break;
		}
		return str;
	}

	/**
	 * Portrait when the width is not larger than the height. In portrait a 480x800 screen gives a
	 * 480x420 video area; in landscape the area is the full height at 4:3, so 800x480 gives 640
	 * plus 20 (because 2400 > 1920) = 660x480.
	 */
	private void getSurfaceSize() {
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		mIsPortrait = screenWidth <= screenHeight ? true : false;
		if ((screenWidth < 480 && screenHeight < 800)
				|| (screenWidth < 800 && screenHeight < 480)) {
			mLowSizeHeight = 60;
		}
		if (mIsPortrait) {
			mSurfaceBackWidth = screenWidth;
			mSurfaceBackHeight = screenWidth - mLowSizeHeight;
		} else {
			int extLen = screenWidth * 3 > screenHeight * 4 ? 20 : 0;
			mSurfaceBackHeight = screenHeight;
			mSurfaceBackWidth = screenHeight * 4 / 3 + extLen;
		}
	}

	private void getSurfaceLayout() {
		// Skipped while finishing, when the views may already have been released by clear().
		if(!mActivity.isFinishing()){
		if (mIsPortrait) {
			mTitleLayout.setVisibility(RelativeLayout.VISIBLE);
		} else {
			mTitleLayout.setVisibility(RelativeLayout.GONE);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mSurfaceBackWidth, mSurfaceBackHeight);
		params.addRule(RelativeLayout.BELOW, R.id.push_playback_title);
		mSurfaceBack.setLayoutParams(params);
		// The video surface is 2 px smaller than its frame in width and TEXTHEIGHT+2 px smaller in
		// height, leaving room for the label.
		mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
				mSurfaceBackWidth - 2, mSurfaceBackHeight - TEXTHEIGHT - 2));
		// The placeholder background shows only when no session is open, otherwise it would cover
		// the video.
		if (mPlayBack != null) {
			mSurfaceView.setBackgroundResource(0);
		} else {
			mSurfaceView.setBackgroundResource(R.drawable.surface_bg_normal);
		}
		}
	}

	private void getSeekBarLayout() {
		if (mIsPortrait) {
			getHeightSeekBar();
		} else {
			getWidthSeekBar();
		}
	}

	/**
	 * Landscape: the panel floats at the bottom left of the menu with its own background and
	 * starts hidden until the video is tapped.
	 */
	private void getWidthSeekBar() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.LEFT_OF, R.id.push_playBack_menu);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = 20;
		params.leftMargin = 10;
		params.rightMargin = 10;
		mSeekBarPanel.setLayoutParams(params);
		mSeekBarPanel.setVisibility(RelativeLayout.GONE);
		mSeekBarPanel.setBackgroundResource(R.drawable.seekbar_bg);
	}

	/**
	 * Portrait: the panel sits between the video and the menu bar and is always visible.
	 */
	private void getHeightSeekBar() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ABOVE, R.id.push_playBack_menu);
		params.addRule(RelativeLayout.BELOW, R.id.push_playBack_SurfaceBack);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mSeekBarPanel.setLayoutParams(params);
		mSeekBarPanel.setVisibility(RelativeLayout.VISIBLE);
		mSeekBarPanel.setBackgroundResource(0);
	}

	private void getMenuLayout() {
		if (mIsPortrait) {
			getHeightMenu();
		} else {
			getWidthMenu();
		}
	}

	/**
	 * Landscape: the menu becomes a vertical column to the right of the video.
	 */
	private void getWidthMenu() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.push_playBack_SurfaceBack);
		mMenuLayut.setLayoutParams(params);
		mMenuLayut.setOrientation(LinearLayout.VERTICAL);
		mMenuLayut.setBackgroundResource(0);
	}

	/**
	 * Portrait: the menu becomes a horizontal bar along the bottom.
	 */
	private void getHeightMenu() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mMenuLayut.setOrientation(LinearLayout.HORIZONTAL);
		mMenuLayut.setLayoutParams(params);
		mMenuLayut.setBackgroundResource(R.drawable.playback_menu);
	}

	/**
	 * The flag and icon toggle even with no session open; the flag is read later by onResume,
	 * onPause and openPush to reopen audio.
	 */
	private void channgeSound(View v) {
		if (mIsSoundOn) {
			((ImageView) v).setImageResource(R.drawable.menu_home_soundoff);
			mIsSoundOn = false;
			if (null != mPlayBack) {
				AVNetSDK.AV_CloseAudio(mPlayBack);
			}
		} else {
			((ImageView) v).setImageResource(R.drawable.menu_home_soundon);
			mIsSoundOn = true;
			if (null != mPlayBack) {
				AVNetSDK.AV_OpenAudio(mPlayBack);
			}
		}
	}

	private void snapShot() {
		// mBPlaying stays false until the first onResolutionChange, so there is nothing decoded to
		// capture before then.
		if (null == mPlayBack || !mBPlaying) {
			return;
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// When paused, rendering is switched off before taking the picture.
			if (!mIsPlaying) {
				AVNetSDK.AV_EnableRender(mPlayBack, false);
			}
			Date now = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			// The name has one-second resolution, so two shots in the same second share a file
			// name.
			String strFileName = PICTUREPATH + df.format(now) + ".jpg";
			if (AVNetSDK.AV_SnapPicture(mPlayBack, strFileName, IMAGEQUALITY)) {
				mMusicCapture.playSound(0, 0);
			} else {
				// On failure the play SDK's last error code is turned into a message resource by
				// MsgHelper.
				int res = mHelper.getMsg(AVPlaySDK.getLastError());
				showToast(res);
			}
		} else {
			showToast(R.string.common_msg_no_sdcard);
		}
	}

	private void multiCapture(int mode) {
		if (null == mPlayBack || !mBPlaying) {
			return;
		}
		// Only one burst at a time; the task clears this field when it finishes. The first shot is
		// taken at once, then one per second.
		if (null == mCaptureTimerTask) {
			mCaptureTimer = new Timer();
			mCaptureTimerTask = new CaptureTimerTask(mode);
			mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
		}
	}

	/**
	 * Landscape only; nulling mHideThread makes the running thread leave its loop.
	 */
	private void stopHide() {
		if (!mIsPortrait) {
			mIsHideBar = false;
			mShowSecond = 0;
			mSeekBarPanel.clearAnimation();
			mHideThread = null;
		}
	}

	/**
	 * Brings a hidden panel back and restarts the five-second count without starting a new thread.
	 */
	private void resetHide() {
		if (!mIsPortrait) {
			if (mSeekBarPanel.getVisibility() == RelativeLayout.GONE) {
				mSeekBarPanel.setVisibility(RelativeLayout.VISIBLE);
			}
			mAnimation.reset();
			mShowSecond = 0;
		}
	}

	private void startHide() {
		if (!mIsPortrait) {
			mShowSecond = 0;
			mIsHideBar = true;
			// At most one countdown thread runs; a repeat call only resets the counter and flag.
			if (null == mHideThread) {
				mHideThread = new HideControlBarThread();
				mHideThread.start();
			}
		}
	}

	/**
	 * Shows a non-cancelable wait dialog and closes any previous session on the UI thread, then
	 * does the login and playback setup on a worker thread.
	 */
	private void openPush(final String msg) {
		mCurrentMsg = msg;
		mProgressDialog = ProgressDialog.show(mActivity,
				mActivity.getString(R.string.common_msg_wait),
				mActivity.getString(R.string.common_msg_connecting));
		mProgressDialog.setCancelable(false);
		close();
		getSurfaceLayout();
		new Thread() {
			@Override
			public void run() {
				// Fields are separated by "::": index 1 is the device id, 2 the channel number and
				// 4 the alarm time as "yyyy-MM-dd HH:mm:ss".
				String[] pushMsg = msg.split("::");
				AV_IN_Login inLoginParm = null;
				AV_OUT_Login outLoginParam = null;
				String deviceName = null;
				String channelName = null;
				String strDevID = pushMsg[1];
				String strChnNum = pushMsg[2];
				String strDateTime = pushMsg[4];
				mDeviceId = Integer.parseInt(strDevID);
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = null;
				try {
					date = format.parse(strDateTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				int year = calendar.get(Calendar.YEAR);
				// Calendar months start at 0, so 1 is added to get the month number AV_Time
				// expects.
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DATE);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int seconds = calendar.get(Calendar.SECOND);
				int subType = -1;
				String sql = "select ip, port, username, password, devicename,playbackType from devices where id = ?";
				Cursor cursor = mDataBase.rawQuery(sql,
						new String[] { strDevID });
				// If several rows match, the last one's login data and names are used; the channel
				// lookup inside the loop gives the label's channel name.
				while (cursor.moveToNext()) {
					inLoginParm = new AV_IN_Login();
					outLoginParam = new AV_OUT_Login();
					inLoginParm.strDevIP = cursor.getString(0);
					inLoginParm.nDevPort = Integer.parseInt(cursor
							.getString(1));
					inLoginParm.strUsername = cursor.getString(2);
					inLoginParm.strPassword = cursor.getString(3);
					inLoginParm.nSpecCap = 0;
					inLoginParm.connStatusListener = PushPlayBackActivity.this;
					deviceName = cursor.getString(4);
					subType = cursor.getInt(5);
					String cSql = "select id,name from channels where did = ? and num = ?";
					Cursor c = mDataBase.rawQuery(cSql, new String[] {
							strDevID, strChnNum });
					while (c.moveToNext()) {
						channelName = c.getString(1);
					}
					c.close();
				}
				cursor.close();
				// No device row for this id: the user is told and the wait dialog closed, and the
				// screen stays on with no session.
				if (inLoginParm == null) {
					showToast(R.string.common_msg_connect_timeout);
					dismissDialog();
					mIsPushPlayBackSuccess = true;
				} else {
					mDevice = AVNetSDK.AV_Login(inLoginParm, outLoginParam);
					if (null == mDevice) {
						// On login or capability failure the wait dialog stays up until the user
						// confirms the error dialog, whose button dismisses it.
						showMyDialog(mHelper.getMsg(outLoginParam.emErrorCode));
						mIsPushPlayBackSuccess = true;
						return;
					} else {
						if (UIUtility.filtrateDevice(mDevice)) {
							showMyDialog(R.string.common_msg_dev_not_supported);
							mIsPushPlayBackSuccess = true;
							return;
						}
					}
					AV_IN_QueryUserInfo inParam = new AV_IN_QueryUserInfo();
					inParam.nChanneID = Integer.parseInt(strChnNum);
					inParam.authTpe = AuthType.REPLAY;
					AV_OUT_QueryUserInfo outParam = new AV_OUT_QueryUserInfo();
					if (!AVNetSDK.AV_QuerryUserInfo(mDevice, inParam, outParam)) {
						showMyDialog(R.string.login_timeout);
						mIsPushPlayBackSuccess = true;
						return;
					}
					// Without replay permission the screen hands over to live view with noRecord
					// set.
					if (!outParam.bHasPermission) {
						showToast(R.string.common_msg_no_permission);
						dismissDialog();
						pushRealPlay(mCurrentMsg, true);
						return;
					}
					AV_IN_PlayBackByTime refInParam = new AV_IN_PlayBackByTime();
					refInParam.nChannelID = Integer.parseInt(strChnNum);
					refInParam.nRecordType = 0;
					refInParam.nSubType = subType;
					refInParam.playerEventListener = PushPlayBackActivity.this;
					refInParam.netWorkListener = PushPlayBackActivity.this;
					refInParam.pUserParam = 0;
					try {
						long nAlarmSec = ProtocolDefine.getSeconds(new AV_Time(
								year, month, day, hour, minute, seconds, 0));
						// The window is centred on the alarm: with mVideoTime 30 and an alarm at
						// 12:00:00 it runs from 11:59:30 to 12:00:30.
						long nPBStartSec = nAlarmSec - mVideoTime;
						long nPBEndSec = nAlarmSec + mVideoTime;
						refInParam.stuStartTime = ProtocolDefine
								.getAV_Time(nPBStartSec);
						refInParam.stuEndTime = ProtocolDefine
								.getAV_Time(nPBEndSec);
					} catch (Exception e) {
						e.printStackTrace();
					}
					refInParam.playView = (IPlayView) mSurfaceView;
					mPlayBack = AVNetSDK.AV_PlayBackByTime(mDevice, refInParam,
							null);
					// A null handle is treated as no recording in the window, and the user is sent
					// to live view instead.
					if (null == mPlayBack) {
						showToast(R.string.pb_no_record);
						dismissDialog();
						pushRealPlay(mCurrentMsg, true);
					} else {
						mIsPushPlayBackSuccess = true;
						String textName = deviceName + " - " + channelName;
						// The label is set through PLAYBACKSUCCESS because this runs off the UI
						// thread.
						Message m = mHandler.obtainMessage();
						Bundle b = new Bundle();
						m.what = PLAYBACKSUCCESS;
						b.putString("textName", textName);
						m.setData(b);
						mHandler.sendMessage(m);
						dismissDialog();
						if (mIsSoundOn) {
							if (null != mPlayBack) {
								AVNetSDK.AV_OpenAudio(mPlayBack);
							}
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * Nulling the field after dismissing makes a second call do nothing.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Posted to the UI thread and skipped if the activity is finishing; confirming also closes the
	 * wait dialog.
	 */
	private void showMyDialog(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					try {
						new AlertDialog.Builder(mActivity)
								.setTitle(R.string.common_msg_title)
								.setMessage(resId)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dismissDialog();
											}
										}).show();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void openAlarmOut(View v) {
		// mIsOpenDialog keeps a second alarm popup from opening until the first one's dismiss
		// listener clears it.
		if (null == mPlayBack || mIsOpenDialog) {
			return;
		}
		mAlarmPopwindow = new AlarmPopWindow(mActivity,
				mDevice, mDeviceId);
		int width, height, xoff = 0, yoff;
		if (mIsPortrait) {
			width = mSurfaceBackWidth;
			height = mSurfaceBackHeight * 3 / 4;
			yoff = 5;
		} else {
			// In landscape the popup opens to the left of the button: for a 480 px wide popup, a
			// 100 px menu and a 60 px button, xoff is -(480 + 20) = -500, and yoff lifts it by the
			// button height.
			width = mSurfaceBackWidth * 3 / 4;
			height = mSurfaceBackHeight * 3 / 4;
			xoff = -(width + (mMenuLayut.getWidth() - v.getWidth()) / 2);
			yoff = -v.getHeight();
		}
		mAlarmPopwindow.showPopWindow(v, width, height, xoff, yoff);
		mIsOpenDialog = true;
		mAlarmPopwindow.setDismissListener(new AlarmPopWindow.PopDismissListener() {

			@Override
			public void onDismiss() {
				mIsOpenDialog = false;
			}
		});
	}

	/**
	 * After 500 ms the current intent, with its extras, is reused to start live view; type 0 and
	 * noRecord tell that screen how it was reached, and exit() then closes this session.
	 */
	private void pushRealPlay(final String msg,final boolean noRecord) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Intent i = getIntent();
				i.putExtra("msg", msg);
				i.putExtra("type", 0);
				i.putExtra("noRecord", noRecord);
				i.setClass(mActivity, PushRealPlayActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				exit();
			}
		}, 500);
	}

	private void pushImage(String msg) {
		// The event list is opened only with mounted external storage and more than 30 MB free.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (checkSDCard()) {
				Intent i = getIntent();
				i.putExtra("msg", msg);
				i.putExtra("pushType", 1);
				i.setClass(mActivity, PushEventsTabActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				exit();
			} else {
				showToast(R.string.common_msg_sdcard_full);
			}
		} else {
			showToast(R.string.pb_sdcard_not_exist);
		}
	}

	private boolean checkSDCard() {
		File path = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(path.getPath());
		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		// 30 * 1024 * 1024 is 31,457,280 bytes; the product is a long because availableBlocks is a
		// long.
		return availableBlocks * blockSize > 30 * 1024 * 1024;
	}

	/**
	 * Audio is closed and playback stopped before logout, since the playback was opened on that
	 * login; mBPlaying is cleared so snapshots wait for the next resolution callback.
	 */
	private void close() {
		clearSeekBar();
		if (null != mPlayBack) {
			AVNetSDK.AV_CloseAudio(mPlayBack);
			AVNetSDK.AV_StopPlayBack(mPlayBack);
			mPlayBack = null;
		}
		if (null != mDevice) {
			AVNetSDK.AV_Logout(mDevice);
			mDevice = null;
		}
		mBPlaying = false;
	}

	/**
	 * onDestroy runs clear() again, which does nothing further because each step checks for null
	 * first.
	 */
	private void exit() {
		clear();
		mActivity.finish();
	}

	/**
	 * Order matters: the burst timer is stopped before the session closes so no snapshot fires on
	 * a released handle.
	 */
	private void clear() {
		if (null != mCaptureTimerTask) {
			mCaptureTimerTask.cancel();
			mCaptureTimerTask = null;
		}
		if (null != mCaptureTimer) {
			mCaptureTimer.cancel();
			mCaptureTimer = null;
		}
		close();
		if (null != mDataBase && mDataBase.isOpen()) {
			mDataBase.close();
			mDataBase = null;
		}
		if (null != mSurfaceView) {
			((IPlayView) mSurfaceView).uninit();
			mSurfaceView = null;
		}
	}

	/**
	 * Called from SDK callback threads; the EXCEPZTIONCLOSE case shows the message and closes the
	 * session on the handler thread.
	 */
	private void sendExceptionMessage(int resId) {
		Message msg = new Message();
		msg.what = EXCEPZTIONCLOSE;
		msg.arg1 = resId;
		mHandler.sendMessage(msg);
	}

	/**
	 * Joins segments where one ends exactly when the next starts, in list order, and copies rather
	 * than changing the input. For example 10:00–10:05, 10:05–10:10, 10:20–10:30 becomes
	 * 10:00–10:10 and 10:20–10:30; an empty list gives an empty list.
	 */
	private List<RecordFileInfo> mergeRecordInfo(
			List<RecordFileInfo> lstRecordInfo) {
		List<RecordFileInfo> nlstRecordInfo = new ArrayList<RecordFileInfo>();
		for (RecordFileInfo info : lstRecordInfo) {
			if (nlstRecordInfo.size() == 0) {
				RecordFileInfo fileInfo = new RecordFileInfo();
				fileInfo.startTime = info.startTime;
				fileInfo.endTime = info.endTime;
				nlstRecordInfo.add(fileInfo);
			} else {
				RecordFileInfo lastRI = nlstRecordInfo.get(nlstRecordInfo
						.size() - 1);
				if (ProtocolDefine.timeCmp(lastRI.endTime, info.startTime) == 0) {
					lastRI.endTime = info.endTime;
				} else {
					RecordFileInfo fileInfo = new RecordFileInfo();
					fileInfo.startTime = info.startTime;
					fileInfo.endTime = info.endTime;
					nlstRecordInfo.add(fileInfo);
				}
			}
		}
		return nlstRecordInfo;
	}

	/**
	 * The bar's maximum is the window length in seconds and each clip is offset from the window
	 * start. For a window of 11:59:30 to 12:00:30 the maximum is 60, and a file from 12:00:00 to
	 * 12:00:45 becomes clip 30 to 75.
	 */
	private void updateSeek(AV_Time startTime, AV_Time endTime,
			List<RecordFileInfo> lstRecordInfo) {
		long mStartTime = ProtocolDefine.getSeconds(startTime);
		long mEndTime = ProtocolDefine.getSeconds(endTime);
		long maxPro = mEndTime - mStartTime;
		final String sTime = String.format("%02d:%02d:%02d",
				startTime.nHour, startTime.nMinute, startTime.nSecond);
		final String eTime = String.format("%02d:%02d:%02d", endTime.nHour,
				endTime.nMinute, endTime.nSecond);
		mSeekBar.setMax(maxPro);
		ArrayList<ClipRect> clips = new ArrayList<ClipRect>();
		for (int i = 0; i < lstRecordInfo.size(); i++) {
			int start = (int) (ProtocolDefine.getSeconds(lstRecordInfo.get(i).startTime) - mStartTime);
			int end = (int) (ProtocolDefine.getSeconds(lstRecordInfo.get(i).endTime) - mStartTime);
			ClipRect cp = new ClipRect(start, end);
			clips.add(cp);
		}
		mSeekBar.setClipRects(clips);
		// The text views and the progress reset go through runOnUiThread because the callback that
		// calls this may run on an SDK thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mSeekBar.setProgress(0);
				mStartTimeView.setText(sTime);
				mEndTimeView.setText(eTime);
				mCurrentTimeView.setText(sTime);
				mSeekBar.invalidate();
			}
		});
	}

	/**
	 * Posted through mHandler so close() can be called from any thread.
	 */
	private void clearSeekBar() {
		mHandler.post(new Runnable() {
			public void run() {
				mSeekBar.clear();
				mStartTimeView.setText("00:00:00");
				mEndTimeView.setText("00:00:00");
				mCurrentTimeView.setText("00:00:00");
				mSeekBar.invalidate();
			}
		});
	}

	@Override
	public void onViewMessage(int nMsgType, SurfaceView nParam1, int nParam2) {
		// message type 1 reports low memory
		if (nMsgType == 1) {
			// The play view's report is turned into the same close path as the other player
			// errors.
			sendExceptionMessage(R.string.common_msg_low_menory);
		}
	}

	@Override
	public void onResolutionChange(AV_HANDLE hHandle, int nWidth, int nHeight) {
		// Anything over 1920*1080 = 2,073,600 pixels closes the session; 2560x1440 is rejected,
		// for example.
		if ((nWidth * nHeight) > (1920 * 1080)) {
			sendExceptionMessage(R.string.player_resolution_not_supportd);
			return;
		}
		if (null != mPlayBack) {
			// The first resolution report marks decoded video as present, which allows snapshots.
			mBPlaying = true;
			int surfaceWidth = mSurfaceView.getWidth();
			// Scaling is turned on when two thirds of the video width is wider than the surface;
			// for example 1920 gives 1280, which exceeds a 1078 px surface.
			if ((nWidth * 2 / 3) > surfaceWidth) {
				AVNetSDK.AV_EnableImageScale(mPlayBack, true);
			} else {
				AVNetSDK.AV_EnableImageScale(mPlayBack, false);
			}
		}
	}

	@Override
	public void onFrameRateChange(AV_HANDLE hHandle, int nFrameRate) {

	}

	@Override
	public void onFrameLost(AV_HANDLE hHandle) {

	}

	@Override
	public void onNotSupportedEncode(AV_HANDLE hHandle) {
		// An unsupported stream closes the session through EXCEPZTIONCLOSE.
		sendExceptionMessage(R.string.player_stream_not_supportd);
	}

	@Override
	public int onPlayPos(AV_HANDLE hPlayBackHandle, AV_PlayPosInfo pPlayPos,
			Object objUserParam) {
		// Skipped while the user drags the bar so the thumb is not moved under the finger.
		if (!mIsTouchSeekBar) {
			final AV_Time time = pPlayPos.curTime;
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						long nCurTime = ProtocolDefine.getSeconds(time);
						long nStartTime = ProtocolDefine.getSeconds(mStartTime);
						// Progress is seconds since mStartTime, the same scale setMax used in
						// updateSeek.
						mSeekBar.setProgress((int) (nCurTime - nStartTime));
						String curTime = String.format("%02d:%02d:%02d",
								time.nHour, time.nMinute, time.nSecond);
						mCurrentTimeView.setText(curTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return 0;
	}

	@Override
	public void onRecordInfo(Object outParam, AV_Time startTime,
			AV_Time endTime, List<RecordFileInfo> lstRecordInfo) {
		// mStartTime is set before updateSeek, and from then on the seek, speed and frame controls
		// can compute times.
		mRecordList = mergeRecordInfo(lstRecordInfo);
		mStartTime = startTime;
		updateSeek(startTime, endTime, mRecordList);
	}

	@Override
	public void playBackFinish(AV_HANDLE hHandle) {
		final AV_HANDLE nHandle = hHandle;
		// At the end of the window playback is rewound to mStartTime and, if it was playing,
		// paused with rendering off and the bar set back to 0.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null == mPlayBack) {
					return;
				}
				AV_IN_Seek inSeek = new AV_IN_Seek();
				inSeek.nSeekType = 0;
				inSeek.stuPlayPos = mStartTime;
				AVNetSDK.AV_SeekPlayBack(nHandle, inSeek, null);
				AV_IN_Pause refInParam = new AV_IN_Pause();
				// bPause is the current play state, so a playing session is paused, and mIsPlaying
				// flips to match.
				refInParam.bPause = mIsPlaying;
				AVNetSDK.AV_PausePlayBack(mPlayBack, refInParam, null);
				AVNetSDK.AV_EnableRender(mPlayBack, false);
				mIsPlaying = !mIsPlaying;
				mHandler.sendEmptyMessage(REFRESHPALYVIEW);
				mSeekBar.setProgress(0);
			}
		});
	}

	@Override
	public int onConnectStatus(AV_HANDLE hLoginID, boolean bOnline,
			String strDevIp, int devPort, Object refUserParam) {
		// Login connection changes are acknowledged but not acted on.
		return 0;
	}

	@Override
	public int onConnectStatus(AV_HANDLE hHandle, boolean bOnline,
			AV_HANDLE hLoginID, Object pUserParam) {
		// Each call on the playback connection, whatever bOnline says, shows the disconnected
		// message and closes the session.
		sendExceptionMessage(R.string.dev_state_disconnected);
		return 0;
	}

	@Override
	public void onPlayEvent(AV_HANDLE hHandle, PlayEvent event) {
		
	}
}
