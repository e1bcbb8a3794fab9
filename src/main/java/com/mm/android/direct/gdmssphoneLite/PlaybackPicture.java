/*
 * Logs into a recorded camera channel, starts time-range playback through AVNetSDK, and shows the
 * recording as a series of still JPEG frames, one per record file. openPlaybackVideo logs in,
 * checks permission and starts playback on a worker thread. The SDK then calls onRecordInfo, which
 * builds the seek window, fills both seek bars and starts a one-second timer. Each tick calls
 * getPicture, which waits up to four seconds on mEvent for onDownPos, then nextPicture decodes the
 * file and posts it to the views. close stops the timer, playback and login and resets the views;
 * exit also closes the database.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.param.IAV_DownFileListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.utilty.Event;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.eventwatch.PushEventsTabActivity;
import com.mm.android.ui.widget.GestureImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackPicture extends Fragment implements IAV_NetWorkListener, ConnectStatusListener, IAV_DownFileListener, GestureImageView.OnGestureClickListener {

	/**
	 * Snapshots saved by savePicture go under PICTUREPATH, while downloaded playback frames go
	 * under filePath, which close and exit delete as a whole folder.
	 */
	private static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	private static final String PICTUREPATH = SDCARD + "/snapshot/";
	private static final String filePath = SDCARD + "/playback/";
	/**
	 * Opened in initData; loginDevice reads device credentials from its devices and channels
	 * tables and updateLocalName rewrites channel names and counts in it.
	 */
	private static final String DATABASENAME = "devicechannel.db";
	private static final int BASECOUNT = 100;
	/**
	 * Number of zoomable gesture windows; PARENTIDS and VIEWIDS must each hold exactly this many
	 * ids, since every loop over the windows indexes both arrays up to it.
	 */
	private static final int WINDOWCOUNT = 3;
	/**
	 * HIDECONTROLBAR is a message code for mHandler; OPENDEVICE is the request code used by
	 * openDeviceList and checked in onActivityResult.
	 */
	private static final int HIDECONTROLBAR = 101;
	private static final int OPENDEVICE = 102;

	/**
	 * Message codes whose Bundle carries a "textName" caption, packed by notifyPlayResult and
	 * written to mSmartPicText by mHandler.
	 */
	private static final int PLAYBACKPICFAILED = 103;
	private static final int PLAYBACKPICSUCCESS = 104;

	/**
	 * Parallel arrays: entry i is the parent layout and the GestureImageView of gesture window i.
	 */
	private static final int[] PARENTIDS = { R.id.gesture1_parent,
			R.id.gesture2_parent, R.id.gesture3_parent };

	private static final int[] VIEWIDS = { R.id.gesture1, R.id.gesture2,
			R.id.gesture3 };
	private Activity mActivity;
	/**
	 * Bound to the looper of the thread that creates the fragment; worker threads post captions
	 * and menu hiding through it so the views are changed on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDECONTROLBAR:
				// The control bar hide animation runs only in landscape; in portrait the control
				// layout stays shown.
				if (!mIsPortrait)
					mControlLayout.startAnimation(mAnimation);
				break;
			case PLAYBACKPICFAILED:
				Bundle bundle = msg.getData();
				String text = bundle.getString("textName");
				mSmartPicText.setText(text);
				// A failure caption is cleared after five seconds, but only if no playback is open
				// by then, so a success caption from a later open is not wiped.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mPlayer == null)
							mSmartPicText.setText("");
					}
				}, 5000);
				break;
			case PLAYBACKPICSUCCESS:
				bundle = msg.getData();
				text = bundle.getString("textName");
				mSmartPicText.setText(text);
				break;
			}
			super.handleMessage(msg);
		}

	};



	private RelativeLayout mTextBackLayout;
	private TextView mSmartPicText;

	private LinearLayout mSourceLayout;
	private ImageView mSourceView;
	private LinearLayout[] mGestureLayout = new LinearLayout[WINDOWCOUNT];
	private GestureImageView[] mGestureView = new GestureImageView[WINDOWCOUNT];
	private LinearLayout mControlLayout;
	private LinearLayout mMenuLayout;
	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private DVRSeekBar mSeekBar;
	private ImageView mPlayButton;
	private ImageView mZoomIn;
	private ImageView mZoomOut;
	private ImageView mCloseBtn;
	private ImageView mPlayModeView;
	private ImageView captureView;
	private ImageView switchView;

	private View playbackHor;
	private RelativeLayout twoMenuHor;
	private DVRSeekBar mSeekBarHor;
	private ImageView mCloseBtnHor;
	private ImageView mPlayButtonHor;
	private ImageView mZoomInHor;
	private ImageView mZoomOutHor;
	private ImageView captureViewHor;
	private ImageView switchViewHor;
	private TextView mStartTimeViewHor;
	private TextView mEndTimeViewHor;
	
	/**
	 * Base size of one picture window in pixels, computed by getSurfaceSize; the source view uses
	 * twice this size in full-screen mode.
	 */
	private int mPictureWidth;
	private int mPictureHeight;
	/**
	 * Length in seconds of the seek window shown on the bars: 3600, 1800 or 300, kept in step with
	 * mTimeMode by channgeTimeMode.
	 */
	private int mPlayTime = 3600;
	/**
	 * Subtracted from the portrait picture width to get its height.
	 */
	private int mLowSizeHeight = 50;
	
	/**
	 * Index into mPlayTimes.allRecordList of the next frame to fetch; advanced by nextPicture, set
	 * by seeking, and reset to 0 by close and by the wrap-around in nextPicture.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Seconds counted by HideHorMenuThread since the landscape menu was last shown or touched; the
	 * menu hides when it reaches 5.
	 */
	private int mShowSecond = 0;
	/**
	 * 0 means no gesture window is selected; 1 to 3 selects gesture window mChooseId - 1, which
	 * the zoom buttons act on.
	 */
	private int mChooseId = 0;
	/**
	 * Last fileSize reported by onDownPos; nextPicture wraps mCurrentIndex back to 0 once it
	 * reaches this value.
	 */
	private int mFileCount = 0;

	private boolean mIsPortrait = true;
	/**
	 * True shows only the source view at double size; false shows the source view at base size
	 * plus the three gesture windows.
	 */
	private boolean mIsFullScreen = true;
	/**
	 * Set while a seek bar is being dragged, so the timer skips fetches and nextPicture does not
	 * move the bar under the finger.
	 */
	private boolean mIsTouchSeekBar = false;
	/**
	 * Guards openDeviceList against launching the device list twice before onActivityResult clears
	 * it.
	 */
	private boolean mIsOpenDialog = false;
	/**
	 * Set for the duration of a next-window seek so PlayPictureTask skips its tick.
	 */
	private boolean mIsSeeking = false;

	private Animation mAnimation;
	private Animation mHideHorMenuAnimation;
	private Animation mShowHorMenuAnimation;
	/**
	 * Monitor and flag shared by getPicture, which waits on it, and onDownPos and close, which set
	 * it and notify the waiter.
	 */
	private Event mEvent = new Event(false);
	/**
	 * Shared by the portrait and landscape seek bars; a bar's progress is an offset in seconds
	 * from mPlayTimes.seekStartTime.
	 */
	DVRSeekBar.OnDVRSeekBarChangeListener onDVRSeekBarChangeListener = new DVRSeekBar.OnDVRSeekBarChangeListener() {

		int y;
		int popWidth = 0;
		// popWidth 0 marks the sizes as not yet measured; on first touch thumbWidth becomes half
		// the time-bubble drawable width and popWidth the slider drawable width.
		int thumbWidth = 40;
		int[] location = new int[2];

		// Converts the released position to an absolute time and fetches the first record file
		// starting at or after it. For example, a window starting at 10:00:00 and progress 125
		// give 10:02:05. If no file starts that late, mCurrentIndex is left unchanged.
		public void onStopTrackingTouch(DVRSeekBar seekBar) {
			startHideHorMenuThread();
			mPopupWindow.dismiss();
			if (mPlayTimes != null) {
				AV_Time desTime = ProtocolDefine.getAV_Time((long) seekBar.getProgress()
						+ ProtocolDefine.getSeconds(mPlayTimes.seekStartTime));
				int index = 0;
				for (RecordFileInfo rf : mPlayTimes.allRecordList) {
					if (ProtocolDefine.timeCmp(rf.startTime, desTime) >= 0) {
						mCurrentIndex = index;
						final RecordFileInfo picked = mPlayTimes.allRecordList.get(mCurrentIndex);
						// the download waits for up to four seconds, so it runs off the UI thread
						new Thread() {
							public void run() {
								getPicture(picked);
							}
						}.start();
						break;
					}
					index++;
				}
			}
			mIsTouchSeekBar = false;
		}

		public void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y) {
			mIsTouchSeekBar = true;
			if (popWidth == 0) {
				thumbWidth = getResources().getDrawable(R.drawable.playback_time).getIntrinsicWidth() / 2;
				popWidth = getResources().getDrawable(R.drawable.playback_slider).getIntrinsicWidth();
			}
			stopHideHorMenuThread();
			seekBar.getLocationOnScreen(location);
			// x is relative to the bar; adding the bar's screen x and taking off half the thumb
			// width lines the bubble up with the thumb.
			int posX = (int) x + location[0] - thumbWidth;
			// The bubble's vertical position is fixed at touch start: 26 px plus popWidth above
			// the bar's top edge, and onProgressChanged reuses it.
			this.y = location[1] - 26 - popWidth;
			mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
					Gravity.TOP | Gravity.LEFT, posX + (popWidth / 2), this.y);
			if (mPlayTimes != null) {
				AV_Time tempTime = ProtocolDefine.getAV_Time((long) seekBar.getProgress()
						+ ProtocolDefine.getSeconds(mPlayTimes.seekStartTime));
				String timePos = String.format(Locale.US, "",
						tempTime.nHour, tempTime.nMinute,
						tempTime.nSecond);
				mCurrentTimeText.setText(timePos);
			}
		}

		public void onProgressChanged(DVRSeekBar seekBar, float x, float y) {
			int posX = (int) x + location[0] - thumbWidth;
			// Only the horizontal position follows the finger; -1 for width and height keeps the
			// popup's current size.
			mPopupWindow.update(posX + (popWidth / 2), this.y, -1, -1);
			if (mPlayTimes != null) {
				AV_Time tempTime = ProtocolDefine.getAV_Time((long) seekBar.getProgress()
						+ ProtocolDefine.getSeconds(mPlayTimes.seekStartTime));
				String timePos = String.format(Locale.US, "",
						tempTime.nHour, tempTime.nMinute,
						tempTime.nSecond);
				mCurrentTimeText.setText(timePos);
			}
		}

	};
	/**
	 * Starts at Sixty to match the initial mPlayTime of 3600 seconds.
	 */
	private TimeMode mTimeMode = TimeMode.Sixty;

	boolean mbHideHorMenu;
	private TextView mCurrentTimeText;
	private PopupWindow mPopupWindow;
	private ProgressDialog mProgressDialog;
	private MsgHelper mHelper;
	private SQLiteDatabase mDataBase;
	/**
	 * mDevice is the login handle and mPlayer the playback handle; a non-null mPlayer means a
	 * playback is open, and most controls return early without it.
	 */
	private AV_HANDLE mDevice;
	private AV_HANDLE mPlayer;

	/**
	 * Recreated on every onRecordInfo and cancelled by close, so at most one PlayPictureTask ticks
	 * at a time.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Last decoded frame, shared by the source view, the gesture windows and savePicture; several
	 * paths recycle it, so every use checks isRecycled first.
	 */
	private Bitmap mCurrentBitmap;
	private MusicTool mMusicCapture;
	private Toast mToast;
	/**
	 * Built by onRecordInfo and set to null by close; null means no record information has arrived
	 * for the current playback.
	 */
	private PlayTime mPlayTimes;
	/**
	 * The open thread; onDestroy joins it before releasing handles and the database.
	 */
	private Thread mPlayPicThread;
	/**
	 * Identity of the running HideHorMenuThread; the thread's loop exits once this no longer
	 * refers to it.
	 */
	Thread mHideMenuThread;
	
	/**
	 * Handles the portrait and landscape twins of each button; every click first restarts the
	 * landscape menu's hide countdown.
	 */
	View.OnClickListener onClickLisnter = new View.OnClickListener() {
		public void onClick(View view) {
			resetHideHorMenu();
			if (view == captureView || view == captureViewHor) {
				savePicture(mCurrentIndex);

			} else if (view == mPlayButton || view == mPlayButtonHor) {

				if (mPlayTimes ==null || mPlayer == null)
					return;
				// bPause takes the current play state, so a playing stream is asked to pause and a
				// paused one to resume; isPlay is then flipped and the icon shows the new state.
				AV_IN_Pause pause = new AV_IN_Pause();
				
				pause.bPause = mPlayTimes.isPlay;
				AVNetSDK.AV_PausePlayBack(mPlayer, pause, null);
				mPlayTimes.isPlay = !pause.bPause;
				if (!mPlayTimes.isPlay) {
					mPlayButton.setImageResource(R.drawable.playback_play_s);
					mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
				} else {
					mPlayButton.setImageResource(R.drawable.playback_pause);
					mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
				}
			} else if (view == mZoomOut || view == mZoomOutHor) {
				// Zoom acts only on the selected gesture window; with nothing selected or no
				// playback it does nothing.
				if (mChooseId == 0 || mPlayer == null)
					return;
				mGestureView[mChooseId - 1].zoomOut();
			} else if (view == mZoomIn || view == mZoomInHor){
				if (mChooseId == 0 || mPlayer == null)
					return;
				mGestureView[mChooseId - 1].zoomIn();
			} else if (view == mCloseBtn || view == mCloseBtnHor) {
				// The frame is recycled before close, and close then clears all views on the UI
				// thread.
				if (mCurrentBitmap != null) {
					mCurrentBitmap.recycle();
					mCurrentBitmap = null;
				}
				if (mPlayer != null) 
					close();
					
			} else if (view == switchView || view == switchViewHor) {
				// Full-screen toggle re-lays out the source view only; resertViewSize(-1) also
				// shows or hides the gesture windows.
				mIsFullScreen = !mIsFullScreen;
				resertViewSize(-1);
			}
		}
	};


	/**
	 * Expects the bundle keys channelId, channelNum, deviceName, channelName, year, month, day,
	 * the start and end hour, minute and second, and optionally subType. Network work runs on
	 * mPlayPicThread behind a non-cancelable progress dialog. Every failure path shows a toast,
	 * sends a failure caption, logs out and dismisses the dialog.
	 */
	void openPlaybackVideo(final Bundle bundle) {

		if(mActivity.isFinishing()) {
			return;
		}

		if (mCurrentBitmap != null) {
			mCurrentBitmap.recycle();
			mCurrentBitmap = null;
		}

		try {
			// setRequest(true) is paired with setRequest(false) inside dismissDialog, which every
			// exit path of the worker calls.
			setRequest(true);
			mProgressDialog = ProgressDialog.show(mActivity,
					getString(R.string.common_msg_wait),
					getString(R.string.common_msg_connecting));
			mProgressDialog.setCancelable(false);

			mPlayPicThread = new Thread() {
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

						// Any open playback is closed first, so the new login and playback handles
						// replace the old ones.
						if (mPlayer != null) 
							close();
						// get params begin.
						int channelId = bundle.getInt("channelId", -1);
						int channelNum = bundle.getInt("channelNum", 0);
						String deviceName = bundle.getString("deviceName");
						String channelName = bundle.getString("channelName");

						String notifyMessage = deviceName + " - " + channelName;

						AV_OUT_Login out = new AV_OUT_Login();
						// loginDevice also stores the handle in mDevice, which is why the failure
						// branches below log out through mDevice.
						AV_HANDLE device = loginDevice(channelId, out);
						if (device == null) {
							// The SDK error code in out.emErrorCode is mapped to a string resource
							// by MsgHelper.
							int loginError = mHelper.getMsg(out.emErrorCode);
							showToast(loginError);
							String msg = mActivity.getString(loginError) + " - "
									+ notifyMessage;
							notifyPlayResult(msg, PLAYBACKPICFAILED);
							dismissDialog();
							return;
						}

						// channelNum is zero-based and must be below the device's channel count;
						// with a count of 4, channels 0 to 3 pass and 4 is rejected.
						if (channelNum >= ((CDevice) device).getDevInfo().channelcount) {
							showToast(R.string.push_chn_not_exist);
							String Emessage = mActivity
									.getString(R.string.push_chn_not_exist)
									+ " - " + notifyMessage;
							notifyPlayResult(Emessage, PLAYBACKPICFAILED);
							if (mDevice != null) {
								AVNetSDK.AV_Logout(mDevice);
								mDevice = null;
							}
							dismissDialog();
							return;
						} 

						// Asks the device whether this user may replay this channel before
						// playback is started.
						AV_IN_QueryUserInfo inQuery = new AV_IN_QueryUserInfo();
						inQuery.nChanneID = bundle.getInt("channelNum", 0);
						inQuery.authTpe = AuthType.REPLAY;
						AV_OUT_QueryUserInfo outQuery = new AV_OUT_QueryUserInfo();
						boolean result = AVNetSDK.AV_QuerryUserInfo(
								device, inQuery, outQuery);
						if (!result) {
							showToast(R.string.login_timeout);
							String failedMessage = mActivity
									.getString(R.string.login_timeout)
									+ " - " + notifyMessage;
							notifyPlayResult(failedMessage, PLAYBACKPICFAILED);
							if (mDevice != null) {
								AVNetSDK.AV_Logout(mDevice);
								mDevice = null;
							}
							dismissDialog();
							return;
						} else {
							if (!outQuery.bHasPermission) {
								showToast(R.string.common_msg_no_permission);
								String Emessage = mActivity
										.getString(R.string.common_msg_no_permission)
										+ " - " + notifyMessage;
								notifyPlayResult(Emessage,
										PLAYBACKPICFAILED);
								if (mDevice != null) {
									AVNetSDK.AV_Logout(mDevice);
									mDevice = null;
								}
								
								dismissDialog();
								return;
							}
						}

						// AV_IN_Playback
						int year = bundle.getInt("year", 0);
						int month = bundle.getInt("month", 0);
						int day = bundle.getInt("day", 0);
						int startHour = bundle.getInt("startHour", 0);
						int startMinute = bundle.getInt("startMinute", 0);
						int startSecond = bundle.getInt("startSecond", 0);
						int endHour = bundle.getInt("endHour", 0);
						int endMinute = bundle.getInt("endMinute", 0);
						int endSecond = bundle.getInt("endSecond", 0);
						// Start and end share the same date; only the hour, minute and second
						// differ.
						AV_Time startTime = new AV_Time(year, month,
								day, startHour, startMinute, startSecond, 0);
						AV_Time endTime = new AV_Time(year, month, day,
								endHour, endMinute, endSecond, 0);
						AV_IN_PlayBackByTime inPlayback = new AV_IN_PlayBackByTime();
						inPlayback.nChannelID = bundle.getInt("channelNum", 0);
						inPlayback.nRecordType = 9;
						inPlayback.nSubType = bundle.getInt("subType", 2);
						// The fragment is passed as both listeners, so the SDK's
						// record-information and download callbacks below arrive on this object.
						inPlayback.netWorkListener = PlaybackPicture.this;
						inPlayback.downLoadListener = PlaybackPicture.this;
						inPlayback.stuStartTime = startTime;
						inPlayback.stuEndTime = endTime;
						// Frames are downloaded into filePath; getPicture expects each one there
						// as the file's start time followed by .jpg.
						inPlayback.FilePath = filePath;
						inPlayback.bOneFile = false;
						inPlayback.bAutoDown = false;
						inPlayback.pUserParam = 1;
							
						AV_HANDLE player = AVNetSDK.AV_PlayBackByTime(device, inPlayback, null);
							
								
						// On failure the request is retried once with the other sub type: 1
						// becomes 2, and any other value becomes 1.
						if (player == null) {
							if(inPlayback.nSubType == 1){
								inPlayback.nSubType = 2;
							}else{
								inPlayback.nSubType = 1;
							}
							player = AVNetSDK.AV_PlayBackByTime(device, inPlayback, null);
						}
						
						if (player == null) {
							int errorcode = AVNetSDK.AV_GetLastError();
							int error = mHelper.getMsg(errorcode);
							showToast(error);
							String eMessage = mActivity
									.getString(error)
									+ " - " + notifyMessage;
							notifyPlayResult(eMessage,
									PLAYBACKPICFAILED);
							dismissDialog();
							if (mDevice != null) {
								AVNetSDK.AV_Logout(mDevice);
								mDevice = null;
							}
						} else {
							// The handles are kept only on success; onRecordInfo then drives the
							// display.
							mPlayer = player;
							mDevice = device;
							notifyPlayResult(notifyMessage,
									PLAYBACKPICSUCCESS);
							dismissDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mPlayPicThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("testpush", "");
			dismissDialog();
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mActivity is captured before super.onCreate because UIUtility.checkInit needs it.
		mActivity = getActivity();
		UIUtility.checkInit(mActivity);
		super.onCreate(savedInstanceState);
		// Any host other than MainActivity switches on push-event mode: playback opens from the
		// fragment arguments, the close buttons are disabled, and the seek window spans the whole
		// recording.
		if(!(mActivity  instanceof MainActivity)){
			isPushEvent = true;
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.smart_picture, container, false);
		
		// initData must run before initUI, since it computes the picture sizes that resertViewSize
		// uses during initUI.
		initData(root);
		initUI(root);

		// In push-event mode playback opens at once from the arguments; otherwise it starts when
		// the user taps the source view and picks a device.
		if(true == isPushEvent) {
			Bundle bundle = getArguments();
			if(bundle != null && !bundle.isEmpty()) {
				openPlaybackVideo(bundle);
			}
		}

		return root;
	}

	@Override
	public void onDestroy() {

		// Waiting for the open thread keeps it from storing new handles after exit has closed
		// everything.
		if (mPlayPicThread != null && mPlayPicThread.isAlive()) {
			try {
				mPlayPicThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Drops captions still queued for views that are being torn down.
		mHandler.removeMessages(PLAYBACKPICFAILED);
		mHandler.removeMessages(PLAYBACKPICSUCCESS);
		dismissDialog();
		if (mSourceView != null) {
			mSourceView.setImageBitmap(null);
		}

		for (int i = 0; i < WINDOWCOUNT; i++) {
			if (mGestureView[i] != null) {
				mGestureView[i].setBitmap(null);
			}
		}

		exit();
		super.onDestroy();
	}

	/**
	 * Looks up the device row whose id is the did of the given channel, logs in with its address
	 * and credentials, and returns the handle. It returns null when no row matches or the login
	 * fails. On success it also refreshes the stored channel names and device type.
	 */
	private AV_HANDLE loginDevice(int channelId, AV_OUT_Login outLogin) {

		AV_IN_Login in = null;
		AV_HANDLE device = null;
		int id = -1;
		Cursor cursor = mDataBase.rawQuery(
				"SELECT ip,port,username,password,id "
						+ ",playbackType,devicetype"
						+ " FROM devices"
						+ " WHERE id = (SELECT did FROM channels WHERE id = ?)",
				new String[] { String.valueOf(channelId) });
		// Only the first matching row is used; with no row, in stays null and no login is
		// attempted.
		if (cursor.moveToNext()) {
			in = new AV_IN_Login();
			in.strDevIP = cursor.getString(0);
			in.nDevPort = cursor.getInt(1);
			in.strUsername = cursor.getString(2);
			in.strPassword = cursor.getString(3);
			in.nSpecCap = 0;
			in.deviceType = cursor.getInt(6);
			in.connStatusListener = this;
			id = cursor.getInt(4);
		}
		cursor.close();
		if (in != null) {
			mDevice = AVNetSDK.AV_Login(in, outLogin);
			if (mDevice != null) {
				device = mDevice;			
				AV_IN_Config config = new AV_IN_Config();
				AV_OUT_Config outConfig = new AV_OUT_Config();
				config.type = E_ConfigType.CHANNEL_NAME;
				// The channel-name configuration is read as a String[] and written to the channels
				// table for this device.
				if (AVNetSDK.AV_GetDeviceConfig(mDevice, config, outConfig)) {
					updateLocalName((String[]) outConfig.value, id);
				}
				DeviceManager.instance().upDateDeviceType(in.deviceType,
						outLogin.nDeviceType, id);
			}
		} 

		return device;
	}

	/**
	 * Cycles the window length Sixty to Five to Thirty and back to Sixty, that is 3600, 300 and
	 * 1800 seconds, then rebuilds the seek window around the current play time.
	 */
	private void channgeTimeMode() {

		switch (mTimeMode) {
		case Sixty:
			mPlayTime = 300;
			mTimeMode = TimeMode.Five;
			mPlayModeView.setImageResource(R.drawable.playback_5min_mode);
			break;
		case Thirty:
			mPlayTime = 3600;
			mTimeMode = TimeMode.Sixty;
			mPlayModeView.setImageResource(R.drawable.playback_60min_mode);
			break;
		case Five:
			mPlayTime = 1800;
			mTimeMode = TimeMode.Thirty;
			mPlayModeView.setImageResource(R.drawable.playback_30min_mode);
			break;
		default:
			break;
		}
		
		if (mPlayer != null && mPlayTimes != null) {
			
			updateNextOrPre(mPlayTimes.currentPlayTime);
		}
		
	}


	private void initUI(View root) {
		
		initSmartView(root);
		initSeekBar(root);
		initMenu(root);
		initLandscapeView(root);
		// The initial orientation comes from getSurfaceSize, which initData has already run.
		if (mIsPortrait)
			getHeightScreen();
		else
			getWidthScreen();
	}

	private void initSeekBar(View root) {
		mControlLayout = (LinearLayout) root.findViewById(R.id.playBackControl);
		mStartTimeView = (TextView) root.findViewById(R.id.playBackStartTime);
		mEndTimeView = (TextView) root.findViewById(R.id.playBackEndTime);
		mSeekBar = (DVRSeekBar) root.findViewById(R.id.playBackSeekBar);
		mSeekBar.setOnSeekBarChangeListener(onDVRSeekBarChangeListener);
		// This TextView is the content of the time bubble shown above the thumb while a bar is
		// dragged.
		mCurrentTimeText = new TextView(mActivity.getApplicationContext());
		mCurrentTimeText.setBackgroundResource(R.drawable.playback_time);
		mCurrentTimeText.setGravity(Gravity.CENTER);
		mCurrentTimeText.setPadding(0, 0, 0, 20);
		mCurrentTimeText.setText("");
		mCurrentTimeText.setTextColor(Color.WHITE);

		mPopupWindow = new PopupWindow(mCurrentTimeText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);

		mPlayButton = (ImageView) root.findViewById(R.id.playBackPlay);
		mPlayButton.setOnClickListener(onClickLisnter);

		ImageView seekNext = (ImageView) root.findViewById(R.id.playBackSeekNext);
		// Jumps to the window after the current one. The target is one second after the end of the
		// last record in the seek window. The first record starting at or after that time is
		// fetched and the player seeks to its start, or to the target itself if no record starts
		// that late. Result 0 rebuilds the window, -1 and 2 show toasts.
		seekNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				if(mPlayTimes == null || mPlayer == null) {
					return;
				}
				
				AV_IN_Seek inSeek = new AV_IN_Seek();
				// nSeekType is 1 only in sixty-minute mode and 0 in the other two modes.
				if (mTimeMode == TimeMode.Sixty)
					inSeek.nSeekType = 1;
				else
					inSeek.nSeekType = 0;


				// A next window exists only while the seek window ends before the end of the whole
				// recording.
				if (ProtocolDefine.timeCmp(mPlayTimes.seekEndTime,
						mPlayTimes.endTime) < 0) {
					mIsSeeking = true;															
					resetHideHorMenu();

					int index = 0;
					// Requires seekRecordList to be non-empty, since it reads its last entry.
					AV_Time desTime = ProtocolDefine
							.getAV_Time(ProtocolDefine
									.getSeconds(mPlayTimes.seekRecordList
											.get(mPlayTimes.seekRecordList
													.size() - 1).endTime) + 1);
					AV_Time changeTime = null;
					for (RecordFileInfo rf : mPlayTimes.allRecordList) {
						if (ProtocolDefine.timeCmp(rf.startTime, desTime) >= 0) {
							changeTime = rf.startTime;
							mCurrentIndex = index;
							final RecordFileInfo picked = mPlayTimes.allRecordList
									.get(mCurrentIndex);
							new Thread() {
								public void run() {
									getPicture(picked);
								}
							}.start();
							break;
						}
						index++;
					}
					
					if (changeTime != null)
						inSeek.stuPlayPos = changeTime;
					else
						inSeek.stuPlayPos = desTime;
					int isOK = AVNetSDK.AV_SeekPlayBack(mPlayer, inSeek, null);
					switch (isOK) {
					case -1:							
						showToast(R.string.pb_play_next_failed);
						break;
					case 0:
						updateNextOrPre(desTime);
						break;
					case 2:

						showToast(R.string.pb_already_last);
						break;
					default:
						break;
					}
					// Cleared after the seek call returns; until then PlayPictureTask skips its
					// tick.
					mIsSeeking = false;
				} else {						
					showToast(R.string.pb_already_last);
				}
			}
		});

		mZoomIn = (ImageView) root.findViewById(R.id.zoomin);
		mZoomIn.setOnClickListener(onClickLisnter);
		mZoomOut = (ImageView) root.findViewById(R.id.zoomout);
		mZoomOut.setOnClickListener(onClickLisnter);
		mPlayModeView = (ImageView) root.findViewById(R.id.playBackTimemode);
		mPlayModeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				channgeTimeMode();
				resetHideHorMenu();
			}
		});
	}

	/**
	 * The landscape controls reuse the same click and seek listeners as their portrait twins.
	 */
	private void initLandscapeView(View root) {
	
		playbackHor = root.findViewById(R.id.playback_hor);
		twoMenuHor  = (RelativeLayout) root.findViewById(R.id.playback_twomenu_hor);
		captureViewHor = (ImageView) root.findViewById(R.id.menucapture_hor);
		captureViewHor.setOnClickListener(onClickLisnter);
		mPlayButtonHor = (ImageView) root.findViewById(R.id.playBackPlay_hor);
		mPlayButtonHor.setOnClickListener(onClickLisnter);
		mZoomInHor = (ImageView) root.findViewById(R.id.zoomin_hor);
		mZoomInHor.setOnClickListener(onClickLisnter);
		mZoomOutHor = (ImageView) root.findViewById(R.id.zoomout_hor);
		mZoomOutHor.setOnClickListener(onClickLisnter);
		mCloseBtnHor = (ImageView) root.findViewById(R.id.playback_menuclose_hor);
		mCloseBtnHor.setOnClickListener(onClickLisnter);
		switchViewHor = (ImageView) root.findViewById(R.id.menuswitch_hor);
		switchViewHor.setOnClickListener(onClickLisnter);
		mSeekBarHor = (DVRSeekBar) root.findViewById(R.id.playBackSeekBar_hor);
		mSeekBarHor.setOnSeekBarChangeListener(onDVRSeekBarChangeListener);
		mStartTimeViewHor = (TextView) root.findViewById(R.id.playBackStartTime_hor);
		mEndTimeViewHor = (TextView) root.findViewById(R.id.playBackEndTime_hor);
		if (true == isPushEvent) {
			mCloseBtnHor.setEnabled(false);
			// setAlpha with an int takes 0 to 255, so 76 draws the disabled close button at about
			// 30 percent opacity.
			mCloseBtnHor.setAlpha(76);
		}
	
	}
	
	private void initMenu(View root) {
		mMenuLayout = (LinearLayout) root.findViewById(R.id.menu);
		captureView = (ImageView) root.findViewById(R.id.menucapture);
		captureView.setOnClickListener(onClickLisnter);
		mCloseBtn = (ImageView) root.findViewById(R.id.playback_menuclose);
		mCloseBtn.setOnClickListener(onClickLisnter);
		switchView = (ImageView) root.findViewById(R.id.menuswitch);
		switchView.setOnClickListener(onClickLisnter);
		if (true == isPushEvent) {
			mCloseBtn.setEnabled(false);
			mCloseBtn.setAlpha(76);
		}
	}
	
	/**
	 * The source view and the gesture parent layouts share one SmartClick, while taps inside a
	 * gesture image reach onClick through the gesture listener. Each gesture window is sized
	 * first, then the source view.
	 */
	private void initSmartView(View root) {

		mSourceLayout = (LinearLayout) root.findViewById(R.id.source_parent);
		mSourceLayout.setBackgroundResource(R.drawable.liveperview_bg2);
		mSourceView = (ImageView) root.findViewById(R.id.source);
		SmartClick click = new SmartClick();
		mSourceView.setOnClickListener(click);

		mTextBackLayout= (RelativeLayout) root.findViewById(R.id.smartpic_text_back);
		mSmartPicText = (TextView) mTextBackLayout.findViewById(R.id.smartpic_text);

		for (int i = 0; i < WINDOWCOUNT; i++) {
			mGestureLayout[i] = (LinearLayout) root.findViewById(PARENTIDS[i]);
			mGestureLayout[i].setBackgroundResource(R.drawable.liveperview_bg2);
			mGestureLayout[i].setOnClickListener(click);

			mGestureView[i] = (GestureImageView) root.findViewById(VIEWIDS[i]);
			mGestureView[i].setOnGestureClickListener(this);
			mGestureView[i]
					.setBackgroundResource(R.drawable.liveperview_bg2);
			resertViewSize(i);
		}
		resertViewSize(-1);
	}

	private void initData(View root) {
		mDataBase = mActivity.openOrCreateDatabase(DATABASENAME, Context.MODE_PRIVATE, null);
		mHelper = MsgHelper.instance();
		getSurfaceSize();
		mMusicCapture = new MusicTool(mActivity);
		mMusicCapture.SetRes(0, R.raw.capture);
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.bottom_to_top);
		// When the hide animation ends in landscape, the menu is set to GONE and the countdown is
		// stopped, so the menu stays hidden until the next tap.
		mHideHorMenuAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.slide_top_to_bottom);
		mHideHorMenuAnimation.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				if (!mIsPortrait)
				{
					twoMenuHor.setVisibility(View.GONE);
					stopHideHorMenuThread();
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0){}

			@Override
			public void onAnimationStart(Animation arg0){}

		});

	}

	/**
	 * With index -1 it lays out the source view; with 0 to 2 it lays out that gesture window.
	 * Full-screen gives the source view twice the base size and hides the gesture windows;
	 * otherwise all four use the base size and share the current frame. For example, a 540 by 490
	 * base gives a 1080 by 980 source frame.
	 */
	private void resertViewSize(int index) {
		if (index == -1) {
			RelativeLayout.LayoutParams sourceParams = (RelativeLayout.LayoutParams) mSourceLayout.getLayoutParams();
			LinearLayout.LayoutParams sourceViewParams = (LinearLayout.LayoutParams) mSourceView.getLayoutParams();
			if (mIsFullScreen) {
				sourceParams.width = mPictureWidth * 2;
				sourceParams.height = mPictureHeight * 2;
				mSourceLayout.setLayoutParams(sourceParams);
				sourceViewParams.weight = sourceParams.width - 4;
				sourceViewParams.height = sourceParams.height - 4;
				if(mCurrentBitmap != null) {
					// The image is cleared and set again so the view picks up its new size; a
					// recycled bitmap is never set, because drawing one throws.
					mSourceView.setImageBitmap(null);
					if(!mCurrentBitmap.isRecycled()) {
						mSourceView.setImageBitmap(mCurrentBitmap);
					}
				}
				for (int i = 0; i < WINDOWCOUNT; i++) {
					mGestureLayout[i].setVisibility(View.GONE);
					mGestureView[i].setVisibility(View.GONE);
				}
			} else {
				sourceParams.width = mPictureWidth;
				sourceParams.height = mPictureHeight;
				mSourceLayout.setLayoutParams(sourceParams);
				sourceViewParams.weight = sourceParams.width - 4;
				sourceViewParams.height = sourceParams.height - 4;
				if(mCurrentBitmap != null) {
					mSourceView.setImageBitmap(null);
					if(!mCurrentBitmap.isRecycled()) {
						mSourceView.setImageBitmap(mCurrentBitmap);
					}
				}
				
				for (int i = 0; i < WINDOWCOUNT; i++) {
					mGestureLayout[i].setVisibility(View.VISIBLE);
					mGestureView[i].setVisibility(View.VISIBLE);
					if(mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
						mGestureView[i].setBitmap(mCurrentBitmap);
					}
				}
			}
			
			mSourceView.setLayoutParams(sourceViewParams);
			mSourceView.setScaleType(ScaleType.CENTER);
			// Adjusting view bounds is enabled only while a live frame is shown; otherwise the
			// placeholder stays centred without it.
			if (this.mPlayer != null && mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
				mSourceView.setAdjustViewBounds(true);
			} else {
				mSourceView.setAdjustViewBounds(false);
			}
			mSourceView.invalidate();
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGestureLayout[index].getLayoutParams();
			LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) mGestureView[index].getLayoutParams();
			params.width = mPictureWidth;
			params.height = mPictureHeight;
			mGestureLayout[index].setLayoutParams(params);
			viewParams.weight = params.width - 4;
			viewParams.height = params.height - 4;
			mGestureView[index].setLayoutParams(viewParams);
			// The window is made visible only outside full-screen mode; in full-screen mode its
			// visibility is left as it is.
			if (!mIsFullScreen) {
				mGestureLayout[index].setVisibility(View.VISIBLE);
				mGestureView[index].setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Runs on the Timer thread once a second and fetches the frame at mCurrentIndex while playback
	 * runs and no seek or drag is in progress. getPicture can block this thread for up to four
	 * seconds; with scheduleAtFixedRate, missed ticks then run back to back.
	 */
	private class PlayPictureTask extends TimerTask {

		@Override
		public void run() {
			if (mPlayer != null && mPlayTimes.isPlay && !mIsSeeking && !mIsTouchSeekBar) {
				if (mCurrentIndex < mPlayTimes.allRecordList.size()) {
					RecordFileInfo rf = mPlayTimes.allRecordList.get(mCurrentIndex);
					getPicture(rf);
				}
			}
		}
	}

	/**
	 * Selects the tapped gesture window: its frame gets the highlight background and the previous
	 * selection, or the source view, is reset. Tapping the window that is already selected changes
	 * nothing. In landscape every tap also toggles the menu.
	 */
	@Override
	public void onClick(View v) {
		for (int i = 0; i < WINDOWCOUNT; i++) {
			if (v == mGestureView[i]) {
				if (mChooseId != i + 1) {
					mGestureLayout[i].setBackgroundResource(R.drawable.liveperview_bg5);
					if (mChooseId == 0) {
						mSourceLayout.setBackgroundResource(R.drawable.liveperview_bg2);
					} else {
						mGestureLayout[mChooseId - 1].setBackgroundResource(R.drawable.liveperview_bg2);
					}
					mChooseId = i + 1;
				}
				break;
			}
		}
		if (!mIsPortrait)
			showOrHideHorMenuAtSurfaceClick();
	}
	
	 /**
	  * A visible menu gets the hide animation, whose end listener sets it GONE; a hidden menu is
	  * shown, animated in and given a fresh countdown.
	  */
	 private void showOrHideHorMenuAtSurfaceClick()
		{
			if (!mIsPortrait)
			{
				if(twoMenuHor.getVisibility()== View.VISIBLE){
					twoMenuHor.startAnimation(mHideHorMenuAnimation);
					
				}else{
					twoMenuHor.setVisibility(View.VISIBLE);
					twoMenuHor.startAnimation(mShowHorMenuAnimation);
					startHideHorMenuThread();
				
				}
				
			}
		}

		/**
		 * Landscape sets the window full-screen and shows the landscape controls; portrait clears
		 * the flag and restores the portrait controls. Sizes are then measured again, all four
		 * views are laid out again starting from index -1, and the bar progress is carried across.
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
			mIsPortrait = true;
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getHeightScreen();
		}
		
		getSurfaceSize();
		for (int i = -1; i < WINDOWCOUNT; i++)
			resertViewSize(i);
		refreshSeekBar();
	}
	


	/**
	 * The SDK reports a connection change here; if a playback is open it is closed and a
	 * disconnected toast shown on the UI thread, because this callback can arrive on another
	 * thread.
	 */
	@Override
	public int onConnectStatus(AV_HANDLE arg0, boolean arg1, AV_HANDLE arg2,
			Object arg3) {
		
		if(mPlayer != null) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					close();
					Toast.makeText(mActivity, R.string.dev_state_disconnected, Toast.LENGTH_LONG).show();
				}
			});
		} 
		return 0;
	}

	/**
	 * This overload returns 0 without doing anything.
	 */
	@Override
	public int onConnectStatus(AV_HANDLE arg0, boolean arg1, String arg2,
			int arg3, Object arg4) {
		return 0;
	}

	/**
	 * Stores the reported fileSize as mFileCount and wakes the getPicture call waiting on mEvent.
	 */
	@Override
	public int onDownPos(int fileSize, int index) {
		mFileCount = fileSize;
		synchronized (mEvent) {
			mEvent.setEvent();
			mEvent.notify();
		}
		
		return 0;
	}

	/**
	 * Builds PlayTime from the SDK's range and file list. The seek window starts at begin and ends
	 * at the next multiple of mPlayTime above it, capped at the last file's end; in push-event
	 * mode it runs to the last file's end. For example, with begin at 37200 seconds and mPlayTime
	 * 3600, the end is 37200 + 3600 - 1200 = 39600. A begin already on a boundary still gets a
	 * full mPlayTime added.
	 */
	@Override
	public void onRecordInfo(Object userParam, AV_Time begin, AV_Time end,
			List<RecordFileInfo> files) {
		
		mPlayTimes = new PlayTime();
		mPlayTimes.startTime = begin;
		mPlayTimes.endTime = end;
		mPlayTimes.allRecordList = files;
		mPlayTimes.currentPlayTime = begin;
		mPlayTimes.seekStartTime = begin;
		long startSeconds = ProtocolDefine.getSeconds(begin);
		startSeconds += mPlayTime - startSeconds % mPlayTime;
		// Requires a non-empty file list, since the last file's end time is read.
		long endSeconds = ProtocolDefine.getSeconds(files.get(files.size()-1).endTime); 
		if (isPushEvent)
			mPlayTimes.seekEndTime = ProtocolDefine.getAV_Time(endSeconds);
		else
			mPlayTimes.seekEndTime =  ProtocolDefine.getAV_Time(Math.min(startSeconds, endSeconds)); 
		List<RecordFileInfo> seekFiles = new ArrayList<RecordFileInfo>();
		// Files ending at or before the window end are kept as they are; a file straddling the end
		// is copied with its end cut to the window end; files starting at or after the end are
		// left out.
		for(RecordFileInfo rf:files) {
			if(ProtocolDefine.timeCmp(rf.endTime, mPlayTimes.seekEndTime) <= 0) {
				seekFiles.add(rf);
			} else if(ProtocolDefine.timeCmp(rf.startTime, mPlayTimes.seekEndTime) < 0 &&
					ProtocolDefine.timeCmp(rf.endTime, mPlayTimes.seekEndTime) > 0) {
				RecordFileInfo temp = new RecordFileInfo();
				temp.alarm = rf.alarm;
				temp.bDownloadFinished = rf.bDownloadFinished;
				temp.HInt = rf.HInt;
				temp.ImportantRecID = rf.ImportantRecID;
				temp.nAudioOrVideo = rf.nAudioOrVideo;
				temp.nCardNo = rf.nCardNo;
				temp.nDriveNo = rf.nDriveNo;
				temp.nFileSize = rf.nFileSize;
				temp.nStartCluster = rf.nStartCluster;
				temp.RecType = rf.RecType;
				temp.startTime = rf.startTime;
				temp.endTime = mPlayTimes.seekEndTime;
				seekFiles.add(temp);
			}
		}
		mPlayTimes.seekRecordList = seekFiles;
		// Runs on the UI thread because it changes views, while this callback comes from the SDK.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mPlayTimes.isPlay = true;				
				mPlayButton.setImageResource(R.drawable.playback_pause);	
				mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);	
				updateSeek(mPlayTimes.seekStartTime, mPlayTimes.seekEndTime, mPlayTimes.seekRecordList);
			}
		});
		// mCurrentIndex is reset to 0 only when a previous task existed; the first task keeps the
		// index it had.
		if (mTimerTask != null) {
			mCurrentIndex = 0;
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimerTask = new PlayPictureTask();
		// The first tick runs at once, then one every 1000 ms.
		mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
	}


	/**
	 * Aligns the window to mPlayTime around curTime. The start is rounded down to a multiple and
	 * the end up to the next multiple above, then clamped to the recording start and the last
	 * file's end. With mPlayTime 300 and curTime 1000 the window is 900 to 1200; a curTime of 900
	 * gives 900 to 1200 as well.
	 */
	private void updateNextOrPre(AV_Time curTime) {
		// seek

		long seekStart, seekEnd;
		seekStart = ProtocolDefine.getSeconds(curTime);
		seekEnd = ProtocolDefine.getSeconds(curTime);
		seekStart -= seekStart % mPlayTime;

		seekEnd += mPlayTime - seekEnd % mPlayTime;
		seekStart = Math.max(
				seekStart,
				ProtocolDefine.getSeconds(mPlayTimes.startTime));
		mPlayTimes.seekStartTime = ProtocolDefine.getAV_Time(seekStart);
		seekEnd = Math
				.min(seekEnd, ProtocolDefine.getSeconds(mPlayTimes.allRecordList
						.get(mPlayTimes.allRecordList.size() - 1).endTime));
		mPlayTimes.seekEndTime = ProtocolDefine.getAV_Time(seekEnd);
		List<RecordFileInfo> seekRecords = new ArrayList<RecordFileInfo>();	
		// Each record is clipped to the window. One fully inside is kept; one covering the whole
		// window becomes a window-sized entry; one overlapping only the start or only the end is
		// cut at the window edge; the rest are dropped. Clipped entries are new objects carrying
		// only start and end times.
		for (RecordFileInfo rf : mPlayTimes.allRecordList) {
			int start = ProtocolDefine.timeCmp(rf.startTime,
					mPlayTimes.seekStartTime);
			int end = ProtocolDefine.timeCmp(rf.endTime, mPlayTimes.seekEndTime);
			if (start >= 0 && end <= 0) {					
				seekRecords.add(rf);
			} else if (start <= 0 && end >= 0) {					
				RecordFileInfo subFile = new RecordFileInfo();					
				subFile.startTime = mPlayTimes.seekStartTime;
				subFile.endTime = mPlayTimes.seekEndTime;
				seekRecords.add(subFile);
			} else if (start <= 0) {
				if (ProtocolDefine.timeCmp(rf.endTime,
						mPlayTimes.seekStartTime) > 0
						&& ProtocolDefine.timeCmp(rf.endTime,
								mPlayTimes.seekEndTime) < 0) {
					RecordFileInfo subFile = new RecordFileInfo();					
					subFile.startTime = mPlayTimes.seekStartTime;
					subFile.endTime = rf.endTime;
					seekRecords.add(subFile);
				}
			} else if (start > 0) {
				if (ProtocolDefine.timeCmp(rf.startTime,
						mPlayTimes.seekEndTime) < 0
						&& ProtocolDefine.timeCmp(rf.endTime,
								mPlayTimes.seekEndTime) > 0) {					
					RecordFileInfo subFile = new RecordFileInfo();					
					subFile.startTime = rf.startTime;
					subFile.endTime = mPlayTimes.seekEndTime;
					seekRecords.add(subFile);
				}
			}
		}

		mPlayTimes.seekRecordList = seekRecords;
		// Play time moves to the window start; nextPicture moves it forward as frames arrive.
		mPlayTimes.currentPlayTime = mPlayTimes.seekStartTime;
				
		updateSeek(mPlayTimes.seekStartTime, mPlayTimes.seekEndTime,
				mPlayTimes.seekRecordList);
	}

	/**
	 * A null start clears both bars and labels. Otherwise the bar length is the window length in
	 * seconds, and record start offsets are merged into clip ranges: a start within 3 seconds of
	 * the current range's end extends it, and a later one opens a new range. Offsets 0, 2, 4 and
	 * 20 give the ranges 0 to 4 and 20 to 20.
	 */
	private void updateSeek(AV_Time start, AV_Time end,
			List<RecordFileInfo> records) {

		if (start == null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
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
		} else {
			final long startSeconds = ProtocolDefine.getSeconds(start);
			final long endSeconds = ProtocolDefine.getSeconds(end);
			final String startTime = String.format(Locale.US, "",
					start.nHour, start.nMinute, start.nSecond);
			final String endTime = String.format(Locale.US, "", end.nHour,
					end.nMinute, end.nSecond);
			// The bar range and clips are set on the calling thread; every caller in this class
			// already runs on the UI thread, and the labels are posted there as well.
			mSeekBar.setMax(endSeconds - startSeconds);
			mSeekBarHor.setMax(endSeconds - startSeconds);
			ArrayList<ClipRect> clipRects = new ArrayList<ClipRect>();			
			ClipRect preClip = new ClipRect(0, 0);
			clipRects.add(preClip);
			for (RecordFileInfo rf : records) {
				int tEndSenconds = (int) (ProtocolDefine
						.getSeconds(rf.startTime) - startSeconds);
				if (preClip.end >= tEndSenconds - 3) {
					preClip.end = tEndSenconds;
				} else {
					preClip = new ClipRect(tEndSenconds, tEndSenconds);
					clipRects.add(preClip);
				}
			}
			mSeekBar.setClipRects(clipRects);
			mSeekBarHor.setClipRects(clipRects);
			
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mStartTimeView.setText(startTime);
					mStartTimeViewHor.setText(startTime);
					mEndTimeView.setText(endTime);
					mEndTimeViewHor.setText(endTime);
					mSeekBar.invalidate();
					mSeekBarHor.invalidate();
				}
			});
		}

	}

	/**
	 * Shows a frame file that was already downloaded; otherwise it asks the SDK to download it and
	 * waits up to 4000 ms on mEvent. If the flag is still unset after the wait, the partial file
	 * is deleted. The file is then marked finished and passed to nextPicture either way. It
	 * blocks, so it must run off the UI thread.
	 */
	private void getPicture(RecordFileInfo rf) {
		String filePathN = filePath + rf.startTime.toString() + ".jpg";
		File download = new File(filePathN);
		if (download.exists()) {
			nextPicture(rf);
		} else {
			AVNetSDK.AV_StartDownloadFile(mPlayer, rf);
			// 线程间同步 如果不成功删除文件 超时时间 4秒
			synchronized (mEvent) {
				try {
					mEvent.wait(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 如果下载超时
			if (!mEvent.bSet) {
				File brokenFile = new File(filePathN);
				if (brokenFile.exists())
					brokenFile.delete();
			}
			rf.bDownloadFinished = true;
			nextPicture(rf);
		}
	}

	/**
	 * Decodes the frame on the calling thread, then on the UI thread shows it, moves the bar or
	 * the window, and advances mCurrentIndex. A file that fails to decode is skipped by advancing
	 * the index.
	 */
	private void nextPicture(RecordFileInfo rf) {
		final String filePathN = filePath + rf.startTime.toString() + ".jpg";
		final AV_Time recordTime = rf.startTime;
		mCurrentBitmap = createBitmap(filePathN);
		if (mCurrentBitmap != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled() && mPlayTimes != null) {
					try {
						mSourceLayout.invalidate();
						
						if(!mCurrentBitmap.isRecycled()){
						mSourceView.setImageBitmap(mCurrentBitmap);
						}
						mSourceView.setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
						mSourceView.setAdjustViewBounds(true);
						if (!mIsFullScreen) {
							for(int i = 0; i < WINDOWCOUNT; i++) {
								if(!mCurrentBitmap.isRecycled()){
									mGestureView[i].setBitmap(mCurrentBitmap);
									mGestureView[i].setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
								}
							}
							
						}
						int start = ProtocolDefine.timeCmp(
								recordTime, mPlayTimes.seekStartTime);
						int end = ProtocolDefine.timeCmp(recordTime, mPlayTimes.seekEndTime);
						// A frame inside the window sets the progress to its offset, as with a
						// window start of 900 and a frame at 1020, which gives 120. A frame
						// outside the window but inside the recording moves the window to it.
						if (start >= 0 && end <= 0) {
							mPlayTimes.currentPlayTime = recordTime;
							long currentPosTime = ProtocolDefine.getSeconds(mPlayTimes.currentPlayTime);
							long seekStartTime = ProtocolDefine.getSeconds(mPlayTimes.seekStartTime);
							if(!mIsTouchSeekBar){
								mSeekBar.setProgress((int) (currentPosTime - seekStartTime));
								mSeekBarHor.setProgress((int) (currentPosTime - seekStartTime));
							}
						} else {
							start = ProtocolDefine.timeCmp(recordTime,
									mPlayTimes.startTime);
							end = ProtocolDefine.timeCmp(recordTime,
									mPlayTimes.endTime);
							if (start >= 0 && end <= 0) {
								updateNextOrPre(recordTime);
							}
						}
						mCurrentIndex++;
						// After the last reported file, the index wraps to 0: the first frame is
						// shown again if its file exists, the playback is paused if it was playing
						// or resumed if paused, and both bars return to 0.
						if (mCurrentIndex >= mFileCount) {
							mCurrentIndex = 0;
							RecordFileInfo tempRF = mPlayTimes.allRecordList.get(mCurrentIndex);
							String tempName = filePath+ tempRF.startTime.toString() + ".jpg";
							File tempF = new File(tempName);
							if(tempF.exists()) {
								mCurrentBitmap = createBitmap(tempName);
								if(!mCurrentBitmap.isRecycled()){
								mSourceView.setImageBitmap(mCurrentBitmap);
								}
								mSourceView.setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
								mSourceView.setAdjustViewBounds(true);
								for(int i = 0; i < WINDOWCOUNT; i++) {
									if(!mCurrentBitmap.isRecycled()){
										mGestureView[i].setBitmap(mCurrentBitmap);
										mGestureView[i].setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
									}
								}
							}
							AV_IN_Pause inPause = new AV_IN_Pause();
							inPause.bPause = mPlayTimes.isPlay;
							AVNetSDK.AV_PausePlayBack(mPlayer, inPause, null);
							mPlayTimes.isPlay = !inPause.bPause;
							if (!mPlayTimes.isPlay) {
								mPlayButton.setImageResource(R.drawable.playback_play_s);
								mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
							} else {
								mPlayButton.setImageResource(R.drawable.playback_pause_s);
								mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
							}
							mSeekBar.setProgress(0.0F);
							mSeekBarHor.setProgress(0.0F);
							resetHideHorMenu();
						}
					} catch (Exception e){

					}
					} else {
						// If close has recycled the frame or cleared mPlayTimes by the time this
						// runs, only the index advances.
						mCurrentIndex++;
					}
					
				}
			});
		} else {
			mCurrentIndex++;
		}
	}
	
	/**
	 * Reads the dimensions first and decodes in full only when they are known and the pixel count
	 * is at most 10 * 1024 * 1024, that is 10,485,760. A 4000 by 3000 image, at 12,000,000 pixels,
	 * returns null, because a bounds-only decode yields no bitmap. On OutOfMemoryError it retries
	 * at half width and height.
	 */
	private Bitmap createBitmap(String filePath) {
		Bitmap bitmap = null;
		if (filePath != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(filePath, options);
				if (options.outWidth != -1
						&& options.outHeight != -1
						&& options.outWidth * options.outHeight <= 10 * 1024 * 1024) {
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(filePath, options);
				}
			} catch (OutOfMemoryError E1) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(filePath, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Also sets mIsPortrait, so a square screen counts as portrait. In portrait on a 1080 by 1920
	 * screen the base size is 540 by 490; in landscape the height is half the screen height minus
	 * half the caption height.
	 */
	private void getSurfaceSize() {

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		int mScreenWidth = dm.widthPixels;
		int mScreenHeight = dm.heightPixels;

		mIsPortrait = mScreenWidth <= mScreenHeight;

		if (mIsPortrait) {
			mPictureWidth = mScreenWidth / 2;
			mPictureHeight = mPictureWidth - mLowSizeHeight;
		} else {
			mPictureHeight = mScreenHeight / 2
					- mActivity.getResources().getDimensionPixelOffset(
							R.dimen.playback_picture_text_height) / 2;
			mPictureWidth = mScreenWidth / 2;
		}
	}
	
	/**
	 * Callable from any thread; a single Toast is reused, so each new message replaces the one
	 * showing. It does nothing while the activity is finishing.
	 */
	private void showToast(final int resourceId) {

		if(mActivity.isFinishing()) {
			return;
		}

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null)
					mToast = Toast.makeText(mActivity, resourceId, Toast.LENGTH_LONG);
				mToast.setText(resourceId);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.show();
			}
		});

	}

	/**
	 * Shows the portrait menu and controls; stopHideHorMenuThread acts only while mIsPortrait is
	 * false.
	 */
	private void getHeightScreen() {
		playbackHor.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.VISIBLE);
		mControlLayout.setVisibility(View.VISIBLE);
		stopHideHorMenuThread();
	}

	/**
	 * Shows the landscape layout and starts the menu's hide countdown.
	 */
	private void getWidthScreen() {

		playbackHor.setVisibility(View.VISIBLE);
		mMenuLayout.setVisibility(View.GONE);
		mControlLayout.setVisibility(View.GONE);
		startHideHorMenuThread();
	}
	/**
	 * Opens the device list with an empty openChannels list and picture set to true; when this
	 * fragment is nested, the request is started from the parent fragment.
	 */
	private void openDeviceList() {
		if (!mIsOpenDialog) {
			ArrayList<Integer> openChannels = new ArrayList<Integer>(); 
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("openChannels", openChannels);
			intent.putExtra("picture", true);
			intent.setClass(mActivity, PlayBackDeviceListActivity.class);
			
			if(getParentFragment() == null) {
				startActivityForResult(intent, OPENDEVICE);
			} else {
				getParentFragment().startActivityForResult(intent, OPENDEVICE);
			}
			mIsOpenDialog = true;
		}
	}
	
	/**
	 * Any result clears the open guard; only an OK result for OPENDEVICE with non-empty extras
	 * opens playback, with the same bundle keys as openPlaybackVideo.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mIsOpenDialog = false;
		if (requestCode == OPENDEVICE && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			if(bundle == null || bundle.isEmpty()) {
				return;
			}
			openPlaybackVideo(bundle);
		}
		
	}

	/**
	 * Writes the current frame to PICTUREPATH under a name built from the current time, creating
	 * the folder with a single mkdir if it is missing. On success it plays the capture sound
	 * loaded into slot 0 by initData. It returns false when there is no playback information or
	 * frame.
	 */
	private boolean savePicture(int index) {

		if (mPlayTimes == null || mCurrentBitmap == null)
			return false;

		boolean isOK = false;
		File fileDir = new File(PICTUREPATH);
		int count = 0;
		if (!fileDir.exists())
			count++;
		if (count == 0 || fileDir.mkdir()) {
			Date recodeTime = new Date();
			SimpleDateFormat data = new SimpleDateFormat("", Locale.US);
			String fileName = PICTUREPATH + data.format(recodeTime) + ".jpg";
			isOK = UIUtility.saveBitmapToSDCard(mCurrentBitmap, fileName);
			if (isOK)
				mMusicCapture.playSound(0, 0);
		}

		return isOK;
	}
	
	/**
	 * Full teardown on destroy: close, recycle the frame, close the database and delete the
	 * download folder.
	 */
	private void exit() {
		close();
		if (mCurrentBitmap != null) {
			mCurrentBitmap.recycle();
			mCurrentBitmap = null;
		}

		if (mDataBase != null && mDataBase.isOpen()) {
			mDataBase.close();
			mDataBase = null;
		}
		// 清空图片目录
		UIUtility.DeleteFolder(filePath);
	}

	/**
	 * Clears the request flag and dismisses the progress dialog if it is showing.
	 */
	private void dismissDialog() {
		setRequest(false);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Packs the caption under "textName" for mHandler, which puts it in the caption view.
	 */
	private void notifyPlayResult(String textName, int MSGID) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		msg.what = MSGID;
		b.putString("textName", textName);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Syncs the channels table with the names read from the device. Rows with num at or above the
	 * new count are deleted, then the remaining row count decides which nums are updated and which
	 * inserted. With 6 stored and 4 reported, nums 4 and 5 go and 0 to 3 are renamed; with 2
	 * stored and 4 reported, 0 and 1 are renamed and 2 and 3 inserted.
	 */
	private void updateLocalName(String[] names, int id) {
		if (names != null) {
			int channelcount = names.length;
			// The update and insert logic treats the row count as meaning nums 0 to count - 1
			// exist.
			mDataBase.delete("channels", "did=? and num >=?", new String[] {
					String.valueOf(id), String.valueOf(channelcount) });
			Cursor cursor;
			String select = "SELECT count(*) FROM channels WHERE did = " + id;
			cursor = mDataBase.rawQuery(select, null);
			int count = 0;
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			for (int i = 0; i < channelcount; i++) {
				if (i < count) {
					mDataBase
							.execSQL(
									"UPDATE channels SET name =?  "
											+ "WHERE did = ? AND num = ?",
									new Object[] { names[i], id, i });
				} else {
					mDataBase.execSQL(
							"INSERT INTO channels(did,num,name) VALUES(?,?,?)",
							new Object[] { id, i, names[i] });
				}
			}
			String Update = "UPDATE devices SET channelcount = "
					+ channelcount + " WHERE id= " + id;
			mDataBase.execSQL(Update);
		}
	}
	
	/**
	 * mEvent is signalled first so a getPicture waiting on a download returns at once. The timer
	 * and state are then cleared, playback stopped and the device logged out. The views are reset
	 * on the UI thread and the download folder deleted. The selected gesture window keeps its
	 * highlighted background.
	 */
	private void close() {
		synchronized (mEvent) {
			mEvent.setEvent();
			mEvent.notify();
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	
		mCurrentIndex = 0;
		mShowSecond = 0;
		mPlayTimes = null;
		if (mPlayer != null) {
			AVNetSDK.AV_StopPlayBack(mPlayer);
			mPlayer = null;
		}
		if (mDevice != null) {
			AVNetSDK.AV_Logout(mDevice);
			mDevice = null;
		}
		
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mCurrentBitmap != null) {
					mCurrentBitmap.recycle();
					mCurrentBitmap = null;
				}
				mStartTimeView.setText("");
				mStartTimeViewHor.setText("");
				mEndTimeView.setText("");
				mEndTimeViewHor.setText("");
				mSeekBar.clear();
				mSeekBarHor.clear();
				mSourceView.setImageBitmap(null);
				mSourceView
						.setImageResource(R.drawable.surface_icon_normal);
				mSourceView
						.setBackgroundResource(R.drawable.liveperview_bg2);
				for (int i = 0; i < WINDOWCOUNT; i++) {
					mGestureView[i].setBitmap(null);
					if (i == mChooseId - 1) {
						mGestureView[i]
								.setBackgroundResource(R.drawable.liveperview_bg7);
					} else {
						mGestureView[i]
								.setBackgroundResource(R.drawable.liveperview_bg2);
					}
				}
				mSourceView.setScaleType(ScaleType.CENTER);
				mSourceView.setAdjustViewBounds(false);
				mSmartPicText.setText("");
				mPlayButton.setImageResource(R.drawable.playback_play_s);
				mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
			}
		});
		UIUtility.DeleteFolder(filePath);
	}
	
	/**
	 * Holds the whole recorded range and file list, the current seek window with its clipped
	 * records, the current play time and the play state.
	 */
	class PlayTime {
		public AV_Time currentPlayTime;
		public AV_Time startTime;
		public AV_Time endTime;
		public AV_Time seekStartTime;
		public AV_Time seekEndTime;
		public List<RecordFileInfo> seekRecordList;
		public List<RecordFileInfo> allRecordList;
		public boolean isPlay = false;

		public void clear() {
			this.currentPlayTime = null;
			this.startTime = null;
			this.endTime = null;
			this.seekStartTime = null;
			this.seekEndTime = null;
			this.seekRecordList = null;
			this.allRecordList = null;
			this.isPlay = false;
		}
	}

	/**
	 * Restarts the countdown and creates a new thread only when none is registered; it does
	 * nothing in portrait.
	 */
	private synchronized void startHideHorMenuThread()
	{
		if (!mIsPortrait)
		{
			mShowSecond = 0;
			mbHideHorMenu = true;
			if (mHideMenuThread == null)
			{
				mHideMenuThread = new HideHorMenuThread();
				mHideMenuThread.start();
			}
		}
	}

	/**
	 * Clearing the flag and the thread reference ends the running loop after its current
	 * one-second sleep.
	 */
	private synchronized void stopHideHorMenuThread()
	{
		if (!mIsPortrait)
		{
			mbHideHorMenu = false;
			mShowSecond = 0;
			twoMenuHor.clearAnimation();
			mHideMenuThread = null; 
		}
	}
	
	/**
	 * Counts seconds while it is the registered thread and the flag is set, and posts the hide
	 * animation once, when the count equals 5. It keeps counting after that until the animation's
	 * end listener stops it.
	 */
	private class HideHorMenuThread extends Thread
	{
		public void run()
		{
			while (mbHideHorMenu && mHideMenuThread == this)
			{
				mShowSecond++;
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				if (mShowSecond == 5)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (!mIsPortrait)
							{
								twoMenuHor.startAnimation(mHideHorMenuAnimation);
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Any landscape interaction resets the hide animation and the five-second count.
	 */
	private void resetHideHorMenu()
	{
		if (!mIsPortrait)
		{
			mHideHorMenuAnimation.reset();
			mShowSecond = 0;
		}
	}
	
	private enum TimeMode {
		Five,
		Thirty,
		Sixty;
	}

	/**
	 * Copies the progress from the bar that was visible before the rotation to the one now shown.
	 */
	private void refreshSeekBar() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mIsPortrait)
					mSeekBar.setProgress(mSeekBarHor.getProgress());
				else
					mSeekBarHor.setProgress(mSeekBar.getProgress());
			} 
		});
	}
	
	/**
	 * A tap on the source image opens the device list, but only outside push-event mode and when
	 * no playback is open. A tap on a gesture parent layout selects that window, giving its frame
	 * and image the highlight backgrounds. In landscape every tap also toggles the menu.
	 */
	private class SmartClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v instanceof ImageView) {
				if (!isPushEvent && mPlayer == null)
					openDeviceList();
				 
			} else {
				for (int i = 0; i < WINDOWCOUNT; i++) {
					if (v == mGestureLayout[i]) {
						if (mChooseId != i + 1) {
							mGestureLayout[i].setBackgroundResource(R.drawable.liveperview_bg5);
							mGestureView[i].setBackgroundResource(R.drawable.liveperview_bg7);
							if (mChooseId != 0) {
								mGestureLayout[mChooseId - 1].setBackgroundResource(R.drawable.liveperview_bg2);
								mGestureView[mChooseId - 1].setBackgroundResource(R.drawable.liveperview_bg2);
							}
							mChooseId = i + 1;
						}
					}
				}
			}
			if (!mIsPortrait)
				showOrHideHorMenuAtSurfaceClick();
			
		}
	}
	
	/**
	 * Set in onCreate when the host is not MainActivity.
	 */
	private boolean isPushEvent = false;
	/**
	 * The request flag is forwarded only when the host is a PushEventsTabActivity; other hosts
	 * ignore it.
	 */
	private void setRequest(boolean request) {
		if (mActivity instanceof PushEventsTabActivity) 
			((PushEventsTabActivity) mActivity).setRequest(request);
	}

}
