package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avplaysdk.IViewListener;
import java.util.ArrayList;

public class LivePreviewActivity extends Activity implements IViewListener , IAV_NetWorkListener , 
							IAV_PlayerEventListener,ConnectStatusListener
{
	class Device
	{
		private String ip ;
		private int port; 
		private String userName  ;
		private String passWord ;
		private int id ;
		private int subType;
		private ArrayList<Channel> channelList;
		public Device(String nIp ,int nPort ,String nUserName ,String nPassWord,
				int nId,int nSubType)
		{
			ip = nIp;
			port =nPort;
			userName = nUserName;
			passWord = nPassWord;
			id = nId;
			subType =nSubType;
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
	class Channel 
	{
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
		public Channel(int nChannelNum,int nPlayNum,int nLocalChannelId,String nChannelShowName)
		{
			channelNum =nChannelNum;
			playNum = nPlayNum;
			localChannelId = nLocalChannelId;
			channelShowName =nChannelShowName;
		}
	}
	public static LivePreviewActivity instance = null;
	private ProgressDialog mProgressDialog = null;
	private Activity mActivity;
	/**
	 * There are four preview windows, and mCurrentChooseId selects one of them (0 to 3).
	 */
	private Window_module mWindows[] = new Window_module[4];   
	private int mCurrentChooseId = 0;    
	private SQLiteDatabase mDataBase;
	private MsgHelper mHelper;		
	private int mThreadIndex = 0; 
	/**
	 * The back key is always consumed. The app exits only when the user confirms the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			boolean result = true;

			AlertDialog dialog = new AlertDialog.Builder(LivePreviewActivity.this)
			.setMessage(R.string.common_msg_exit_app)
			.setTitle(R.string.common_msg_title)
			.setCancelable(false)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					exit(true);
				}
			})
			.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.show();
			result = true;
			return result;

		}
		return super.onKeyDown(keyCode, event);
	}
	private void playChannels(int[] Ids,String[] names,int single)
	{
		// The statement has exactly four placeholders, so Ids must hold at least four entries. A
		// repeated id matches the same rows, so each device appears once even if several of its
		// channels are listed.
		String sql = "SELECT ip,port,username,password,id,previewType FROM devices WHERE id IN (SELECT DISTINCT did FROM channels WHERE id IN (?,?,?,?))";
		Cursor cursor = mDataBase.rawQuery(sql, new String[] { String.valueOf(Ids[0]), String.valueOf(Ids[1]), String.valueOf(Ids[2]),
				String.valueOf(Ids[3]) });
		ArrayList<Device> deviceList = new ArrayList<Device>();
		while (cursor.moveToNext())
		{
			String ip =cursor.getString(0);
			int port = cursor.getInt(1);
			String username =cursor.getString(2);
			String password = cursor.getString(3);
			int deviceId =cursor.getInt(4);
			int subType=cursor.getInt(5);
			Device device =new Device(ip,port,username,password,deviceId,subType);
			// With single == 1 the channel list comes from the device's rows with isplay = 1, and
			// playNum is read from the table. With single == 0 only the listed ids are used, and
			// playNum is their position in Ids. Any other value leaves the device with no
			// channels.
			if(single == 1)
			{
				String cSql ="SELECT num,playNum,id FROM channels WHERE did = ? and isplay = 1" ;  
			    Cursor cCursor=mDataBase.rawQuery( cSql,new String[]{ String.valueOf(deviceId)});
			    while(cCursor.moveToNext())
			    {
			    	int channelId = cCursor.getInt(0);
			    	int playNum =cCursor.getInt(1);
			    	int localId = cCursor.getInt(2);
			    	String textName = null;
			    	for(int i=0;i<Ids.length;i++)
			    	{
			    		if(Ids[i] == localId)
			    		{
			    			textName = names[i];
			    			// Drops a bracketed suffix from the name, e.g. "Cam1[Lobby]" becomes
			    			// "Cam1". The cut is made at the first "[" even if the "]" comes
			    			// before it.
			    			if(textName.indexOf("[")!=-1&&textName.indexOf("]")!=-1)
			    			{
			    				textName = textName.substring(0, textName.indexOf("["));
			    			}
			    			break;
			    		}
			    	} 
			    	// Stored channels whose id is not in Ids, or whose name is blank, get no
			    	// window.
			    	if(textName == null||textName.trim().equals(""))
			    	{
			    		continue;
			    	}
			    	Channel channel = new Channel(channelId, playNum, localId, textName);
					device.getChannelList().add(channel);		    	
			   }
			    cCursor.close(); 
			}
			else if (single ==0)
			{
				String gSql ="SELECT id,num FROM channels WHERE did = ? AND id IN (?,?,?,?)";
				Cursor gCursor = mDataBase.rawQuery(gSql, new String[] {String.valueOf(deviceId),String.valueOf(Ids[0]), String.valueOf(Ids[1]), String.valueOf(Ids[2]),String.valueOf(Ids[3]) });
				while(gCursor.moveToNext())
				{
					int playNum =-1;
					String textName = null;
					int channelId =gCursor.getInt(0);
					for(int i=0;i<Ids.length;i++)
					{
						if(Ids[i]==channelId)
						{
							// The window slot is the index of the id in Ids, e.g. Ids {7,3,9,5}
							// puts channel 9 in slot 2. If names[i] is null, the name stays null
							// here.
							playNum = i;
							textName = names[i];
							break; 
						}
					}
					int channelNum =gCursor.getInt(1);
					Channel channel = new Channel(channelNum, playNum, channelId, textName);
					device.getChannelList().add(channel);
					
				}
				gCursor.close();
			}		
			deviceList.add(device);
		} 
		cursor.close();
		
		int devLength =deviceList.size();
		Log.d("test","login device size "+devLength);
		// Each device gets its own thread, and all devices log in concurrently. The caller blocks
		// in the join loop below until every device thread ends, and only then is the progress
		// dialog dismissed.
		final Thread OpenDeviceThread[] =new Thread[devLength];
		for(int i =0;i<devLength;i++)
		{ 
			final Device openDevice = deviceList.get(i);
			Log.d("test", "openDevice "+openDevice.getIp()+" channel size: "+openDevice.getChannelList().size());
			int  index= ++mThreadIndex;
			String threadName = "LivePreviewThread_"+index;
			OpenDeviceThread[i] = new Thread(threadName){

				@Override
				public void run() { 
					// Message 117 is sent for every window of this device before the login is
					// tried, so each window is updated even if the login hangs or fails.
					for (int j = 0; j < openDevice.getChannelList().size(); j++) {
						Message msg = mHandler.obtainMessage();
						msg.what = 117;  
						msg.arg1 = openDevice.getChannelList().get(j).playNum;
						mHandler.sendMessage(msg);
					}
					
					AV_OUT_Login outLoginParam = new AV_OUT_Login();
					
					AV_HANDLE dvrDevice = loginDevice(openDevice, outLoginParam);
					// A failed login marks every channel of the device with the error text mapped
					// from the login error code, followed by the channel name.
					if (dvrDevice == null) {
						for (int j = 0; j < openDevice.getChannelList().size(); j++) { 
							Message msg = mHandler.obtainMessage();
							Bundle b = new Bundle();
							msg.what = 106;
							b.putInt("num", openDevice.getChannelList().get(j).playNum); 
							int nMsgID =mHelper.getMsg(outLoginParam.emErrorCode);
							String error =mActivity.getString(nMsgID);
							String errorText=String.valueOf(error);								
							b.putString("textName", errorText+" - "
									+ openDevice.getChannelList().get(j).getChannelShowName());
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
					} 
					else if(UIUtility.filtrateDevice(dvrDevice)){
						showMyDialog(R.string.common_msg_dev_not_supported);						
					}
					else // success
					{ 
						// Slots stay null for channels whose query fails or that lack permission,
						// and the join loop skips them. The device thread ends only after all of
						// its channel threads have ended.
						final Thread OpenChannelThread[] =new Thread[openDevice.getChannelList().size()];																
						for (int j = 0; j < openDevice.getChannelList().size(); j++) {
							final Channel channel =openDevice.getChannelList().get(j);   
							final int subType =openDevice.getSubType();
							AV_IN_QueryUserInfo inParam =new AV_IN_QueryUserInfo();
							inParam.nChanneID =channel.getChannelNum();
							inParam.authTpe =AuthType.MONITOR;
							AV_OUT_QueryUserInfo outParam =new AV_OUT_QueryUserInfo();
							boolean operate =AVNetSDK.AV_QuerryUserInfo(dvrDevice, inParam, outParam);
							// A failed user-info query is reported to the user as a login timeout.
							if(!operate)
							{
								Message msg = mHandler.obtainMessage();
								Bundle b = new Bundle();
								msg.what =106;  
								b.putInt("num", openDevice.getChannelList().get(j).playNum);  
								String error = mActivity.getString(R.string.login_timeout);
								b.putString("textName", error + " - "
										+ openDevice.getChannelList().get(j).getChannelShowName());
								msg.setData(b);
								mHandler.sendMessage(msg);
								checkForHasChannel(dvrDevice);  
 								
							}
							else if(operate&&outParam.bHasPermission)
							{
								final int channelSubType =subType;
								int index = ++mThreadIndex;
								String channelThreadName = "LivePreviewThread_"+index;
								OpenChannelThread[j] = new Thread(channelThreadName) { 
									public void run() { 
										openChannel(channel.getLocalChannelId(), channel.getChannelNum(), channel.getChannelShowName(), channel.getPlayNum(), dvrDevice , channelSubType);
									} 
								}; 
								OpenChannelThread[j].start();
							}else
							{
								Message msg = mHandler.obtainMessage();
								Bundle b = new Bundle(); 
								msg.what =106 ; 
									
								String errorText=String.valueOf(getString(R.string.common_msg_no_permission));
								b.putString("textName", errorText+" - "
										+ channel.getChannelShowName()); 
								b.putInt("num", channel.getPlayNum());
								msg.setData(b);
								mHandler.sendMessage(msg);
								checkForHasChannel(dvrDevice);
							}
						}
						// Joining keeps dvrDevice in use until every channel thread on it is done.
						for(int k=0 ;k<OpenChannelThread.length;k++)
						{
							if(OpenChannelThread[k]!=null)
							{
								try {
									OpenChannelThread[k].join();
								} catch (InterruptedException e) { 
									e.printStackTrace();
								}
								Log.d("Thread", "Channel Thread : "+OpenChannelThread[k].getName()+"exit"); 
							}
						}
						
					}  
				}				
			};
			OpenDeviceThread[i].start();
		}
		for(int j=0 ;j<OpenDeviceThread.length;j++)
		{
			if(OpenDeviceThread[j]!=null)
			{
				try {
					OpenDeviceThread[j].join();
					Log.d("Thread", "device Thread : "+OpenDeviceThread[j].getName()+"exit"); 
				} catch (InterruptedException e) { 
					e.printStackTrace();
				}				
			}
		}
		dismissDialog();
	}
	private void playChannel(int localChannelId,String textName,int channelNum) 
	{
		// The dialog cannot be cancelled. It is dismissed from the worker thread on every path
		// that ends with dismissDialog().
		mProgressDialog = ProgressDialog.show(LivePreviewActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
		mProgressDialog.setCancelable(false);
		int index = ++mThreadIndex;
		Thread th = new Thread("LivePreviewThread_"+index) {
			public void run() {
				try {
					
					// The stream already in the chosen window is stopped before a new one is
					// opened. Recording is stopped on the UI thread, while audio and the real-time
					// play are closed here. The player is then cleared.
					if(mWindows[mCurrentChooseId].player != null)
					{
						runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								stopRecord(mCurrentChooseId);								
							} 
						});
						AVNetSDK.AV_CloseAudio(mWindows[mCurrentChooseId].player);
						AVNetSDK.AV_StopRealPlay(mWindows[mCurrentChooseId].player);
						checkForHasChannel(mWindows[mCurrentChooseId].device);
						mWindows[mCurrentChooseId].player  = null;
					}
					AV_OUT_Login outLoginParam= new AV_OUT_Login();
					Message msg = mHandler.obtainMessage();
					msg.what = 117;  
					msg.arg1 = mCurrentChooseId;
					mHandler.sendMessage(msg);
					// The local channel id may no longer map to a stored device. In that case the
					// window shows the deleted-device message, and no login is attempted.
					Device localDevice = getDeviceByLocalChannel(localChannelId);					
					if (localDevice ==null)
					{
						msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 106;
						
						b.putInt("num", mCurrentChooseId);
						
						b.putString("textName", mActivity.getString(R.string.dev_msg_has_deleted));
						msg.setData(b);
						mHandler.sendMessage(msg);
						dismissDialog();
						return;
					}
					AV_HANDLE device = loginDevice(localDevice, outLoginParam);
					if (device == null) {

						msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 106;
						
						b.putInt("num", mCurrentChooseId);
						int nMsgID =MsgHelper.instance().getMsg(outLoginParam.emErrorCode);
						String error = mActivity.getString(nMsgID);
						
						b.putString("textName", error + " - "
								+ textName);
						msg.setData(b);
						mHandler.sendMessage(msg);

						dismissDialog();
						return;
					}
					
					if(UIUtility.filtrateDevice(device))
					{
						showMyDialog(R.string.common_msg_dev_not_supported);
						return;
					}
						
					int chnCnt = ((CDevice)device).getDevInfo().channelcount;// query the device's channel count from the device
					// Channel numbers start at 0, so the valid range is 0 to chnCnt - 1. For
					// example, with chnCnt 4, channel number 4 is rejected.
					if(channelNum >=chnCnt)
					{
						msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 106;
						
						b.putInt("num", mCurrentChooseId);
						String error = mActivity.getString(R.string.push_chn_not_exist);
						
						b.putString("textName",error + " - "+textName);
						msg.setData(b);
						mHandler.sendMessage(msg);						
						checkForHasChannel(device);
						dismissDialog();
						return;						
					}	
 
					
					AV_IN_QueryUserInfo inParam =new AV_IN_QueryUserInfo();
					inParam.nChanneID =channelNum;
					inParam.authTpe =AuthType.MONITOR;
					AV_OUT_QueryUserInfo outParam =new AV_OUT_QueryUserInfo();
					boolean operate =AVNetSDK.AV_QuerryUserInfo(device, inParam, outParam);
					if(!operate)
					{
						msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 106;
						
						b.putInt("num",  mCurrentChooseId);
						String error = mActivity.getString(R.string.login_timeout);
						b.putString("textName", error + " - "+textName);
						msg.setData(b);
						mHandler.sendMessage(msg);
						checkForHasChannel(device);  
						dismissDialog();
						return;
					}
					else if(operate&&outParam.bHasPermission) 
					{ 
						// On success the channel opens in the chosen window, using the device's
						// preview type as the sub type.
						openChannel(localChannelId, channelNum, textName, mCurrentChooseId, device , localDevice.getSubType());
						
						dismissDialog();
						return;
					}		
					else
					{
						msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 106;
						
						b.putInt("num", mCurrentChooseId);
						String error = mActivity.getString(R.string.common_msg_no_permission);
						b.putString("textName", error+ " - "+textName);
						msg.setData(b);
						mHandler.sendMessage(msg);
						checkForHasChannel(device);
						dismissDialog(); 
						return;
					}				
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
				}

			}

		};
		th.start();
	}
}
