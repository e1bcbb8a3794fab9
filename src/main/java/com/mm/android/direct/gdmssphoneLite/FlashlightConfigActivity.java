/*
 * Shows and edits a device's flashlight schedule: an on/off switch, a set of weekdays and one
 * daily start-end time. onCreate registers a "disconnect" receiver, shows a progress dialog and
 * loads on a worker thread: initData checks permission, fetches the "FlashLight" config through
 * AVNetSDK, then posts the values to the views. Day picks write straight into mFlashLight, while
 * time picks go into the two Timer fields and are copied into every day only when saving. Save
 * runs on another worker thread, and errors reach the user through showMyDialog, which posts to
 * mHandler so any thread can call it.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.entity.config.FlashLight;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;

import java.util.ArrayList;

public class FlashlightConfigActivity extends Activity{
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int DATE = 100;
	private static final int TIME = 101;
	private MsgHelper mHelper;
	/**
	 * Start and end of the daily window, held apart from mFlashLight until save copies them into
	 * every day.
	 */
	private Timer mStarTimer = new Timer();  //开启时间
	private Timer mEndtTimer = new Timer(); //关闭时间
	private String[] mDayStrings;
	private ImageView mEnableBtn;
	private RelativeLayout mDateLayout;
	private TextView mDaTextView;
	private RelativeLayout mTimeLayout;
	private TextView mTimeTextView;
	private ArrayList<Integer> mUsefulDays = new ArrayList<Integer>();
	private ProgressDialog mProgressDialog;
    private AV_HANDLE mDevice;
    /**
     * Stays true until the first successful load. Dialogs raised with it exit the screen on
     * confirm, so a failed load closes the page but a failed save after loading leaves it open.
     */
    private boolean mIsFirst = true;
    /**
     * Config fetched from the device; null until getFlashlightInfo succeeds, and the click
     * handlers that read it assume a load has finished.
     */
    private FlashLight mFlashLight;
    /**
     * Created when the activity is built on the main thread, so posted runnables touch the views
     * on that thread.
     */
    private Handler mHandler = new Handler();
    private DBHelper mDBHelper;
    private Device mLocalDevice;
    private Broadcast mBroadcast;
    private boolean mDisconnect = false;
    /**
     * Only used as a lock so mState and mDisconnect are read and written together by the receiver
     * and the lifecycle methods.
     */
    private byte[] mStateFlg = new byte[1];
    private ActivityState mState;

    private enum ActivityState{
        Pause , Resume
    }
    private class Broadcast extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// A disconnect while paused is only flagged, because a dialog cannot be shown then;
    		// onResume shows it later. Either way the receiver is removed so it fires once.
    		if(intent.getAction().equals("disconnect")) {
                synchronized (mStateFlg) {
                    if(mState == ActivityState.Pause) {
                        mDisconnect = true;
                    } else {
                        showMyDialog(R.string.dev_state_disconnected, true);
                    }
                }
                unRegister();
    		}
    	}
	}
	
	/**
	 * Plain holder for one clock time; second starts at 0 until a picked or loaded value sets it.
	 */
	class Timer{
		public int hour;
		public int minute;
		public int second = 0;
	}
	/**
	 * 退出当前activity
	 */
	private void exit() {
		// clear runs before finish so the dialog, handle and receiver are released even if
		// onDestroy comes later; clear tolerates a second call.
		clear();
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	private void getLocalDevice(int deviceId) {
        // mLocalDevice stays null if the database cannot open or no row matches, and initData then
        // reports a timeout and exits.
        if(mDBHelper.open(this)) {
        	mLocalDevice = mDBHelper.getDeviceById(deviceId);
        }
	}

	/**
	 * Joins the names of enabled days in index order, using only slot 0 of each day. For example,
	 * with days 1 and 6 enabled it gives mDayStrings[1], the comma string, then mDayStrings[6],
	 * with no comma after index 6.
	 */
	private String getDateString() {
		StringBuffer stringBuffer = new StringBuffer();

		for(int i = 0; i < 7; i++) {
			if(mFlashLight.stuTimeSect[i][0].nEnable == 1) {
                if(i == 6) {
                	stringBuffer.append(mDayStrings[i]);
                }else{
                	stringBuffer.append(mDayStrings[i] + getString(R.string.common_title_comma));
                }
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Lists the indices of days whose slot 0 is enabled, e.g. enables on days 0 and 4 give [0, 4];
	 * WeekdayChooseActivity receives this list as its starting selection.
	 */
	private ArrayList<Integer> getUsefulDays(TimeSection[][] timeSections) {
		ArrayList<Integer> days = new ArrayList<Integer>();
		for(int i = 0; i < 7; i++) {
			if(timeSections[i][0].nEnable ==1) {
				days.add(i);
			}
		}
		return days;
	}
	/**
	 * Writes the picked start and end into slot 0 of all seven days inside mFlashLight's own array
	 * and returns that same array, so every enabled day shares one window.
	 */
	private TimeSection[][] getTimeSection() {
		TimeSection[][] timeSections = mFlashLight.stuTimeSect;

		for(int i = 0; i < 7; i++) {
			timeSections[i][0].nBeginHour = mStarTimer.hour;
			timeSections[i][0].nBeginMinute = mStarTimer.minute;
			timeSections[i][0].nBeginSecond = mStarTimer.second;
			timeSections[i][0].nEndHour = mEndtTimer.hour;
			timeSections[i][0].nEndMinute = mEndtTimer.minute;
			timeSections[i][0].nEndSecond = mEndtTimer.second;
		}
		return timeSections;
	}
	
	/**
	 * Runs on the worker thread started in onCreate, so the network calls here do not block the
	 * UI.
	 */
	private void initData() {
		mDayStrings = getResources().getStringArray(R.array.week_short);
		if(mLocalDevice == null) {
			 showMyDialog(R.string.common_msg_connect_timeout, true);
		} else{
	       
	        // The device handle is taken from TeleConfigListActivity. When it is null, loading
	        // stops here and confirming the message exits.
	        mDevice = TeleConfigListActivity.DEVICE;
	        if(mDevice == null) {
	            showMyDialog(R.string.dev_state_disconnected, true);
	            return;
	       }
	       // On failure getFlashlightInfo has already queued an exiting dialog, and the progress
	       // dialog is dismissed when that is confirmed.
	       if(getFlashlightInfo()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDaTextView.setText(getDateString());
						mEnableBtn.setSelected(mFlashLight.enable);
						// The time text is the second space-separated token of the first section's
						// string form; the Timer fields are filled from the same section so an
						// unchanged save keeps the loaded times.
						String timeSBStrings[] = mFlashLight.stuTimeSect[0][0].toString().split(" ");
						mTimeTextView.setText(timeSBStrings[1]);
						mStarTimer.hour = mFlashLight.stuTimeSect[0][0].nBeginHour;
						mStarTimer.minute = mFlashLight.stuTimeSect[0][0].nBeginMinute; 
						mStarTimer.second = mFlashLight.stuTimeSect[0][0].nBeginSecond;
						mEndtTimer.hour = mFlashLight.stuTimeSect[0][0].nEndHour;
						mEndtTimer.minute = mFlashLight.stuTimeSect[0][0].nEndMinute;
						mEndtTimer.second = mFlashLight.stuTimeSect[0][0].nEndSecond;
					}
				});
				// Called from the worker thread, before the posted view update has run.
				dismissDialog();
	       }
		}
	}
	
	private void initUIView() { 
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_light);
		ImageView view;
		view = (ImageView) findViewById(R.id.title_left_image);
		view.setBackgroundResource(R.drawable.title_btn_back);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		view = (ImageView) findViewById(R.id.title_right_image);
		view.setVisibility(View.VISIBLE);
		view.setBackgroundResource(R.drawable.title_save_btn);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mProgressDialog = ProgressDialog.show(FlashlightConfigActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_save_cfg));
				mProgressDialog.setCancelable(false);
				new Thread(new Runnable() {
					@Override
					public void run() {

						// The switch state is copied again here, so the saved value always matches
						// what is shown.
						mFlashLight.enable = mEnableBtn.isSelected();
						mFlashLight.stuTimeSect = getTimeSection();      
							AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
							AV_OUT_NewConfigEx out = new AV_OUT_NewConfigEx();
							in.strCfgName = "FlashLight";						
							in.nChannelID = -1;							
							in.setBuffer = mFlashLight;
							if(AVNetSDK.AV_SetNewDeviceConfigEx(mDevice, in, out)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(FlashlightConfigActivity.this, getString(R.string.common_msg_save_cfg_success), 2000).show();
										dismissDialog();
									}
								});
							}	else{		
								// On failure the progress dialog stays up until the posted dialog
								// is confirmed, which calls dismissDialog.
								Log.d("aa", "error :" + CManager.instance().getLastError());
								showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), mIsFirst);
							}
					}
				}).start();
			}
		});
		mEnableBtn = (ImageView) findViewById(R.id.enable_btn);
		findViewById(R.id.enable_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the button's selected state and mFlashLight.enable in step; save reads the
				// button again anyway.
				if(mEnableBtn.isSelected()) {
					mEnableBtn.setSelected(false);
					mFlashLight.enable = false;
				}else{
					mEnableBtn.setSelected(true);
					mFlashLight.enable = true;
				}
			}
		});

		mDateLayout = (RelativeLayout) findViewById(R.id.date_choose);
		mDaTextView = (TextView) findViewById(R.id.date_text);
		mDateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker gets the current day indices and a type of 2, and returns a new index
				// list under the same "usefulDays" key.
				Intent intent = new Intent();
				intent.putIntegerArrayListExtra("usefulDays", getUsefulDays(mFlashLight.stuTimeSect));
				intent.putExtra("type", 2);
				intent.setClass(FlashlightConfigActivity.this, WeekdayChooseActivity.class);
				startActivityForResult(intent, DATE);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
		
		mTimeLayout = (RelativeLayout) findViewById(R.id.time_choose);
		mTimeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the shown text as is, so the picker receives whatever format the load or
				// the last pick produced.
				intent.putExtra("time", mTimeTextView.getText().toString());
				intent.setClass(FlashlightConfigActivity.this, DateSettingActivity.class);
				startActivityForResult(intent, TIME);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
		// Bound last, after the listener above, but before any posted load update or click can
		// read it.
		mTimeTextView = (TextView) findViewById(R.id.time_text);
	}
	
	
	/**
	 * Must run off the main thread, as it makes blocking SDK calls. Returns true only when the
	 * user holds ALARMCONF permission and a non-null FlashLight config came back; every false path
	 * has already queued a dialog.
	 */
	private boolean getFlashlightInfo() {
		AV_IN_QueryUserInfo query = new AV_IN_QueryUserInfo();
	    query.authTpe = AuthType.ALARMCONF;
	    AV_OUT_QueryUserInfo out = new AV_OUT_QueryUserInfo();
	    if (!AVNetSDK.AV_QuerryUserInfo(mDevice, query, out)) {
	    	 // A failed permission query is reported as a wait timeout, so the message shows a
	    	 // timeout instead of whatever error was set before.
	    	 CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
	       showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), true);
	       return false;
	    }
	    if (!out.bHasPermission) 
	    {
	      showMyDialog(R.string.common_msg_no_permission, true);
	      return false;
	    }
	    // Replaced by the returned buffer below whenever the fetch succeeds.
	    mFlashLight = new FlashLight();
		AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
		AV_OUT_NewConfigEx ex = new AV_OUT_NewConfigEx();
		in.strCfgName = "FlashLight";
		in.nChannelID = -1;
		if(AVNetSDK.AV_GetNewDeviceConfigEx(mDevice, in, ex)) {
			mFlashLight = (FlashLight) ex.retBuffer;
			if(mFlashLight == null) {
				showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), mIsFirst);
				return false;
			}
			mIsFirst = false;
			return true;
		}
		showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), mIsFirst);
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == DATE && resultCode == RESULT_OK && data != null) {
			// Rewrites every day's enable flag from the returned indices, e.g. [1, 3] enables days
			// 1 and 3 and disables the other five.
			mUsefulDays = data.getIntegerArrayListExtra("usefulDays");
			for(int i = 0; i < 7; i++) {
				if(mUsefulDays.contains(i)) {
					mFlashLight.stuTimeSect[i][0].nEnable = 1;
				} else{
					mFlashLight.stuTimeSect[i][0].nEnable = 0;
				}
			}
			mDaTextView.setText(getDateString());
		}else if(requestCode == TIME && resultCode == RESULT_OK && data != null){
			String time = data.getStringExtra("time");
			mTimeTextView.setText(time);
			// Expects "start-end" with each side as h:m:s; for example "08:00:00-18:30:00" gives a
			// start of 8:0:0 and an end of 18:30:0. Only the Timers change here; mFlashLight gets
			// them at save time.
			String timeStrings[] = time.split("-");
			String startString = timeStrings[0];
			String endString = timeStrings[1];
			String startStrings[] = startString.split(":");
			String endStrings[] = endString.split(":");
			mStarTimer.hour = Integer.valueOf(startStrings[0]);
			mStarTimer.minute = Integer.valueOf(startStrings[1]);
			mStarTimer.second = Integer.valueOf(startStrings[2]);
			mEndtTimer.hour = Integer.valueOf(endStrings[0]);
			mEndtTimer.minute = Integer.valueOf(endStrings[1]);
			mEndtTimer.second = Integer.valueOf(endStrings[2]);
		}
	}
	
	private void clear() {
        mDBHelper.close();
        dismissDialog();
        logOut();
        unRegister();
	}
	 private void dismissDialog() {
    	   // Nulling the reference makes repeated calls from clear, save and dialog buttons
    	   // harmless.
    	   if(mProgressDialog != null && mProgressDialog.isShowing()) {
    		   mProgressDialog.dismiss();
    		   mProgressDialog = null;
    	   }
       }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtility.checkInit(this);
		setContentView(R.layout.flashlight_config);

		mHelper = MsgHelper.instance();
		mDBHelper = new DBHelper();
		Intent intent = getIntent();
		// A missing extra gives -1, which passes to getDeviceById as is.
		getLocalDevice(intent.getIntExtra("deviceId", -1));
		initUIView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("disconnect");
		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, intentFilter);

		mProgressDialog = ProgressDialog.show(FlashlightConfigActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_get_cfg));
		mProgressDialog.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				initData();
			}
	    }.start();
	}
	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Only drops this screen's reference to the handle; no SDK call is made here.
     */
    private void logOut() {
        if(mDevice != null) {
            mDevice = null;
        }
	}
	
    /**
     * resId must be a string resource id. When isFirst is true, confirming closes the screen;
     * otherwise it only dismisses the progress dialog.
     */
    private void showMyDialog(final int resId, final boolean isFirst) {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Skips the dialog if the activity is already finishing; the try guards against
				// show failing.
				if(!isFinishing()) {
					try {
						new AlertDialog.Builder(FlashlightConfigActivity.this).setTitle(R.string.common_msg_title).setMessage(resId).setCancelable(false)
						.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(isFirst) {
									exit();
								}
								dismissDialog();
							}
						}).show();	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}});
    	
    }
    private void unRegister(){
    	// Nulling mBroadcast stops a second unregisterReceiver call when both the receiver and
    	// clear run.
    	if(mBroadcast != null) {
    		unregisterReceiver(mBroadcast);
    		mBroadcast = null;
    	}
    }
   @Override
   protected void onPause() {
       // Set under the same lock the receiver uses, so a disconnect arriving during pause is
       // flagged, not shown.
       synchronized (mStateFlg) {
           mState = ActivityState.Pause;
       }
       super.onPause();
   }
   @Override
   protected void onResume() {
       synchronized (mStateFlg) {
           mState = ActivityState.Resume;
           // Shows a disconnect that arrived while paused, then clears the flag so it is shown
           // only once.
           if(mDisconnect) {
               mDisconnect = false;
               showMyDialog(R.string.dev_state_disconnected, true);
           }
       }
       super.onResume();
   }
    
}
