/*
 * Shows the channels stored in one favorite group and lets the user remove channels or add more.
 * onCreate reads the group id from the launching intent, loadGroup copies the group's channel map
 * into the entries list, and initViews wires the title bar and the list. The adapter holds that
 * same entries list, so every later loadGroup followed by notifyDataSetChanged redraws the new
 * contents. The add button opens FavoriteTreeActivity with request code 1, and a RESULT_OK return
 * triggers the same reload.
 */
package com.mm.android.direct.cctv.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.FavoriteTreeActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.data.AnalyseRule;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager2;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoritesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteGroupChannelActivity extends BaseActivity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any request code is accepted. The only one started here is 1, from the add button, so a
		// successful return from FavoriteTreeActivity re-reads the group and redraws the list.
		if(resultCode == RESULT_OK) {
			loadGroup();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * ChannelAdapter shares this list by reference, so it must be cleared and refilled in place
	 * rather than replaced, or the adapter would keep showing the old rows.
	 */
	private List<ChannelEntry> entries = new ArrayList<ChannelEntry>();
	private int groupId;
	private AnalyseRule group;
	private ListView listView;
	private ChannelAdapter adapter;
	
	/**
	 * Data for one row: the channel key from the group's map plus the name stored with it.
	 */
	class ChannelEntry {
		private int channelKey;
		private String channelName;
		
		public ChannelEntry(int channelKey, String channelName) {
			this.channelKey = channelKey;
			this.channelName = channelName;
		}
		
		public int getChannelKey() {
			return channelKey;
		}
	}
	
	private class ChannelAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<ChannelEntry> items;
		
		public ChannelAdapter(Context context, List<ChannelEntry> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChannelViewHolder holder;
			
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.favorite_channel_item, null);
				
				holder = new ChannelViewHolder();
				holder.channelNameView = (TextView) convertView.findViewById(R.id.channel_name);
				holder.devNameView = (TextView) convertView.findViewById(R.id.dev_name);
				
				convertView.setTag(holder);
			} else {
				holder = (ChannelViewHolder) convertView.getTag();
			}
			
			// Device and channel names are looked up again from the managers by key on every bind.
			// If a lookup finds nothing, the matching TextView receives null.
			ChannelEntry entry = items.get(position);
			
			String[] devAndchannel = loadNames(entry.getChannelKey());
			holder.devNameView.setText(devAndchannel[0]);
			holder.channelNameView.setText(devAndchannel[1]);
			
			return convertView;
		}
		
		class ChannelViewHolder {
			TextView devNameView;
			
			TextView channelNameView;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.favorite_channel_list);
		
		// The extra key is spelled "gruopId" by the caller
		groupId = getIntent().getIntExtra("gruopId", 1);
		
		// If no group has this id, the activity closes before initViews runs. When the extra is
		// missing, the id defaults to 1. As a result, initViews and its handlers only run with a
		// non-null group.
		loadGroup();
		
		if(group == null) {
			finish();
			return;
		}
		
		initViews();
	}
	
	private void loadGroup() {
		// The group is fetched again on each call, so group holds the manager's latest copy.
		// entries is emptied first and stays empty if the group no longer exists.
		group = FavoritesManager.getInstance().getGroup(groupId);
		
		entries.clear();
		if(group != null) {
			for(Map.Entry<Integer, String> entry: group.getChannels().entrySet()) {
				ChannelEntry e = new ChannelEntry(entry.getKey(), entry.getValue());
				entries.add(e);
			}
		}
	}
	
	// Returns { device name, channel name } for the given channel
	private String[] loadNames(int channelKey) {
		// Each name stays null when its manager has no match for the key. For example, a key
		// unknown to DeviceManager but known to ChannelManager2 gives { null, channelName }.
		String devName = null;
		String channelName = null;
		
		ChannelInfo channelInfo = ChannelManager2.getInstance().getChannel(channelKey);
		DeviceInfo devInfo = DeviceManager.getInstance().getDeviceByChannel(channelKey);
		
		if(devInfo != null)
			devName = devInfo.getName();
		
		if(channelInfo != null)
			channelName = channelInfo.getName();
		
		String[] result = new String[2];
		result[0] = devName;
		result[1] = channelName;
		
		return result;
	}
	
	private void initViews() {
		ImageView backView = (ImageView) findViewById(R.id.title_left_image);
		backView.setVisibility(View.VISIBLE);
		backView.setBackgroundResource(R.drawable.title_btn_back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back reports RESULT_OK to whichever screen started this one.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		TextView titleView = (TextView) findViewById(R.id.title_center);
		titleView.setText(group.getName());
		
		ImageView addView = (ImageView) findViewById(R.id.title_right_image);
		addView.setVisibility(View.VISIBLE);
		addView.setBackgroundResource(R.drawable.title_favorite_addcamera_select);
		addView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// FavoriteTreeActivity receives the id as "groupId" and the title as "groupName".
				// Request code 1 brings its result back to onActivityResult.
				intent.putExtra("groupId", groupId);
				intent.putExtra("groupName", group.getName());
				
				intent.setClass(FavoriteGroupChannelActivity.this, FavoriteTreeActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		
		listView = (ListView) findViewById(R.id.fav_list);
		adapter = new ChannelAdapter(getApplicationContext(), entries);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The key is captured as a final local, so the confirm handler deletes the channel
				// that was long-pressed. This holds even if the list is redrawn before the dialog
				// is answered.
				final ChannelEntry entry = (ChannelEntry) adapter.getItem(position);
				final int channelKey = entry.getChannelKey();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteGroupChannelActivity.this);
        	    
        	    builder.setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm);
        	 
        	    builder.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the key from the map returned by getChannels and saves the whole
						// group through updateGroup. loadGroup then re-reads the group so the list
						// matches what was stored.
						group.getChannels().remove(Integer.valueOf(channelKey));
						
						FavoritesManager.getInstance().updateGroup(group);
						
						loadGroup();
						adapter.notifyDataSetChanged();

						dialog.cancel();
					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
        	    
        	    
				
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}
}
