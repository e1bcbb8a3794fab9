/*
 * Lists the devices stored in the local SQLite table "devices". Depending on the integer "mode"
 * extra, it either lets the user add, edit and delete devices, or opens a per-device screen for
 * channels, alarm output or disk state. setData refills the shared devData list from the database
 * and the adapter renders that same list, so every refresh is setData followed by
 * notifyDataSetChanged. Deleting a device that has rows in "pushs" first logs into it through
 * AVNetSDK on a background thread and stops push alarms with the stored registration id. The
 * database rows are removed only when that stop succeeds. The database is opened in onCreate and
 * closed in onDestroy.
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
import android.os.Bundle;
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
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarmStop;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManagerActivity extends Activity {
	
	/**
	 * Request code shared by adding and editing a device; onActivityResult reloads the list only
	 * for this code.
	 */
	private static final int ADDDEVICELOCAL=100;
	/**
	 * Column order matters: setData reads index 0 as the integer id and index 1 as the name.
	 */
	private static final String SQL="select id,devicename from devices";
	/**
	 * 0 is full management, with the add button and delete icons shown. 1, 2 and 3 choose which
	 * screen an item click opens, and any nonzero value hides add and delete.
	 */
	private int mDeviceMode = 0;

	/**
	 * getCount reads devData directly, so the rows follow the list that setData refills in place.
	 */
	private class myAdapter extends ArrayAdapter<Object>
	{
		class ViewHolder
		{
			TextView deviceId;
			TextView deviceName;
			ImageView deviceIcon;
		}
		
		private LayoutInflater mInflater;
		private int mResouce;

		public int getCount()
		{
			return devData.size();
		}

		/**
		 * Reuses row views through the ViewHolder tag, so findViewById runs only for newly
		 * inflated rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if( convertView == null )
			{
				holder = new ViewHolder();

				convertView = mInflater.inflate( mResouce, null );

				holder.deviceId = (TextView)convertView.findViewById( R.id.device_item_id );
				holder.deviceName = (TextView)convertView.findViewById( R.id.device_item_desc );
				holder.deviceIcon = (ImageView)convertView.findViewById( R.id.device_delete_icon );
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// setData stores the id as an Integer; its string form is both displayed and used as
			// the key for every delete query.
			final String tempId = devData.get(position).get("id").toString();
			String tempName = String.valueOf( devData.get(position).get("name") );	
			holder.deviceId.setText(tempId);
			holder.deviceName.setText(tempName);
			// The mode is fixed for the activity's life, so hiding the icon here without ever
			// showing it again still gives every row the same state.
			if(DeviceManagerActivity.this.mDeviceMode != 0)
			{
				holder.deviceIcon.setVisibility(View.INVISIBLE);
			}
			holder.deviceIcon.setOnClickListener( new View.OnClickListener() {				
				
				@Override
				public void onClick(View v) {					
					new AlertDialog.Builder(DeviceManagerActivity.this)
					.setMessage(R.string.dev_msg_delete)
					.setTitle(R.string.common_msg_title)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm, 
							new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog, int id) {
							// Any matching push row means the device must be told to stop pushing
							// before its rows are removed.
							String pushSql="select id from pushs where deviceId = ?";							
							final Cursor c=mDB.rawQuery(pushSql, new String[]{String.valueOf(tempId)});	
							
							// A device with push registrations must first stop pushing on the device itself
							if(c.getCount()>0)
							{
								mProgressDialog=ProgressDialog.show(DeviceManagerActivity.this,getString(R.string.common_msg_wait),getString(R.string.common_msg_connecting));
								mProgressDialog.setCancelable(false);
								SharedPreferences preference = getSharedPreferences(PREFERENCE, MODE_PRIVATE);
								// This is null when no registration id was saved under that key;
								// it is passed to the device as read.
								REGISITERID = preference.getString(PREKEY, null);
								
								// Login and the push-stop call run off the UI thread; the database
								// writes and the list refresh are posted back with runOnUiThread.
								new Thread(){
									public void run() {										
										AV_HANDLE device=loginDevice(Integer.parseInt(tempId));
										if(device!=null)
										{
											// For a filtered device the thread returns before
											// posting dismissDialog, so the progress dialog is
											// closed by the OK button of the message dialog.
											if(UIUtility.filtrateDevice(device)){ 
												showMyDialog(R.string.common_msg_dev_not_supported); 
												AVNetSDK.AV_Logout(device);
												return;
											}
											AV_IN_PushAlarmStop inParam = new AV_IN_PushAlarmStop();
											inParam.strRegisterID = REGISITERID;
											final boolean bStop = AVNetSDK.AV_StopPushAlarm(device, inParam);	
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {	
													// Rows are deleted only after the device confirmed
													// the stop; otherwise they stay and a toast is
													// shown.
													if(bStop){
														// The three deletes share one transaction, so
														// devices, channels and pushs are changed together
														// or not at all.
														mDB.beginTransaction();
														try{
															mDB.delete("devices", "id=?", new String[]{tempId});
															mDB.delete("channels", "did=?",new String[]{tempId});
															mDB.delete("pushs", "deviceId=?", new String[]{tempId});
															mDB.setTransactionSuccessful();
														}finally{
															mDB.endTransaction();
														}
														
														setData();
														adapter.notifyDataSetChanged();
													}else{
														showToast(R.string.dev_msg_device_with_push);
													}
												}
											});
											// Logout runs right after the UI work is posted; that
											// runnable uses only bStop, not the handle.
											AVNetSDK.AV_Logout(device);
										}
										// Runs whether or not login succeeded. When login failed,
										// loginDevice has already dismissed the dialog, so this
										// call finds mProgressDialog null and does nothing.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												dismissDialog();
											}
										});
									}									
								}.start();							
							}else
							{
								// Without push rows no device contact is needed, so the rows are
								// removed at once on the UI thread.
								mDB.beginTransaction();
								try{
									mDB.delete("devices", "id=?", new String[]{tempId});
									mDB.delete("channels", "did=?",new String[]{tempId});
									mDB.delete("pushs", "deviceId=?", new String[]{tempId});
									mDB.setTransactionSuccessful();
								}finally{
									mDB.endTransaction();
								}								
								setData();
								adapter.notifyDataSetChanged();								
							}
							// The cursor is used only for its count, so closing it here does not
							// affect the background thread.
							if(c!=null && !c.isClosed())
							{
								c.close();
							}
						}
					}).setNegativeButton(R.string.common_cancel, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();
				}
			});
			return convertView;			
		}		
		
		/**
		 * Can be called from the background thread because it posts to the UI thread. The
		 * isFinishing check skips closing activities, and any exception from show is printed
		 * rather than thrown.
		 */
		private void showMyDialog(final int resId)
		{
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if(!isFinishing()){
						try{
							new AlertDialog.Builder(DeviceManagerActivity.this)
							.setTitle(R.string.common_msg_title)
							.setMessage(resId)
							.setCancelable(false)
							.setPositiveButton(R.string.common_confirm, 
									new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dismissDialog();
								}
							}).show();
						}catch(Exception e){
							e.printStackTrace();
						}
					}					
				}
			});
		}

		/**
		 * The resource id is kept for inflating rows in getView. The list passed in must be
		 * devData, because getCount and getView read devData rather than the superclass's items.
		 */
		public myAdapter( Context context, int textViewResourceId, List objects )
		{
			super( context, textViewResourceId, objects );
			mInflater = LayoutInflater.from( context );
			mResouce = textViewResourceId;
		}
	}
	private List<Map<String,Object>> devData;
	private SQLiteDatabase mDB;
	private ProgressDialog mProgressDialog;
	/**
	 * Filled from shared preferences just before each push-stop attempt.
	 */
	private String REGISITERID=null; 
	private myAdapter adapter;
	private final static String PREFERENCE="com.google.android.c2dm";
	private final static String PREKEY="dm_registration";
	private Toast mToast;
	/**
	 * Reuses one Toast so successive messages replace each other; it is created with a long
	 * duration, but each show sets it to short.
	 */
	private void showToast(final int resId)
	{
		if(!isFinishing()){
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if(mToast==null){
						mToast=Toast.makeText(DeviceManagerActivity.this, resId, Toast.LENGTH_LONG);
					}
					mToast.setText(resId);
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
		
		// A missing extra gives 0, the management mode.
		mDeviceMode = getIntent().getIntExtra("mode", 0);
		
		setContentView(R.layout.device_manager);
		
		Button left=(Button)findViewById(R.id.title_left);
		left.setVisibility(View.INVISIBLE);
		
		ImageView left1 = (ImageView) findViewById(R.id.title_left_image);
		left1.setVisibility(View.VISIBLE);
		left1.setOnClickListener( new View.OnClickListener() {

			public void onClick(View v) {
				// Both this image and the back key report RESULT_OK to the caller.
				setResult(RESULT_OK, null);
				finish();
			}
		});
		
		TextView title=(TextView)findViewById(R.id.title_center);
		title.setText(R.string.fun_dev_manage);
		
		// Modes 0 and 1 keep the device-management title.
		switch (mDeviceMode) {
		case 2:
			title.setText(R.string.fun_alarm_out);
			break;
		case 3:
			title.setText(R.string.fun_HDD_report);
			break;
		}
		
		Button addDeviceBtn=(Button)findViewById(R.id.title_right);
		addDeviceBtn.setText(R.string.common_title_add);
		addDeviceBtn.setVisibility(View.VISIBLE);
		addDeviceBtn.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				addLocalDevice();
			}
		});
		
		if(this.mDeviceMode != 0)
		{
			addDeviceBtn.setVisibility(View.INVISIBLE);
		}
		
		// The list and the database must exist before setData runs, and setData fills the list
		// before the adapter is built around it.
		devData = new ArrayList<Map<String,Object>>();
		mDB=openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE,null);
		
		setData();
		adapter=new myAdapter(DeviceManagerActivity.this,
				R.layout.device_item, devData);

		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.device_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				RelativeLayout r=(RelativeLayout)view;
				TextView textId=(TextView)r.findViewById(R.id.device_item_id);
				TextView textName=(TextView)r.findViewById(R.id.device_item_desc);
				// The id and name are read from the row's text views, so they match what is
				// displayed.
				int deviceId=Integer.parseInt(textId.getText().toString());
				String name=textName.getText().toString();						
				// For example, with mode 3, tapping a row starts DiskStateActivity with request
				// code 4 and the id and name extras; only mode 0 uses ADDDEVICELOCAL.
				switch (mDeviceMode) {
				case 0:
					Intent detailIntent=new Intent();
					detailIntent.putExtra("type", "edit");
					detailIntent.putExtra("id", deviceId);
					detailIntent.putExtra("name", name);
					detailIntent.setClass(DeviceManagerActivity.this, DeviceDetailActivity.class);
					startActivityForResult(detailIntent, ADDDEVICELOCAL);
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					break;
				case 1:
					Intent channelConfigIntent = new Intent();
					channelConfigIntent.putExtra("id", deviceId);
					channelConfigIntent.putExtra("name", name);
					channelConfigIntent.setClass(DeviceManagerActivity.this, ChannelConfigActivity.class);
					startActivityForResult(channelConfigIntent, 2);
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					break;
					
				case 2:
					Intent alarmOutIntent = new Intent();
					alarmOutIntent.putExtra("id", deviceId);
					alarmOutIntent.setClass(DeviceManagerActivity.this, AlarmOutActivity.class);
					startActivityForResult(alarmOutIntent, 3);
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					break;
				case 3:
					Intent diskStateIntent = new Intent();
					diskStateIntent.putExtra("id", deviceId);
					diskStateIntent.putExtra("name", name);
					diskStateIntent.setClass(DeviceManagerActivity.this, DiskStateActivity.class);
					startActivityForResult(diskStateIntent, 4);
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					break;
				default:
					break;
				}
			}
		});
	}	
	
	@Override
	protected void onResume() {
		// Reloads on every resume. This also covers returns from the channel, alarm-out and disk
		// screens, which onActivityResult does not reload for.
		setData();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	private void addLocalDevice()
	{
		Intent i=new Intent();
		// Same target and request code as editing, but the type is "add" and no id is sent.
		i.putExtra("type", "add");
		i.setClass(DeviceManagerActivity.this, DeviceDetailActivity.class);
		startActivityForResult(i, ADDDEVICELOCAL);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	private void dismissDialog()
	{
        // The field is cleared after dismissing, so later calls, including from onDestroy, do
        // nothing.
        if(mProgressDialog!=null&&mProgressDialog.isShowing()){
        	mProgressDialog.dismiss();
        	mProgressDialog=null;
        }
	}
	
	private void setData()
	{
		// Rebuilds devData from scratch; an empty table leaves an empty list and an empty view.
		final Cursor cursor=mDB.rawQuery(SQL, null);
		devData.clear();
		while(cursor.moveToNext())
		{
			Map<String,Object> devMap=new HashMap<String, Object>();
			devMap.put("id",cursor.getInt(0));
			devMap.put("name", cursor.getString(1));
			devData.add(devMap);
		}
		cursor.close();
		System.gc();
	}
	
	private AV_HANDLE loginDevice(int deviceId)
	{		
		// deviceId is an int, so the built statement holds only digits.
		String sql="select ip,port,username,password from devices where id = "+deviceId;				
		Cursor c=mDB.rawQuery(sql, null);	
		AV_HANDLE nDevice = null ;
		// Returns the handle from the last matching row, or null when no row matches or the last
		// login failed.
		while(c.moveToNext())
		{			
			AV_IN_Login inLoginParm = new AV_IN_Login();
			AV_OUT_Login outLoginParam = new AV_OUT_Login();
			inLoginParm.strDevIP = c.getString(0);
			inLoginParm.nDevPort = c.getInt(1);
			inLoginParm.strUsername = c.getString(2);
			inLoginParm.strPassword = c.getString(3);
			inLoginParm.nSpecCap = 0;
			nDevice = AVNetSDK.AV_Login(inLoginParm,outLoginParam);
			// On login failure, a message dialog is shown and the progress dialog closed on the UI
			// thread; the caller gets null and skips the stop.
			if(nDevice==null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(DeviceManagerActivity.this)
						.setTitle(R.string.common_msg_title)
						.setMessage(R.string.dev_msg_device_with_push)
						.setCancelable(false)
						.setPositiveButton(
								R.string.common_confirm, 
								new DialogInterface.OnClickListener() {
							
							public void onClick(
								DialogInterface dialog,
								int which) {
							}
						}).show();
						dismissDialog();
					}
				});				
			}
		}
		c.close();
		
		return nDevice;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only add or edit results with RESULT_OK reload here; onResume reloads again afterwards.
		if(requestCode==ADDDEVICELOCAL && resultCode==RESULT_OK)
		{
			setData();
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate, then removes any progress dialog that is still
		// showing.
		if(mDB!=null && mDB.isOpen())
		{
			mDB.close();
			mDB=null;
		}
		dismissDialog();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key sets the result; the event still goes to the superclass, so default
		// back handling proceeds.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_OK, null);
		}
		return super.onKeyDown(keyCode, event);
	}	
}
