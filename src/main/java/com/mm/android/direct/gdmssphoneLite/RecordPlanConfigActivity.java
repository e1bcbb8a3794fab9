/*
 * Loads the recording schedule of one device channel and shows it as a weekly grid, with ways to
 * switch channel or open an editor for it. onCreate looks up the stored device, builds the views,
 * listens for a "disconnect" broadcast and loads the data on a worker thread. UI updates go back
 * to the main thread through mHandler or runOnUiThread. The first table of the loaded Record
 * supplies the 7×6 time sections that both the grid and the editor intent use. The editor's result
 * is parsed back into those sections in memory. mStateFlg guards the pause state, so a disconnect
 * that arrives while paused is reported on resume.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RecordPlanConfigActivity extends Activity{
	
	/**
	 * Set to null by unRegister, which makes unregistering happen at most once.
	 */
	private Broadcast mBroadcast;
	private MsgHelper mHelper;
	private DBHelper mDBHelper;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	private Record mRecord;
	private RecordOption mRecordOption;
	/**
	 * Stays true until the first successful load. It is passed as isFirst to the failure dialogs,
	 * so errors during the initial load close the screen and later errors only dismiss the dialog.
	 */
	private boolean mIsFirst = true;
	
	private Device mLocalDevice;
	/**
	 * Static handle copied from TeleConfigListActivity.DEVICE in initData and set back to null by
	 * logOut.
	 */
	public static AV_HANDLE mDevice = null;
	
	/**
	 * Maps a weekday label to its list of sections. The insertion order keeps the order of
	 * R.array.week_short.
	 */
	private LinkedHashMap<String, List<RecordTime>> mTimeMap;
	private int mCurrentChannelId;
	private int mChannelSize;
	private String[] mChannelNames;
	
	private TextView mChannelNumTextView;
	private RelativeLayout mChannelNumLayout;
	private RecordScheduleView mRecordScheduleView;
	
	/**
	 * Set when a disconnect arrives while paused. onResume clears it and shows the dialog then.
	 */
	private boolean mDisconnect = false;
	
	private static enum ActivityState
	{
		Pause,
		Resume
	}
	private ActivityState mState;
	/**
	 * Used only as a lock for mState and mDisconnect, shared by the lifecycle callbacks and the
	 * receiver.
	 */
	private byte[] mStateFlg = new byte[1];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtility.checkInit(this);
		setContentView(R.layout.record_plan_config);
		mHelper = MsgHelper.instance();
		mHandler = new Handler();
		mDBHelper = new DBHelper();
		// -1 is used when no id is passed. If the lookup yields null, initData shows a timeout
		// dialog and the screen exits.
		int id = getIntent().getIntExtra("deviceId", -1);
		getLocalDevice(id);
		
		initUIView();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("disconnect");
		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, filter);
		
		mProgressDialog = ProgressDialog.show(RecordPlanConfigActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_get_cfg));
		mProgressDialog.setCancelable(false);
		// The device queries run off the UI thread. initData posts the UI refresh back through
		// mHandler, which was created here on the main thread.
		new Thread() {
			public void run() {
				initData();
			};
		}.start();
	}
	
	/**
	 * Back goes through exit, so cleanup and the reverse animation run instead of the default
	 * finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
	}
	
	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		synchronized(mStateFlg)
		{
			mState = ActivityState.Pause;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
			// Shows the deferred disconnect dialog. Its isFirst is true, so confirming closes the
			// screen.
			if (mDisconnect) {
				mDisconnect = false;
				showMyDialog(R.string.dev_state_disconnected,true);
			}
		}
		super.onResume();
	}
	
	private void getLocalDevice(int id) {
		// If the database fails to open, mLocalDevice stays null and initData reports it.
		if (mDBHelper.open(RecordPlanConfigActivity.this)) {
			mLocalDevice = mDBHelper.getDeviceById(id);
		}
	}
	
	/**
	 * clear runs here and again from onDestroy. The dialog, handle and receiver steps check for
	 * null, so the second pass skips them.
	 */
	private void exit(){
		clear();
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	private void clear(){
		mDBHelper.close();
		dismissDialog();
		logOut();
		unRegister();
	}
	
	/**
	 * Runs on the worker thread in a fixed order: local device, shared handle, channel names, then
	 * the record of channel 0. On a failure the progress dialog stays up until the error dialog's
	 * confirm dismisses it.
	 */
	private void initData(){
		if (mLocalDevice == null) {
			showMyDialog(R.string.common_msg_connect_timeout, true);
			return;
		}
		mDevice = TeleConfigListActivity.DEVICE;
		if (mDevice == null) {
			showMyDialog(R.string.dev_state_disconnected, true);
			return;
		}
		
		AV_IN_Config inConfig = new AV_IN_Config();
		AV_OUT_Config outConfig = new AV_OUT_Config();
		inConfig.type = E_ConfigType.CHANNEL_NAME;
		if (!AVNetSDK.AV_GetDeviceConfig(mDevice, inConfig, outConfig)) {
			showMyDialog(R.string.common_msg_get_cfg_failed, mIsFirst);
		} else {
			mChannelNames = (String[]) outConfig.value;
			// The channel count comes from the name array. For example, 4 names give channel ids 0
			// to 3, with 0 loaded first.
			mChannelSize = mChannelNames.length;
			mCurrentChannelId = 0;
			
			if (getRecordPlanInfo(mCurrentChannelId)) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						refrashUI(0);
					}
				});
				dismissDialog();
				// Cleared after the first success, so later load failures keep the screen open.
				mIsFirst = false;
			}
		}
	}
	
	private void initUIView(){
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_storage_time);
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				exit();
			}
		});
		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setVisibility(View.VISIBLE);
		save.setBackgroundResource(R.drawable.title_btn_modify);
		// Flattens the 7 days × 6 sections of the first table into 42 strings at index i*6+j, each
		// as "section,normal,motion,alarm". onActivityResult parses them back with
		// getTimeByStr(String). mRecord must already be loaded. The request code is 0.
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			    List<String> times = new ArrayList<String>();
				TimeSection[][] section = mRecord.tables[0].stuTimeSect;
				for(int i=0;i<7;i++){
					for(int j=0;j<6;j++){
						times.add(section[i][j].toString() +","+ section[i][j].normalEnable+","+section[i][j].motionEnable+","+ section[i][j].alarmEnable);
					}
				}
				Intent intent = new Intent();
				intent.setClass(RecordPlanConfigActivity.this, RecordPlanSettingActivity.class);
				intent.putStringArrayListExtra("time", (ArrayList<String>) times);
				intent.putExtra("channelNum", mCurrentChannelId);
				intent.putExtra("preRecord", mRecordOption.preRecord);
				intent.putExtra("redundancy", mRecordOption.redundancy);
				intent.putExtra("snapShot", mRecordOption.snapShot);
				intent.putExtra("stream", mRecordOption.stream);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
			}
		});
		mChannelNumLayout = ((RelativeLayout) findViewById(R.id.channel_choose_layout));
		// Opens the channel picker with request code 100, passing the current channel as the
		// single selected entry.
		mChannelNumLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("type", 100);
				intent.putExtra("channelNames", mChannelNames);
				intent.putExtra("usefulChannel", new int[]{mCurrentChannelId});
				intent.setClass(RecordPlanConfigActivity.this, ChannelChooseActivity.class);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
			}
		});
		mChannelNumTextView = ((TextView) findViewById(R.id.channel_choose_text));
		mRecordScheduleView = ((RecordScheduleView) findViewById(R.id.record_plan_view));
	}
	
	/**
	 * Reads mCurrentChannelId rather than its parameter. getTimeByStr(TimeSection) never returns
	 * null, so each of the 7 days gets exactly 6 entries. R.array.week_short must hold at least 7
	 * labels.
	 */
	private void refrashUI(int channelId){
		String times = getChosedChannelNames( new int[]{mCurrentChannelId});
		mChannelNumTextView.setText(times);
		
		String[] days = getResources().getStringArray(R.array.week_short);
		mTimeMap = new LinkedHashMap<String,List<RecordTime>>();
		for(int j = 0; j < 7; j++ ){
			List<RecordTime> contents = new ArrayList<RecordTime>();
			for(int i = 0; i < 6; i++ ){
				RecordTime time = getTimeByStr(mRecordOption.stuTimeSect[j][i]);
				if(time != null){
					contents.add(time);
				}
			}
			mTimeMap.put(days[j], contents);
		}
		mRecordScheduleView.setTimes(mTimeMap);
		// With a single channel there is nothing to choose, so the channel row is hidden.
		if(mChannelSize == 1){
			mChannelNumLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Joins the chosen channel names, putting the comma resource between them. For example, {0,2}
	 * gives name0, the comma, then name2.
	 */
	private String getChosedChannelNames(int[] channelChosed){
		StringBuffer sb = new StringBuffer();
		for(int j = 0; j < channelChosed.length; j++ ){
			if( j == channelChosed.length-1){//如果是最后一个
				sb.append(mChannelNames[channelChosed[j]]);
			}else{
				sb.append(mChannelNames[channelChosed[j]]+getString(R.string.common_title_comma));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Only drops the static reference; no SDK call is made here.
	 */
	private void logOut(){
		if(mDevice != null){
			mDevice = null;
		}
	}
	/**
	 * Makes two device queries: a permission check for record config, then the "Record" config of
	 * the channel. Returns true only when mRecord and mRecordOption were replaced. Every false
	 * path has already shown an error dialog.
	 */
	private boolean getRecordPlanInfo(int nChannelID) {

		// 判断用户权限
		AV_IN_QueryUserInfo userInfoIn = new AV_IN_QueryUserInfo();
		userInfoIn.authTpe = AuthType.RECORDCONF;
		AV_OUT_QueryUserInfo userInfoOut = new AV_OUT_QueryUserInfo();
		// 只以向设备发获取用户信息为依据
		if (!AVNetSDK.AV_QuerryUserInfo(mDevice, userInfoIn, userInfoOut)) {
			// A failed permission query is recorded as a wait timeout, so the dialog text comes
			// from that error code.
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), mIsFirst);
			return false;
		}
		if (!userInfoOut.bHasPermission) {
			showMyDialog(R.string.common_msg_no_permission, mIsFirst);
			return false;
		}
		
		// 获取录像配置信息
		AV_IN_NewConfigEx recConfigIn = new AV_IN_NewConfigEx();
		recConfigIn.strCfgName = "Record";
		recConfigIn.nChannelID = nChannelID;
		AV_OUT_NewConfigEx recConfigOut = new AV_OUT_NewConfigEx();

		if (AVNetSDK.AV_GetNewDeviceConfigEx(mDevice, recConfigIn, recConfigOut)) {
			Record record = (Record) recConfigOut.retBuffer;
			// A reply without tables counts as failure. The previously loaded record is kept, so a
			// partial object is never stored.
			if (record == null || record.tables == null || record.tables.length == 0) {
				showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), mIsFirst);
				return false;
			}
			mRecord = record;
			mRecordOption = mRecord.tables[0];
		} else {
			showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), mIsFirst);
			return false;
		}
		return true;
	}
	
	/**
	 * Turns one section into a RecordTime with three optional parts, normal, motion and alarm,
	 * that share the same begin and end. A disabled type gives null; for example, normal on and
	 * motion off give general set and motion null.
	 */
	private RecordTime getTimeByStr(TimeSection setTime ){
		Time begin = new Time(setTime.nBeginHour,setTime.nBeginMinute, setTime.nBeginSecond);
		Time end = new Time(setTime.nEndHour, setTime.nEndMinute, setTime.nEndSecond);
		SetTime general;
		if(setTime.normalEnable) {
			general = new SetTime(begin,end);
		} else {
			general =null;
		}

		SetTime motion ;
		if(setTime.motionEnable) {
		    motion = new SetTime(begin,end);
		}else {
		    motion = null;
		}

		SetTime alarm ;
		if(setTime.alarmEnable) {
		    alarm = new SetTime(begin,end);
		}else {
		    alarm = null;
		}

		RecordTime time = new RecordTime(general,motion,alarm);
		return time;
	}
	
	/**
	 * For example, "1 08:00:00-12:00:00,true,false,true" gives nEnable 1, begin 8:0:0, end 12:0:0,
	 * with normal and alarm on. A malformed string throws, and the catch in onActivityResult takes
	 * it.
	 */
	private TimeSection getTimeByStr(String timeStr ){
	     //timeStr 形式:    enable hh:mm:ss-hh:mm:ss,normalEnable,motionEnable,alarmEnable
		TimeSection setTime = new TimeSection();
		String[] strs =  timeStr.split(",");
		String[] values = strs[0].split(" ");
		setTime.nEnable = Integer.valueOf(values[0]);
		String[] time = values[1].split("-");
		String[] begin = time[0].split(":");
		String[] end = time[1].split(":");
		setTime.nBeginHour   = Integer.parseInt(begin[0]);
		setTime.nBeginMinute = Integer.parseInt(begin[1]);
		setTime.nBeginSecond = Integer.parseInt(begin[2]);
		setTime.nEndHour     = Integer.parseInt(end[0]);
		setTime.nEndMinute   = Integer.parseInt(end[1]);
		setTime.nEndSecond   = Integer.parseInt(end[2]);

		setTime.normalEnable = Boolean.parseBoolean(strs[1]);
		setTime.motionEnable = Boolean.parseBoolean(strs[2]);
		setTime.alarmEnable = Boolean.parseBoolean(strs[3]);
		return setTime;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	          final Intent data) {
	      super.onActivityResult(requestCode, resultCode, data);
	      try{       
	          // This is the channel picker's result. mCurrentChannelId changes only when the
	          // reload succeeds, so a failure keeps showing the previous channel.
	          if(requestCode == 100 && resultCode == RESULT_OK){
	          	mProgressDialog = ProgressDialog.show(RecordPlanConfigActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_get_cfg));
				mProgressDialog.setCancelable(false);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
							final int channelId = data.getIntExtra("channelNum", 0);
							if (getRecordPlanInfo(channelId)) {
								mCurrentChannelId = channelId;
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										refrashUI(mCurrentChannelId);
									}
								});
								dismissDialog();
							}
						}
				}).start();
	          	
	          }else if(resultCode == RESULT_OK){

	          	List<String> times = data.getStringArrayListExtra("time");

	          	for(int i = 0; i< 7;i++){
	          		for(int j = 0; j< 6;j++){
	          			mRecordOption.stuTimeSect[i][j] = getTimeByStr(times.get(i*6+j));
	          		}
	          	}
	          	runOnUiThread(new Runnable() {
				
	          		@Override
	          		public void run() {
	          			refrashUI(mCurrentChannelId);
	          		}
	          	});
	          }
	      }catch(Exception e){
	      	e.printStackTrace();
	      }
	  }
	
	/**
	 * Setting the field to null makes repeat calls do nothing.
	 */
	private void dismissDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Posts to the UI thread because callers include worker threads. Nothing is shown once the
	 * activity is finishing. Confirm dismisses the progress dialog and exits when isFirst is set.
	 */
	private void showMyDialog(final int msgId, final boolean isFirst) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				try {
					new AlertDialog.Builder(RecordPlanConfigActivity.this).setTitle(R.string.common_msg_title).setMessage(msgId).setCancelable(false)
							.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dismissDialog();
									if (isFirst) {
										exit();
									}
								}
							}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void unRegister(){
		if(mBroadcast != null){
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}
	
	private class Broadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			// The receiver unregisters after the first disconnect, so later broadcasts are not
			// handled.
			if(action.equals("disconnect")){
				synchronized(mStateFlg) {
					if (mState == ActivityState.Pause) {
						// 最小化时断线 最大化提示
						mDisconnect = true;
					} else {
						showMyDialog(R.string.dev_state_disconnected,true);
					}
				}
				unRegister();
			}
		}
		
	}
}
