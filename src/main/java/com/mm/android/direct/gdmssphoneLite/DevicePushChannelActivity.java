/*
 * Lets the user choose which alarm events of one device are pushed to this phone, and for how many
 * days, then subscribes them on the device. initData reads the device's saved subscriptions from
 * the local pushs table and builds a two-level tree: group rows go into mParentList and mAllList,
 * channel rows go only into mAllList, and selected rows are also collected in mTempList.
 * TreeViewAdapter draws mParentList, while onListItemClick and the group checkbox toggle selection
 * and expand or collapse groups by inserting or removing children in mParentList. The OK image
 * validates the period and builds a type-to-channels map. A background thread then obtains a
 * registration id if needed, waiting on mEvent until getRegisiterId signals it, logs in, calls
 * PushHelper.startPushAlarm and, on success, rewrites the saved rows and preferences before
 * finishing.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarm;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.utilty.Event;
import com.mm.android.direct.c2dm.C2DMessaging;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.eventwatch.PushHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements the receiver listener so the C2DM receiver can call getRegisiterId and wake the push
 * thread waiting on mEvent.
 */
public class DevicePushChannelActivity extends ListActivity implements C2DMReciveListenter {

	/**
	 * Shared preferences file holding the registration id and its time, the last period per device
	 * (keyed by device id), and the PIR selection flag (keyed by device UID).
	 */
	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String PREKEY = "dm_registration";
	private static final String PRETIME = "time";
	/**
	 * Null or empty means the push thread must register before subscribing; initData also clears
	 * it when the stored registration is too old.
	 */
	private String REGISITERID = null;
	private static final String SENDER_ID = OEMConfig.instance().getSender_ID();
	/**
	 * Rows currently displayed: every group row plus the children of expanded groups, in screen
	 * order.
	 */
	private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
	/**
	 * Every group and child row, shown or not; the OK handler builds the push map from this list,
	 * not from what is on screen.
	 */
	private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
	private ArrayList<PushBean> mPushList = new ArrayList<PushBean>();
	/**
	 * Selected child rows; after a successful push, each one becomes a row in pushs.
	 */
	private ArrayList<ListElement> mTempList = new ArrayList<ListElement>();
	private TreeViewAdapter mAdapter;
	private ListElement mCurrent;
	private ImageView mIconView;
	private ProgressDialog mProgressDialog;
	private SQLiteDatabase mDB;
	private ArrayAdapter<?> mSpinnerAdapter;
	private Spinner mSpinner;
	/**
	 * Signalled by getRegisiterId; the push thread waits on it for up to 30 seconds and then
	 * checks bSet.
	 */
	private Event mEvent = new Event(false);

	
	private static final String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";
	private static final String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";
	private static final String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";
	private static final String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall";
	private static final String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";
	private static final String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";
	private static final String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";

	
	/**
	 * The index of each entry doubles as the group id for types 0 to 3 and as the groupId of
	 * storage children for 4 to 6, and initData pairs it with the same index of the push_type
	 * string array.
	 */
	private static final String[] PUSHTYPE = new String[] { PUSH_TYPE_VIDEO_MOTION, PUSH_TYPE_VIDEO_BLIND, PUSH_TYPE_ALARM_LOCAL,
			PUSH_TYPE_NOANSWER_CALL, PUSH_TYPE_STORAGE_NOT_EXIST, PUSH_TYPE_STORAGE_LOW_SPACE, PUSH_TYPE_STORAGE_FAILURE };


