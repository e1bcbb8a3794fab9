/*
 * Lists a device's alarm output channels as on/off switches and pushes switch changes back to the
 * device. Channel rows come from the local alarmchannel table in devicechannel.db. A worker thread
 * logs in with the stored credentials and queries the IO control state, trying type 7 and falling
 * back to type 2. It then rewrites the table to match the reported channel count and states and
 * reloads the list on the main thread. A switch tap updates mAlarmList and the shared mAlarmMap,
 * then sends the whole map on another thread. Errors and disconnects show a blocking dialog;
 * confirming it closes the database, logs out and finishes.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_IOControl;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_QueryIOControlState;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.direct.db.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AlarmOutActivity extends ListActivity implements ConnectStatusListener
{
	private static final int BASECOUNT = 100;

	/**
	 * Request code that onActivityResult uses to recognise the return from the rename
	 * DialogActivity.
	 */
	private static final int OPENNAMEDIALOG = 101;

	private static final String DATABASENAME = "devicechannel.db";

	private SQLiteDatabase mDataBase;

	private Activity mActivity;

	private List<AlarmBean> mAlarmList = new ArrayList<AlarmBean>();

	private myAdapter mAdapter;

	private AV_HANDLE mDevice;

	private int mDeviceId;

	private boolean mIsOpenDialog = false;

	private boolean mBPreview = false;

	private MsgHelper mHelper;

	private ProgressDialog mProgressDialog = null;

	private Handler mHandler = new Handler();

	/**
	 * Channel index to state, as reported by the device. It stays null until QueryIOState
	 * succeeds. IconClick edits it in place and SendIOState sends it whole.
	 */
	private HashMap<Integer, Integer> mAlarmMap;

	/**
	 * IO control type the device accepted, either 7 or 2. It chooses the off state value in
	 * IconClick and the type sent by SendIOState.
	 */
	private int mAlarmType;

	private int mAlarmCount;

	private class myAdapter extends ArrayAdapter<Object>
	{

		private LayoutInflater mInflater;

		private int mResouce;

		public myAdapter(Context context, int textViewResourceId, List objects)
		{
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
		}

		@Override
		public int getCount()
		{
			// The count comes straight from mAlarmList, so getAlarmLocal followed by
			// notifyDataSetChanged is enough to resize the list.
			return mAlarmList.size();
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);
				holder.deviceName = (TextView) convertView.findViewById(R.id.device_push_desc);
				holder.deviceName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_push_icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.deviceName.setText(mAlarmList.get(position).name);
			// The hint carries the channel number. The icon tag records "on" when state is 1 and
			// "off" for any other value, and IconClick reads that tag to decide which way to
			// toggle.
			holder.deviceName.setHint(String.valueOf(mAlarmList.get(position).num));
			if (mAlarmList.get(position).state == 1)
			{
				holder.deviceIcon.setTag("on");
				holder.deviceIcon.setImageResource(R.drawable.switch_on);
			}
			else
			{
				holder.deviceIcon.setTag("off");
				holder.deviceIcon.setImageResource(R.drawable.switch_off);
			}

			// The listener is set again on every bind so that a recycled view sends its current
			// position.
			holder.deviceIcon.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					IconClick((ImageView) v, position);
				}
			});

			return convertView;
		}

		class ViewHolder
		{
			TextView deviceName;

			ImageView deviceIcon;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cleared for every result, so another rename dialog can open even when the user cancels.
		mIsOpenDialog = false;
		if (requestCode == OPENNAMEDIALOG)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Names may have been changed by the dialog, so rows are reloaded from the
				// database.
				getAlarmLocal();
				mAdapter.notifyDataSetChanged();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Flips one channel and sends the new map. Turning on stores 1. Turning off stores 0 for type
	 * 2 and 2 for type 7. Example: on a type 7 device, switching off channel 3 stores 2 in
	 * mAlarmList[3] and in mAlarmMap under key 3.
	 */
	private void IconClick(ImageView icon, int position)
	{
		if (icon.getTag().equals("on"))
		{
			icon.setTag("off");
			icon.setImageResource(R.drawable.switch_off);
			int state;
			if (mAlarmType == 2)
			{
				state = 0;
			}
			else
			{
				state = 2;
			}
			mAlarmList.get(position).state = state;
			if (mAlarmMap != null)
			{
				mAlarmMap.put(position, state);
			}
		}
		else
		{
			icon.setTag("on");
			icon.setImageResource(R.drawable.switch_on);
			mAlarmList.get(position).state = 1;
			if (mAlarmMap != null)
			{
				mAlarmMap.put(position, 1);
			}
		}

		SendIOState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtree);
		// InitData runs first because it opens the database and sets mActivity, which InitUI needs
		// to build the adapter. QueryIOState comes last because its thread reads from that
		// database.
		InitData();
		InitUI();
		QueryIOState();
	}

	@Override
	protected void onDestroy()
	{
		dismissDialog();
		// Closes the database and logs out, so the device session does not outlive the screen.
		clear();
		super.onDestroy();
	}

	/**
	 * Called when the session is lost, registered through connStatusListener at login. The handle
	 * is dropped and the user is shown a dialog that exits.
	 */
	@Override
	public int onConnectStatus(AV_HANDLE handle, boolean blconnect, String strMsg, int ErrorType, Object param)
	{
		mDevice = null;
		showMyDialog(R.string.dev_state_disconnected, true);
		return 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		getAlarmLocal();
		mAdapter.notifyDataSetChanged();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		RelativeLayout item = (RelativeLayout) v;
		// When mBPreview is false, a row tap opens the rename dialog. Otherwise it toggles the
		// same switch as tapping the icon.
		if (!mBPreview)
		{
			openNameDialog(position);
		}
		else
		{
			ImageView i = (ImageView) item.findViewById(R.id.device_push_icon);
			IconClick(i, position);
		}
	}

	private void openNameDialog(int position)
	{
		// Guards against starting the dialog twice on quick taps. onActivityResult clears the
		// flag.
		if (!mIsOpenDialog)
		{
			Intent intent = new Intent();
			// Extra "num" is the list position, which serves as the channel number for the rename.
			intent.putExtra("type", 2);
			intent.putExtra("deviceId", mDeviceId);
			intent.putExtra("num", position);
			intent.setClass(getApplicationContext(), DialogActivity.class);
			startActivityForResult(intent, OPENNAMEDIALOG);
			mIsOpenDialog = true;
		}
	}

	private void InitUI()
	{
		View findViewById = findViewById(R.id.title_left_image);
		((ImageView) findViewById).setBackgroundResource(R.drawable.title_btn_back);
		findViewById.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				exit();
			}
		});

		((TextView) findViewById(R.id.title_center)).setText(R.string.fun_alarm_out);

		mAdapter = new myAdapter(mActivity, R.layout.device_push_item, mAlarmList);
		setListAdapter(mAdapter);
	}

	private void InitData()
	{
		Intent intent = getIntent();
		mDeviceId = intent.getIntExtra("id", -1);
		mActivity = this;
		mHelper = MsgHelper.instance();
		mDataBase = openOrCreateDatabase(DATABASENAME, Context.MODE_PRIVATE, null);
		getAlarmLocal();
	}

	private void updateLocal(int count, HashMap<Integer, Integer> map)
	{
		// Skipped once the activity is finishing or clear() has closed the database, since this
		// runs on the worker thread.
		if (isFinishing() || mDataBase == null)
		{
			return;
		}
		try
		{
			// Drops rows for channels the device no longer reports. The remaining rows are then
			// counted, updated by num, and any missing rows inserted. Example: with count 4 and
			// localCount 2, channels 0 and 1 get new states, and channels 2 and 3 are inserted
			// with names ending in " 03" and " 04".
			mDataBase.delete("alarmchannel", "did=? and num >=?", new String[] {
					String.valueOf(mDeviceId), String.valueOf(count) });

			String sql = "SELECT count(*) FROM alarmchannel WHERE did = " + mDeviceId;
			Cursor cursor = mDataBase.rawQuery(sql, null);
			int localCount = 0;
			while (cursor.moveToNext())
			{
				localCount = cursor.getInt(0);
			}
			cursor.close();
			String name;
			for (int i = 0; i < count; i++)
			{
				// Rows below localCount are updated by num, so existing rows are expected to be
				// numbered 0 to localCount-1.
				if (i < localCount)
				{
					sql = "UPDATE alarmchannel SET state =?  WHERE did = ? and num = ?";
					mDataBase.execSQL(sql, new Object[] { map.get(i), mDeviceId, i });
				}
				else
				{
					name = mActivity.getString(R.string.remote_chn_num) + " "
							+ String.format(Locale.US, "%02d", i + 1);
					sql = "INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)";
					mDataBase.execSQL(sql, new Object[] { mDeviceId, i, name, map.get(i) });
				}
			}

			// The list reload is posted to the main thread because the adapter reads mAlarmList
			// while drawing.
			mHandler.post(new Runnable()
			{
				public void run()
				{
					if (mAdapter != null)
					{
						getAlarmLocal();
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void getAlarmLocal()
	{
		if (isFinishing())
		{
			return;
		}
		try
		{
			// The list is cleared first, so each call rebuilds it fully. List position then
			// follows the row order the query returns.
			mAlarmList.clear();
			String sql = "SELECT id,name,num,state FROM alarmchannel WHERE did = " + mDeviceId;
			Cursor cursor = mDataBase.rawQuery(sql, null);
			while (cursor.moveToNext())
			{
				// Columns come back as id, name, num, state and are reordered to match the
				// AlarmBean constructor.
				AlarmBean alarmBean = new AlarmBean(cursor.getInt(0), cursor.getInt(2), mDeviceId, cursor.getInt(3),
						cursor.getString(1));
				mAlarmList.add(alarmBean);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	class AlarmBean
	{
		int id;

		private int num;

		int dId;

		private int state;

		private String name;

		public AlarmBean(int id, int num, int dId, int state, String name)
		{
			this.id = id;
			this.num = num;
			this.dId = dId;
			this.state = state;
			this.name = name;
		}
	}

	private void showMyDialog(final int id, final boolean exit)
	{
		// mHandler was created on the main thread, so worker threads can call this. The dialog
		// cannot be cancelled; its confirm button dismisses any progress dialog and, if exit is
		// set, leaves the screen.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				if (isFinishing())
				{
					return;
				}

				try
				{
					AlertDialog builder = new AlertDialog.Builder(mActivity).setTitle(R.string.common_msg_title)
							.setMessage(id).setCancelable(false)
							.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dismissDialog();
									if (exit)
									{
										exit();
									}
								}
							}).show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});
	}

	private void dismissDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Each resource is nulled after release, so a second call does nothing.
	 */
	private void clear()
	{
		if (mDataBase != null && mDataBase.isOpen())
		{
			mDataBase.close();
			mDataBase = null;
		}
		if (mDevice != null)
		{
			AVNetSDK.AV_Logout(mDevice);
			mDevice = null;
		}
	}

	private void exit()
	{
		clear();
		mActivity.finish();
	}

	private void QueryIOState()
	{
		mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.common_msg_wait),
				mActivity.getString(R.string.common_msg_connecting));
		// The wait dialog blocks input until the query thread dismisses it or an error dialog
		// replaces it.
		mProgressDialog.setCancelable(false);

		new Thread()
		{
			public void run()
			{
				AV_OUT_Login loginOutParam = null;
				// Logs in only when there is no session yet. If the loop finds several rows, the
				// last row's values are used.
				if (mDevice == null)
				{
					String sql = "SELECT ip,port,username,password,devicetype FROM devices WHERE id = "
							+ mDeviceId;
					Cursor cursor = mDataBase.rawQuery(sql, null);
					AV_IN_Login param = null;
					while (cursor.moveToNext())
					{
						param = new AV_IN_Login();
						loginOutParam = new AV_OUT_Login();
						param.strDevIP = cursor.getString(0);
						param.nDevPort = cursor.getInt(1);
						param.strUsername = cursor.getString(2);
						param.strPassword = cursor.getString(3);
						param.deviceType = cursor.getInt(4);
						param.nSpecCap = 0;
						param.connStatusListener = AlarmOutActivity.this;
					}
					cursor.close();

					// No matching device row: the error dialog is shown and the screen exits.
					if (param == null)
					{
						showMyDialog(R.string.dev_state_disconnected, true);
						return;
					}

					mDevice = AVNetSDK.AV_Login(param, loginOutParam);
					if (mDevice == null)
					{
						showMyDialog(mHelper.getMsg(loginOutParam.emErrorCode), true);
						return;
					}
					else
					{
						// Records the device type reported at login against the stored type for
						// this device id.
						DeviceManager.instance().upDateDeviceType(param.deviceType, loginOutParam.nDeviceType,
								mDeviceId);
					}
				}
				// Query type 7 first; fall back to type 2 when the device reports it as unsupported
				AV_IN_QueryIOControlState ioState = new AV_IN_QueryIOControlState();
				ioState.emType = 7;
				// mAlarmType is set together with emType, so IconClick and SendIOState later use
				// the type the device accepted.
				mAlarmType = 7;
				AV_OUT_QueryIOControlState outState = new AV_OUT_QueryIOControlState();
				if (!AVNetSDK.AV_QueryIOControlState(mDevice, ioState, outState))
				{
					int errorCode = CManager.instance().getLastError();
					if (errorCode != AVNetSDK.AV_ALARM_NOT_SUPPORT)
					{
						showMyDialog(mHelper.getMsg(errorCode), true);
						return;
					}
					else
					{
						ioState.emType = 2;
						mAlarmType = 2;
						outState = new AV_OUT_QueryIOControlState();
						if (!AVNetSDK.AV_QueryIOControlState(mDevice, ioState, outState))
						{
							errorCode = CManager.instance().getLastError();
							showMyDialog(mHelper.getMsg(errorCode), true);
							return;
						}
					}
				}
				// The count drives updateLocal. The modes map becomes the shared state that switch
				// taps edit and send back.
				mAlarmCount = outState.maxAlarmChannelCout;
				mAlarmMap = outState.modes;
				updateLocal(mAlarmCount, mAlarmMap);
				dismissDialog();
			}
		}.start();

	}

	private void SendIOState()
	{
		// With no session, taps change only the list and map and nothing is sent.
		if (mDevice != null)
		{
			new Thread()
			{
				public void run()
				{
					AV_IN_IOControl ioOutState = new AV_IN_IOControl();
					ioOutState.emType = mAlarmType;
					ioOutState.states = mAlarmMap;
					if (!AVNetSDK.AV_IOControl(mDevice, ioOutState))
					{
						// A failed send shows the error and exits rather than leaving switches
						// that differ from the device.
						showMyDialog(R.string.alarm_cfg_failed, true);
					}
				}
			}.start();
		}
	}
}
