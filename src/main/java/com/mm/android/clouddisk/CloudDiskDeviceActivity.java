/*
 * Lists the top-level directories of the cloud disk and lets the user open one. onCreate builds
 * the list view, then initData calls loadDevices, which fetches the root listing on a worker
 * thread and keeps the raw reply in response. The worker posts message 1000 to handler, which runs
 * on the thread that created the activity. The handler parses the JSON "list" array into devices
 * and refreshes the adapter. A tap on a row passes that entry's path and the received type on to
 * CloudDiskChannelActivity.
 */
package com.mm.android.clouddisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDiskDeviceActivity extends BaseActivity {
	
	private ProgressManager progress;
	private List<DeviceItem> devices;
	private ListView deviceList;
	private DeviceAdapter adapter;
	private View leftButton;
	/**
	 * Written by the worker thread before it posts its message, then read by handleMessage; only
	 * the latest reply is held.
	 */
	private String response;
	private Thread loadThread;
	/**
	 * Type extra received from the login screen, forwarded unchanged to the next screen on each
	 * tap.
	 */
	private String type; 
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 1000 is parsed; the 1001 that the worker sends for a null or empty reply
			// reaches default and changes nothing, so the list stays as it was.
			switch (msg.what) {
			case 1000:
				try {
					if(response != null && response != "")
					{
						JSONObject listing = new JSONObject(response);
						JSONArray entries = listing.getJSONArray("list");
						for (int i = 0;i < entries.length();i++) 
						{
							DeviceItem dItem = new DeviceItem();
							JSONObject obj = entries.getJSONObject(i);
							// The shown name is the last path segment: "/cam1" splits into "" and
							// "cam1", giving "cam1"; a trailing slash adds no empty segment
							// because split drops trailing empty strings.
							String[] pathParts = obj.getString("Path").split("/");
							dItem.name = pathParts[pathParts.length - 1];
							dItem.path = obj.getString("Path");
							dItem.isDir = obj.getBoolean("IsDir");
							// only directories are listed as devices
							if(dItem.isDir)
								devices.add(dItem);
						}
						// Entries are only appended, never cleared in this class, so each parsed
						// reply adds to what is already listed.
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};
	
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.device_title_left) 
			{
				finish();
			}
		}
	};
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// pos indexes devices directly, in the same order getView draws them.
			DeviceItem item = devices.get(pos);
			if (item != null) 
			{
				Intent intent = new Intent();
				intent.putExtra("devicePath", item.path);
				intent.putExtra("type", type);
				intent.setClass(getApplicationContext(), CloudDiskChannelActivity.class);
				startActivity(intent);

			}
		}
	};
	private void initData() {
		type = this.getIntent().getStringExtra("type");
		progress = ProgressManager.getInstance();
		devices = new ArrayList<DeviceItem>();
		loadDevices();
	}
	private void initViews() {
		deviceList = (ListView)findViewById(R.id.cloud_device_list);
		adapter = new DeviceAdapter(getApplicationContext());
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(onItemClickListener);
		leftButton = findViewById(R.id.device_title_left);
		leftButton.setOnClickListener(buttonOnClickListener);
	}
	private void loadDevices() {
		// Waits for any earlier load to finish so two workers never write response at once; on the
		// first call from onCreate the field is still null and nothing waits.
		waitForThread();
		progress.showProgress(CloudDiskDeviceActivity.this, false);
		loadThread = new Thread() {
			@Override
			public void run() {
				// The root path "/" asks for the top level; this call runs on the worker, not the
				// UI thread.
				response = CloudClient.listFiles(handler,"/");
				// Guarded so a null reply is not passed to Log.d.
				if(response != null)
					Log.d("disk", response);
				if (!TextUtils.isEmpty(response)) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(1001);
				}
				// Dismissed on both outcomes, after the result message is queued.
				progress.dismissProgress();
			}
		};
		loadThread.start();
	}
	private void waitForThread() {
		if (loadThread != null) {
			try {
				loadThread.join();
				// Cleared only after a successful join; if the wait is interrupted the old
				// reference is kept.
				loadThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_disk_device);
		// initViews comes first so the adapter is attached before loading starts; getCount copes
		// with devices still being null in between.
		initViews();
		initData();
	}
	@Override
	protected void onDestroy() {
		// progress is assigned in initData, so this relies on onCreate having run to completion.
		progress.dismissProgress();
		super.onDestroy();
	}
	
	class DeviceItem {
		public String name;
		public String path;
		public boolean isDir;
	}
	private class DeviceAdapter extends BaseAdapter {
		private Context context;
		class DeviceViewHolder {
			TextView nameView;
		}
		public DeviceAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			return devices == null ? 0 : devices.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the DeviceItem; the click listener reads devices by
			// index instead.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceViewHolder holder = null;
			// Inflates a row only when no recycled view is offered, caching its TextView in the
			// tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.cloud_devicelist_item, null);
				holder = new DeviceViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.cloud_device_name);
				convertView.setTag(holder);
			} else {
				holder = (DeviceViewHolder) convertView.getTag();
			}

			DeviceItem item = devices.get(position);
			holder.nameView.setText(item.name);
			return convertView;
		}
	}

}
