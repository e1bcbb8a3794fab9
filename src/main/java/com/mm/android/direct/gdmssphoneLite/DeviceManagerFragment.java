/*
 * Shows the locally stored devices and lets the user add one, act on a tapped one through a popup
 * menu, or link a cloud DDNS account whose devices are merged into the local store. The visible
 * list is refilled from DeviceManager by setData, and myAdapter holds that same list instance.
 * Deletion goes through a raw SQLite handle opened in onCreateView; if the device has push rows, a
 * worker thread first logs in with AVNetSDK and stops push alarms. A cloud refresh runs on a
 * worker thread and reports its status to mHandler, which shows a toast and reloads the list.
 * onCreateView must run before onResume, because the adapter and database handle are created
 * there.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarmStop;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.ddns.DDNSDevice;
import com.mm.android.ddns.DDNSHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceManagerFragment extends Fragment {
	/**
	 * Handle to devicechannel.db, used for the push lookup and the three-table delete. onDestroy
	 * closes and nulls it while holding the lock on this, and loginDevice checks it under the same
	 * lock.
	 */
	private SQLiteDatabase mDB;
	private View mDDNSButtom;
	/**
	 * This instance is passed to myAdapter, so setData refills it in place instead of replacing
	 * it. The adapter then sees the new rows after notifyDataSetChanged.
	 */
	private List<Device> devData;
	private myAdapter adapter;
	private static final int ADDDEVICELOCAL = 100;
	private static final int REQUEST_LOGIN_DDNS = 102;
	private static final int REFREAHLIST = 103;
	/**
	 * onActivityResult compares this against the result code, not the request code. A child
	 * activity returns it to ask for a live preview.
	 */
	public static final int REQUEST_STARTPREVIEW = 101;
	/**
	 * The push registration id is read from this preference file under PREKEY, right before push
	 * alarms are stopped.
	 */
	private final static String PREFERENCE = "com.google.android.c2dm";
	private final static String PREKEY = "dm_registration";
	private String REGISITERID = null;
	/**
	 * Set on each list item click. Every popup menu action and the delete thread read it when they
	 * run, not when the popup was built.
	 */
	private Device mCurDevice = null;
	
	private PopupWindow mDetailWoWindow;
	private ProgressDialog mProgressDialog;
	private Activity mActivity;
	private View mLoginView;
	private View mAccountView;
	private TextView mAccounText;
	/**
	 * Cloud account credentials loaded by setCloudLayout and passed to the DDNS list request in
	 * reflashCloudDevices.
	 */
	private String mDDNSName, mDDNSPassword;
	private int mDDNSDeviceType;
	private boolean mAutoLogin = false;
	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast mToast;
	private String mVersion;
	
	/**
	 * This no-argument Handler uses the Looper of the thread that constructs the fragment. It
	 * receives the REFREAHLIST message posted by the cloud refresh thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity starts finishing are dropped, so no toast is
			// shown and no adapter is touched on a dying screen.
			if (mActivity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case REFREAHLIST:
				int ddnsResID ;
				// arg1 carries the status from getDDNSDeviceList: 0, 1 and 2 each get their own
				// message, and any other value gets the timeout text. For example, arg1 = 2 shows
				// the login error and leaves the list unchanged.
				switch (msg.arg1) {
				case 0:
					ddnsResID = R.string.ddns_dev_refresh;
					break;
				case 1:
					ddnsResID = R.string.ddns_empty_dev;
					break;
				case 2:
					ddnsResID = R.string.common_msg_pwd_modify_login_error;
					break;
				default:
					ddnsResID = R.string.common_msg_request_timeout;
					break;
				}
				showToast(ddnsResID);
				// The list is reloaded only for status 0, even though the refresh thread may have
				// inserted devices for other statuses.
				if (msg.arg1 == 0) {
					setData();
					adapter.notifyDataSetChanged();
				}
				break;

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is cached here and used in place of getActivity() throughout the fragment,
		// including on worker threads.
		mActivity = getActivity();
		UIUtility.checkInit(mActivity);
		mVersion = UIUtility.getVersion(mActivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.device_manager, container, false);
		ImageView headView = (ImageView) rootview.findViewById(R.id.title_left_image);
		headView.setVisibility(View.INVISIBLE);
		headView = (ImageView) rootview.findViewById(R.id.title_left_image);
		headView.setVisibility(View.VISIBLE);
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(DeviceManagerFragment.this);
			}
		});
		TextView titleTextView = (TextView) rootview.findViewById(R.id.title_center);
		titleTextView.setText(R.string.fun_dev_manage);
		headView = (ImageView) rootview.findViewById(R.id.title_right_image);
		headView.setBackgroundResource(R.drawable.title_add);
		headView.setVisibility(View.VISIBLE);
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addLocalDevice();
			}
		});
		// The bottom bar has two alternative layouts, a login prompt and an account view with
		// refresh. setCloudLayout shows exactly one of them.
		mDDNSButtom = rootview.findViewById(R.id.buttom);
		mDDNSButtom.setVisibility(View.VISIBLE);
		mLoginView = mDDNSButtom.findViewById(R.id.login_layout);
		((LinearLayout) mLoginView.findViewById(R.id.login))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(mActivity, DDNSManagerActivity.class);
						startActivityForResult(intent, REQUEST_LOGIN_DDNS);
					}
				});
		mAccountView = mDDNSButtom.findViewById(R.id.account_layout);

		ImageView account = (ImageView) mAccountView.findViewById(R.id.account);
		account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The "accountManger" extra opens DDNSManagerActivity for account management
				// instead of plain login. Both cases share REQUEST_LOGIN_DDNS, so onActivityResult
				// treats them the same way.
				intent.putExtra("accountManger", true);
				intent.setClass(mActivity, DDNSManagerActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_DDNS);
			}
		});
		mAccounText = (TextView) mAccountView.findViewById(R.id.account_text);
		// setFlags replaces every paint flag with underline alone. That is why anti-aliasing is
		// switched back on in the next line.
		mAccounText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mAccounText.getPaint().setAntiAlias(true);
		mAccounText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("accountManger", true);
				intent.setClass(mActivity, DDNSManagerActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_DDNS);
			}
		});

		ImageView refrash = (ImageView) mAccountView.findViewById(R.id.refrash);
		refrash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reflashCloudDevices();
			}
		});

		// This must come after mLoginView, mAccountView and mAccounText are found, because it
		// toggles and fills those views.
		setCloudLayout();
		devData = new ArrayList<Device>();
		// The raw handle is used only for deletes and device lookups. The list itself is loaded
		// through DeviceManager.
		mDB = mActivity.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
		setData();
		adapter = new myAdapter(mActivity, R.layout.device_item, devData);
		PullToRefreshListView list = (PullToRefreshListView) rootview.findViewById(R.id.device_listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions are shifted by one for the pull-to-refresh header
				mCurDevice = (Device) adapter.getItem(position - 1);
				// The popup is built once and reused for every later tap; its listeners pick up
				// whatever mCurDevice holds at click time.
				if (mDetailWoWindow == null) {
					initDetailMenuWindow();
				}
				mDetailWoWindow.showAsDropDown(view, 0, -10);
			}
		});
		return rootview;
	}

	/**
	 * Can be called from any thread, since the work is posted with runOnUiThread. The toast is
	 * created with LENGTH_LONG, but every show forces LENGTH_SHORT.
	 */
	private void showToast(final int resId) {
		if (!mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(mActivity, resId, Toast.LENGTH_LONG);
					}
					mToast.setText(resId);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});

		}
	}

	/**
	 * Reads the cloud login state from the dss_config preferences, falling back to empty strings
	 * and type 0. If ddnsAutoLogin is true, the account view with the user name is shown;
	 * otherwise the login prompt is shown.
	 */
	private void setCloudLayout() {
		SharedPreferences preferences = mActivity.getSharedPreferences(
				"dss_config", Context.MODE_PRIVATE);
		mAutoLogin = preferences.getBoolean("ddnsAutoLogin", false);
		mDDNSName = preferences.getString("ddnsName", "");
		mDDNSPassword = preferences.getString("ddnsPassword", "");
		mDDNSDeviceType = preferences.getInt("ddnsType", 0);
		if (mAutoLogin) {
			mLoginView.setVisibility(View.GONE);
			mAccountView.setVisibility(View.VISIBLE);
			mAccounText.setText(mDDNSName);
		} else {
			mLoginView.setVisibility(View.VISIBLE);
			mAccountView.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears and refills the shared list from DeviceManager. Callers must call
	 * notifyDataSetChanged afterwards so the list view redraws.
	 */
	private void setData() {
		List<Device> tempList = DeviceManager.instance().getAllDevice();
		devData.clear();
		devData.addAll(tempList);
	}

	@Override
	public void onResume() {
		setData();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Holding the lock on this keeps loginDevice from starting a query on a handle that is
		// being closed.
		synchronized (this) {
			if (mDB != null && mDB.isOpen()) {
				mDB.close();
				mDB = null;
			}
		}
		// The progress dialog and popup are closed here so that no window outlives the fragment.
		dismissDialog();
		if (mDetailWoWindow != null) {
			mDetailWoWindow.dismiss();
		}
		super.onDestroy();
	}

	private void initDetailMenuWindow() {

		View view = View.inflate(mActivity, R.layout.device_manager_menu, null);
		mDetailWoWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A PopupWindow needs a non-null background together with focus to close when the user
		// touches outside it.
		mDetailWoWindow.setBackgroundDrawable(new BitmapDrawable());
		mDetailWoWindow.setFocusable(true);
		LinearLayout diskMenu = (LinearLayout) view
				.findViewById(R.id.devicemanager_disk);
		// In the "lite" version the disk and remote entries are hidden, but their listeners are
		// still attached.
		if ("lite".equals(mVersion)) {
			diskMenu.setVisibility(View.GONE);
		}
		diskMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent SivrDiskIntent = new Intent();
				SivrDiskIntent.putExtra("id", mCurDevice.getId());
				SivrDiskIntent.putExtra("name", mCurDevice.getDeviceName());
				// Request codes 2 and 3 have no branch in onActivityResult, so those results only
				// reach the superclass.
				startActivity(SivrDiskIntent, DiskStateActivity.class, 3);
				mDetailWoWindow.dismiss();
			}
		});

		LinearLayout reNameMenu = (LinearLayout) view
				.findViewById(R.id.devicemanager_rename);
		reNameMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent reNameIntent = new Intent();
				reNameIntent.putExtra("type", "edit");
				reNameIntent.putExtra("id", mCurDevice.getId());
				reNameIntent.putExtra("name", mCurDevice.getDeviceName());
				// Request code 100 equals ADDDEVICELOCAL, so a successful rename takes the same
				// reload path as adding a device.
				startActivity(reNameIntent, DeviceDetailActivity.class, 100);
				mDetailWoWindow.dismiss();
			}
		});

		LinearLayout remoteMenu = (LinearLayout) view
				.findViewById(R.id.devicemanager_remote);
		if ("lite".equals(mVersion)) {
			remoteMenu.setVisibility(View.GONE);
		}
		remoteMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any session LoginHandleManager holds for this device is logged out before the
				// remote configuration screen opens.
				LoginHandleManager.instance().logoutDeviceById(mCurDevice.getId());
				Intent startRemote = new Intent();
				startRemote.putExtra("id", mCurDevice.getId());
				startActivity(startRemote, TeleConfigListActivity.class, 2);
				mDetailWoWindow.dismiss();
			}
		});
		LinearLayout alarmMenu = (LinearLayout) view.findViewById(R.id.devicemanager_alarm);
		alarmMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent alarmIntent = new Intent();
				alarmIntent.putExtra("id", mCurDevice.getId());
				startActivity(alarmIntent, AlarmOutActivity.class, 3);
				mDetailWoWindow.dismiss();
			}
		});

		LinearLayout deleteMenu = (LinearLayout) view.findViewById(R.id.devicemanager_delete);
		deleteMenu.setOnClickListener(new DeleteListener());

	}

	/**
	 * Asks for confirmation, then deletes mCurDevice from the devices, channels and pushs tables.
	 * Devices with push rows get special handling first.
	 */
	private class DeleteListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(mActivity)
					.setMessage(R.string.dev_msg_delete)
					.setTitle(R.string.common_msg_title)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Cursor pushCursor = mDB
											.rawQuery(
													"select id from pushs where deviceId = ?",
													new String[] { String
															.valueOf(mCurDevice
																	.getId()) });
									if (pushCursor.getCount() > 0) {
										// the device has push registrations: stop pushing on the device before deleting it
										mProgressDialog = ProgressDialog.show(
												mActivity,
												getString(R.string.common_msg_wait),
												getString(R.string.common_msg_connecting));
										mProgressDialog.setCancelable(false);
										SharedPreferences settings = mActivity
												.getSharedPreferences(
														PREFERENCE, 0);
										// The registration id is read on the UI thread before the
										// worker starts, so the worker only reads the field.
										REGISITERID = settings
												.getString(PREKEY, null);
										// The worker logs in and asks the device to stop pushing
										// to this registration id. The database rows are removed
										// only if that call returns true. If login fails, nothing
										// is deleted and loginDevice shows its own alert.
										new Thread() {
											public void run() {
												AV_HANDLE handle = loginDevice(mCurDevice
														.getId());
												if (null != handle) {
													AV_IN_PushAlarmStop stopPush = new AV_IN_PushAlarmStop();
													stopPush.strRegisterID = REGISITERID;
													final boolean bStop = AVNetSDK
															.AV_StopPushAlarm(
																	handle,
																	stopPush);
													mActivity.runOnUiThread(new Runnable() {
														public void run() {
															// A null handle means onDestroy already ran while
															// the worker was busy, so there is nothing left to
															// delete.
															if (mDB == null) {
																return;
															}
															if (bStop) {
																// The three deletes commit together. If
																// setTransactionSuccessful is not reached,
																// endTransaction in the finally block rolls them all
																// back.
																mDB.beginTransaction();
																try {
																	mDB.delete(
																			"devices",
																			"id=?",
																			new String[] { String
																					.valueOf(mCurDevice
																							.getId()) });
																	mDB.delete(
																			"channels",
																			"did=?",
																			new String[] { String
																					.valueOf(mCurDevice
																							.getId()) });
																	mDB.delete(
																			"pushs",
																			"deviceId=?",
																			new String[] { String
																					.valueOf(mCurDevice
																							.getId()) });
																	mDB.setTransactionSuccessful();
																} finally {
																	mDB.endTransaction();
																}
																setData();
																adapter.notifyDataSetChanged();
															} else {
																showToast(R.string.dev_msg_device_with_push);
															}
														}
													});
													// The session is logged out after the UI update is
													// posted, whether or not stopping the push
													// succeeded.
													AVNetSDK.AV_Logout(handle);
												}
												// The progress dialog is closed on every path,
												// including a failed login.
												dismissDialog();
											}
										}.start();
									} else {
										// With no push rows there is nothing to stop on the
										// device, so the same transaction runs directly on the UI
										// thread.
										mDB.beginTransaction();
										try {
											mDB.delete(
													"devices",
													"id=?",
													new String[] { String
															.valueOf(mCurDevice
																	.getId()) });
											mDB.delete(
													"channels",
													"did=?",
													new String[] { String
															.valueOf(mCurDevice
																	.getId()) });
											mDB.delete(
													"pushs",
													"deviceId=?",
													new String[] { String
															.valueOf(mCurDevice
																	.getId()) });
											mDB.setTransactionSuccessful();
										} finally {
											mDB.endTransaction();
										}
										setData();
										adapter.notifyDataSetChanged();
									}
									// Closing the cursor here is safe on both branches, because
									// the worker thread never reads it.
									if (pushCursor != null
											&& !pushCursor.isClosed()) {
										pushCursor.close();
									}
									mDetailWoWindow.dismiss();
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									mDetailWoWindow.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Looks up the device row by id and logs in with its address, port, credentials and type. A
	 * successful login stores the type the device reports, by passing both the stored and the
	 * reported type to upDateDeviceType. A failed login posts an alert that also closes the
	 * progress dialog. Returns null if the id has no row, the database is closed, or login fails.
	 */
	private AV_HANDLE loginDevice(int id) {
		String SQL_DEVICE_BY_ID = "select ip,port,username,password,devicetype from devices where id = " + id;
		Cursor deviceCursor;
		// Only the query is made under the lock. The rows are then read outside it, so a slow
		// login does not block onDestroy.
		synchronized (this) {
			if (mDB == null) {
				return null;
			}
			deviceCursor = mDB.rawQuery(SQL_DEVICE_BY_ID, null);
			// the rows are read into the cursor window while the handle is still open
			deviceCursor.getCount();
		}
		AV_HANDLE av_h = null;
		while (deviceCursor.moveToNext()) {
			AV_IN_Login pInPara = new AV_IN_Login();
			AV_OUT_Login pOutPara = new AV_OUT_Login();

			pInPara.strDevIP = deviceCursor.getString(0);
			pInPara.nDevPort = deviceCursor.getInt(1);
			pInPara.strUsername = deviceCursor.getString(2);
			pInPara.strPassword = deviceCursor.getString(3);
			pInPara.deviceType = deviceCursor.getInt(4);
			pInPara.nSpecCap = 0;
			av_h = AVNetSDK.AV_Login(
					pInPara,
					pOutPara);
			if (null == av_h) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(mActivity)
								.setTitle(
										R.string.common_msg_title)
								.setMessage(
										R.string.dev_msg_device_with_push)
								.setCancelable(false)
								.setPositiveButton(
										R.string.common_confirm,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).show();
						dismissDialog();
					}
				});
			}else {
				DeviceManager.instance().upDateDeviceType(pInPara.deviceType, pOutPara.nDeviceType, id);
			} 
		}
		deviceCursor.close();
		return av_h;
	}

	
	/**
	 * Starts the given activity for a result and plays the zoom transition, sharing the setup used
	 * by every menu entry and by add-device.
	 */
	private void startActivity(Intent intent, Class<?> cls, int requestCode) {
		intent.setClass(mActivity, cls);
		startActivityForResult(intent, requestCode);
		mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	private void addLocalDevice() {
		Intent DeviceDetailIntent = new Intent();
		DeviceDetailIntent.putExtra("type", "add");
		startActivity(DeviceDetailIntent, DeviceDetailActivity.class, ADDDEVICELOCAL);
	}
	
	/**
	 * The field is copied to a local, so the check and the dismiss act on the same dialog even if
	 * another thread nulls the field in between.
	 */
	private void dismissDialog() {
		ProgressDialog dialog = mProgressDialog;
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * On a worker thread, fetches the account's cloud devices and inserts each one that is new. A
	 * device is skipped if its name already exists, or if its URL and port already exist. For
	 * example, a cloud device named like a local one is skipped even if its address differs. The
	 * status then goes to mHandler in arg1.
	 */
	private void reflashCloudDevices() {
		mProgressDialog = ProgressDialog.show(mActivity,
				getString(R.string.common_msg_wait), null);
		mProgressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				List<DDNSDevice> list = new ArrayList<DDNSDevice>();
				int ddnsState = DDNSHelper.getInstance().getDDNSDeviceList(
						mDDNSName, mDDNSPassword, list, mDDNSDeviceType);
				Iterator<DDNSDevice> iter = list.iterator();
				while (iter.hasNext()) {
					DDNSDevice dev = iter.next();
					if (DeviceManager.instance().isNameExist(dev.devname)) {
						continue;
					} else if (DeviceManager.instance().isDevExist(dev.url,
							String.valueOf(dev.port))) {
						continue;
					} else {
						DeviceManager.instance().insertCloudDevice(dev,
								mDDNSDeviceType,
								getString(R.string.remote_chn_num),
								mActivity.getString(R.string.fun_alarm_out));
					}
				}
				Message mess = new Message();
				mess.what = REFREAHLIST;
				mess.arg1 = ddnsState;
				mHandler.sendMessage(mess);
				mProgressDialog.dismiss();
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The ADDDEVICELOCAL branch also receives rename results, because rename uses the same
		// request code.
		switch (requestCode) {
		case ADDDEVICELOCAL:
			if (resultCode == Activity.RESULT_OK) {
				setCloudLayout();
				setData();
				adapter.notifyDataSetChanged();
			} else if (resultCode == REQUEST_STARTPREVIEW) {
				LivePreviewFragment livepreview = new LivePreviewFragment();
				livepreview.setArguments(data.getExtras());
				if (mActivity instanceof MainActivity) {
					((MainActivity)mActivity).switchContent(livepreview);
				}				
			}
			break;
		case REQUEST_LOGIN_DDNS:
			if (resultCode == Activity.RESULT_OK) {
				setCloudLayout();
				setData();
				adapter.notifyDataSetChanged();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		System.gc();
	}
	
	/**
	 * Adapter over the fragment's shared device list. Each row shows a status icon and the device
	 * name.
	 */
	private class myAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private int mResouce;
		private List<Device> mList;

		public myAdapter(Context context, int resouce, List<Device> list) {
			mInflater = LayoutInflater.from(context);
			mResouce = resouce;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh = null;
			if (convertView == null) {
				convertView = mInflater.inflate(mResouce, null);
				vh = new ViewHolder();
				vh.deviceImage = (ImageView) convertView.findViewById(R.id.device_icon);
				vh.deviceName = (TextView) convertView.findViewById(R.id.device_item_desc);
				vh.deleteImage = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Device item = mList.get(position);
			// A device with an empty user name gets the error icon. A null user name is not equal
			// to "", so it gets the normal icon.
			if ("".equals(item.getUserName())) {
				vh.deviceImage.setBackgroundResource(R.drawable.devicemanager_device_error_select);
			} else {
				vh.deviceImage.setBackgroundResource(R.drawable.devicemanager_device_select);
				
			}
			
			vh.deviceName.setText(item.getDeviceName());
			// The arrow view in each row is always hidden.
			vh.deleteImage.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			public ImageView deviceImage;
			public TextView deviceName;
			public ImageView deleteImage;
		}
	}

	
}
