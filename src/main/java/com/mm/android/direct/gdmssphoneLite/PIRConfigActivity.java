/*
 * Loads the device's "Alarm" configuration, picks the passive-infrared alarm table, lets the user
 * edit it, and sends the whole Alarm object back to the device. onCreate shows a non-cancelable
 * progress dialog and runs initData on a worker thread. That thread checks alarm-config
 * permission, fetches the config, and posts refrashUI to the main thread. Delay and weekly
 * time-section sub-screens report back through onActivityResult, which writes into mAlarmOption,
 * an element of mAlarm.tables. A "disconnect" broadcast shows a dialog that closes the screen; if
 * the activity is paused, the dialog waits until onResume.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.gdmssphone.DetectShowActivity;

import java.util.ArrayList;

public class PIRConfigActivity extends Activity{

	/**
	 * Request codes that tell onActivityResult which sub-screen returned and therefore which field
	 * its result belongs to.
	 */
	private static final int TIMESECTION= 103;
	private static final int OPENDEJITTER = 105;
	private static final int OPENLIGHTDELAY = 107;
	private static final int OPENRECORDDELAY = 108;
	
	private RelativeLayout mTimeSectionLayout, mDejitterLayout, mFlashlightTimeLayout,mRecordTimeLayout, mMoreBtnLayout;
	private ImageView mPIREnableBtn, mFlashlightEnableBtn, mRecordEnableBtn, mSnaptBtn, mMoreBtn;
	private TextView mDejitterTextView,mFlashlightTimeTextView, mRecordTimTextView;
	
	private LinearLayout mMorelLayout;
	private AlarmOption mAlarmOption;
	
	private MsgHelper mHelper;
	private DBHelper mDBHelper;
	private Device mLocalDevice;
	private ProgressDialog mProgressDialog;
	
	private AV_HANDLE mDevice;
	private int mCurrentChannelId;
	/**
	 * Position of mAlarmOption inside mAlarm.tables; openDetectActivity reads time sections
	 * through this index, so it must match the table chosen in getPIRInfo.
	 */
	private int mPIRTableIndex;
	
	private Alarm mAlarm;
	private Handler mHandler = new Handler();
	private Broadcast mBroadcast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtility.checkInit(this);
		setContentView(R.layout.pir_config);
		mHelper = MsgHelper.instance();
		mDBHelper = new DBHelper();
		Intent intent = getIntent();
		// A missing extra gives -1; if the database can't be opened or has no such device,
		// mLocalDevice stays null and initData reports a connect timeout.
		getLocalDevice(intent.getIntExtra("deviceId", -1));
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("disconnect");
		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, intentFilter);
		
		initUIView();
		mProgressDialog = ProgressDialog.show(this,
				getString(R.string.common_msg_wait),
				getString(R.string.common_msg_get_cfg));
		mProgressDialog.setCancelable(false);
		
		// The permission query and config fetch are device calls, so they run off the main thread;
		// the progress dialog closes here only on success, otherwise an error dialog ends the
		// screen.
		new Thread(){
			@Override
			public void run() {
				initData();
			}
		}.start();
	}

	/** This enumerated type is used to describe activity's state. */
	private enum ActivityState {
		Pause, Resume
	}
	/**
	 * Lock object shared by the lifecycle callbacks and the Broadcast receiver; it guards mState
	 * and mDisconnect together so a disconnect can't slip between the two checks.
	 */
	private byte[] mStateFlg = new byte[1];
	private ActivityState mState;
	/**
	 * Set when a disconnect arrives while paused; onResume clears it and shows the deferred
	 * dialog.
	 */
	private boolean mDisconnect = false;
	
	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
			if (mDisconnect) {
				mDisconnect = false;
				showMyDialog(R.string.dev_state_disconnected, true);
			}
		}
		super.onResume();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing back through exit runs clear() and the slide-back animation instead of the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 
		 // A sub-screen that returns no Intent leaves the configuration unchanged, whatever the
		 // result code.
		 if (data == null) {
			return;
		}
		 // The list is 7 days by 6 sections, stored row by row, so day i section j sits at index
		 // i*6+j (day 2, section 3 is index 15); a shorter list would throw.
		 if (requestCode == TIMESECTION && RESULT_OK == resultCode) {
			ArrayList<String> list = data.getStringArrayListExtra("time");
			if (list != null) {
				for (int i = 0; i < 7; i++) {
					for (int j = 0; j < 6; j++) {
						String str = list.get(i * 6 + j);
						mAlarmOption.eventHandler.stuTimeSect[i][j] = getTimeByStr(str);
					}
				}
			}
		} 
		 else if (RESULT_OK == resultCode) {
			String unit = getString(R.string.remote_second);
			int delay = 0;
			if (data != null) {
				delay = data.getIntExtra("delay", 0);
			}
			switch (requestCode) {
			case OPENDEJITTER:
				mDejitterTextView.setText(delay + unit);
				mAlarmOption.eventHandler.dejitter = delay;
				break;
			case OPENLIGHTDELAY:
				mFlashlightTimeTextView.setText(delay + unit);
				mAlarmOption.eventHandler.flashLatch = delay;
				break;
			case OPENRECORDDELAY:
				mRecordTimTextView.setText(delay + unit);
				mAlarmOption.eventHandler.recordLatch = delay;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Parses "enable begin-end" with times as H:M:S, e.g. "1 08:00:00-17:30:00" gives nEnable 1,
	 * begin 8:0:0, end 17:30:0; a string without the space, dash or three colon fields throws.
	 */
	private TimeSection getTimeByStr(String str){
		
		TimeSection section = new TimeSection();
		String[] time = str.split(" ");
		section.nEnable = Integer.valueOf(time[0]);
		String[] times = time[1].split("-");
		String[] start = times[0].split(":");
		String[] end = times[1].split(":");		
		section.nBeginHour = Integer.parseInt(start[0]);
		section.nBeginMinute = Integer.parseInt(start[1]);
		section.nBeginSecond = Integer.parseInt(start[2]);
		section.nEndHour = Integer.parseInt(end[0]);
		section.nEndMinute = Integer.parseInt(end[1]);
		section.nEndSecond = Integer.parseInt(end[2]);
				
		return section;
	}
	
	private void exit(){
		clear();
		finish();
		this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	/**
	 * Reached from both exit and onDestroy; dismissDialog and unRegister null their fields, so the
	 * second call skips them.
	 */
	private void clear(){
		mDBHelper.close();
		dismissDialog();
		logOut();
		unRegister();
	}
			
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Called from worker threads as well as the UI, hence runOnUiThread; confirming closes any
	 * progress dialog still up and, when isNeedFinish is true, leaves the screen.
	 */
	private void showMyDialog(final int msgId, final boolean isNeedFinish) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!PIRConfigActivity.this.isFinishing()) {
					try {
						new AlertDialog.Builder(PIRConfigActivity.this)
								.setTitle(R.string.common_msg_title)
								.setMessage(msgId)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dismissDialog();
										if (isNeedFinish) {
											exit();
										}
									}
								}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Nulling the field lets both the receiver and clear() call this without unregistering twice.
	 */
	private void unRegister(){
		if (mBroadcast != null){
			unregisterReceiver(mBroadcast);
			mBroadcast =  null;
		}
	}
	
	private void getLocalDevice(int id){
		if (mDBHelper.open(this)) {
			mLocalDevice = mDBHelper.getDeviceById(id);
		}		
	}
	
	private void initData(){
					
		// Runs on the worker thread; each failure shows a finishing dialog and leaves the progress
		// dialog for that dialog's confirm button to close.
		if (mLocalDevice == null) {
			showMyDialog(R.string.common_msg_connect_timeout, true);
			return;			
		} else {
			mDevice = TeleConfigListActivity.DEVICE;
			if (null == mDevice) {
				showMyDialog(R.string.common_msg_connect_timeout, true);
				return;
			}
			
			// Saving later sends the config with this same channel id.
			mCurrentChannelId = -1;			
			boolean result = getPIRInfo(mCurrentChannelId);
			if (result) {
				mHandler.post(new Runnable() {
					public void run() {
						refrashUI();
					}
				});
				dismissDialog();
			}
		}
	}
	
	/**
	 * Must run on the main thread and only after getPIRInfo has set mAlarmOption; delays are shown
	 * with the seconds label appended.
	 */
	private void refrashUI(){
		
		if (mAlarmOption.enable) {
			mPIREnableBtn.setSelected(true);
		} else {
			mPIREnableBtn.setSelected(false);
		}
		EventHandler eventHandler = mAlarmOption.eventHandler;
		String unit = getString(R.string.remote_second);
		mDejitterTextView.setText(eventHandler.dejitter +unit);
		
		mFlashlightEnableBtn.setSelected(eventHandler.flashEnable);
		mFlashlightTimeTextView.setText(eventHandler.flashLatch+unit);
		
		mRecordEnableBtn.setSelected(eventHandler.recordEnable);
		mRecordTimTextView.setText(eventHandler.recordLatch + unit);
		
		mSnaptBtn.setSelected(eventHandler.snapshotEnable);		
	}
	private void initUIView(){
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.remote_type_alarm_PIR);
		ImageView backImage = (ImageView) findViewById(R.id.title_left_image);
		backImage.setBackgroundResource(R.drawable.title_btn_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
				
			}
		});
		
		ImageView saveBtn = (ImageView) findViewById(R.id.title_right_image);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setBackgroundResource(R.drawable.title_save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mProgressDialog = ProgressDialog.show(PIRConfigActivity.this,
						getString(R.string.common_msg_wait),
						getString(R.string.common_msg_save_cfg));
				mProgressDialog.setCancelable(false);
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Button states are copied in just before sending; delays and time
						// sections were already written into mAlarmOption by onActivityResult.
						mAlarmOption.enable = mPIREnableBtn.isSelected();
						mAlarmOption.eventHandler.flashEnable = mFlashlightEnableBtn.isSelected();
						mAlarmOption.eventHandler.recordEnable = mRecordEnableBtn.isSelected();
						mAlarmOption.eventHandler.snapshotEnable = mSnaptBtn.isSelected();
						
						AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
						AV_OUT_NewConfigEx out = new AV_OUT_NewConfigEx();
						in.strCfgName = "Alarm";
						in.nChannelID = mCurrentChannelId;
						// Because mAlarmOption is one of mAlarm.tables, sending mAlarm carries the
						// edits together with the other tables unchanged.
						in.setBuffer = mAlarm;
						boolean result = AVNetSDK.AV_SetNewDeviceConfigEx(mDevice, in, out);
						
						if (result) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showMyDialog(R.string.common_msg_save_cfg_success, false);
									dismissDialog();
									
								}
							});
						}else {
							// On failure the progress dialog stays up until the error dialog's
							// confirm button dismisses it; the screen stays open.
							showMyDialog(mHelper.getMsg(CManager
                                    .instance().getLastError()), false);
						}
						
					}
				}).start();
			}
		});
		
		mMorelLayout = (LinearLayout)findViewById(R.id.more_config_layout);
		
		mPIREnableBtn = (ImageView)findViewById(R.id.enable_btn);
		// Each toggle flips the view's selected state and the matching mAlarmOption field
		// together, so the UI and the data stay in step.
		findViewById(R.id.enable_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPIREnableBtn.isSelected()) {
					mPIREnableBtn.setSelected(false);
					mAlarmOption.enable = false;
				} else {
					mPIREnableBtn.setSelected(true);
					mAlarmOption.enable = true;
				}
			}
		});
		mMoreBtn = (ImageView)findViewById(R.id.more_config_btn);
		mMoreBtnLayout = (RelativeLayout)findViewById(R.id.more_config_btn_layout);
		// Shows or hides the extra settings panel, using the arrow's selected state as the open
		// flag.
		mMoreBtnLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMoreBtn.isSelected()) {
					mMoreBtn.setSelected(false);
					mMorelLayout.setVisibility(View.GONE);
				} else {
					mMoreBtn.setSelected(true);
					mMorelLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mTimeSectionLayout = (RelativeLayout)findViewById(R.id.detect_time_layout);
		mTimeSectionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDetectActivity();
				
			}
		});
		
		mDejitterLayout = (RelativeLayout)findViewById(R.id.dejitter_layout);
		mDejitterLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int delay =  mAlarmOption.eventHandler.dejitter;
				// Passes the current value plus the allowed range: dejitter 5 to 600, flashlight
				// and record delays 10 to 300.
				openDelayActivity(OPENDEJITTER, delay, 5, 600, getString(R.string.remote_dejitter));
			}
		});
		mDejitterTextView = (TextView)findViewById(R.id.dejitter_time);
		
		mFlashlightEnableBtn = (ImageView)findViewById(R.id.flashlight_enable_btn);
		findViewById(R.id.flashlight_enable_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFlashlightEnableBtn.isSelected()) {
					mFlashlightEnableBtn.setSelected(false);
					mAlarmOption.eventHandler.flashEnable = false;
				} else {
					mFlashlightEnableBtn.setSelected(true);
					mAlarmOption.eventHandler.flashEnable = true;
				}
			}
		});
		
		mFlashlightTimeLayout = (RelativeLayout)findViewById(R.id.flashlight_time_layout);
		mFlashlightTimeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int delay = mAlarmOption.eventHandler.flashLatch;
				openDelayActivity(OPENLIGHTDELAY, delay, 10, 300, getString(R.string.remote_delay));
			}
		});
		mFlashlightTimeTextView = (TextView)findViewById(R.id.flashlight_delay_time);
		
		mRecordEnableBtn = (ImageView)findViewById(R.id.record_enable_btn);
		findViewById(R.id.record_enable_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mRecordEnableBtn.isSelected()) {
					mRecordEnableBtn.setSelected(false);
					mAlarmOption.eventHandler.recordEnable = false;
				} else {
					mRecordEnableBtn.setSelected(true);
					mAlarmOption.eventHandler.recordEnable = true;
				}
				
			}
		});
		mRecordTimeLayout = (RelativeLayout)findViewById(R.id.record_time_layout);
		mRecordTimeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int delay = mAlarmOption.eventHandler.recordLatch;
				openDelayActivity(OPENRECORDDELAY, delay, 10, 300, getString(R.string.remote_delay));
			}
		});
		mRecordTimTextView = (TextView)findViewById(R.id.record_time_text);
		
		mSnaptBtn = (ImageView)findViewById(R.id.snapt_enable);
		findViewById(R.id.snapt_enable_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mSnaptBtn.isSelected()) {
					mSnaptBtn.setSelected(false);
					mAlarmOption.eventHandler.snapshotEnable = false;
				} else {
					mSnaptBtn.setSelected(true);
					mAlarmOption.eventHandler.snapshotEnable = true;
				}
				
			}
		});
		
	}
	private void openDelayActivity(int requestCode, int delay, int min, int max, String title){
		Intent intent = new Intent();
		intent.setClass(this, DelaySettingActivity.class);
		intent.putExtra("delay", delay);
		intent.putExtra("min", min);
		intent.putExtra("max", max);
		intent.putExtra("configTitle", title);
		startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
		
	}
	private void openDetectActivity(){
		ArrayList<String> list = new ArrayList<String>();
		// Builds the 42 strings in the same row-by-row order that onActivityResult uses when it
		// reads them back.
		TimeSection[][] stuTimeSect = mAlarm.tables[mPIRTableIndex].eventHandler.stuTimeSect;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				list.add(stuTimeSect[i][j].toString());
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, DetectShowActivity.class);
		intent.putStringArrayListExtra("time", list);
		startActivityForResult(intent, TIMESECTION);
		this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
		
	}
	
	/**
	 * Returns true only when the permission query succeeds, the user may configure alarms, the
	 * "Alarm" config is non-empty and a table is chosen; each false path has already shown a
	 * finishing dialog.
	 */
	private boolean getPIRInfo(int id) {
		boolean result = false;
		AV_IN_QueryUserInfo in = new AV_IN_QueryUserInfo();
		in.authTpe = AuthType.ALARMCONF;
		AV_OUT_QueryUserInfo out = new AV_OUT_QueryUserInfo();
		boolean flag = AVNetSDK.AV_QuerryUserInfo(mDevice, in, out);
		if (!flag) {
			// A failed permission query is reported as a wait-timeout error.
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			showMyDialog(mHelper.getMsg(CManager.instance().getLastError()),
					true);
			return result;
		} else if (!out.bHasPermission) {
			showMyDialog(R.string.common_msg_no_permission, true);
			return result;
		} else {
			
			AV_IN_NewConfigEx newIn = new AV_IN_NewConfigEx();
			newIn.strCfgName = "Alarm";
			newIn.nChannelID = id;
			AV_OUT_NewConfigEx newOut = new AV_OUT_NewConfigEx();			

			if (AVNetSDK.AV_GetNewDeviceConfigEx(mDevice, newIn, newOut)) {
				mAlarm = (Alarm) newOut.retBuffer;
				if (mAlarm == null || mAlarm.tables == null || mAlarm.tables.length == 0) {
					mAlarm = null;
					showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), true);
					return result;
				} else {
											
					AlarmOption[] tables = mAlarm.tables;
					int length = tables.length;
					// The loop doesn't stop at the first match, so when several tables qualify the
					// last one wins; an empty senseMethod also counts as PIR.
					for (int i = 0; i < length; i++) {
						if ("PassiveInfrared".equals(mAlarm.tables[i].senseMethod)
								|| "".equals(tables[i].senseMethod)) {
							mAlarmOption = tables[i];
							mPIRTableIndex = i;
						}
					}
					
					if (mAlarmOption == null) {
						showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), true);
						return result;
					}
					result = true;
					
				}
			} else {
				showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), true);
				return result;
			}
		}
		return result;
	}
	
	/**
	 * Only drops this activity's reference; TeleConfigListActivity.DEVICE is left as it is.
	 */
	private void logOut(){
		if (mDevice != null) {
			mDevice = null;
		} 
	}
	
	private class Broadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After the first disconnect the receiver unregisters itself, so later broadcasts have
			// no effect.
			if (action.equals("disconnect")) {
				synchronized (mStateFlg) {
					if (mState == ActivityState.Pause) {
						mDisconnect = true;
					} else {
						showMyDialog(R.string.dev_state_disconnected, true);
					}
				}
				unRegister();
			}
		}
	}
	
}
