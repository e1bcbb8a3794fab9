package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avplaysdk.IViewListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PushRealPlayActivity extends Activity implements IViewListener,
		IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener {
	/**
	 * channelNum is the channel number passed to the device and localChannelId is the channels row
	 * id. playNum is the window slot carried in handler messages.
	 */
	class Channel {
		private int channelNum;
		private int playNum;
		private int localChannelId;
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
	 * Holds one devices row: login data plus the channels to open on it.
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

	private ProgressDialog mProgressDialog = null; // 登录对话框

	private Window_module[] mWindows = new Window_module[4]; // 设置窗口数组
	private boolean mIsPortrait = true; // 当前是否为竖屏
	private boolean mIsFullScreen = false; // 当前是否处于全屏状态

	private boolean mIsOpenDialog = false; // 是否打开了子对话框
	private boolean mIsTalking = false; // 是否在对讲

	private AlarmPopWindow mAlarmPopwindow; 

	private int mCurrentChooseId = 0; // 当前选中窗口id

	private SQLiteDatabase mDataBase;
	private MsgHelper mHelper;
	private Activity mActivity;
	private int mThreadIndex = 0;

	private Timer mTalkTimer;
	private TimerTask mTalkTimerTask;
	private ImageView mMenuHomeTalk;
	private ImageView menu_hor_talk;
	
	private AV_HANDLE mTalkDevice;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
			getWidthScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
			getHeightScreen();
		}
		
		// A visible alarm popup is dismissed and dropped on every rotation.
		if(mAlarmPopwindow != null)
		{
			mAlarmPopwindow.dismiss();
			mAlarmPopwindow = null;
		}

		getSurfaceSize();

		// The flag is cleared so all four windows get their normal size first. Then the chosen
		// window is resized last with the flag set, so its full-screen size takes effect.
		if (mIsFullScreen) {
			mIsFullScreen = false;
			for (int j = 0; j < 4; j++) {
				resertSurfaceViewSize(j);
			}

			mIsFullScreen = true;
			resertSurfaceViewSize(mCurrentChooseId);
		} else {
			for (int j = 0; j < 4; j++) {
				resertSurfaceViewSize(j);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rendering is re-enabled on return from any child screen: only the chosen window in full
		// screen, otherwise all four.
		mIsOpenDialog = false;
		if (mIsFullScreen) {
			if (mWindows[mCurrentChooseId].player != null) {
				AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player,
						true);
			}
		} else {
			for (int j = 0; j < 4; j++) {
				if (mWindows[j].player != null) {
					AVNetSDK.AV_EnableRender(mWindows[j].player, true);
				}
			}
		}

		if (requestCode == 101
				&& resultCode != RESULT_CANCELED) {

			if (resultCode == RESULT_OK) {
				// A missing extra gives channelId -1 and channelNum 0. A missing name shows as the
				// text "null" in the label.
				int localChannelId = data.getIntExtra("channelId", -1);
				int channelNum = data.getIntExtra("channelNum", 0);
				String deviceName = String.valueOf(data
						.getStringExtra("deviceName"));
				String textName = new StringBuilder(deviceName).append(" - ")
						.append(data.getStringExtra("channelName")).toString();

				playChannel(localChannelId, textName, channelNum);
			} else if (resultCode == 1) {
				mProgressDialog = ProgressDialog.show(this,
						getString(R.string.common_msg_wait),
						getString(R.string.common_msg_connecting));
				mProgressDialog.setCancelable(false);
				// Both arrays are handed to playChannels, which reads the first four IDs.
				final int[] channelIds = data.getIntArrayExtra("gIds");
				final String[] channelNames = data.getStringArrayExtra("gNames");
				closeAll();
				// The counter only makes thread names unique.
				int newIndex = mThreadIndex + 1;
				mThreadIndex = newIndex;
				String threadName = "LivePreviewThread_" + newIndex;
				new Thread(threadName) {
					public void run() {
						playChannels(channelIds, channelNames, 0);
						dismissDialog();
					}
				}.start();
			}

		} else if (requestCode == 108
				&& resultCode == RESULT_OK) {
			if (data != null) {
				String groupName = data
						.getStringExtra("groupName");
				if (groupName != null) {
					saveGroup(groupName);
				}
			}
		} else if (requestCode == 119
				&& resultCode == RESULT_OK) {
			int point = data
					.getIntExtra("point",
							0);

			if (mWindows[mCurrentChooseId] != null && mWindows[mCurrentChooseId].player != null) {

				AV_IN_PTZ pInParam = new AV_IN_PTZ();
				pInParam.nChannelID = mWindows[mCurrentChooseId].num;
				pInParam.nType = 16;
				pInParam.nParam1 = 0;
				pInParam.nParam2 = point;
				pInParam.nParam3 = 0;
				pInParam.bStop = false;

				AV_OUT_PTZ outParam = new AV_OUT_PTZ();
				AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,
						pInParam, outParam);
			}
		} else if (requestCode == 110
				&& resultCode == RESULT_OK) {
			mProgressDialog = ProgressDialog
					.show(this, getString(R.string.common_msg_wait),
							getString(R.string.common_msg_connecting));
			mProgressDialog.setCancelable(false);

			closeAudio();

			// A missing talkId becomes -1 and is passed to getDeviceByLocalId as is.
			final int deviceId = data.getIntExtra("talkId", -1);
			int newIndex = mThreadIndex + 1;
			mThreadIndex = newIndex;
			String threadName = "LivePreviewThread_" + newIndex;
			new Thread(threadName) {
				public void run() {
					AV_OUT_Login outLoginParam = new AV_OUT_Login();
					AV_HANDLE device = loginDevice(
							getDeviceByLocalId(deviceId), outLoginParam);
					// A login failure posts message 105 with the error text resource and closes
					// the wait dialog.
					if (device == null) {
						Message m = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						m.what = 105;
						bundle.putInt("resId",
								mHelper.getMsg(outLoginParam.emErrorCode));
						m.setData(bundle);
						mHandler.sendMessage(m);
						dismissDialog();
					} else {
						if(UIUtility.filtrateDevice(device))
						{
							showMyDialog(R.string.common_msg_dev_not_supported);
							return;
						}
						// Any running talk is stopped before starting talk on the newly logged-in
						// device.
						if(mIsTalking)
						{
							stopTalk();
						}
						// When talk fails, the talk timer is cancelled and both timer fields are
						// cleared. The talk icons are then reset on the UI thread.
						if (!startTalk(device)) {
							if (mTalkTimerTask != null) {
								mTalkTimerTask.cancel();
								mTalkTimerTask = null;
								mTalkTimer.cancel();
								mTalkTimer = null;
							}

							checkForHasChannel(device);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mWindows[mCurrentChooseId].surfaceTalk.setImageResource(R.drawable.calling1);
									if(mMenuHomeTalk != null)
									{
										mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
										menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
									}
								}
							});
						} else {
							// mTalkDevice is set only after talk has started.
							mTalkDevice = device;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if(mMenuHomeTalk != null)
									{
										mMenuHomeTalk.setImageResource(R.drawable.menu_home_talkon);
										menu_hor_talk.setImageResource(R.drawable.more_hor_talkon);
									}
								}
							});
						}
						
						dismissDialog();
					}
				}
			}.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, and exit(false) is called instead of the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit(false);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// 组播播放多个通道
	private void playChannels(final int[] Ids, final String[] names, int type) {
		// Finds each device owning any of the four requested channel IDs; DISTINCT returns each
		// device once even when several of its channels are requested.
		String sql = "SELECT ip,port,username,password,id,previewType FROM devices WHERE id IN "
				+ "(SELECT DISTINCT did FROM channels WHERE id IN "
				+ "(?,?,?,?))";
		Cursor cr = mDataBase.rawQuery(
				sql,
				new String[] { String.valueOf(Ids[0]),
						String.valueOf(Ids[1]), String.valueOf(Ids[2]),
						String.valueOf(Ids[3]) });
		final ArrayList<Device> deviceList = new ArrayList<Device>();
		while (cr.moveToNext()) {
			String ip = cr.getString(0);
			int port = cr.getInt(1);
			String username = cr.getString(2);
			String password = cr.getString(3);
			int id = cr.getInt(4);
			int subType = cr.getInt(5);
			Device device = new Device(ip, port, username, password, id, subType);
			if (type == 1) {
				String cSql = "SELECT num,playNum,id FROM channels WHERE did = ? and isplay = 1";
				Cursor cCursor = mDataBase.rawQuery(cSql,
						new String[] { String.valueOf(id) });
				while (cCursor.moveToNext()) {
					int channelId = cCursor.getInt(0);
					int playNum = cCursor.getInt(1);
					int localId = cCursor.getInt(2);
	
					String textName = null;
					for(int j = 0; j<Ids.length; j++)
					{
						if(Ids[j] == localId)
						{
							textName = names[j];
							// 名称中带有“[...]”时，只保留“[”之前的部分
							if(textName.indexOf("[") != -1 && textName.indexOf("]") != -1)
							{
								textName = textName.substring(0, textName.indexOf("["));
							}
							break;
						}
					}
					// Channels not among Ids, or whose trimmed name is empty, are left out and get
					// no window.
					if(textName != null && !textName.trim().equals(""))
					{
						Channel channel = new Channel(channelId, playNum, localId,
								textName);
						device.getChannelList().add(channel);
					}
				}
				cCursor.close();
			} else if (type == 0) {
				String gSql = "SELECT id,num FROM channels WHERE did = ? AND id IN (?,?,?,?)";
				Cursor gCursor = mDataBase.rawQuery(gSql,
						new String[] { String.valueOf(id),
								String.valueOf(Ids[0]),
								String.valueOf(Ids[1]),
								String.valueOf(Ids[2]),
								String.valueOf(Ids[3]) });
				while (gCursor.moveToNext()) {
					int channelId = gCursor.getInt(0);
					int playNum = -1;
					String textName = null;
					// The query limits id to Ids, so a match is always found and playNum is the
					// window slot 0 to 3. For example, Ids {7, 9, 3, 5} gives channel 3 playNum 2.
					// With a duplicated ID, the first position wins.
					for (int i = 0; i < Ids.length; i++) {
						if (Ids[i] == channelId) {
							playNum = i;
							textName = names[i];
							break;
						}
					}
					int channelNum = gCursor.getInt(1);
					Channel channel = new Channel(channelNum, playNum,
							channelId, textName);
					device.getChannelList().add(channel);
				}
				gCursor.close();
			}
			deviceList.add(device);
		}
		cr.close();

		int devLength = deviceList.size();
		Log.d("test", "login device size " + devLength);
		// One login thread per device, each starting one thread per permitted channel and joining
		// them; the joins below block until every device thread ends, so this method must run off
		// the UI thread.
		Thread[] OpenDeviceThread = new Thread[devLength];
		for (int i = 0; i < devLength; i++) {
			final Device openDevice = deviceList.get(i);
			Log.d("test", "openDevice " + openDevice.getIp() + " channel size: "
					+ openDevice.getChannelList().size());
			int nNum = mThreadIndex + 1;
			mThreadIndex = nNum;
			String threadName = "LivePreviewThread_" + nNum;
			OpenDeviceThread[i] = new Thread(threadName) {
				public void run() {
					AV_OUT_Login outLoginParam = new AV_OUT_Login();
					
					// 登录前通知各通道窗口开始加载
					for (int k = 0; k < openDevice.getChannelList().size(); k++) {
						Message msg = mHandler.obtainMessage();
						msg.what = 117;
						msg.arg1 = openDevice.getChannelList().get(k)
								.getPlayNum();
						mHandler.sendMessage(msg);
					}
					AV_HANDLE dvrDevice = loginDevice(openDevice, outLoginParam);
					// A failed login marks every channel of this device with message 106, labelled
					// "error - channel name".
					if (dvrDevice == null) {
						for (int j = 0; j < openDevice.getChannelList().size(); j++) {
							
							Message m = mHandler.obtainMessage();
							Bundle bundle = new Bundle();
							m.what = 106;
							bundle.putInt("num", openDevice.getChannelList()
									.get(j).getPlayNum());
							int nMsgID = mHelper.getMsg(outLoginParam.emErrorCode);
							String error = mActivity.getString(nMsgID);
							String errorPrefix = String.valueOf(error);
							bundle.putString(
									"textName",
									new StringBuilder(errorPrefix)
											.append(" - ")
											.append(openDevice
													.getChannelList().get(j).getChannelShowName())
											.toString());
							m.setData(bundle);
							mHandler.sendMessage(m);
						}

					} else {
						if(UIUtility.filtrateDevice(dvrDevice))
						{
							showMyDialog(R.string.common_msg_dev_not_supported);
							return;
						}
						Thread[] OpenChannelThread = new Thread[openDevice
								.getChannelList().size()];
						for (int j = 0; j < openDevice.getChannelList().size(); j++) {
							final Channel channel = openDevice.getChannelList()
									.get(j);
							final int subType = openDevice.getSubType();
												
							AV_IN_QueryUserInfo inParam = new AV_IN_QueryUserInfo();
							inParam.nChanneID = channel.getChannelNum();
							inParam.authTpe = AuthType.MONITOR;
							
							AV_OUT_QueryUserInfo outParam = new AV_OUT_QueryUserInfo();
							// Each channel is checked for MONITOR permission before its open
							// thread starts. A failed query is reported as a login timeout, and
							// the loop moves on to the next channel.
							boolean operate = AVNetSDK.AV_QuerryUserInfo(dvrDevice, inParam, outParam);
							if(operate == false)
							{
								Message msg = mHandler.obtainMessage();
								Bundle bundle = new Bundle();
								msg.what = 106;
								bundle.putInt("num", openDevice.getChannelList()
										.get(j).getPlayNum());
								int nMsgID = R.string.login_timeout;
								String error = mActivity.getString(nMsgID);
								String errorPrefix = String.valueOf(error);
								bundle.putString(
										"textName",
										new StringBuilder(errorPrefix)
												.append(" - ")
												.append(openDevice
														.getChannelList().get(j)
														.getChannelShowName())
												.toString());
								msg.setData(bundle);
								mHandler.sendMessage(msg);
								
								checkForHasChannel(dvrDevice);
								continue;
							}
							else
							{
								if(operate && outParam.bHasPermission)
								{
									int nNumber = mThreadIndex + 1;
									mThreadIndex = nNumber;
									String threadName = "LivePreviewThread_" + nNumber;
									
									// Slots for channels that are not opened stay null, and the
									// join loop below skips them.
									OpenChannelThread[j] = new Thread(threadName) {
										public void run() {
											openChannel(
													channel.getLocalChannelId(),
													channel.getChannelNum(),
													channel.getChannelShowName(),
													channel.getPlayNum(),
													dvrDevice, subType);
										}
									};
									OpenChannelThread[j].start();
								}
								else
								{
									Message m = mHandler.obtainMessage();
									Bundle bundle = new Bundle();
									m.what = 106;
									String errorPrefix = String.valueOf(getString(R.string.common_msg_no_permission));
									bundle.putString(
											"textName",
											new StringBuilder(errorPrefix)
													.append(" - ")
													.append(channel
															.getChannelShowName())
													.toString());
									bundle.putInt("num", channel.getPlayNum());
									m.setData(bundle);
									checkForHasChannel(dvrDevice);
									mHandler.sendMessage(m);
								}

							}
						}
						
						// This device thread ends only after all of its channel threads have
						// finished.
						for (int k = 0; k < OpenChannelThread.length; k++) {
							if (OpenChannelThread[k] != null) {
								try {
									OpenChannelThread[k].join();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Log.d("Thread", "Channel Thread : " + OpenChannelThread[k].getName() + "exit");
							}
						}
					}

					return;
				}
			};
			OpenDeviceThread[i].start();
		}
		for(int j = 0; j<OpenDeviceThread.length; j++)
		{
			if(OpenDeviceThread[j] != null)
			{
				try {
					OpenDeviceThread[j].join();
					Log.d("Thread", "device Thread : " + OpenDeviceThread[j].getName() + "exit");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// This runs only after every device thread has joined, so the dialog stays up for the
		// whole group open.
		dismissDialog();
	}	
}
