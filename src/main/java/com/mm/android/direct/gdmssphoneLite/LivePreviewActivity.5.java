package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_Audio_Format;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LivePreviewActivity extends Activity implements IViewListener,
		IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener {

	private SQLiteDatabase mDataBase;
	private MsgHelper mHelper;

	private Window_module[] mWindows = new Window_module[4];
	private MusicTool mMusicCapture;

	private AlarmPopWindow mAlarmPopwindow;
	private FlashPopWindow mFlashPopWindow;
	private Activity mActivity;

	private Timer mCaptureTimer;
	private TimerTask mCaptureTimerTask;

	private boolean mIsPortrait = true;

	private boolean mIsOpenDialog = false;

	private LinearLayout mWidthScreenMenu;

	private int mSurfaceRootHeight;
	private int mSurfaceRootWidth;

	private ProgressDialog mProgressDialog = null;
	private int mThreadIndex = 0;

	private int mCurrentChooseId = 0;
	/**
	 * An id of -1 marks an empty favourite slot.
	 */
	private int[] nowIds = new int[4];// 收藏夹id
	private String[] nowNames = new String[4];// 收藏夹名字

	private AV_HANDLE mTalk;
	private Timer mTalkTimer;
	private TimerTask mTalkTimerTask;
	private boolean mIsTalking = false;
	private AV_HANDLE mTalkDevice;
	private ImageView mMenuHomeTalk;
	private ImageView menu_hor_talk;
	private int mTalkDeviceId = -1;

	/**
	 * Runs on the Timer thread and only posts to mHandler, so the handling runs on the handler's
	 * thread. what is the given number, and "num" is the window index.
	 */
	public class FreshTimerTask extends TimerTask {

		private int mNo;
		private int mIndex;

		public FreshTimerTask(int no, int index) {
			mNo = no;
			mIndex = index;
		}

		@Override
		public void run() {
			Message m = mHandler.obtainMessage();
			Bundle b = new Bundle();
			m.what = this.mNo;
			b.putInt("num", this.mIndex);
			m.setData(b);
			mHandler.sendMessage(m);
		}
	}

	private void openAlarmOut(View v) {
		if (mWindows[mCurrentChooseId].player != null && !mIsOpenDialog) {
			Device dev = getDeviceByLocalChannel(mWindows[mCurrentChooseId].localId);
			int deviceid = dev.id;

			mAlarmPopwindow = new AlarmPopWindow(mActivity, mDataBase,
					mHelper, mWindows[mCurrentChooseId].device, deviceid);

			int width;
			int height;
			int x = 0;
			int y;
			if (mIsPortrait) {
				width = mSurfaceRootWidth * 2;
				// Portrait example with width 240: the popup is 480 by 320.
				height = mSurfaceRootWidth * 4 / 3;
				y = 18;
			} else {
				// Landscape example with height 300, menu 200 and view 50: width = 570, height =
				// 400, x = -(75 + 570) = -645, which places the popup to the left of the view.
				width = mSurfaceRootHeight * 2 - 30;
				height = mSurfaceRootHeight * 4 / 3;
				x = -((mWidthScreenMenu.getWidth() - v.getWidth())
						/ 2 + width);
				y = -v.getHeight();
			}

			mAlarmPopwindow.showPopWindow(v, width, height, x, y);

			// Set after showing. The dismiss listener clears it, so only one popup is open at a
			// time.
			mIsOpenDialog = true;
			mAlarmPopwindow
					.setDismissListener(new AlarmPopWindow.PopDismissListener() {
						@Override
						public void onDismiss() {
							mIsOpenDialog = false;
						}
					});
		}
	}

	private void openFlash(View v) {
		if (mWindows[mCurrentChooseId].player != null && !mIsOpenDialog) {
			mFlashPopWindow = new FlashPopWindow(mActivity, mHelper,
					mWindows[mCurrentChooseId].device);

			int width;
			int height;
			int y;
			int x = 0;
			if (mIsPortrait) {
				width = mSurfaceRootWidth * 2;
				// Here portrait uses 3/4, so width 240 gives a 480 by 180 popup.
				height = mSurfaceRootWidth * 3 / 4;
				y = 18;
			} else {
				width = mSurfaceRootHeight * 2 - 30;
				height = mSurfaceRootHeight * 4 / 3;
				x = -((mWidthScreenMenu.getWidth() - v.getWidth())
						/ 2 + width);
				y = -v.getHeight();
			}

			mFlashPopWindow
					.setDismissListener(new FlashPopWindow.PopDismissListener() {
						@Override
						public void onDismiss() {
							mIsOpenDialog = false;
						}
					});
			mFlashPopWindow.showPopWindow(v, width, height, x, y);
			mIsOpenDialog = true;
		}
	}

	private void openOneMemoryChannel() {

		if (mWindows[mCurrentChooseId].player == null) {
			int nextid = -1;
			int nextnum = -1;
			nextid = nowIds[this.mCurrentChooseId];
			if (nextid != -1) {

				// If this favourite is already playing in some window, the device list is shown
				// instead of opening it twice.
				for (int i = 0; i < 4; i++) {
					if (mWindows[i] != null) {
						if (mWindows[i].player != null) {
							if (mWindows[i].localId == nextid) {
								openDeviceList();
								return;
							}
						}
					}
				}
				// If no row matches, nextnum stays -1. If several rows match, the last one wins.
				String sql = "select num from channels where id = "
						+ nextid;
				Cursor c = mDataBase.rawQuery(sql, null);
				int num = -1;
				while (c.moveToNext()) {
					num = c.getInt(0);
					nextnum = num;
				}
				c.close();

				playChannel(nextid,
						this.nowNames[this.mCurrentChooseId], nextnum);

			} else {
				openDeviceList();
			}
		}
	}

	private void openAllMemoryChannel() {
		// An entry stays -1 when its slot has no favourite, its window already plays, or its
		// channel is open in another window. playChannels receives these -1 entries.
		int[] into = new int[4];
		Arrays.fill(into, -1);
		boolean bFlag = false;
		boolean bOpenList = true;
		int nextid = -1;
		for (int i = 0; i < 4; i++) {
			nextid = nowIds[i];

			if (nextid != -1) {
				boolean bOpen = false;
				if ((mWindows[i] != null) && (mWindows[i].player != null)) {
					bOpen = true;
				} else {
					for (int j = 0; j < 4; j++) {
						if (mWindows[j] != null) {
							if (mWindows[j].player != null) {
								if (mWindows[j].localId == nextid) {
									bOpen = true;
									break;
								}
							}
						}
					}
				}
				if (!bOpen) {
					into[i] = nextid;
					bFlag = true;
				}
			}
		}
		if (bFlag) {
			final int[] ids = into;
			mProgressDialog = ProgressDialog.show(LivePreviewActivity.this,
					getString(R.string.common_msg_wait),
					getString(R.string.common_msg_connecting));
			mProgressDialog.setCancelable(false);
			// Connecting blocks, so it runs off the UI thread behind a dialog that cannot be
			// cancelled.
			new Thread("LivePreviewThread_" + (++mThreadIndex)) {

				@Override
				public void run() {
					Log.d("aa", "start openAll thread");
					playChannels(ids, nowNames, 1);
					dismissDialog();
				}
			}.start();

		} else {
			for (int i = 0; i < 4; i++) {
				if (mWindows[i] != null) {
					if (mWindows[i].player != null) {
						bOpenList = false;
						break;
					}
				}
			}
			// The device list is shown only when nothing was opened and no window is playing.
			if (bOpenList) {
				openDeviceList();
			}
		}
	}

	private void snapShot(int index) {

		if (mWindows[index].player != null && mWindows[index].bPlaying
				&& !isFinishing()) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				showToast(R.string.common_msg_no_sdcard);
			} else {
				Date now = new Date();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// The name is only second-precise, so two snapshots in the same second reuse one
				// file name.
				String strFileName = "/sdcard/snapshot/" + df.format(now)
						+ ".jpg";
				if (AVNetSDK.AV_SnapPicture(mWindows[index].player,
						strFileName, 100)) {
					
					mMusicCapture.playSound(0, 0);
				} else {

					int res = mHelper.getMsg(AVPlaySDK.getLastError());
					showToast(res);
				}
			}
		}
	}
	
	/**
	 * Returns false when the window is not playing, the card is not mounted, or the SDK snap
	 * fails.
	 */
	private boolean snapShot(int index, String strFileName) {
		boolean record = false;
		if (mWindows[index].player != null && mWindows[index].bPlaying) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				showToast(R.string.common_msg_no_sdcard);
			} else {
				if (AVNetSDK.AV_SnapPicture(mWindows[index].player,
						strFileName, 100)) {
					record = true;
				} 
				else {
					showToast(R.string.common_msg_sdcard_full);
				}
			}
		}
		return record;
	}

	private void multiCapture(int mode, int index) {
		if (mWindows[index] != null && mWindows[index].bPlaying) {
			// Only one capture timer at a time. A new request is ignored while mCaptureTimerTask
			// is set.
			if (mCaptureTimerTask == null) {
				mCaptureTimer = new Timer();
				mCaptureTimerTask = new CaptureTimerTask(mode, index);
				mCaptureTimer
						.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
			}
		}
	}

	private void startRecord(int index) {
		if (mWindows[index].player != null
				&& mWindows[index].bPlaying) {

			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				showToast(R.string.common_msg_no_sdcard);
			} else if (!UIUtility.checkSDCard()) {
				showToast(R.string.common_msg_sdcard_full);
			} else {
				Date now = new Date();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String strFilePath = "/sdcard/snapshot/video/";

				// Both names come from the same Date, so the .dav and .jpg share one base name.
				String videoName = strFilePath + df.format(now) + ".dav";
				String imageName = strFilePath + df.format(now) + ".jpg";
				boolean record = false;
				// The cover image is taken first. If it fails, no timer is started and no
				// recording begins.
				record = snapShot(index, imageName);
				if (record == false)
				{
					return;
				}
				Timer timer = new Timer();
				// Posts message 116 for this window every second. The window keeps the timer, and
				// stopRecord stops it through stopRecord on the window.
				FreshTimerTask timerTask = new FreshTimerTask(116,
						index);
				timer.scheduleAtFixedRate(timerTask, 0, 1000);
				mWindows[index].startRecord(timer, timerTask);
				AV_IN_StartRecord inPara = new AV_IN_StartRecord();
				inPara.filePath = videoName;
				AV_OUT_StartRecord outPara = new AV_OUT_StartRecord();
				AVNetSDK.AV_StartRecord(
						mWindows[index].player, inPara, outPara);
			}
		}
	}

	private void stopRecord(int index) {
		// Runs even without a player, so the window's record timer is always stopped.
		mWindows[index].stopRecord();
		if (mWindows[index].player != null) {
			AVNetSDK.AV_StopRecord(mWindows[index].player);
		}
	}

	/**
	 * Connection details for one device. channelList starts empty.
	 */
	class Device {
		private int id;
		private String ip;
		private int port;
		private String userName;
		private String passWord;
		private int subType;
		private ArrayList<Channel> channelList;

		public Device(String nIp, int nPort, String nUserName,
				String nPassWord, int nId, int nSubType) {
			ip = nIp;
			port = nPort;
			userName = nUserName;
			passWord = nPassWord;
			id = nId;
			subType = nSubType;
			channelList = new ArrayList<Channel>();
		}

		public String getIp() {
			return ip;
		}

		public int getPort() {
			return port;
		}

		public String getUserName() {
			return userName;
		}

		public String getPassWord() {
			return passWord;
		}

		public int getId() {
			return id;
		}

		public int getSubType() {
			return subType;
		}

		public ArrayList<Channel> getChannelList() {
			return channelList;
		}
	}

	private void openTalkList() {

		if (!mIsOpenDialog) {
			Intent i = new Intent();
			i.putExtra("talkId", mTalkDeviceId);
			i.setClass(LivePreviewActivity.this, DeviceTalkActivity.class);
			// Request code 110. All windows stop rendering while the talk list covers them.
			startActivityForResult(i, 110);
			mIsOpenDialog = true;

			for (int j = 0; j < 4; j++) {
				if (mWindows[j].player != null) {
					AVNetSDK.AV_EnableRender(mWindows[j].player, false);
				}
			}
		}
	}

	/**
	 * Starts talk on the selected window when it has a player. While a talk is active, the same
	 * action stops it whatever window is selected.
	 */
	private void onAudioTalk(View v) {
		if ((mWindows[mCurrentChooseId].player != null)
				|| (mIsTalking)) {
			if (!mIsTalking) {
				if (!mIsOpenDialog) {
					mWindows[mCurrentChooseId].surfaceTalk
							.setVisibility(View.VISIBLE);
					mMenuHomeTalk.setImageResource(R.drawable.menu_home_talkon);
					menu_hor_talk
							.setImageResource(R.drawable.more_hor_talkon);

					mTalkTimer = new Timer();
					mTalkTimerTask = new FreshTimerTask(109,
							mCurrentChooseId);
					mTalkTimer.scheduleAtFixedRate(mTalkTimerTask, 0, 1000);

					// Live audio is closed before talk starts.
					closeAudio();

					mProgressDialog = ProgressDialog
							.show(LivePreviewActivity.this,
									getString(R.string.common_msg_wait),
									getString(R.string.common_msg_connecting));
					mProgressDialog.setCancelable(false);
					// Blocks the other popups and the talk list until the connect attempt ends.
					mIsOpenDialog = true;

					new Thread() {
						@Override
						public void run() {
							// The talk connection can block, so it runs off the UI thread. UI
							// state is settled in runOnUiThread afterwards.
							final boolean start = startTalk(mWindows[mCurrentChooseId].device);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// If the activity is finishing, only the dialog and flag are
									// cleared. The icons and timer are left as they are.
									if (isFinishing()) {
										dismissDialog();
										mIsOpenDialog = false;
									} else if (!start) {
										mMenuHomeTalk
												.setImageResource(R.drawable.menu_home_talk);
										menu_hor_talk
												.setImageResource(R.drawable.more_hor_talk);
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
										dismissDialog();
										mIsOpenDialog = false;
									} else {
										// Remembered so stopTalk can end the talk even after the
										// selected window changes.
										mTalkDevice = mWindows[mCurrentChooseId].device;
										Device dev = getDeviceByLocalChannel(mWindows[mCurrentChooseId].localId);
										mTalkDeviceId = dev.id;
										dismissDialog();
										mIsOpenDialog = false;
									}
								}
							});
						}
					}.start();
				}
			} else {
				mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
				menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
				stopTalk();
			}
		}
	}

	/**
	 * Runs on a worker thread from onAudioTalk. Returns true only when a talk handle was obtained,
	 * which also sets mIsTalking.
	 */
	private boolean startTalk(AV_HANDLE device) {

		AV_IN_TalkFormat inParam = new AV_IN_TalkFormat();
		AV_OUT_TalkFormat outParam = new AV_OUT_TalkFormat();
		outParam.lstAudioFormat = new LinkedList<AV_Audio_Format>();
		boolean bRet = AVNetSDK.AV_QueryTalkFormat(device, inParam,
				outParam);

		if (!bRet) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(R.string.common_msg_connect_timeout);
				}
			});
			return false;
		} else if (outParam.lstAudioFormat.size() == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					showToast(R.string.preview_talk_not_supportd);
				}
			});
			return false;
		}

		// Locally supported talk formats, in order of preference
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
		// Walks the local formats in preference order and, for each, scans the device's list.
		// nIndex restarts at 0 for each local format, so after the break it is the position in the
		// device's list, not in the local one. Example: device lists (1,8000,16),(2,8000,16);
		// (2,16000,16) is not found, (2,8000,16) is, so nIndex = 1.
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

		// Encode type, bits and rate come from the device's entry at nIndex, which equals the
		// local format that matched.
		inTalk.nEncodeType = outParam.lstAudioFormat.get(nIndex).nEncodeType;
		inTalk.nBitsPerSample = outParam.lstAudioFormat.get(nIndex).nBitsPerSample;
		inTalk.nSamplesPerSecond = outParam.lstAudioFormat
				.get(nIndex).nSamplesPerSecond;

		inTalk.playerEventListener = this;
		mTalk = AVNetSDK.AV_StartTalk(device, inTalk, null);
		if (mTalk == null) {
			showToast(R.string.preview_talk_failed);
			return false;
		} else {
			mIsTalking = true;
			return true;
		}
	}

	private void stopTalk() {
		if (mTalk != null) {
			if (mTalkTimerTask != null) {
				mTalkTimerTask.cancel();
				mTalkTimer.cancel();
				mTalkTimerTask = null;
				mTalkTimer = null;
			}
			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					for (int i = 0; i < 4; i++) {
						mWindows[i].surfaceTalk
								.setImageResource(R.drawable.calling1);
					}

				}
			});
			
			// checkForHasChannel needs mTalkDevice, so it must run before mTalkDevice is cleared
			// below.
			AVNetSDK.AV_StopTalk(mTalk);
			checkForHasChannel(mTalkDevice);
			mTalk = null;
			mIsTalking = false;
			mTalkDeviceId = -1;
			mTalkDevice = null;
		}

	}
}
