/*
 * Lists the directories under a device path on the cloud disk and opens the tapped one in
 * CloudFileListActivity. initData reads the intent extras and starts a worker thread that calls
 * CloudClient.listFiles and stores the reply in the shared responseJson field. The worker then
 * posts 1000 (data) or 1001 (nothing) to the handler. On 1000 the handler parses the "list" array
 * on the main thread, keeps only directory entries, and puts an "All" entry first whose path joins
 * every directory path with "|". The adapter reads the channels list directly.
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

public class CloudDiskChannelActivity extends BaseActivity {
	private String devicePath;
	private String type;
	private ListView channelListView;
	private List<ChannelItem> channels;
	private ChannelAdapter adapter;
	private View titleLeftView;
	private Thread loadThread;
	private ProgressManager progressManager;
	/**
	 * Written by the load thread and read by the handler after the 1000 message, so a new load
	 * waits in joinLoadThread before it may overwrite it.
	 */
	private String responseJson;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_disk_channel);
        initData();
        initViews();
    }
	
	private void initData(){
		devicePath = getIntent().getStringExtra("devicePath");
		type = getIntent().getStringExtra("type");
		channels = new ArrayList<ChannelItem>();
		progressManager = ProgressManager.getInstance();
		loadChannels(devicePath);
	}
	
	private void loadChannels(final String path){
		// Blocks until any previous load thread has finished, so two threads never write
		// responseJson at the same time.
		joinLoadThread();
		progressManager.showProgress(this, false);
		loadThread = new Thread(){
			
			public void run() {
				responseJson = CloudClient.listFiles(handler, path);
				// Both null and empty replies send 1001, which the handler's default branch
				// ignores, leaving the list as it was.
				if(responseJson == null || TextUtils.isEmpty(responseJson)){
					handler.sendEmptyMessage(1001);
				}else {
					handler.sendEmptyMessage(1000);
				}
				progressManager.dismissProgress();
			};
		};
		loadThread.start();
	}
	
	private void initViews(){
		channelListView = (ListView) findViewById(R.id.cloud_channel_list);
		adapter = new ChannelAdapter(getApplicationContext());
		channelListView.setAdapter(adapter);
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight onto channels, so index 0 is the "All" entry whenever
				// any directory was found.
				ChannelItem channel = channels.get(position);
				if(channel != null && channel.path != null){
					Intent intent = new Intent();
					// For the "All" entry this extra holds the accumulated paths separated by "|",
					// not a single directory.
					intent.putExtra("channelPaths", channel.path);
					intent.putExtra("type", type);
					intent.setClass(getApplicationContext(), CloudFileListActivity.class);
					startActivity(intent);
				}
			}
		});
		titleLeftView = findViewById(R.id.channel_title_left);
		titleLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void joinLoadThread(){
		if(loadThread != null){
			try {
				loadThread.join();
				loadThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:{
				try {
					if(responseJson == null || responseJson == "" ) return;
					JSONObject jsonObject = new JSONObject(responseJson);
					JSONArray fileObjs = jsonObject.getJSONArray("list");
					ChannelItem allChannel = new ChannelItem();
					for(int i = 0; i<fileObjs.length(); i++){
						ChannelItem cloudDiskFile = new ChannelItem();
						JSONObject obj = fileObjs.getJSONObject(i);
						// The display name is the last "/" segment: "dev1/ch2" gives "ch2", and a
						// trailing slash as in "dev1/ch2/" still gives "ch2" because split drops
						// trailing empty strings.
						String[] names = obj.getString("Path").split("/");
						cloudDiskFile.name = names[names.length - 1];
						cloudDiskFile.path = obj.getString("Path");
						cloudDiskFile.isDir = obj.getBoolean("IsDir");
						// Entries whose IsDir is false are parsed but not added, and do not
						// contribute to the "All" path.
						if(cloudDiskFile.isDir){ //only display dirs
							channels.add(cloudDiskFile);
							allChannel.path += ("|" + cloudDiskFile.path);
						}
					}
					// The "All" entry is inserted only when at least one directory was added, so
					// an empty listing shows no rows at all.
					if(channels.size() != 0){
						allChannel.name = "All";
						channels.add(0, allChannel);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	private class ChannelAdapter extends BaseAdapter {

		private Context context;
		
		public ChannelAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return channels == null?0:channels.size();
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
			// The ViewHolder is stored as the row's tag so that recycled rows reuse the name view
			// instead of calling findViewById again.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cloud_channellist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.cloud_channel_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ChannelItem channel = channels.get(position);
			viewHolder.nameView.setText(channel.name);
			return convertView;
		}
		
		class ViewHolder {
			TextView nameView;
		}
	}
	
	class ChannelItem{
		public String name;
		public String path;
		public boolean isDir;
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog here as well, because the load thread may still be running
		// when the activity closes and would otherwise leave it showing.
		this.progressManager.dismissProgress();
		super.onDestroy();
	}
}