	private int mDeviceId;
	private String mDeviceName;
	private String mDeviceUID;
	private EditText mPeriodDay;
	private MsgHelper mHelper;
	private Thread mStartPushThread;
	private boolean mPushed = false;
	/**
	 * Id of the single group row that holds every storage type; storage children use it as their
	 * parent.
	 */
	private static final int DISKALARM = -2;
	/**
	 * Id of the extra PIR child added when the device has more alarm inputs than channels; saving
	 * it sets the UID flag instead of relying on a channel.
	 */
	private static final int PIR_ALARM = -100;
	private String[] mPushTypes;
	private Toast mToast;
	private int mAlarmInCount;
	private int mChannelCount;
	/**
	 * Spinner index; initData sets it from the pushtype column of the last saved row, and it is
	 * written into every new row.
	 */
	private int mPushType;
	private boolean mBPIR = false;
	private boolean mHasVTO = false;

	
	/**
	 * Returns the period in seconds for a whole day count from 1 to 365, or -1 after showing a
	 * toast. For example, "7" gives 7 * 86400 = 604800. Non-numeric text makes parseInt throw, and
	 * the catch also returns -1. The 24L keeps the multiplication in long.
	 */
	private long ValidForInput() {
		long ret = -1;
		if(mPeriodDay.getText().toString() == null || mPeriodDay.getText().toString().trim().length()<=0) {
			showToast(R.string.push_period_invalid);
		} else {
			try {
				int daynum = Integer.parseInt(mPeriodDay.getText().toString());
				if(daynum < 1 || daynum > 365) {
					showToast(R.string.push_period_invalid);
					mPeriodDay.requestFocus();
				} else {
					ret = daynum * 24L * 60L * 60L;
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.push_period_invalid);
				mPeriodDay.requestFocus();
			}
		}
		return ret;
	}
	
