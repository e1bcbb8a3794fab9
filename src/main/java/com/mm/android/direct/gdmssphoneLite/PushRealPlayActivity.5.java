package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_Audio_Format;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.ui.widget.Configure;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PushRealPlayActivity extends Activity implements IViewListener,
		IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener {

	/**
	 * This is 16 dp in pixels. For example, density 2.0 gives 32.
	 */
	private final static int TEXTHEIGHT = (int) (16.0F * Configure.screenDensity);

	private int mSurfaceRootWidth = 0;
	private int mSurfaceRootHeight = 0;

	private Window_module[] mWindows = new Window_module[4];
	private RelativeLayout mTitleLayout = null;
	private RelativeLayout mFunctionLayout = null;

	private boolean mIsPortrait = true;

	private Timer mCaptureTimer = null;
	private TimerTask mCaptureTimerTask = null;
	private boolean mIsTalking = false;

	private ImageView mFlingView = null;
	private PopupWindow mPopupWindow;
	private LinearLayout mMenuMoreLayout = null;

	// 加载进度条
	private ProgressDialog mProgressDialog = null;
	private boolean mIsOpenDialog = false;

	private LinearLayout mMenuSecondSwitch = null;
	private LinearLayout mHeightScreenMenu = null;
	private LinearLayout mWidthScreenMenu = null;
	private ImageView mMenuHomeTalk = null;
	
	
	private ImageView mCurrentMenuView = null;

	private int mCurrentChooseId = 0;

	private ImageView mMenuCloud = null;

	private Gallery mGallery = null;

	private AV_HANDLE mTalk = null;

	private AV_HANDLE mTalkDevice = null;

	private Timer mTalkTimer;

	private TimerTask mTalkTimerTask;

	private Activity mActivity = null;

	private MsgHelper mHelper = null;

	private ImageView menu_hor_talk;

	/**
	 * This fires every second from time 0. With count 3, shots are taken at 0, 1 and 2 s and the
	 * timer cancels itself on the run at 3 s. Any mode other than 1 or 2 leaves count at 0, so the
	 * first run just cancels.
	 */
	private class CaptureTimerTask extends TimerTask {

		int index = 0;
		int count = 0;
		int current = 0;

		/**
		 * The parameter index is the window index and goes into current. The field index counts
		 * shots taken.
		 */
		public CaptureTimerTask(int mode, int index) {

			current = index;
			switch (mode) {
			case 1:
				// 连拍3张
				count = 3;
				break;

			case 2:
				// 连拍5张
				count = 5;
				break;

			default:
				break;
			}

		}

		@Override
		public void run() {
			if (index >= count) {
				index = 0;
				count = 0;
				if (mCaptureTimerTask != null) {
					mCaptureTimerTask.cancel();
					mCaptureTimerTask = null;
				}

				if (mCaptureTimer != null) {
					mCaptureTimer.cancel();
					mCaptureTimer = null;
				}
			} else {
				snapShot(current);
				index++;
			}
		}

	}

	/**
	 * 定时器， 这个定时器可以定时更新
	 */
	public class FreshTimerTask extends TimerTask {

		private int mNo;
		private int mIndex;

		/**
		 * @param no
		 *            消息标志号码
		 * @param index
		 *            控件索引号码
		 */
		public FreshTimerTask(int no, int index) {
			this.mNo = no;
			this.mIndex = index;
		}

		/**
		 * Posts a message whose what is the tag and whose "num" is the control index, so the
		 * handler knows which window to refresh.
		 */
		@Override
		public void run() {
			Message m = mHandler.obtainMessage();
			Bundle b = new Bundle();
			m.what = mNo;
			b.putInt("num", mIndex);
			m.setData(b);
			mHandler.sendMessage(m);
		}

	}

	private void snapShot(int index) {
		if (mWindows[index].player == null || !mWindows[index].bPlaying) {
			return;
		}

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Date now = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			// File names have one-second resolution, so two shots in the same second share a name.
			// The burst's one-second period keeps its shots apart.
			String strFileName = "/sdcard/snapshot/"
					+ df.format(now) + ".jpg";
			if (AVNetSDK.AV_SnapPicture(mWindows[index].player, strFileName,
					100)) {
				// 播放截图时的音乐提示-”咔嚓“
				mMusicCapture.playSound(0, 0);

			} else {
				int res = mHelper.getMsg(AVPlaySDK.getLastError());
				showToast(res);
			}
		} else {
			showToast(R.string.common_msg_no_sdcard);
		}
	}

	private void snapShot(int index, String strFileName) {
		if (mWindows[index].player == null || !mWindows[index].bPlaying) {
			return;
		}

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (!AVNetSDK.AV_SnapPicture(mWindows[index].player, strFileName,
					100)) {
				int res = mHelper.getMsg(AVPlaySDK.getLastError());
				showToast(res);
			}
		} else {
			showToast(R.string.common_msg_no_sdcard);
		}
	}

	/**
	 * Only one burst can run at a time. mCaptureTimerTask stays non-null until the burst finishes.
	 */
	private void multiCapture(int mode, int index) {
		// 判断当前是否正在截图
		if (mWindows[index] != null && mWindows[index].bPlaying
				&& mCaptureTimerTask == null) {
			mCaptureTimer = new Timer();
			mCaptureTimerTask = new CaptureTimerTask(mode, index);
			mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
		}
	}

	private MusicTool mMusicCapture;

	private void startRecord(int index) {
		// Recording is refused while a burst capture is still running.
		if (mWindows[index].player == null || mCaptureTimerTask != null) {
			return;
		}

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showToast(R.string.common_msg_no_sdcard);
			return;
		}

		if (!UIUtility.checkSDCard()) {
			showToast(R.string.common_msg_sdcard_full);
			return;
		}

		if (mWindows[index].bPlaying) {

			Date now = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

			// The video and its preview image share this timestamp base name, differing only by
			// extension.
			String strFilePath = "/sdcard/snapshot/video/" + df.format(now);
			String videoName = strFilePath + ".dav";
			String imageName = strFilePath + ".jpg";

			// 先抓拍到指定路径
			snapShot(index, imageName);

			// 开启录像
			Timer timer = new Timer();
			// While recording, message 116 is posted every second for this window. The timer is
			// passed to the window module through startRecord.
			TimerTask timerTask = new FreshTimerTask(116, index);
			timer.scheduleAtFixedRate(timerTask, 0, 1000);
			mWindows[index].startRecord(timer, timerTask);

			AV_IN_StartRecord inPara = new AV_IN_StartRecord();
			inPara.filePath = videoName;
			AV_OUT_StartRecord outPara = new AV_OUT_StartRecord();

			AVNetSDK.AV_StartRecord(mWindows[index].player, inPara, outPara);

		}
	}

	private void stopRecord(int index) {
		mWindows[index].stopRecord();
		if (mWindows[index].player != null) {
			AVNetSDK.AV_StopRecord(mWindows[index].player);
		}
	}

	private void onAudioTalk(View v) {
		// Stopping is still allowed when the player is gone, as long as a talk is active.
		if (mWindows[mCurrentChooseId].player == null && !mIsTalking) {
			return;
		}

		if (!mIsTalking) {
			// 开始对讲
			if (!mIsOpenDialog) {
				//对讲时，对讲框可见
				mWindows[mCurrentChooseId].surfaceTalk
				.setVisibility(View.VISIBLE);
				mMenuHomeTalk.setImageResource(R.drawable.menu_home_talkon);
				menu_hor_talk.setImageResource(R.drawable.more_hor_talkon);
			
				// The 109 refresh timer starts before the connection is known, so every failure
				// path below has to cancel it.
				mTalkTimer = new Timer();
				// 改变通道view
				mTalkTimerTask = new FreshTimerTask(109, mCurrentChooseId);
				mTalkTimer.scheduleAtFixedRate(mTalkTimerTask, 0, 1000);
				// 对讲时停音
				closeAudio();	
				
				mProgressDialog = ProgressDialog
						.show(this, getString(R.string.common_msg_wait),
								getString(R.string.common_msg_connecting));
				mProgressDialog.setCancelable(false);
				mIsOpenDialog = true;
				new Thread() {
					public void run() {
						final boolean start = startTalk(mWindows[mCurrentChooseId].device);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The activity may have finished while the worker thread was
								// connecting. Only the dialog is cleaned up then.
								if (PushRealPlayActivity.this.isFinishing()) {
									mProgressDialog.dismiss();
									mIsOpenDialog = false;
									return;
								}

								if (!start) {
									mMenuHomeTalk.setImageResource(
											R.drawable.menu_home_talk);
									menu_hor_talk.setImageResource(R.drawable.more_hor_talk);

									if (mTalkTimerTask != null) {
										mTalkTimerTask.cancel();
										mTalkTimerTask = null;
									}

									if (mTalkTimer != null) {
										mTalkTimer.cancel();
										mTalkTimer = null;
									}
									mWindows[mCurrentChooseId].surfaceTalk
											.setImageResource(R.drawable.calling1);
									mProgressDialog.dismiss();
									
									mIsOpenDialog = false;
								} else {
									// mTalkDevice is set only on success. stopTalk later passes it
									// to checkForHasChannel.
									mTalkDevice = mWindows[mCurrentChooseId].device;
									mProgressDialog.dismiss();
									mIsOpenDialog = false;
								}
							}
						});
					}
				}.start();
			}
		} else {
			// 结束对讲
			mMenuHomeTalk.setImageResource(
					R.drawable.menu_home_talk);
			menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
			stopTalk();
		}
	}

	/**
	 * This blocks on device queries, so onAudioTalk calls it from a worker thread, never the UI
	 * thread.
	 */
	private boolean startTalk(AV_HANDLE device) {
		AV_IN_TalkFormat inParam = new AV_IN_TalkFormat();
		AV_OUT_TalkFormat outParam = new AV_OUT_TalkFormat();
		outParam.lstAudioFormat = new LinkedList<AV_Audio_Format>();

		boolean bRet = AVNetSDK.AV_QueryTalkFormat(device, inParam, outParam);
		if (!bRet) {
			showToast(R.string.common_msg_connect_timeout);
			return false;
		}

		// An empty format list from the device means it cannot talk at all, which is reported
		// differently from no matching format.
		if (outParam.lstAudioFormat.size() != 0) {
			List<AV_Audio_Format> localSupportedList = new LinkedList<AV_Audio_Format>();
			localSupportedList.add(new AV_Audio_Format(2, 16000, 16));
			localSupportedList.add(new AV_Audio_Format(2, 8000, 16));
			localSupportedList.add(new AV_Audio_Format(3, 16000, 16));
			localSupportedList.add(new AV_Audio_Format(3, 8000, 16));
			localSupportedList.add(new AV_Audio_Format(1, 16000, 16));
			localSupportedList.add(new AV_Audio_Format(1, 8000, 16));
			localSupportedList.add(new AV_Audio_Format(2, 8192, 16));
			localSupportedList.add(new AV_Audio_Format(3, 8192, 16));
			localSupportedList.add(new AV_Audio_Format(1, 8192, 16));
			int nIndex = 0;
			boolean bFind = false;
			// The order of localSupportedList sets the preference. The first local format that the
			// device also reports wins.
			for (AV_Audio_Format ecodeFormat : localSupportedList) {
				nIndex = 0;
				for (AV_Audio_Format format : outParam.lstAudioFormat) {
					if (format.equals(ecodeFormat)) {
						bFind = true;
						break;
					}
					nIndex++;
				}

				if (bFind) {
					break;
				}
			}

			if (!bFind) {
				showToast(R.string.preview_talk_format_not_support);

				return false;
			}

			AV_IN_Talk inTalk = new AV_IN_Talk();
			inTalk.nChannelID = 0;
			inTalk.nEncodeType = outParam.lstAudioFormat.get(nIndex).nEncodeType;
			inTalk.nBitsPerSample = outParam.lstAudioFormat.get(nIndex).nBitsPerSample;
			inTalk.nSamplesPerSecond = outParam.lstAudioFormat.get(nIndex).nSamplesPerSecond;
			inTalk.playerEventListener = this;

			mTalk = AVNetSDK.AV_StartTalk(device, inTalk, null);
			if (mTalk == null) {
				showToast(R.string.preview_talk_failed);
				return false;
			}

			mIsTalking = true;
			return true;
		} else {
			showToast(R.string.preview_talk_not_supportd);
			return false;
		}
	}

	private void stopTalk() {
		if (mTalk != null) {
			// mTalkTimer is cancelled only together with its task. Both are set and cleared as a
			// pair.
			if (mTalkTimerTask != null) {
				mTalkTimerTask.cancel();
				mTalkTimerTask = null;
				mTalkTimer.cancel();
				mTalkTimer = null;
			}
			// This may be called off the UI thread, so the talk icons on all four windows are
			// reset through runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 4; i++) {
						mWindows[i].surfaceTalk
								.setImageResource(R.drawable.calling1);
					}
				}
			});
			
			AVNetSDK.AV_StopTalk(mTalk);
			checkForHasChannel(mTalkDevice);
			mTalk = null;
			mIsTalking = false;
			mTalkDevice = null;
		}
	}

	private void getWidthScreen() {

		mTitleLayout.setVisibility(View.GONE);
		mHeightScreenMenu.setVisibility(View.GONE);
		mFunctionLayout.setVisibility(View.GONE);
		mMenuSecondSwitch.setVisibility(View.GONE);
		mWidthScreenMenu.setVisibility(View.VISIBLE);
		mWidthScreenMenu.bringToFront();
	}

	private void getHeightScreen() {

		mTitleLayout.setVisibility(View.VISIBLE);
		mHeightScreenMenu.setVisibility(View.VISIBLE);
		mFunctionLayout.setVisibility(View.VISIBLE);
		// The second switch row is shown only while the cloud menu is the current one.
		if (mCurrentMenuView == mMenuCloud) {
			mMenuSecondSwitch.setVisibility(View.VISIBLE);
		}
		mWidthScreenMenu.setVisibility(View.GONE);

		mGallery.setVisibility(View.GONE);
		mMenuMoreLayout.setVisibility(View.GONE);

	}

	@Override
	public void onResolutionChange(final AV_HANDLE hHandle, int nWidth,
			int nHeight) {
		// 不能支持大于1080p
		if (nWidth * nHeight > 2073600) {
			final AV_HANDLE hHandletmp = hHandle;
			runOnUiThread(new Runnable() {
				public void run() {
					for (int i = 0; i < 4; i++) {
						if (mWindows[i].player != null
								&& hHandletmp == mWindows[i].player) {
							close(i, 116);
							break;
						}
					}
				}
			});
			return;
		}

		for (int i = 0; i < 4; i++) {
			if (mWindows[i].player != null && hHandle == mWindows[i].player) {
				mWindows[i].bPlaying = true;
				mWindows[i].videoWidth = nWidth;
				final int surfaceWidth = mWindows[i].surfaceView.getWidth();
				// Scaling turns on when two thirds of the video width exceeds the surface width.
				// For example, 1280 wide gives 853, which is more than a 720 px surface, so
				// scaling is on.
				if (((nWidth * 2) / 3) > surfaceWidth) {
					AVNetSDK.AV_EnableImageScale(mWindows[i].player, true);
				} else {
					AVNetSDK.AV_EnableImageScale(mWindows[i].player, false);
				}
				break;
			}
		}

	}

	@Override
	public void onFrameRateChange(AV_HANDLE hHandle, int nFrameRate) {
		Log.d("a", "");
	}

	@Override
	public void onFrameLost(AV_HANDLE hHandle) {

	}

	@Override
	public void onNotSupportedEncode(final AV_HANDLE hHandle) {
		// SDK callbacks arrive off the UI thread. The handle is matched by reference against each
		// window's player, and the match is closed on the UI thread with code 113.
		final AV_HANDLE hHandletmp = hHandle;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 4; i++) {
					if (hHandletmp == mWindows[i].player) {
						close(i, 113);
						break;
					}
				}
			}
		});
	}

	@Override
	public int onPlayPos(AV_HANDLE hPlayBackHandle, AV_PlayPosInfo pPlayPos, Object objUserParam) {
		return 0;
	}

	@Override
	public void onRecordInfo(Object outParam, AV_Time startTime,
			AV_Time endTime, List<RecordFileInfo> lstRecordInfo) {

	}

	@Override
	public void playBackFinish(AV_HANDLE hHandle) {

	}

	@Override
	public int onConnectStatus(final AV_HANDLE hHandle, boolean bOnline,
			AV_HANDLE hLoginID, Object pUserParam) {

		// Only going offline is handled. The matching window is closed with code 112.
		if (!bOnline) {
			final AV_HANDLE hHandletmp = hHandle;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 4; i++) {
						if (hHandletmp == mWindows[i].player) {
							close(i, 112);
							break;
						}
					}
				}
			});
		}
		return 0;
	}

	@Override
	public void onViewMessage(int nMsgType, final SurfaceView nParam1,
			int nParam2) {
		// Only message type 1 is handled. Its surface is matched to a window, which is closed with
		// code 114.
		if (nMsgType == 1) {
			final SurfaceView nSurfaceView = nParam1;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 4; i++) {
						if (nSurfaceView == mWindows[i].surfaceView) {
							close(i, 114);
							break;
						}
					}
				}
			});
		}
	}

	private void showFlingIcon(int direction) {
		int[] location = new int[2];
		mWindows[mCurrentChooseId].surfaceView
				.getLocationOnScreen(location);
		int x = mFlingView.getMeasuredWidth();
		// An unmeasured icon (width 0) or one wider than 90 px is treated as 90 px wide for
		// placement.
		if (x == 0 || x > 90) {
			x = 90;
		}
		// Directions 0 to 9 each pick an icon and a position. Any other value shows nothing,
		// though the dismiss below is still scheduled.
		switch (direction) {
		case 0:
			mFlingView.setImageResource(R.drawable.fling_up);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth - x / 2,
					location[1]);
			break;
		case 1:
			mFlingView.setImageResource(R.drawable.fling_down);
			if (mIsPortrait) {
				mPopupWindow.showAtLocation(
						mWindows[mCurrentChooseId].surfaceView,
						Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth - x / 2,
						mSurfaceRootHeight * 4 / 2 + location[1] - x - TEXTHEIGHT);
			} else {
				mPopupWindow.showAtLocation(
						mWindows[mCurrentChooseId].surfaceView,
						Gravity.BOTTOM | Gravity.LEFT, mSurfaceRootWidth - x
								/ 2, TEXTHEIGHT);
			}
			break;
		case 2:
			mFlingView.setImageResource(R.drawable.fling_left);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT, 0, mSurfaceRootHeight
							+ location[1] - x / 2 - TEXTHEIGHT);
			break;
		case 3:
			mFlingView.setImageResource(R.drawable.fling_right);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT,
					mWindows[mCurrentChooseId].surfaceView.getWidth() - x,
					mSurfaceRootHeight + location[1] - x / 2 - TEXTHEIGHT);
			break;
		case 4:
			mFlingView.setImageResource(R.drawable.fling_leftup);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth / 2 - x / 2,
					mSurfaceRootHeight / 2 - x / 2 + location[1]);
			break;
		case 6:
			mFlingView.setImageResource(R.drawable.fling_leftdoen);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth / 2 - x / 2,
					mSurfaceRootHeight * 2 * 3 / 4 + location[1] - x / 2
							- TEXTHEIGHT);
			break;
		case 5:
			mFlingView.setImageResource(R.drawable.fling_rightup);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT,
					mSurfaceRootWidth * 2 * 3 / 4 - x / 2, mSurfaceRootHeight
							/ 2 - x / 2 + location[1]);
			break;
		case 7:
			mFlingView.setImageResource(R.drawable.fling_rightdown);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT,
					mSurfaceRootWidth * 2 * 3 / 4 - x / 2,
					mSurfaceRootHeight * 2 * 3 / 4 + location[1] - x / 2
							- TEXTHEIGHT);
			break;
		case 8:
			mFlingView.setImageResource(R.drawable.flingin);
			mPopupWindow
					.showAtLocation(
							mWindows[mCurrentChooseId].surfaceView,
							Gravity.TOP
									| Gravity.LEFT,
							(int) (mSurfaceRootWidth
									- Configure.screenDensity
									* 140.0F / 2.0F),
							(int) (mSurfaceRootHeight + location[1]
									- Configure.screenDensity
									* 140.0F / 2.0F - TEXTHEIGHT));
			break;
		case 9:
			mFlingView.setImageResource(R.drawable.flingout);
			mPopupWindow
					.showAtLocation(
							mWindows[mCurrentChooseId].surfaceView,
							Gravity.TOP
									| Gravity.LEFT,
							(int) (mSurfaceRootWidth
									- Configure.screenDensity
									* 140.0F / 2.0F),
							(int) (mSurfaceRootHeight + location[1]
									- Configure.screenDensity
									* 140.0F / 2.0F - TEXTHEIGHT));
			break;
		default:
			break;
		}

		// The fling icon is a flash. It is dismissed after 500 ms unless the activity is already
		// finishing.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!mActivity.isFinishing()) {
					mPopupWindow.dismiss();
				}
			}
		}, 500);
	}
}
