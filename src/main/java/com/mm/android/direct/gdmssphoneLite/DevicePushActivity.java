/*
 * Lists the devices stored in a local SQLite database, with a check mark showing whether each
 * device has a live push entry. From the list the user can open a per-device push configuration
 * screen or cancel that device's push. Both actions run on a worker thread: loginDevice reads the
 * device's address and credentials, logs in through AVNetSDK and refreshes the local channel
 * names, then the caller queries alarm capabilities or stops the push, and logs out. setData
 * rebuilds devData, which the adapter reads; it runs at creation, after a RESULT_OK result, and
 * after a successful cancel. A progress dialog held in mProgressDialog is shown before each worker
 * thread and closed through dismissDialog.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarmStop;
import com.mm.android.avnetsdk.param.AV_IN_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_QueryIOControlState;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmCaps;
import com.mm.android.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicePushActivity extends Activity{
	
	/**
	 * setData turns each row into a list entry; column 0 is the id and column 1 the display name.
	 */
	private static final String SQL = "SELECT id,devicename FROM devices";
	/**
	 * setData only tests the row count, so any matching row means the device has push.
	 */
	private static final String PUSH_SQL = "SELECT id FROM pushs WHERE deviceId = ?";
	
	/**
	 * Shared preferences file and key from which setData reads the registration id sent with a
	 * stop-push request.
	 */
	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String PREKEY = "dm_registration";
	
	/**
	 * Each map holds "id" (Integer) and "name" packed as "<devicename>,<flag>", where the flag is
	 * 1 when a push row exists, e.g. "Gate,1"; getView splits it on the comma.
	 */
	private List<Map<String, Object>> devData;
	private myAdapter adapter;
	private SQLiteDatabase mDB;
	
	private Toast mToast;
	
	private MsgHelper mHelper;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Reuses one Toast so a new message replaces the current one, and posts to the UI thread so
	 * worker threads may call it; it does nothing once the activity is finishing.
	 */
	private void showToast(final int resId){
		if(!isFinishing()){
			this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(mToast==null){
						mToast = Toast.makeText(DevicePushActivity.this, resId, Toast.LENGTH_LONG);
					}
					mToast.setText(resId);
					// The toast is built with LENGTH_LONG, but every show sets LENGTH_SHORT, so
					// each message uses the short duration.
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager);
		mHelper = MsgHelper.instance();
		
		Button add = (Button)findViewById(R.id.title_left);
		// The left title button is hidden and replaced by an image that closes the screen.
		add.setVisibility(View.INVISIBLE);
		ImageView add_image = (ImageView)findViewById(R.id.title_left_image);
		add_image.setVisibility(View.VISIBLE);
		add_image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title = (TextView)findViewById(R.id.title_center);
		title.setText(R.string.fun_push_config);
		
		devData = new ArrayList<Map<String, Object>>();
		
		// Opened read-write because setData deletes expired push rows and loginDevice rewrites
		// channel rows.
		mDB = openOrCreateDatabase("devicechannel.db", SQLiteDatabase.OPEN_READWRITE, null); 
		// setData fills devData before the adapter is built over that same list, so later refills
		// appear once notifyDataSetChanged is called.
		setData();
		adapter = new myAdapter(this,R.layout.device_push_item,devData);
		
		PullToRefreshListView deviceList = (PullToRefreshListView)findViewById(R.id.device_listview);
		
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				RelativeLayout layout = (RelativeLayout)view;
				TextView t = (TextView)layout.findViewById(R.id.device_push_desc); 
				// The text is the name part before the comma, as set by getView.
				String name = t.getText().toString();
				// the device id is kept in the hint of the name view
				int id = Integer.parseInt(t.getHint().toString());
				
				openPushList(id, name);
			}
		});
	}
	
	/**
	 * Shows a non-cancelable progress dialog, then on a worker thread logs in, reads the device
	 * uid and queries IO control state with emType 1. If the query succeeds, it fetches alarm caps
	 * and starts DevicePushChannelActivity with name, id, uid, the alarm input count and, when PIR
	 * is supported, the channel count. If the query fails, a timeout alert is shown. When login
	 * fails, loginDevice has already shown the error.
	 */
	private void openPushList(final int id,final String name){
		mProgressDialog = ProgressDialog.show(this,getString(R.string.common_msg_wait) ,getString(R.string.common_msg_connecting));	
		mProgressDialog.setCancelable(false);
		new Thread(){
			@Override
			public void run() {
				AV_HANDLE device =  loginDevice(id);
				if (device != null){
					String uid = null;
					String sql = "SELECT uid FROM devices WHERE id = " + id;
					Cursor c = mDB.rawQuery(sql, null);
					// If several rows match, the last uid wins; with none, uid stays null and is
					// passed on as null.
					while (c.moveToNext()){
						uid  = c.getString(0);
					}
					c.close();
					AV_IN_QueryIOControlState ioInParam = new AV_IN_QueryIOControlState();
					ioInParam.emType = 1;
					AV_OUT_QueryIOControlState ioOutParam = new AV_OUT_QueryIOControlState();
					boolean query = AVNetSDK.AV_QueryIOControlState(device, ioInParam, ioOutParam );
					if(query){
						AV_IN_AlarmCaps in = new AV_IN_AlarmCaps();
						AV_OUT_AlarmCaps out = new AV_OUT_AlarmCaps();
						AVNetSDK.AV_GetAlarmCaps(device, in , out);
						AlarmCaps alarmCaps = out.alarmCaps;
						
						// The alarm input count comes from the IO control query, not from the
						// alarm caps.
						int alarmInCount = ioOutParam.maxAlarmChannelCout;
						
						Intent i = new Intent();
						i.putExtra("name", name);
						i.putExtra("id", id);
						i.putExtra("uid", uid);
						i.putExtra("alarmCount", alarmInCount);
						
						if(alarmCaps != null && alarmCaps.AlarmPir){
							i.putExtra("pir", true);
							// The handle is read as a CDevice to take channelcount from its device
							// info rather than from the local database.
							int channelCount = ((CDevice)device).getDevInfo().channelcount;
							i.putExtra("channelcount", channelCount);							
						}
						
						i.setClass(DevicePushActivity.this.getApplicationContext(), DevicePushChannelActivity.class);

						// The device is logged out before the next screen starts, so that screen
						// receives only the extras and no open session.
						AVNetSDK.AV_Logout(device);
						// onActivityResult reloads the list only when this child returns
						// RESULT_OK.
						startActivityForResult(i, 0);
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					}
					else{
						AVNetSDK.AV_Logout(device);
						runOnUiThread(new Runnable() {
							public void run() {
								new AlertDialog.Builder(DevicePushActivity.this)
						    	.setTitle(R.string.common_msg_title)
								.setMessage(R.string.common_msg_request_timeout)
				    	    	.setCancelable(false)
				    	    	.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
									}
								})
				    	    	
								.show();
								dismissDialog();
							}
						});
					}
				}
				// Runs on every path of the thread, including a failed login, closing the progress
				// dialog opened above.
				dismissDialog();
			}
		}.start();
	}
	
	/**
	 * Clears the field after dismissing, so a second call finds nothing showing and does nothing.
	 */
	private void dismissDialog() {
		ProgressDialog dialog = mProgressDialog;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Filled by setData from shared preferences; it is null when nothing is stored, and is sent as
	 * is in the stop-push request.
	 */
	private String REGISITERID = null;
	
	/**
	 * Deletes push rows whose period is earlier than the current time in milliseconds, then flags
	 * each device by whether any push row remains. Example: a row with period 1000 is removed when
	 * now is 2000, so that device shows ",0".
	 */
	private void setData(){
		REGISITERID = this.getSharedPreferences(PREFERENCE, 0).getString(PREKEY, null);
		Cursor cursor = mDB.rawQuery(SQL, null);
		devData.clear();
		long nowTimes = System.currentTimeMillis();
		// Runs before any per-device push count is taken, so an expired entry never yields a ",1"
		// flag.
		mDB.delete("pushs", "period < ?", new String[]{String.valueOf(nowTimes)});
		while(cursor.moveToNext()){
			int dId = cursor.getInt(0);
			String name = cursor.getString(1);
			Cursor c = mDB.rawQuery(PUSH_SQL, new String[]{String.valueOf(dId)});
			if(c.getCount()>0){
				name += ",1";
			}
			else{
				name += ",0";
			}
			c.close();
			Map<String,Object> devMap = new HashMap<String,Object>();
			devMap.put("id", dId);
			devMap.put("name", name);
			devData.add(devMap);
		}
		cursor.close();
	}
	
	/**
	 * Reads the connection data for deviceId and logs in with AV_Login. On failure, it posts an
	 * alert with the SDK error code mapped by mHelper and closes the progress dialog. On success,
	 * it reads the channel names and mirrors them into the channels table. Returns the handle, or
	 * null when login fails or no device row matches (the latter without an alert); the caller
	 * must log out a non-null handle.
	 */
	private AV_HANDLE loginDevice(int deviceId){
		String sql = "SELECT ip,port,username,password FROM devices WHERE id = " + deviceId;
		Cursor c = mDB.rawQuery(sql, null);
		AV_HANDLE nDevice = null;
		while (c.moveToNext()){
			AV_IN_Login inLoginParm = new AV_IN_Login();
			final AV_OUT_Login outLoginParam = new AV_OUT_Login();
			inLoginParm.strDevIP = c.getString(0);
			inLoginParm.nDevPort = c.getInt(1);
			inLoginParm.strUsername = c.getString(2);
			inLoginParm.strPassword = c.getString(3);
			inLoginParm.nSpecCap = 0;
			nDevice = AVNetSDK.AV_Login(inLoginParm, outLoginParam);	
			if (nDevice==null){
					runOnUiThread(new Runnable(){
					public void run() {
						new AlertDialog.Builder(DevicePushActivity.this)
				    	.setTitle(R.string.common_msg_title)
						.setMessage(mHelper.getMsg(outLoginParam.emErrorCode))
		    	    	.setCancelable(false)
		    	    	.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						})
		    	    	
						.show();
						dismissDialog();
					}
				});	 		
			}else{

				AV_HANDLE device =  nDevice;
				final AV_IN_Config inParam = new AV_IN_Config();
				AV_OUT_Config outParam = new AV_OUT_Config();
				inParam.type = E_ConfigType.CHANNEL_NAME;
				// If reading the channel names fails, the login still counts as a success and the
				// local channel rows stay as they were.
				boolean bGet = AVNetSDK.AV_GetDeviceConfig(device, inParam, outParam);
				if(bGet){
					String[] channelNames = (String[])outParam.value;
					updateLocalName(channelNames, deviceId);
				}
			}
		}
		c.close();
		return nDevice;
	}
	
	/**
	 * Makes the channels rows for deviceId match the name list and sets devices.channelcount to
	 * its length; a null list changes nothing. Example: with 4 rows stored and 2 names returned,
	 * rows 2 and 3 are deleted and rows 0 and 1 updated. With 2 stored and 4 returned, rows 0 and
	 * 1 are updated and rows 2 and 3 inserted.
	 */
	private void updateLocalName(String[] channelNames,int deviceId){
		if(channelNames!=null){
			int len = channelNames.length;
			mDB.delete("channels", "did=? and num >=?", new String[]{String.valueOf(deviceId),String.valueOf(len)});
			
			String insertChannelSql = "INSERT INTO channels(did,num,name) VALUES(?,?,?)";
			String sql = "UPDATE channels SET name =?  WHERE did = ? and num = ?";
			// The count is taken after the delete and is treated as the number of existing rows
			// numbered from 0, so positions below it are updated in place.
			String maxSql = "SELECT count(*) FROM channels WHERE did = " + deviceId ;
			Cursor c = mDB.rawQuery(maxSql, null);
			int preCount = 0;
			while(c.moveToNext()){
				preCount = c.getInt(0);
			}
			c.close();
			for(int i=0;i<len;i++){
				if(i<preCount){
					mDB.execSQL(sql, new Object[]{channelNames[i],deviceId,i});
				}
				else{
					mDB.execSQL(insertChannelSql, new Object[]{deviceId,i,channelNames[i]});
				}
			}
			String sqlUpdate = "UPDATE devices SET channelcount = " + len + " WHERE id= " + deviceId;
			mDB.execSQL(sqlUpdate);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.gc();
		// Only RESULT_OK reloads, picking up push rows the child screen may have added.
		if(resultCode==RESULT_OK){
			setData();
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Closes any open progress dialog before the database is closed.
		dismissDialog();
		if (mDB != null && mDB.isOpen()){
			mDB.close();
			mDB = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sets RESULT_OK for the calling screen; super still handles the key and finishes
			// the activity.
			setResult(RESULT_OK,null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * getCount reads devData directly, so the row count follows every setData refill.
	 */
	private class myAdapter extends ArrayAdapter<Object> {
		private LayoutInflater mInflater;

		private int mResouce;
		
		@Override
		public int getCount() {
			return devData.size();
		}
		
		class ViewHolder {
			TextView deviceName;
			ImageView deviceIcon;
		}
		
		/**
		 * Reuses rows through ViewHolder and stores the device id as the name view's hint, which
		 * onItemClick parses back. The icon tag "off" or "on" mirrors the push flag and decides
		 * what a tap does: "off" opens the push screen, "on" asks for confirmation and then
		 * cancels the push.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_push_desc);
				holder.deviceIcon = (ImageView) convertView
						.findViewById(R.id.device_push_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final String deviceId = devData.get(position).get("id").toString();
			// pushs[0] is the device name and pushs[1] the flag appended by setData.
			final String[] pushs = String.valueOf(devData.get(position).get("name")).split(",");
			
			holder.deviceName.setHint(deviceId);
			holder.deviceName.setText(pushs[0]);
			if(pushs[1].equals("0")){
				holder.deviceIcon.setTag("off");
				holder.deviceIcon.setImageResource(R.drawable.grid_check_off);
			}
			else{
				holder.deviceIcon.setTag("on");
				holder.deviceIcon.setImageResource(R.drawable.grid_check_on);
			}
			final String tempId = deviceId;
			final String deviceName = pushs[0];
			holder.deviceIcon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(v.getTag().equals("off")){
						openPushList(Integer.parseInt(tempId), deviceName);
					}
					else{
						new AlertDialog.Builder(DevicePushActivity.this)
						.setMessage(R.string.push_delete_push)
						.setTitle(R.string.common_msg_title)
		    	    	.setCancelable(false)
						.setPositiveButton(
								R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										mProgressDialog = ProgressDialog
												.show(DevicePushActivity.this,
														getString(R.string.common_msg_wait),
														getString(R.string.common_msg_connecting));
										mProgressDialog.setCancelable(false);
										
										new Thread() {
											@Override
											public void run() {

												// A failed login here has already shown its own
												// alert from loginDevice.
												AV_HANDLE device = loginDevice(Integer.parseInt(tempId));
												if (device != null) {
													// Devices matched by filtrateDevice get a
													// not-supported dialog and are logged out without a
													// stop request. The return skips the dismissDialog
													// below, so the dialog's confirm button closes the
													// progress dialog instead.
													if (UIUtility.filtrateDevice(device)) {
														showMyDialog(R.string.common_msg_dev_not_supported);
														AVNetSDK.AV_Logout(device);
														return;
													}
													AV_IN_PushAlarmStop inParam = new AV_IN_PushAlarmStop();
													inParam.strRegisterID = REGISITERID;
													/**
													 * Return values bStop is TRUE, it means device has canceled the push and  successful operation, otherwise, canceling failed.
													 */
													Log.d("C2DM", "go to delete: " + REGISITERID);
													final boolean bStop = AVNetSDK.AV_StopPushAlarm(device, inParam);
													
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															// Only a successful stop removes the local push rows
															// and refreshes the list; this runs on the UI thread
															// because it touches the adapter.
															if (bStop) {
																mDB.delete("pushs", "deviceId = ?", new String[]{tempId});
																setData();
																adapter.notifyDataSetChanged();
																showToast(R.string.push_cancel_push);
															} else {
																showToast(R.string.push_cancel_push_failed);
															}
														}
													});
													// Logout runs right after the runnable is posted,
													// whatever bStop is.
													AVNetSDK.AV_Logout(device);
												}
												dismissDialog();
											}
										}.start();
									}
								})
						.setNegativeButton(
								R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).show();
					}
				}
			});
			return convertView;
		}
		/**
		 * Posts an alert to the UI thread unless the activity is finishing; its confirm button
		 * closes the progress dialog, and any exception while showing the alert is printed.
		 */
		private void showMyDialog(final int msgId) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						try {
							new AlertDialog.Builder(DevicePushActivity.this)
							.setTitle(R.string.common_msg_title)
							.setMessage(msgId)
			    	    	.setCancelable(false)
							.setPositiveButton(
									R.string.common_confirm,
									new DialogInterface.OnClickListener() {
										@Override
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
		public myAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			// The layout id passed in is kept and inflated for each new row in getView.
			mResouce = textViewResourceId;
		}
	}
}