	/**
	 * initData must run before initUIView, because the spinner selection and the adapter read the
	 * lists and fields it fills.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		UIUtility.checkInit(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtree);
		C2DMReceiver.setReciveListener(this);
		initData();
		initUIView();
	}

	
	
	private void initData() {
		SharedPreferences preferences = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		REGISITERID = preferences.getString(PREKEY, null);
		long subsrciberTime = preferences.getLong(PRETIME, System.currentTimeMillis());
		long nowTime = System.currentTimeMillis();
		
		// a registration older than 30 days is requested again
		if((nowTime - subsrciberTime - (30L * 24 * 60 * 60 * 1000)) > 0){
			// With no stored time the default is the current time, so the difference is about zero
			// and the id is kept; the threshold is 2,592,000,000 ms.
			REGISITERID = null;
			
		}
		// Device id defaults to -1 when the extra is absent, and both counts default to 0.
		mDeviceId = getIntent().getIntExtra("id", -1);
		mDeviceName = getIntent().getStringExtra("name");
		mDeviceUID = getIntent().getStringExtra("uid");
		mAlarmInCount = getIntent().getIntExtra("alarmCount", 0);
		mBPIR = getIntent().getBooleanExtra("pir", false);
		mChannelCount = getIntent().getIntExtra("channelcount", 0);
		mPushTypes = getResources().getStringArray(R.array.push_type);

		// The same database handle serves loginDevice and the push thread; onDestroy closes it
		// only when that thread is no longer alive.
		mDB = this.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
		String sql = "SELECT id, channelId,type,pushtype FROM pushs WHERE deviceId = " + mDeviceId;
		Cursor rawQuery = mDB.rawQuery(sql, null);
		// Each saved row becomes a PushBean. With no rows, mPushType keeps its default of 0.
		while (rawQuery.moveToNext()) {
			PushBean bean = new PushBean(rawQuery.getInt(0), rawQuery.getInt(1), rawQuery.getString(2));
			mPushList.add(bean);
			mPushType = rawQuery.getInt(3);
		}
		rawQuery.close();

		// VTO rows appear only when the device reports VTO and the OEM setting is not the string
		// "false".
		mHasVTO = DeviceManager.instance().getDeviceByID(this.mDeviceId).isHasVTO();
		if(OEMConfig.instance().getEnableVTO().equals("false")){
			mHasVTO = false;
		}
		
		// storage push types (index 4 and above) share one "disk alarm" group
		ListElement disk = new ListElement(DISKALARM, -1, getString(R.string.push_type_disk_alarm), false, true, -1, null, 0, false, -1, -1, -1);
		// Per index: 0 and 1 always get a group; 2 only with alarm inputs; 3 only with VTO; 4 adds
		// the shared disk group; 5 and 6 add no group, and their children go under the disk group.
		for (int i = 0; i < mPushTypes.length; i++) {
			if(i == 3 && !mHasVTO)
				continue;
			ListElement pt = null;
			if((i < 4 && i != 2) || (i == 2 && mAlarmInCount > 0)) {
				pt = new ListElement(i, -1, mPushTypes[i], false, true, -1, null,  0, false, -1, -1, -1);
				mParentList.add(pt);
				mAllList.add(pt);
			} else if (i == 4) {
				
				mParentList.add(disk);
				mAllList.add(disk);
			}
			// Stays true until some child of this type is found unselected; it then sets the group
			// checkbox.
			boolean hasAllShown = true;
			List<Channel> channels = ChannelManager.instance().getChannelsByDid(mDeviceId);
			int loop = 0;
			for (Channel channel : channels) {
				loop++;
				// The alarm-input type takes only the first mAlarmInCount channels, and storage
				// types take only the first channel, so each storage type has one child. For
				// example, with mAlarmInCount 2 the loop uses channels 1 and 2 and breaks at the
				// third.
				if((loop > mAlarmInCount && i == 2) || (i > 3 && loop > 1)) {
					break;
				}
				int id = channel.getId();
				int cNum = channel.getNum();
				String name = channel.getName();
				boolean isVto = channel.isVTO();
				// For the VTO type, only VTO channels become children.
				if(i == 3 && mHasVTO && !isVto)
					continue;
				if(i == 2) {
					// Alarm-input children are named by type plus a two-digit index, so the third
					// becomes "... 03"; Locale.US keeps ASCII digits. When the device has PIR and
					// as many inputs as channels, every one is named PIR instead.
					name = mPushTypes[i] + " " + String.format(Locale.US, "%02d", loop);
					if(mBPIR && mAlarmInCount == mChannelCount) {
						name = getString(R.string.remote_type_alarm_PIR);
					}
				} else if (i > 3) {
					name = mPushTypes[i];
				}
				boolean hasAlarmed = false;
				int isRemember = 0;
				// A child starts selected when a saved PushBean matches both its channel id and
				// this index's type string.
				for (int j = 0; j < mPushList.size(); j++) {
					PushBean bean = mPushList.get(j);
					if (bean.getChannelId() == id && bean.getType().equals(PUSHTYPE[i])) {
						hasAlarmed = true;
						isRemember = 1;
						break;
					}
				}
				// Channels with a negative number are skipped here, so they neither appear nor
				// clear hasAllShown.
				if(cNum < 0)
					continue;
				ListElement child = null;
				// Storage children hang under DISKALARM and carry their own type index, so the map
				// builder and the save path can recover which storage type they are.
				if(i > 3) {
					child = new ListElement(id, cNum, name, true, false, DISKALARM, getString(R.string.push_type_disk_alarm), 1, false, -1, isRemember, i);
				} else {
					child	= new ListElement(id, cNum, name, true, false, i, mPushTypes[i], 1, false, -1, isRemember, -1);
				}
				child.setShow(hasAlarmed);
				if(hasAlarmed) {
					mTempList.add(child);
				} else {
					hasAllShown = false;
				}
				mAllList.add(child);
			}
			
			// A type with no children keeps its group checked, because hasAllShown starts true.
			// For the disk group, index 4 sets the flag and 5 and 6 can only clear it, so it ends
			// checked only when every storage child was saved.
			if(i < 4 && pt != null) {
				pt.setShow(hasAllShown);
			} else if(i == 4 || (i > 4 && !hasAllShown)) {
				disk.setShow(hasAllShown);
			}
		}

		// The extra PIR input gets its own child under the alarm-input group, numbered
		// mAlarmInCount - 1. Its saved state comes from the UID preference flag, not from pushs.
		if(mBPIR && mAlarmInCount > mChannelCount) {
			boolean hasAlarmed = preferences.getBoolean(mDeviceUID, false);
			int isRemember = hasAlarmed ? 1 : 0;
			ListElement pir = new ListElement(PIR_ALARM, mAlarmInCount-1, getString(R.string.remote_type_alarm_PIR), true, false, 2, mPushTypes[2], 1, false, -1, isRemember, -1);
			pir.setShow(hasAlarmed);
			if(hasAlarmed) {
				mTempList.add(pir);
			}
			mAllList.add(pir);
		}
	}

	private void initUIView() {
		mHelper = MsgHelper.instance();
		LinearLayout llPeriod = (LinearLayout) findViewById(R.id.period_layout);
		llPeriod.setVisibility(View.VISIBLE);
		mPeriodDay = (EditText) findViewById(R.id.periodDay);

		
		SharedPreferences config = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// Restores the last period typed for this device, stored under the device id as a string.
		String savePeriod = config.getString(String.valueOf(mDeviceId), null);
		if(savePeriod != null && !savePeriod.equals("")){
			mPeriodDay.setText(savePeriod);
		}
		mPeriodDay.clearFocus();

		mSpinner = (Spinner)this.findViewById(R.id.spinner_pushType);
		String[] items = this.getResources().getStringArray(R.array.push_display_type);
		mSpinnerAdapter = new ArrayAdapter<Object>(this.getApplicationContext(),android.R.layout.simple_spinner_item, items);
		mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mSpinnerAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView, View itemView, int index, long itemId) {
				mPushType = index;
				
			}

			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
		});
		// The spinner starts at the push type read from the saved rows.
		mSpinner.setSelection(mPushType);

		final ImageView left = (ImageView) findViewById(R.id.title_left_image);
		left.setBackgroundResource(R.drawable.title_back_btn_s);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				exit();
			}
		});

		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(getIntent().getStringExtra("name"));

		final ImageView right = (ImageView) findViewById(R.id.title_right_image);
		right.setBackgroundResource(R.drawable.title_ok_btn);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mPeriodDay.clearFocus();
				// -1 means the input was rejected and a toast was already shown, so nothing else
				// happens.
				final long period = ValidForInput();
				if (period == -1) {
					
				} else {
					final HashMap<String, ArrayList<Integer>> nMap = new HashMap<String, ArrayList<Integer>>();
					for (int i = 0; i < PUSHTYPE.length; i++) {
						// Storage types go into the map with a null list when any element whose
						// groupId is this index is selected. If none is, the channel scan below
						// finds nothing, because storage children have DISKALARM as their parent,
						// so the type is left out.
						if (i > 3) {
							boolean hasPushed = false;
							Iterator<ListElement> iterator = mAllList.iterator();
							while (iterator.hasNext()) {
								ListElement list = iterator.next();
								if (list.getGroupId() == i && list.isShow()) {
									hasPushed = true;
									break;
								}
								
							}
							// storage types carry no channel list
							if (hasPushed) {
								nMap.put(PUSHTYPE[i], null);
								continue;
							}
						}
						ArrayList<Integer> list = new ArrayList<Integer>();
						// Collects getNum of selected rows whose parent is this index. For
						// example, motion channels 0 and 2 give "VideoMotion" -> [0, 2]. The PIR
						// child has parent 2, so when it is selected its number joins the
						// AlarmLocal list.
						for (int j = 0; j < mAllList.size(); j++) {
							if (mAllList.get(j).getParent() == i && mAllList.get(j).isShow()) {
								list.add(mAllList.get(j).getNum());
							}
						}
						if (list.size() > 0) {
							nMap.put(PUSHTYPE[i], list);
						}
					}
					
					// An empty map means nothing is selected, so only the no-data toast is shown.
					if (nMap.size() > 0) {
						// The dialog cannot be cancelled by the user; the worker thread dismisses
						// it, or, after a failed login, the confirm button of the error dialog
						// does.
						mProgressDialog = ProgressDialog.show(DevicePushChannelActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
						mProgressDialog.setCancelable(false);
						
						mStartPushThread = new Thread() {

							
							public void run() {
								
								// register only starts registration. The thread then waits for the
								// callback, re-reads the id from C2DMessaging, and gives up when
								// the event was never set within 30 seconds or the id is still
								// empty.
								if (REGISITERID == null || REGISITERID.equals("")) {
									
									C2DMessaging.register(DevicePushChannelActivity.this, SENDER_ID);
									Log.d("C2DM", "go to regsister");
									// wait until getRegisiterId is called or the timeout expires
									try {
										// wait must hold the monitor of mEvent, which
										// getRegisiterId also locks before notifying.
										synchronized (mEvent) {
											mEvent.wait(30000);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									REGISITERID = C2DMessaging.getRegistrationId(DevicePushChannelActivity.this);
									if (!mEvent.bSet || REGISITERID == null || REGISITERID.equals("")) {
										
										runOnUiThread(new Runnable() {

											
											public void run() {
												showToast(R.string.push_subscribe_failed);
											}
										});
										dismissDialog();
										return;
									}
									Log.d("C2DM", "registration id received");
								}
								
								// On login failure loginDevice has already queued an error dialog,
								// so this thread just ends and the dialog's button dismisses the
								// progress dialog.
								final AV_HANDLE handle = loginDevice();
								if (handle != null) {
									// startPushAlarm runs on this worker thread; only its boolean
									// result is handed to the UI thread.
									final boolean bStart = PushHelper.instance().startPushAlarm(handle, REGISITERID, period, nMap, mDeviceUID, mDeviceName);
									runOnUiThread(new Runnable() {

										
										public void run() {
											try {
												if (bStart) {
													ArrayList<Integer> ids = new ArrayList<Integer>();
													ids.add(mDeviceId);
													PushHelper.instance().updateRePushDeviceID(DevicePushChannelActivity.this, ids);
													mPushed = true;
													
													// Saved state is replaced, not merged: every pushs
													// row of this device is deleted, then one row is
													// inserted per selected element. time is the expiry
													// in ms, period seconds * 1000 + now; 7 days gives
													// 604,800,000 ms ahead.
													int size = mTempList.size();
													mDB.delete("pushs", "deviceId=?", new String[] { String.valueOf(mDeviceId) });
													long nowTime = System.currentTimeMillis();
													long time = period * 1000 + nowTime;
													SharedPreferences config = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
													SharedPreferences.Editor edit = config.edit();
													// The PIR flag is reset first and set true only when
													// the PIR child is among the selected elements.
													edit.putBoolean(mDeviceUID, false);
													for (int i = 0; i < size; i++) {
														ListElement e = mTempList.get(i);
														
														// Storage children take their type from the groupId
														// index, because their parent is DISKALARM; other
														// children take it from the parent index.
														String pushType = e.getParent() == DISKALARM ? PUSHTYPE[e.getGroupId()] : PUSHTYPE[e.getParent()];
														if(e.getId() == PIR_ALARM) {
															edit.putBoolean(mDeviceUID, true);
														}
														// The channelId column stores the element id, so the
														// PIR child is saved as PIR_ALARM.
														mDB.execSQL("INSERT INTO pushs(channelId,deviceId,type,uid,period,pushtype) VALUES(?,?,?,?,?,?)", new Object[] { e.getId(), mDeviceId, pushType, mDeviceUID, time, mPushType });
													}
													
													try {
														edit.putString(String.valueOf(mDeviceId), mPeriodDay.getText().toString());
														edit.commit();
													} catch (Exception e) {
														e.printStackTrace();
													}
													showToast(R.string.push_push_success);
													// mPushed is now true, so exit returns RESULT_OK to
													// the caller.
													exit();
												} else {
													showToast(R.string.push_push_failed);
												}
											} catch (Exception e) {
												
											}
										}
									});
									// The posted runnable never uses the handle, so logging out
									// right after posting it does not depend on when the runnable
									// runs.
									AVNetSDK.AV_Logout(handle);
									dismissDialog();
								}
							}
						};
						mStartPushThread.start();
					} else {
						showToast(R.string.push_no_data);
					}
				}
			}
		});

		mAdapter = new TreeViewAdapter(this);
		setListAdapter(mAdapter);
	}

	/**
	 * Clears the field after dismissing, so later calls from the worker thread or the UI do
	 * nothing.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * The result code tells the calling screen whether a push was saved during this visit.
	 */
	private void exit() {
		if (mPushed) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Reads the connection fields for the device from the devices table and logs in; this blocks
	 * the worker thread. With no matching row it returns null without any dialog. On failure it
	 * shows the message mapped from the SDK error code. On success it records the device type
	 * reported by the device.
	 */
	private AV_HANDLE loginDevice() {

		AV_HANDLE handle = null;
		String sql = "SELECT ip,port,username,password,devicetype FROM devices " + "WHERE id = " + mDeviceId;
		Cursor rawQuery = mDB.rawQuery(sql, null);
		while (rawQuery.moveToNext()) {
			AV_IN_Login deviceInfo = new AV_IN_Login();
			AV_OUT_Login deviceInfoEx = new AV_OUT_Login();
			deviceInfo.strDevIP = rawQuery.getString(0);
			deviceInfo.nDevPort = rawQuery.getInt(1);
			deviceInfo.strUsername = rawQuery.getString(2);
			deviceInfo.strPassword = rawQuery.getString(3);
			deviceInfo.deviceType = rawQuery.getInt(4);
			deviceInfo.nSpecCap = 0;
			
			handle = AVNetSDK.AV_Login(deviceInfo, deviceInfoEx);
			if (handle == null) {
				showMyDialog(mHelper.getMsg(deviceInfoEx.emErrorCode));
			} else {
				DeviceManager.instance().upDateDeviceType(deviceInfo.deviceType, deviceInfoEx.nDeviceType, mDeviceId);
			}
		}
		rawQuery.close();

		return handle;
	}

	/**
	 * Posts to the UI thread because it is called from the worker thread; confirming also removes
	 * the progress dialog.
	 */
	private void showMyDialog(final int resId) {
		runOnUiThread(new Runnable() {

			
			public void run() {
				if (!isFinishing()) {
					try {
						new AlertDialog.Builder(DevicePushChannelActivity.this).setTitle(R.string.common_msg_title).setMessage(resId)
								.setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dismissDialog();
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
	 * One Toast is reused, so a new message replaces the previous one; it is always shown short,
	 * although it is first created as long.
	 */
	private void showToast(final int resId) {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {

				
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(DevicePushChannelActivity.this, resId, Toast.LENGTH_LONG);
					}
					mToast.setText(resId);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
		}
	}

	/**
	 * Draws only mParentList. Group rows get an expander icon and a clickable checkbox; child rows
	 * get a camera icon, indented one level less than the padding formula gives.
	 */
	private class TreeViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private int mIconCollapse = R.drawable.cameralist_rightopen_select;

		private int mIconExpand = R.drawable.cameralist_downopen_select;

		public TreeViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		
		public int getCount() {
			return mParentList.size();
		}

		
		public Object getItem(int position) {
			return position;
		}

		
		public long getItemId(int position) {
			return position;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.changel_item, null);
				holder = new ViewHolder();
				holder.Expandicon = (ImageView) convertView.findViewById(R.id.changel_id);
				holder.deviceIcon = (ImageView) convertView.findViewById(R.id.changel_icon);
				holder.deviceName = (TextView) convertView.findViewById(R.id.changel_item_dname);
				holder.channelName = (TextView) convertView.findViewById(R.id.changel_item_cname);
				holder.channelIcon = (ImageView) convertView.findViewById(R.id.change_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setVisibility(View.VISIBLE);
			holder.deviceIcon.setVisibility(View.GONE);
			holder.channelName.setVisibility(View.GONE);
			holder.channelIcon.setVisibility(View.VISIBLE);
			holder.channelIcon.setImageResource(R.drawable.cameralist_select);
			int mLevel = mParentList.get(position).getLevel();
			// Indents by 35 px per level, so a level-1 row gets 35 px; child rows overwrite this
			// below with level - 1.
			holder.Expandicon.setPadding(35 * mLevel, holder.Expandicon.getPaddingTop(), 0, holder.Expandicon.getPaddingBottom());
			final ListElement l = mParentList.get(position);
			holder.channelIcon.setImageResource(R.drawable.cameralist_select);
			if (!l.isMhasParent()) {
				convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				holder.deviceName.setText(l.getName());
				holder.Expandicon.setVisibility(View.VISIBLE);
				if (l.isShow()) {
					holder.channelIcon.setImageResource(R.drawable.cameralist_select_h);
				} else {
					holder.channelIcon.setImageResource(R.drawable.cameralist_select);
				}
				holder.channelIcon.setClickable(true);
				// toggling a group selects or clears all of its children
				holder.channelIcon.setOnClickListener(new View.OnClickListener() {

					
					public void onClick(View v) {
						if (l.isShow()) {
							l.setShow(false);
						} else {
							l.setShow(true);
						}
						// Children are matched by parent id equal to the group id. mTempList is
						// kept in step so the save path sees the change, and the contains check
						// keeps out duplicates.
						int size = mAllList.size();
						for (int i = 0; i < size; i++) {
							ListElement listElement = mAllList.get(i);
							if (l.getId() == listElement.getParent()) {
								if (l.isShow()) {
									if (!mTempList.contains(listElement))
										mTempList.add(listElement);
									mAllList.get(i).setShow(true);
								} else {
									mTempList.remove(listElement);
									mAllList.get(i).setShow(false);
								}
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				});

				if (l.isExpanded()) {
					holder.Expandicon.setImageResource(this.mIconExpand);
				} else {
					holder.Expandicon.setImageResource(this.mIconCollapse);
				}
			} else {
				// Recycled views may still carry a group row's listener, so it is removed for
				// child rows.
				holder.channelIcon.setOnClickListener(null);
				holder.channelIcon.setClickable(false);
				convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				holder.Expandicon.setPadding(35 * (mLevel - 1), holder.Expandicon.getPaddingTop(), 0, holder.Expandicon.getPaddingBottom());
				holder.Expandicon.setVisibility(View.INVISIBLE);
				holder.deviceIcon.setVisibility(View.VISIBLE);
				holder.deviceIcon.setImageResource(R.drawable.cameralist_camera1_select);
				holder.deviceName.setText(l.getName());

				// There is no else, because the icon was already reset to unselected above.
				if (l.isShow()) {
					holder.channelIcon.setImageResource(R.drawable.cameralist_select_h);
				}
			}

			return convertView;
		}

		class ViewHolder {

			ImageView Expandicon;

			ImageView deviceIcon;

			TextView deviceName;

			TextView channelName;

			ImageView channelIcon;

		}

	}

	
	/**
	 * A row without children toggles its selection, and the group checkbox is then recomputed with
	 * isAllPushed. Collapsing removes the rows that follow and sit deeper than the group.
	 * Expanding walks mAllList backwards, inserting each child at position + 1, so the children
	 * end up in mAllList order; index 0 is not visited.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		mCurrent = mParentList.get(position);
		if (!mCurrent.isMhasChild()) {
			mIconView = (ImageView) ( (RelativeLayout) v).findViewById(R.id.change_item_icon);

			if (mCurrent.isShow()) {
				mCurrent.setIsFavorite(0);
				mTempList.remove(mCurrent);
				mIconView.setImageResource(R.drawable.cameralist_select);
				mCurrent.setShow(false);
			} else {
				mTempList.add(mCurrent);
				mIconView.setImageResource(R.drawable.cameralist_select_h);
				mCurrent.setShow(true);
				v.invalidate();
			}

			ListElement parent = getParentElement(mCurrent);
			boolean b = isAllPushed(mCurrent);
			if (parent != null)
				parent.setShow(b);
			mAdapter.notifyDataSetChanged();
		} else if (mCurrent.isExpanded()) {
			mCurrent.setExpanded(false);
			ArrayList<ListElement> temp = new ArrayList<ListElement>();
			    for (int i = position + 1; i < mParentList.size()&& mCurrent.getLevel() < mParentList.get(i).getLevel(); i++) {
				temp.add(mParentList.get(i));
			}
			mParentList.removeAll(temp);
			mAdapter.notifyDataSetChanged();
		} else {
			mCurrent.setExpanded(true);
			int level = mCurrent.getLevel() + 1;
			    for (int i = mAllList.size() - 1; i > 0; i--) {

			    	if (mCurrent.getId() == mAllList.get(i).getParent()) {
			    	    mAllList.get(i).setLevel(level);
			    	    mAllList.get(i).setExpanded(false);
				mParentList.add(position + 1, mAllList.get(i));
			   }
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the first element with children whose id equals the current element's parent, or
	 * null when none does.
	 */
	private ListElement getParentElement(ListElement currentelment) {
		for (int i = 0; i < mAllList.size(); i++) {
			if (currentelment.getParent() == mAllList.get(i).getId() && mAllList.get(i).isMhasChild()) {
				return mAllList.get(i);
			}
		}
		return null;
	}

	/**
	 * Checks every element sharing the current element's parent, the current one included, since
	 * its state was just set; one unselected element makes the result false.
	 */
	private boolean isAllPushed(ListElement currentelment) {
		for (int i = 0; i < mAllList.size(); i++) {
			if (currentelment.getParent() == mAllList.get(i).getParent() && !mAllList.get(i).isShow()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The id argument is ignored; the push thread re-reads it from C2DMessaging after waking. The
	 * event is set before notify, so the thread sees bSet true.
	 */
	public void getRegisiterId(String registrationid) {
		synchronized (mEvent) {
			mEvent.setEvent();
			mEvent.notify();
		}
	}

	/**
	 * For the motion, blind and local-alarm entries of the map, enables that alarm on the device
	 * for each listed channel number through ConfigUtility. Storage types are not touched, and the
	 * result is always true.
	 */
	private boolean enableAlarm(AV_HANDLE handle, AV_IN_PushAlarm alarmInParam) {
		HashMap<String, ArrayList<Integer>> list = alarmInParam.mapPushList;
		
		ArrayList<Integer> videoMotion;
		if (list.containsKey(PUSH_TYPE_VIDEO_MOTION)) {
			videoMotion = list.get(PUSH_TYPE_VIDEO_MOTION);
			for (Integer i : videoMotion) {
				ConfigUtility.enableVideoMotion(handle, i);
			}
		}
		
		ArrayList<Integer> videoBlind;
		if (list.containsKey(PUSH_TYPE_VIDEO_BLIND)) {
			videoBlind = list.get(PUSH_TYPE_VIDEO_BLIND);
			for (Integer i : videoBlind) {
				ConfigUtility.enableVideoBlind(handle, i);
			}
		}
		
		ArrayList<Integer> alarmIn;
		if (list.containsKey(PUSH_TYPE_ALARM_LOCAL)) {
			alarmIn = list.get(PUSH_TYPE_ALARM_LOCAL);
			for (Integer i : alarmIn) {
				ConfigUtility.enableExternalAlarm(handle, i);
			}
		}
		return true;
	}

	
	/**
	 * Leaves the database open while the push thread, which reads and writes it, is still running.
	 */
	protected void onDestroy() {
		boolean pushRunning = mStartPushThread != null && mStartPushThread.isAlive();
		// dismissDialog runs first, so a progress dialog is not left attached to a finishing
		// activity.
		dismissDialog();
		if (!pushRunning && mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
		super.onDestroy();
	}

	
	/**
	 * Back goes through exit, so the caller still receives a result code.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One saved pushs row: its row id, the element id stored as channelId, and the push type
	 * string.
	 */
	class PushBean {

		
		private int id;
		
		private int channelId;
		
		private String type;

		public PushBean(int id, int channelId, String type) {
			super();
			this.id = id;
			this.channelId = channelId;
			this.type = type;
		}

		public int getChannelId() {
			return channelId;
		}

		public int getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setType(String type) {
			this.type = type;
		}

	}
}
