package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.playback.CPlayBack;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_DetachCallState;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_DetachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.db.Group;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.LoginHandle;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.RealPlayer;
import com.mm.android.manager.RealplayerManager;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LivePreviewFragment extends Fragment implements
		IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener,
		ConnectStatusListener, IPlayerEventListenr, ILoginResultListener,
		DisconnectEventListener, MainActivity.OnExitListener, IAV_NotifyProcess,
		IAV_TalkStatusNotify {
	private enum MenuMode {
		NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW;
	}

	private int mPreviewParentWidth;
	private int mPreviewParentHeight;

	private String mMsg;
	private AlarmPopWindow mAlarmPopwindow;
	private ActivityState mState;
	private byte[] mStateFlg = new byte[1];
	private View rightLine;
	private View leftLine;
	private int mFragmentMode = 0;
	private boolean mSoundOn = false;
	private ProgressDialog mProgressDialog = null;
	private boolean mIsTalking = false;
	private ImageView mMenuTalk;
	private String mTarget;
	private View mRootView;
	private Timer mCaptureTimer;
	private TimerTask mCaptureTimerTask;
	private ImageView menu_hor_talk;
	private AV_HANDLE mTalkDevice;
	private int mTalkDeviceId = -1;
	private MsgHelper mHelper;
	
	private PopupWindow mStreamSettingView;

	private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>();
	private boolean mIsPortrait = true;
	private AbsoluteLayout mScreenWallLayout;
	private DeviceManager deviceManager;
	private RealplayerManager realplayerManager;
	private LoginHandleManager loginHandleManager;
	private Group mCurGroup;
	private View guideLivePreviewLayout;
	private SharedPreferences config;
	SharedPreferences.Editor editor;
	private View guidePlayViewLayout1;
	private View guidePlayViewLayout2;
	private View guideCloudLayout;
	private boolean mIsOpenDialog = false;
	private Activity mActivity;
	private Window_module_new[] mWindows = new Window_module_new[256];
	private Window_widget_module[] mWindowViews = new Window_widget_module[16];
	private int mThreadIndex = 0;
	public static LivePreviewFragment instance = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("fragement", "onActivityResult");
		mIsOpenDialog = false;
		for (int i = getStartIndex(); i < getEndIndex(); i++) {
			if(mWindows[i].isPlaySuccess()){
				realplayerManager.enableRender(i,true);
				Log.d("RealplayerManager","");
			}
		}
		
		if ((requestCode == 101) && (resultCode != 0)) {
			if (resultCode == Activity.RESULT_OK) {
				int channelId = data.getIntExtra("channelId", -1);
				playChannel(channelId);
			} else if (resultCode == 1) {
				ArrayList<Integer> channelIDs = data.getIntegerArrayListExtra("gIds");
				playChannels(channelIDs,0);
			}
		}else if (requestCode == DialogActivity.ADD_GROUP  && (resultCode == Activity.RESULT_OK)) {
			if(data != null){
				String groupName = data.getStringExtra("groupName");
				if(groupName != null){
					mCurGroup = new Group();
					mCurGroup.setGroupName(groupName);
					saveGroup(mCurGroup, 1);
				}
			}
		} else if ((requestCode == 119) && (resultCode == -1)) {
			int interval = data.getIntExtra("point", 0);
			if ((mWindows[getCurrentIndex()] != null)
					&& mWindows[getCurrentIndex()].isPlaySuccess()) {
				AV_IN_PTZ stIn = new AV_IN_PTZ();
				stIn.nChannelID = getChannelNumByIndex();
				stIn.nType = 16;
				stIn.nParam1 = 0;
				stIn.nParam2 = interval;
				stIn.nParam3 = 0;
				stIn.bStop = false;

				AV_OUT_PTZ stOut = new AV_OUT_PTZ();
				AVNetSDK.AV_ControlPTZ(getLoginHandleByIndex(getCurrentIndex(), 0), stIn, stOut);
			}
		} else if ((requestCode == 110) && (resultCode == Activity.RESULT_OK)) {

			mProgressDialog = ProgressDialog.show(mActivity,
					getString(R.string.common_msg_wait),
					getString(R.string.common_msg_connecting));
			mProgressDialog.setCancelable(false);
			
			closeAudio();
			
			final int deviceId = data.getIntExtra("talkId", -1);
			new Thread("LivePreviewThread_" + (++mThreadIndex)) {
				@Override
				public void run() {
					Device device = deviceManager.getDeviceByID(deviceId);
					LoginHandle loginHandle = loginHandleManager.getLoginHandle(device);

					AV_HANDLE handle = loginHandle.getHandle();
					if (handle == null) {
						Message msg = mHandler.obtainMessage();
						Bundle data = new Bundle();
						msg.what = 105;
						data.putInt("resId", mHelper.getMsg(loginHandle.getLoginResult().emErrorCode));
						msg.setData(data);
						mHandler.sendMessage(msg);

						dismissDialog();
						return;
					}
					
					if (mIsTalking) {
						stopTalk();
					}
					
					if(!startTalk(handle))
					{
						loginHandle.release();
						
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWindowViews[getCurrentIndex()].surfaceTalk.setImageResource(R.drawable.liveperview_talk);
								if (mMenuTalk != null) {
									mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
									menu_hor_talk.setSelected(false);
								}
							}
						});
						
					}
					else
					{
						mTalkDevice = handle;
						mTalkDeviceId = deviceId;
						
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mMenuTalk != null) {
									mMenuTalk.setImageResource(R.drawable.menu_first_talkon);
									menu_hor_talk.setSelected(true);
								}
							}
						});
						
					}
					
					dismissDialog();
				}
			}.start();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("fragement", "onAttach"+this);
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		clearCloudView();
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			clearControlView();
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
		
		if (mAlarmPopwindow != null) {
			mAlarmPopwindow.dismiss();
			mAlarmPopwindow = null;
		}

		getSurfaceSize();

		RelativeLayout.LayoutParams absoluteParams = new RelativeLayout.LayoutParams(
				mPreviewParentWidth, mPreviewParentHeight);
		mScreenWallLayout.setLayoutParams(absoluteParams);

		changeWindow(true);
		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public int onConnectStatus(final AV_HANDLE loginHandle, boolean connected,
			String ip, int port, Object objUserData) {
		if (connected == false) {
			synchronized (mDeviceList) {
				if (mDeviceList.contains(loginHandle)) {
					mDeviceList.remove(loginHandle);
				}
			}
			
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mIsTalking && (loginHandle == mTalkDevice)) {
						mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
						menu_hor_talk.setSelected(false);
						stopTalk();
					}
				}
			});
		}

		return 0;
	}

	@Override
	public int onConnectStatus(AV_HANDLE reLoginHandle,
			boolean connected, AV_HANDLE oldLoginHandle, Object userData) {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity  = getActivity();
		UIUtility.checkInit(mActivity);
		super.onCreate(savedInstanceState);
		instance = this;
		
		InitData();

		if (this.mFragmentMode == 0) {
			MainActivity temp = (MainActivity) this.getActivity();
			temp.setFlagment(this);
		}

		Log.d("fragement", "onCreate"+this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("fragement", "onCreateView"+this);
		mRootView = null;
		mRootView = inflater.inflate(R.layout.preview32, container, false);

		InitUIView(mRootView);
		
		leftLine = mRootView.findViewById(R.id.left_line);
		rightLine = mRootView.findViewById(R.id.right_line);
		
		// ///////// handle guide start
		if (this.mFragmentMode == 0) {

			guideLivePreviewLayout = (View) mRootView
					.findViewById(R.id.guide_livepreview_layout);
			guidePlayViewLayout1 = (View) mRootView
					.findViewById(R.id.guide_playview_layout_1);
			guidePlayViewLayout2 = (View) mRootView
					.findViewById(R.id.guide_playview_layout_2);
			guideCloudLayout = (View) mRootView
					.findViewById(R.id.guide_cloud_layout);

			config = this.getActivity().getPreferences(Context.MODE_PRIVATE);
			editor = config.edit();
			// ////first time into application///
			boolean mIsFristLivePreview = config.getBoolean("first_livepreview", true);
			String language = Locale.getDefault().getLanguage();
			if (mIsFristLivePreview) {
				if(language.equalsIgnoreCase("zh"))
					guideLivePreviewLayout.setVisibility(View.VISIBLE);
				else
					guideLivePreviewLayout.setVisibility(View.VISIBLE);
			} else {
				guideLivePreviewLayout.setVisibility(View.GONE);
			}

			setGuideListener();

		} else {
			enableMenu(MenuMode.PUSH_WINDOW);
		}

		return mRootView;
	}

	@Override
	public void onDestroy() {
		Log.d("fragement", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.d("fragement", "onDestroyView"+this);
		
		if (this.mFragmentMode == 0) {
			MainActivity temp = (MainActivity) this.getActivity();
			temp.setFlagment(null);
		}
		
		try {
			if (mCaptureTimerTask != null) {
				mCaptureTimerTask.cancel();
				mCaptureTimerTask = null;
			}

			if (mCaptureTimer != null) {
				mCaptureTimer.cancel();
				mCaptureTimer = null;
			}

			if (mStreamSettingView != null && mStreamSettingView.isShowing()) {
				mStreamSettingView.dismiss();
			}

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			saveAndcloseAll();
			DBHelper.instance().close();
			for (int i = 0; i < 16; i++) {
				if (mWindowViews[i].surfaceView != null) {
					((IPlayView)mWindowViews[i].surfaceView).uninit();
				}
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			instance = null;
			dismissDialog();
		}
		
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.d("fragement", "onDetach"+this);
		super.onDetach();
	}

	@Override
	public void onDisConnect(final AV_HANDLE loginHandle, boolean status, String ip, int port, final int deviceId) {
		Log.d("RealplayerManager", ""+ip);
		if (status == false) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mIsTalking && (loginHandle == mTalkDevice)) {
						mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
						menu_hor_talk.setSelected(false);
						stopTalk();
					}
					for(RealPlayer temp : RealplayerManager.instance().getRealPlayersByDeviceId(deviceId)){
						if(temp != null){
							temp.cleanTask();
							temp.waitAllTaskFinshed();
						}
					}
					// close every window that plays from the disconnected device
					for (int i = 0; i < 256; i++) {
						if(loginHandle == getLoginHandleByIndex(i, 0)){
							Log.d("RealplayerManager", ""+i);
							closeOneWindow(i,112);
						}
					}
					loginHandleManager.logoutDeviceById(deviceId);
				}
			});
		}
	}

	@Override
	public void onExit() {
		Log.d("RealplayerManager", "");
		saveAndcloseAll();
		DBHelper.instance().close();
		for (int i = 0; i < 16; i++) {
			((IPlayView)mWindowViews[i].surfaceView).uninit();
			mWindowViews[i].surfaceView = null;
		}
		
		System.gc();
	}

	@Override
	public void onPause() {
		// stop rendering, and audio if it is on, for the windows of the current screen
		for (int i = getStartIndex(); i < getEndIndex(); i++) {
			if (mWindows[i].isPlaySuccess()) {
				realplayerManager.enableRender(i, false);
				if (mSoundOn) {
					realplayerManager.closeAudio(i);
					if (mWindows[getCurrentIndex(i)].getPlaybackPlayer() != null) {
						((CPlayBack) mWindows[getCurrentIndex(i)].getPlaybackPlayer()).closeAudio();
					}
				}
			}
		}

		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}

		Log.d("fragement", "onPause"+this);
		super.onPause();
	}

	@Override
	public void onPlayPosition(int windowId, int frame, int totalFrame,
			int decode) {
		
		if (!mWindows[windowId].isPlaying()) {
			mWindows[windowId].setPlaying(true);
		}
	}

	@Override
	public void onNotSupportedEncode(int windowId) {
	}

	@Override
	public void onNotSupportedEncode(AV_HANDLE windowId) {
	}

	@Override
	public void onFrameRateChange(int windowId, int frameRate) {
	}

	@Override
	public void onFrameRateChange(AV_HANDLE windowId, int frameRate) {
	}

	@Override
	public void onFrameLost(int windowId) {
	}

	@Override
	public void onFrameLost(AV_HANDLE windowId) {
	}

	@Override
	public void onLoginResult(boolean success, Device device, AV_OUT_Login loginResult) {
		if (!success) {
			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			msg.what = 105;
			data.putInt("resId", mHelper.getMsg(loginResult.emErrorCode));
			msg.setData(data);
			mHandler.sendMessage(msg);
		} 
	}

	@Override
	public void onPlayEvent(final AV_HANDLE handle, PlayEvent playEvent) {
	}

	@Override
	public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo posInfo, Object userData) {
		return 0;
	}

	@Override
	public int onNotify(AV_HANDLE handle, String event, Object userData) {
		if (event.equals("Idle")) {

			final CDevice device = (CDevice) userData;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMsg = null;
					AV_IN_DetachCallState infor = new AV_IN_DetachCallState();
					infor.target = mTarget;
					
					AV_OUT_DetachCallState out = new AV_OUT_DetachCallState();
					
					int ret = AVNetSDK.AV_DetacgCallState(device, infor, out);
					Log.d("door", "bDetachRet:"+ret);
					device.setNotifyListener(null);
					
					if (mIsTalking) {
						mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
						menu_hor_talk.setSelected(false);
						stopTalk();
					}
				}
			});
		}
		
		return 0;
	}

	private enum ActivityState {
		Pause, Resume
	}
}
