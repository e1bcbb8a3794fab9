/*
 * Shows the entries found under one channel path and opens the chosen one in
 * CloudDiskFileTypeActivity. The path comes from the "channelPath" extra; initData hands it to
 * loadDates, which lists it on a worker thread and keeps the raw reply in response. For a
 * non-empty reply the worker posts 1000, and handler, bound to the activity's creating thread,
 * parses the JSON "list" array into dates and refreshes the adapter.
 */
package com.mm.android.clouddisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class CloudDiskFileDateActivity extends BaseActivity {
	
	private ProgressManager progress;
	private List<DateItem> dates;
	private ListView dateList;
	private DateAdapter adapter;
	private View leftButton;
	private String response;
	/**
	 * Read once in initData; if the extra is missing it stays null and that null is what loadDates
	 * passes to listFiles.
	 */
	private String channelPath; 
	private Thread loadThread;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1001, sent for a null or empty reply, falls to default, so the list simply stays
			// empty.
			switch (msg.what) {
			case 1000:
				try {
					if(response != null && response != "")
					{
						JSONObject str = new JSONObject(response);
						JSONArray arr = str.getJSONArray("list");
						// Every entry is added whether or not it is a directory; there is no IsDir
						// check on this screen.
						for (int i = 0;i < arr.length();i++) 
						{
							DateItem dItem = new DateItem();
							JSONObject obj = arr.getJSONObject(i);
							// Name is the final segment: "/cam/d1" splits into "", "cam" and "d1",
							// so the row shows "d1".
							String[] ss = obj.getString("Path").split("/");
							dItem.name = ss[ss.length - 1];
							dItem.path = obj.getString("Path");
							dates.add(dItem);
						}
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
			if (v.getId() == R.id.file_date_left) 
			{
				finish();
			}
		}
	};
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			DateItem item = dates.get(pos);
			if (item != null) 
			{
				Intent intent = new Intent();
				// The full path is what the next screen gets under this key; the display name is
				// not sent.
				intent.putExtra("datePath", item.path);
				intent.setClass(getApplicationContext(), CloudDiskFileTypeActivity.class);
				startActivity(intent);

			}
		}
	};
	private void initData() {
		channelPath = this.getIntent().getStringExtra("channelPath");
		progress = ProgressManager.getInstance();
		dates = new ArrayList<DateItem>();
		loadDates(channelPath);
	}
	private void initViews() {
		dateList = (ListView)findViewById(R.id.cloud_file_date_list);
		adapter = new DateAdapter(getApplicationContext());
		dateList.setAdapter(adapter);
		dateList.setOnItemClickListener(onItemClickListener);
		leftButton = findViewById(R.id.file_date_left);
		leftButton.setOnClickListener(buttonOnClickListener);
	}
	private void loadDates(final String path) {
		// Joins any earlier worker first so only one thread writes response at a time; loadThread
		// is null on the first call.
		waitForThread();
		progress.showProgress(CloudDiskFileDateActivity.this, false);
		loadThread = new Thread() {
			@Override
			public void run() {
				response = CloudClient.listFiles(handler,path);
				// Prints the reply to standard output, printing "null" when there is none.
				System.out.println(response);
				if (!TextUtils.isEmpty(response)) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(1001);
				}
				// Runs on the worker after the result message is queued, whether the reply was
				// empty or not.
				progress.dismissProgress();
			}
		};
		loadThread.start();
	}
	private void waitForThread() {
		if (loadThread != null) {
			try {
				loadThread.join();
				loadThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_file_date);
		// Views and adapter are built before initData starts the load, so the handler always finds
		// adapter set.
		initViews();
		initData();
	}
	@Override
	protected void onDestroy() {
		progress.dismissProgress();
		super.onDestroy();
	}
	
	class DateItem {
		public String name;
		public String path;
	}
	private class DateAdapter extends BaseAdapter {
		private Context context;
		class DateViewHolder {
			TextView nameView;
		}
		public DateAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			// dates is null until initData runs, which happens after the adapter is attached,
			// hence the guard.
			return dates == null ? 0 : dates.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the DateItem; clicks read dates by index.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DateViewHolder holder = null;
			// Reuses a recycled row and its cached holder when offered; otherwise inflates a new
			// row and stores a fresh holder in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.cloud_file_date_item, null);
				holder = new DateViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.cloud_file_date_name);
				convertView.setTag(holder);
			} else {
				holder = (DateViewHolder) convertView.getTag();
			}

			DateItem item = dates.get(position);
			holder.nameView.setText(item.name);
			return convertView;
		}
	}

}
