/*
 * Shows the entries under a date path and opens the chosen one in CloudFileDownLoadActivity.
 * onCreate wires the list and back button, then initData reads the "datePath" extra and calls
 * loadTypes, which fetches the listing on a worker thread into response. On a non-empty reply the
 * worker posts 1000, and handler, running on the activity's creating thread, turns each JSON
 * "list" entry into a TypeItem and refreshes the adapter.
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

public class CloudDiskFileTypeActivity extends BaseActivity {
	
	private ProgressManager progress;
	private List<TypeItem> types;
	private ListView typeList;
	private TypeAdapter adapter;
	private View leftButton;
	/**
	 * Shared between the worker, which writes it before posting, and handleMessage, which reads
	 * it.
	 */
	private String response;
	private String datePath; 
	private Thread loadThread;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 1000 carries data; 1001 goes to default and nothing is shown.
			switch (msg.what) {
			case 1000:
				try {
					if(response != null && response != "")
					{
						JSONObject str = new JSONObject(response);
						JSONArray arr = str.getJSONArray("list");
						for (int i = 0;i < arr.length();i++) 
						{
							TypeItem tItem = new TypeItem();
							JSONObject obj = arr.getJSONObject(i);
							// Path "/x/y/z" splits into "", "x", "y" and "z", so the shown name is
							// "z".
							String[] ss = obj.getString("Path").split("/");
							tItem.name = ss[ss.length - 1];
							tItem.path = obj.getString("Path");
							// All entries are kept, files and directories alike.
							types.add(tItem);
						}
						// types is never cleared here, so each parsed reply is appended to the
						// rows already present.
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
			if (v.getId() == R.id.file_type_left) 
			{
				finish();
			}
		}
	};
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// pos is used as an index into types, the same list getView reads from.
			TypeItem item = types.get(pos);
			if (item != null) 
			{
				Intent intent = new Intent();
				// Only the full path is forwarded; the display name is not.
				intent.putExtra("typePath", item.path);
				intent.setClass(getApplicationContext(), CloudFileDownLoadActivity.class);
				startActivity(intent);

			}
		}
	};
	private void initData() {
		datePath = this.getIntent().getStringExtra("datePath");
		progress = ProgressManager.getInstance();
		types = new ArrayList<TypeItem>();
		loadTypes(datePath);
	}
	private void initViews() {
		typeList = (ListView)findViewById(R.id.cloud_file_type_list);
		adapter = new TypeAdapter(getApplicationContext());
		typeList.setAdapter(adapter);
		typeList.setOnItemClickListener(onItemClickListener);
		leftButton = findViewById(R.id.file_type_left);
		leftButton.setOnClickListener(buttonOnClickListener);
	}
	private void loadTypes(final String path) {
		// Waits on any running worker so response has one writer; the first call finds loadThread
		// null and returns at once.
		waitForThread();
		progress.showProgress(CloudDiskFileTypeActivity.this, false);
		loadThread = new Thread() {
			@Override
			public void run() {
				// Runs on the worker, so the UI thread only sees the result through the posted
				// message.
				response = CloudClient.listFiles(handler,path);
				System.out.println(response);
				if (!TextUtils.isEmpty(response)) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(1001);
				}
				// Called from the worker after the result message is queued.
				progress.dismissProgress();
			}
		};
		loadThread.start();
	}
	private void waitForThread() {
		if (loadThread != null) {
			try {
				loadThread.join();
				// Reset only after a clean join; an interrupt leaves the previous thread
				// referenced.
				loadThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_file_type);
		initViews();
		// Must follow initViews, because the load it starts ends in adapter.notifyDataSetChanged.
		initData();
	}
	@Override
	protected void onDestroy() {
		// Depends on initData having set progress.
		progress.dismissProgress();
		super.onDestroy();
	}
	
	class TypeItem {
		public String name;
		public String path;
	}
	private class TypeAdapter extends BaseAdapter {
		private Context context;
		class TypeViewHolder {
			TextView nameView;
		}
		public TypeAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			// Returns 0 while types is still null, between initViews and initData.
			return types == null ? 0 : types.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TypeViewHolder holder = null;
			// A new row inflates the layout and tags its TextView in a holder; a recycled row
			// fetches that holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.cloud_file_type_item, null);
				holder = new TypeViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.cloud_file_type_name);
				convertView.setTag(holder);
			} else {
				holder = (TypeViewHolder) convertView.getTag();
			}

			TypeItem item = types.get(position);
			holder.nameView.setText(item.name);
			return convertView;
		}
	}

}
