package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备监控画面
 */
public class PushRealPlayActivity extends Activity implements IViewListener,
		IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener {

	private RelativeLayout mTitleLayout;// title layout
	private ImageView mMenuHomeTalk;// menu上的对讲按键
	private ImageView menu_hor_talk;
	private SQLiteDatabase mDataBase;// 数据库类
	private Gallery mGallery;
	private boolean mIsPortrait = true;// 屏幕方向
	private boolean mSoundOn = false;// 声音的开关
	private TimerTask mCaptureTimerTask;
	private Timer mCaptureTimer;
	private TimerTask mWheelTimerTask;
	private Timer mWheelTimer;

	// 当前选中的窗口，默认为0，即第一窗口被选中
	private int mCurrentChooseId = 0;
	// 云台ptz步长
	private int mPTZStep = 5;

	private AV_HANDLE mTalkDevice;// 正在对讲的设备
	private boolean mIsTalking = false;// 是否正在对讲

	// 四个播放窗口
	private Window_module[] mWindows = new Window_module[4];
	// 存放正在更新的线程，退出时等待线程运行完毕
	private ArrayList<Thread> mUpdateList = new ArrayList<Thread>();
	// 存放已登录的设备
	private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>();

	// 记录activity状态
	private enum ActivityState {
		Pause,//暂停
		Resume//恢复
	};

	private ActivityState mState;
	private boolean mIsFullScreen = false;
	private byte[] mStateFlg = new byte[1];

	
	/**
	 * Class for manage channel info
	 *
	 */
	class Channel {
		// 通道号
		private int channelNum;
		// 播放序号
		private int playNum;
		// 数据库通道ID
		private int localChannelId;
		// 显示在窗口上的通道名称
		private String channelShowName;

		public int getChannelNum() {
			return channelNum;
		}

		public int getPlayNum() {
			return playNum;
		}

		public int getLocalChannelId() {
			return localChannelId;
		}

		public String getChannelShowName() {
			return channelShowName;
		}

		public Channel(int nChannelNum, int nPlayNum, int nLocalChannelId,
				String nChannelShowName) {
			channelNum = nChannelNum;
			playNum = nPlayNum;
			localChannelId = nLocalChannelId;
			channelShowName = nChannelShowName;
		}
	}

	/**
	 * 更新本地数据库中的通道名
	 * 
	 * @param mLocalChannelName
	 */
	private void updateLocalName(String[] mLocalChannelName, int handle) {
		// A null array changes nothing, not even the device's channel count. An empty array
		// deletes every channel row and sets channelcount to 0.
		if (mLocalChannelName == null) {
			return;
		}
		int count = mLocalChannelName.length;
		int sub, num;
		// Rows numbered at or above the new channel count are dropped first, so a device that
		// shrank keeps no stale channels. Example: 8 stored rows and 4 names leaves rows 0 to 3.
		mDataBase.delete("channels", "did=? and num >=?",
				new String[] { String.valueOf(handle), String.valueOf(count) });// 数量递减，删掉对于的记录
		String name;
		final String insertChannelSql = "INSERT INTO channels(did,num,name) VALUES(?,?,?)";
		final String sql = "UPDATE channels SET name =?  WHERE did = ? and num = ?";

		String maxSql = "SELECT count(*) FROM channels WHERE did = " + handle;
		Cursor c = mDataBase.rawQuery(maxSql, null);
		// After the delete, this counts the device's remaining rows. The loop treats rows 0 to
		// sub-1 as present and updates them, then inserts the rest, which assumes stored numbers
		// run from 0 without gaps. Example: sub = 2 and count = 4 updates rows 0 and 1 and inserts
		// rows 2 and 3.
		sub = 0;
		while (c.moveToNext()) {
			sub = c.getInt(0);
		}
		c.close();
		for (int i = 0; i < count; i++) {
			name = mLocalChannelName[i];
			num = i;
			if (i < sub) {
				mDataBase.execSQL(sql, new Object[] { name,
						Integer.valueOf(handle), Integer.valueOf(num) });
			} else {
				mDataBase.execSQL(insertChannelSql, new Object[] {
						Integer.valueOf(handle), Integer.valueOf(num), name });
			}
		}		
		String sqlUpdate ="UPDATE devices SET channelcount = "+count+" WHERE id= "+handle;
		mDataBase.execSQL(sqlUpdate);
	}
	/**
	 * Starts a timer that posts wheel refresh messages every 100 ms and
	 * stops it after one second
	 */
	private void freshWheel() {
		// Any earlier wheel timer is cancelled first so only one posts refresh messages at a time.
		if (mWheelTimerTask != null) {
			mWheelTimerTask.cancel();
		}
		if (mWheelTimer != null) {
			mWheelTimer.cancel();
		}
		mWheelTimer = new Timer();
		mWheelTimerTask = new FreshTimerTask(118,
				0);
		// Posts message 118 with num 0 right away and then every 100 ms until the delayed stop
		// below runs, about ten messages in all.
		mWheelTimer.scheduleAtFixedRate(mWheelTimerTask, 0, 100);
		mHandler.postDelayed(new Runnable() {

			// Reads the fields when it runs, so it stops whichever wheel timer is current at that
			// moment.
			@Override
			public void run() {
				if (mWheelTimerTask != null)
					mWheelTimerTask.cancel();
				if (mWheelTimer != null)
					mWheelTimer.cancel();
			}
		}, 1000);

	}

	/**
	 * Timer task class for update the channel status
	 * 
	 */
	public class FreshTimerTask extends TimerTask {
		private int mNo;
		private int mIndex;

		public FreshTimerTask(int no, int index) {
			mNo = no;
			mIndex = index;
		}

		/**
		 * Runs on the timer thread; the work is handed to mHandler as a message carrying the index
		 * under the key "num".
		 */
		public void run() {
			Message m = mHandler.obtainMessage();
			Bundle b = new Bundle();
			m.what = mNo;
			b.putInt("num", mIndex);
			m.setData(b);
			mHandler.sendMessage(m);
		}
	}

	/**
	 * Exit the activity
	 * 
	 * @param isFinishAll
	 *            whether to all the relevant activity
	 */
	private void exit(boolean isFinishAll) {
		// Talk and streams are closed before the devices are logged out. The list is locked
		// because onConnectStatus removes entries from another thread.
		stopTalk();
		closeAll();
		// logout all the device
		synchronized (mDeviceList) {
			for (int i = 0; i < mDeviceList.size(); i++) {
				AVNetSDK.AV_Logout(mDeviceList.get(i));
			}
			mDeviceList.clear();
		}
		setResult(-1);
		// Waits for the threads in mUpdateList before the parent activity may be finished.
		UIUtility.waitUpdateExit(mUpdateList, this);
		// if isFinishAll == true ,close the parent activity
		if (isFinishAll && FunctionGridActivity.instance != null
				&& !FunctionGridActivity.instance.isFinishing()) {
			FunctionGridActivity.instance.finish();
		}

	}

	@Override
	protected void onResume() {
		// get the PTZ step from Preferences
		mPTZStep = getSharedPreferences("dss_config", 0).getInt("ptz", 5);
		getGroupData();
		// In full screen only the chosen window renders; otherwise all four do.
		if (!mIsFullScreen) {
			for (int i = 0; i < 4; i++) {
				if (mWindows[i].player != null) {
					AVNetSDK.AV_EnableRender(mWindows[i].player, true);
				}
			}
		} else {
			if (mWindows[mCurrentChooseId].player != null) {
				AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player,
						true);
			}
		}


		// Audio is reopened only for the chosen window.
		if (mSoundOn && mWindows[mCurrentChooseId].player != null)
			AVNetSDK.AV_OpenAudio(mWindows[mCurrentChooseId].player);

		// 首先清空背景图标，在重新设置背景可以防止该操作不成功
		// 为Layout设置背景图片
		mTitleLayout.setBackgroundResource(0);
		mTitleLayout.setBackgroundResource(R.drawable.title_back);
		// 为防止背景不能正常显示，在activity启动后再设置背景
		mHandler.postDelayed(new Runnable() {

			public void run() {
				mTitleLayout.setBackgroundResource(0);
				mTitleLayout.setBackgroundResource(R.drawable.title_back);
				mTitleLayout.invalidate();

				// 为当前选中窗口设置背景
				if (mWindows[mCurrentChooseId] != null) {
					mWindows[mCurrentChooseId].surfaceBack
							.setBackgroundColor(Color.rgb(255, 180, 0));
					mWindows[mCurrentChooseId].surfaceBack.invalidate();
				}
			}
		}, 500);

		// mStateFlg serves only as the lock guarding mState.
		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
		}

		super.onResume();
	}

	/**
	 * when the activity is paused,close the sound and the video render
	 */
	protected void onPause() {
		for (int i = 0; i < 4; i++) {
			if (mWindows[i].player != null) {
				AVNetSDK.AV_EnableRender(mWindows[i].player, false);
				if (mSoundOn)
					AVNetSDK.AV_CloseAudio(mWindows[i].player);
			}
		}

		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}
		super.onPause();
	}

	/**
	 * destroy the activity,close the stream and logout all the device
	 */
	@Override
	protected void onDestroy() {
		try {
			// The capture timer is cancelled first so no snapshot runs against players that
			// closeAll is about to close.
			if (mCaptureTimerTask != null) {
				mCaptureTimerTask.cancel();
				mCaptureTimerTask = null;
			}
			if (mCaptureTimer != null) {
				mCaptureTimer.cancel();
				mCaptureTimer = null;
			}
			// save all the player's status
			saveAllPlayer();
			// stop the talk
			stopTalk();
			// stop All the stream;
			closeAll();
			// Exceptions are caught so that dismissDialog and super.onDestroy still run.
			if (mDataBase != null && mDataBase.isOpen()) {
				mDataBase.close();
				mDataBase = null;
			}
			// release the play views
			for (int i = 0; i < 4; i++) {
				((IPlayView) mWindows[i].surfaceView).uninit();
				mWindows[i].surfaceView = null;
			}
			synchronized (mDeviceList) {
				for (int j = 0; j < mDeviceList.size(); j++) {
					AVNetSDK.AV_Logout(mDeviceList.get(j));
				}
				mDeviceList.clear();
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// make sure all dialogs are dismissed
			dismissDialog();
		}
		super.onDestroy();
	}

	@Override
	public int onConnectStatus(final AV_HANDLE hLoginIDtmp, boolean bOnline,
			String strDevIp, int devPort, Object refUserParam) {
		// Only going offline is handled. The lost device leaves mDeviceList, and talk stops only
		// when the lost handle is the same object as mTalkDevice.
		if (!bOnline) {
			synchronized (mDeviceList) {
				if (mDeviceList.contains(hLoginIDtmp)) {
					mDeviceList.remove(hLoginIDtmp);
				}
			}
			// The callback may arrive off the UI thread, so view changes are posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mIsTalking && hLoginIDtmp == mTalkDevice) {
						mMenuHomeTalk
								.setImageResource(R.drawable.menu_home_talk);
						menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
						stopTalk();
					}
				}
			});
		}
		return 0;
	}

	/**
	 * callback Handle for player's event
	 */
	@Override
	public void onPlayEvent(final AV_HANDLE hHandletmp, PlayEvent playEvent) {
		if (playEvent.SDCardFull) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 4; i++) {
						// Handles are matched by reference. Only the window playing the reporting
						// handle stops recording, and the toast shows even if no window matches.
						if (hHandletmp == mWindows[i].player) {
							stopRecord(i);
							break;
						}
					}
					showToast(R.string.common_msg_sdcard_full);
				}
			});
		} else if (playEvent.NotSupportAudioFormat) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mIsTalking) {
						mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
						menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
						stopTalk();
						showToast(R.string.preview_talk_format_not_support);
					}
				}
			});
		}
	}
	
	/**
	 * Takes one snapshot per timer run. The run after the last snapshot cancels the task and timer
	 * and clears both fields. Example: mode 1 snaps on runs 1 to 3 and stops on run 4; mode 0
	 * stops on the first run.
	 */
	private class CaptureTimerTask extends TimerTask {
		int index = 0;
		int count = 0;
		int current = 0;

		/**
		 * the way of the snapshot, if mode == 1 means snap three pictures,
		 * if mode == 2 means snap five pictures, otherwise no picture is
		 * taken by this task
		 * 
		 * @see snapShot
		 * @param mode
		 * @param index
		 */
		public CaptureTimerTask(int mode, int index) {
			this.current = index;
			switch (mode) {
			case 0:
				break;
			case 1:
				count = 3;
				break;
			case 2:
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
	};

	/**
	 * ptz button click listener, sends a ptz command and stops it after 200 ms
	 */
	private class CloudClickListener implements View.OnClickListener {
		private int mCommand = 0;

		public CloudClickListener(int command) {
			this.mCommand = command;
		}

		@Override
		public void onClick(View v) {
			if (mWindows[mCurrentChooseId].player == null) {
				return;
			}
			AV_IN_PTZ pInParam = new AV_IN_PTZ();
			pInParam.nChannelID = mWindows[mCurrentChooseId].num;
			pInParam.nType = (byte) mCommand;
			pInParam.nParam1 = 0;
			pInParam.nParam2 = mPTZStep;
			pInParam.nParam3 = 0;
			pInParam.bStop = false;

			AV_OUT_PTZ outParam = new AV_OUT_PTZ();
			AVNetSDK.AV_ControlPTZ(
					mWindows[mCurrentChooseId].device,
					pInParam, outParam);

			// The stop command reads mCurrentChooseId and mPTZStep when it runs, 200 ms later, not
			// when clicked.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// stop ptz command
					AV_IN_PTZ pInParam = new AV_IN_PTZ();
					pInParam.nChannelID = mWindows[mCurrentChooseId].num;
					pInParam.nType = (byte) mCommand;
					pInParam.nParam1 = 0;
					pInParam.nParam2 = mPTZStep;
					pInParam.nParam3 = 0;
					pInParam.bStop = true;

					AV_OUT_PTZ outParam = new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(
							mWindows[mCurrentChooseId].device,
							pInParam, outParam);

				}
			}, 200);
		}
	}

	/**
	 * ptz touch listener interface
	 */
	private class CloudTouchListener implements View.OnTouchListener {
		private boolean isDown = false;
		private int mCommand = 0;
		private int mStep = 5;
		private boolean bStop = false;
		private Thread mPTZThread;

		public CloudTouchListener(int command, int step, boolean stop) {
			mCommand = command;
			mStep = step;
			bStop = stop;
		}

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isDown = true;
				if (!mIsPortrait) {
					mGallery.setSelection(mCommand, true);
				}
				mPTZThread = null;
				// While the finger is down, this thread resends the move command every 100 ms. It
				// also ends once the chosen window has no player.
				mPTZThread = new Thread() {
					public void run() {
						while (isDown
								&& mWindows[mCurrentChooseId].player != null) {
							AV_IN_PTZ pInParam = new AV_IN_PTZ();
							pInParam.nChannelID = mWindows[mCurrentChooseId].num;
							pInParam.nType = (byte) mCommand;
							pInParam.nParam1 = 0;
							pInParam.nParam2 = mStep;
							pInParam.nParam3 = 0;
							pInParam.bStop = bStop;

							AV_OUT_PTZ outParam = new AV_OUT_PTZ();
							AVNetSDK.AV_ControlPTZ(
									mWindows[mCurrentChooseId].device,
									pInParam, outParam);

							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				mPTZThread.start();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				isDown = false;
				// With no player in the chosen window, no stop command is sent.
				if (mWindows[mCurrentChooseId].player == null) {
					break;
				}
				if (mPTZThread != null) {
					// Joining waits for the resend loop to finish, so the stop command below is
					// the last one sent. The UI thread blocks for up to one sleep plus one SDK
					// call.
					try {
						mPTZThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				AV_IN_PTZ pInParam = new AV_IN_PTZ();
				pInParam.nChannelID = mWindows[mCurrentChooseId].num;
				pInParam.nType = (byte) mCommand;
				pInParam.nParam1 = 0;
				pInParam.nParam2 = mStep;
				pInParam.nParam3 = 0;
				pInParam.bStop = true;

				AV_OUT_PTZ outParam = new AV_OUT_PTZ();
				AVNetSDK.AV_ControlPTZ(
						mWindows[mCurrentChooseId].device,
						pInParam, outParam);
				break;
			}
			// in landscape, consume the touch event
			return !mIsPortrait;
		}
	}

	/**
	 * Class for manage device info
	 */
	class Device {
		private String ip;
		private int port;
		private String userName;
		private String passWord;
		private int id;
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

	/**
	 * Gallery adapter for the ptz images
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return cloudImage.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setBackgroundResource(cloudImage[position]);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Only the first four images get a touch listener, and each uses its position as the
			// PTZ command. The step is the mPTZStep value at the time the view is created.
			if (position < 4) {
				i.setOnTouchListener(new CloudTouchListener(position, mPTZStep,
						false));
			}
			return i;
		}
	}

	/**
	 * Class for mGestureDetector,double tap detect
	 * 
	 */
	private class mDoubleTapListener implements
			GestureDetector.OnDoubleTapListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {

			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {
		private List<View> viewList;// 每页的view管理集合

		public ViewPagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			((ViewPager) collection).addView(viewList.get(position), 0);

			return viewList.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches only its own View instance, since instantiateItem returns the view
			// itself.
			return view == (object);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
		
		@Override
        public int getItemPosition(Object object) {
            // Reporting every page as POSITION_NONE makes the pager rebuild all pages on
            // notifyDataSetChanged.
            return POSITION_NONE; 
        }   

	}
}
