/*
 * Shows a list of devices fetched from DeviceManager by type and lets the user turn event push on
 * or off for each one by tapping its icon. A tap in DeviceAdapter turns the icon's current
 * selected state into a push or cancel request and passes it, with the row position, to
 * setPushState. setPushState runs pushDevice or cancelPush on a new thread behind a progress
 * dialog. Both of those log in to the device, read the push register id, send a subscription and
 * release the login. On success the device's push state is saved and the icon is updated on the UI
 * thread.
 */
package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.logic.device.login.ConnectionManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.push.PushRegistry;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.ui.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.device.PushDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoorDevicePushActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Loaded once in onCreate and then read by position by both the adapter and the worker
	 * threads; each entry is cast to PushDevice wherever it is used.
	 */
	private List<DeviceInfo> devices;
	private ArrayAdapter deviceAdapter;
	
	private void loadDevices(){
		devices = DeviceManager.getInstance().getDevicesByType(1);
	}

	/**
	 * push true subscribes and false cancels. The work runs on a new thread because both paths log
	 * in to the device. The dialog is dismissed whatever the outcome, but the saved state and the
	 * icon change only when the call returned true, since every failure path has already shown its
	 * own message.
	 */
	private void setPushState(final boolean push, final int position, final View view){
		if(push){
			showProgressDialog(R.string.common_msg_wait, false);
			new Thread(new Runnable(){
				@Override
				public void run() {
					final PushDevice device = (PushDevice) devices.get(position);
					final boolean rsp = pushDevice(device);
					dismissProgressDialog();
					if(rsp){
						// 1 is the value getView treats as pushing, so the icon is drawn selected
						// when the list is rebuilt.
						device.setPushState(1);
						DeviceManager.getInstance().saveDevice(device);
						// view is the clicked icon itself; findViewById on a view returns that
						// view when its own id matches, so this updates the icon that was tapped.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								((ImageView)view.findViewById(R.id.device_push_icon)).setSelected(true);
								showToast(R.string.push_push_success);
							}});
					}
				}
			}).start();
		}else{
			showProgressDialog(R.string.common_msg_wait, false);
			new Thread(new Runnable(){
				@Override
				public void run() {
					final PushDevice device = (PushDevice) devices.get(position);
					final boolean rsp = cancelPush(device);
					dismissProgressDialog();
					if(rsp){
						device.setPushState(0);
						DeviceManager.getInstance().saveDevice(device);
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								((ImageView)view.findViewById(R.id.device_push_icon)).setSelected(false);
								showToast(R.string.push_cancel_push);
							}});
					}
				}
			}).start();
		}
	}
	
	/**
	 * Returns false after showing an error for each failure: a login handle of 0 (message built
	 * from the login's error code), no register id, or a refused subscription. Once login has
	 * succeeded, the login is released on every path.
	 */
	private boolean pushDevice(DeviceInfo device){
		LoginHandle handle = ConnectionManager.getInstance().login(device);
		if (handle.handle == 0L) {
			String errorTip = ErrorUtil.getErrorMessage(handle.errorCode, DoorDevicePushActivity.this);
			showMessage(errorTip);
			return false;
		}
		
		String registerId = PushRegistry.getInstance().getRegisterId(this);
		if (registerId == null) {
			LogHelper.d("push","获取RegisterID失败", null);
			showToast(R.string.push_subscribe_failed);
			LoginManager.instance().release(String.valueOf(device.getHandleId()));
			return false;
		}
		
		boolean result;
		// A device with a non-empty push topic gets a filter built from that topic; a null or
		// empty topic falls back to the default filter.
		if(((PushDevice) device).getPushTopic() != null && !"".equals(((PushDevice) device).getPushTopic()))
			result = PushRegistry.getInstance().subscribe(handle.handle, registerId, getPackageName(), 500654080L, PushRegistry.getInstance().buildFilter(((PushDevice) device).getPushTopic()), device.getDeviceId(), device.getName());
		else
			result = PushRegistry.getInstance().subscribe(handle.handle, registerId, getPackageName(), 500654080L, PushRegistry.getInstance().buildDefaultFilter(), device.getDeviceId(), device.getName());
		// Released before the result is checked, so the login is given back whether or not the
		// subscription succeeded.
		LoginManager.instance().release(String.valueOf(device.getHandleId()));
		if(!result){
			showToast(R.string.push_push_failed);
			return false;
		}
		return true;
	}
	
	/**
	 * Follows pushDevice step by step. It differs in the filter it sends and in showing the
	 * cancel-failure toast when the subscription is refused.
	 */
	private boolean cancelPush(DeviceInfo device){
		LoginHandle handle = ConnectionManager.getInstance().login(device);
		if (handle.handle == 0L) {
			String errorTip = ErrorUtil.getErrorMessage(handle.errorCode, DoorDevicePushActivity.this);
			showMessage(errorTip);
			return false;
		}
		
		String registerId = PushRegistry.getInstance().getRegisterId(this);
		if (registerId == null) {
			LogHelper.d("push","获取RegisterID失败", null);
			showToast(R.string.push_subscribe_failed);
			LoginManager.instance().release(String.valueOf(device.getHandleId()));
			return false;
		}

		// Subscribing with an empty filter cancels the push
		boolean result = PushRegistry.getInstance().subscribe(handle.handle, registerId, getPackageName(), 1000L, new HashMap<String, ArrayList<Integer>>(), device.getDeviceId(), device.getName());
		LoginManager.instance().release(String.valueOf(device.getHandleId()));
		if(!result){
			showToast(R.string.push_cancel_push_failed);
			return false;
		}
		return true;
	}
	
	private void initViews(){
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setBackgroundResource(R.drawable.title_btn_back);
		leftImage.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.title_center);
		textView.setText(R.string.alarmbox_alarm_check);

		// The adapter is given no items of its own; its getCount and getView read the activity's
		// devices list directly.
		deviceAdapter = new DeviceAdapter(this, R.layout.door_device_push_item);
		PullToRefreshListView pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.device_listview);
		pullToRefreshListView.setAdapter(deviceAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_device_push);
		// Devices are loaded before initViews attaches the adapter, so the list's first layout
		// already sees them.
		loadDevices();
		initViews();
	}
	
	
	private class DeviceAdapter extends ArrayAdapter<Object> implements View.OnClickListener{
		private LayoutInflater inflater;
    	private int layoutId;
    	
		public DeviceAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			inflater = LayoutInflater.from(context);
			layoutId = textViewResourceId;
		}

		@Override
		public int getCount() {
			// A null list from loadDevices shows as an empty list instead of throwing.
			return devices == null ? 0 : devices.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceViewHolder deviceViewHolder;
			if (convertView == null) {
				deviceViewHolder = new DeviceViewHolder();
				convertView = inflater.inflate(layoutId,null);
				deviceViewHolder.icon = (ImageView)convertView.findViewById(R.id.device_push_icon);
				deviceViewHolder.descText = (TextView)convertView.findViewById(R.id.device_push_desc);
				deviceViewHolder.line = convertView.findViewById(R.id.line);
				convertView.setTag(deviceViewHolder);
			} else {
				deviceViewHolder = (DeviceViewHolder) convertView.getTag();
			}
			
			// The divider under the last row is hidden. Rows are recycled, so every other row must
			// set it visible again.
			if(position == getCount()-1){
				deviceViewHolder.line.setVisibility(View.GONE);
			}else{
				deviceViewHolder.line.setVisibility(View.VISIBLE);
			}
			
			PushDevice device = (PushDevice) devices.get(position);
			deviceViewHolder.descText.setText(device.getName());
			if(device.getPushState() == 1){
				deviceViewHolder.icon.setSelected(true);
			}else{
				deviceViewHolder.icon.setSelected(false);
			}
			// The row position is stored on the icon so onClick can find the device. It is reset
			// on each bind because recycled rows move to new positions.
			deviceViewHolder.icon.setOnClickListener(this);
			deviceViewHolder.icon.setTag(position);
			return convertView;
		}
		class DeviceViewHolder{
			ImageView icon;
			TextView descText;
			View line;
		}
		@Override
		public void onClick(View v) {
			// A selected icon means the device is pushing now, so clicking it cancels; clicking an
			// unselected icon subscribes.
			final boolean push = v.isSelected() == true ? false : true;
			final int pisition = (Integer) v.getTag();
			setPushState(push, pisition, v);
		}
	}
}
