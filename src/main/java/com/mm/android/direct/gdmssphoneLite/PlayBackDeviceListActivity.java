/*
 * Shows the devices as a one-level tree: each device row expands to list its channels. Picking a
 * channel that is not already open starts DateActivity, and that activity's OK result is passed
 * back with the channel's details. initData fills mAllList with every device row followed by its
 * channel rows. mParentList holds only the visible rows: onListItemClick inserts rows into it or
 * removes them, and TreeViewAdapter draws it by position. mCurrentElement keeps the clicked row
 * from the click until onActivityResult, and it is saved by channel id in case the activity is
 * recreated.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PlayBackDeviceListActivity extends ListActivity {

	/**
	 * Visible rows in display order; adapter positions and onListItemClick positions index this
	 * list, and clear() sets it to null so getCount then reports 0.
	 */
	private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
	/**
	 * Every device row, each followed by its qualifying channel rows, in manager order; expansion
	 * copies rows from here into mParentList.
	 */
	private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
	
	/**
	 * Ids of channels the caller already has open; clicking one of these shows a message instead
	 * of opening DateActivity.
	 */
	private ArrayList<Integer> mOpendList;
	/**
	 * Row last clicked; onActivityResult reads its id, number and names, so it is restored in
	 * onCreate after recreation.
	 */
	private ListElement mCurrentElement;
	/**
	 * Passed through unchanged to DateActivity as the "picture" extra.
	 */
	private boolean mIsPicture = false;


	private TreeViewAdapter mAdapter = null;
	private ProgressDialog mProgressDialog = null;

	/**
	 * Special row ids checked in getView: FAVID switches a top-level row to the favourite icon;
	 * SIMPLEID hides the group-play icon on expandable child rows and keeps the second text line
	 * on channel rows.
	 */
	private static final int FAVID         = -3; 
	private static final int SIMPLEID         = -4;

	

	/**
	 * Drops both row lists and the adapter. The adapter is notified while mParentList is already
	 * null so the list sees a count of 0 before the adapter reference is released.
	 */
	private void clear()
	{
		if(mParentList != null){
			mParentList.clear();
			mParentList = null;
			if(mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
				mAdapter = null;
			}
		}
		if(mAllList != null){
			mAllList.clear();
			mAllList = null;
		}
		mCurrentElement = null;
		System.gc();
	}
	
	/**
	 * The dialog reference is cleared only when it was showing; a dialog that is not showing keeps
	 * its reference.
	 */
	private void dismissDialog() {
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Needs setContentView to have run first; the back image cancels with RESULT_CANCELED.
	 */
	private void getViewElement() {
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.common_dev_list);
		
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);	
				finish();
			}
		});
		
		mAdapter = new TreeViewAdapter(this);
		setListAdapter(mAdapter);
	}
	
	/**
	 * Each device becomes a row in both lists, but its channels go only into mAllList, directly
	 * after their device, so they stay hidden until the device is expanded.
	 */
	private void initData() {
		mParentList.clear();
		mAllList.clear();
		
		List<Device> allDevice = DeviceManager.instance().getAllDevice();
		for(Device tmp:allDevice){
			int deviceID = tmp.getId();
			String deviceName = tmp.getDeviceName();
				ListElement  parent = new ListElement(deviceID, -1, deviceName, false, true, 
						-2,  null, 0, false, 1,0,-1);
				mParentList.add(parent);
				mAllList.add(parent);
				ArrayList<Channel> allChn = ChannelManager.instance().getChannelsByDid(deviceID);
				for(Channel t:allChn){
					// Only channels whose preview number is -1 are listed; all others are left out
					// of the tree.
					if (t.getPreviewNo() == -1)
					{
						ListElement child = new ListElement(t.getId(), t.getNum(), t.getName(), 
								true, false, deviceID, deviceName, 1, false, 1,t.getIsFavorite(),-1);
						mAllList.add(child);
					}
				}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK && intent != null) {
			Device device = DeviceManager.instance().getDeviceByChannelID(mCurrentElement.getId());
			int subType = 1;
			if (device != null) {
				subType = device.getPlaybackType();
			}
			intent.putExtra("subType", subType);
			intent.putExtra("channelId", mCurrentElement.getId());
			intent.putExtra("channelNum", mCurrentElement.getNum());
			intent.putExtra("channelName", mCurrentElement.getName());
			intent.putExtra("deviceName", mCurrentElement.getParentName());
			setResult(RESULT_OK, intent);
			clear();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listtree);

		// The "openChannels" list is read once here and checked on every channel click.
		mOpendList = getIntent().getIntegerArrayListExtra("openChannels");
		mIsPicture = getIntent().getBooleanExtra("picture", false);
		
		initData();
		// The saved id is matched only against leaf rows, because device rows and channel rows can
		// carry the same numeric id. initData must already have filled mAllList for this search.
		if (savedInstanceState != null && savedInstanceState.containsKey("currentChannelId")) {
			int chnId = savedInstanceState.getInt("currentChannelId");
			for (ListElement e : mAllList) {
				if (!e.isMhasChild() && e.getId() == chnId) {
					mCurrentElement = e;
					break;
				}
			}
		}
		getViewElement();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a channel row is saved, since onActivityResult treats the id as a channel id.
		if (mCurrentElement != null && !mCurrentElement.isMhasChild()) {
			outState.putInt("currentChannelId", mCurrentElement.getId());
		}
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		clear();
		super.onDestroy();
		System.gc();
	}

	
	/**
	 * Renders mParentList row by row; getItem and getItemId just return the position.
	 */
	private class TreeViewAdapter extends BaseAdapter{
		
		
		private LayoutInflater mInflater;
		private int mIconCollapse = R.drawable.cameralist_rightopen_select;
		private int mIconExpand = R.drawable.cameralist_downopen_select;
		

		public TreeViewAdapter(Context ctx){
			mInflater = LayoutInflater.from(ctx);
			
		}

		
		@Override
		public int getCount() {
			return mParentList == null ? 0 : mParentList.size();
		}

		@Override
		public Object getItem(int parent) {
			return parent;
		}

		@Override
		public long getItemId(int parent) {
			return parent;
		}

		/**
		 * Reuses the inflated row through its ViewHolder tag and resets icon visibility, typeface
		 * and background on every call, since a recycled view keeps whatever the previous row set.
		 */
		@Override
		public View getView(final int parent, View convertView, ViewGroup _class) {
			ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.changel_item,null);
				
				holder = new ViewHolder();
				holder.Expandicon= (ImageView) convertView.findViewById(R.id.changel_id);
				holder.deviceIcon= (ImageView) convertView.findViewById(R.id.changel_icon);
				holder.deviceName= (TextView) convertView.findViewById(R.id.changel_item_dname);
				holder.channelName= (TextView) convertView.findViewById(R.id.changel_item_cname);
				holder.channelIcon= (ImageView) convertView.findViewById(R.id.change_item_icon);
				convertView.setTag(holder);		
			}
			else{
				holder = (ViewHolder)convertView.getTag();	
			}

			// Indents by 35 px per level, e.g. level 2 gives a left padding of 70.
			int level = mParentList.get(parent).getLevel();
			holder.Expandicon.setPadding(level * 35, holder.Expandicon.getPaddingTop(), 
					0, holder.Expandicon.getPaddingBottom());
			
			final ListElement element = mParentList.get(parent);
			holder.channelIcon.setVisibility(View.GONE);
			holder.channelName.setTypeface(null,Typeface.NORMAL);// 不加粗
			convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
			
			// Three row kinds: rows with a parent that can expand (group play icon and arrow),
			// rows with a parent that are leaves (channel rows), and top-level rows (bold name
			// with arrow).
			if(element.isMhasParent()){
				if(element.isMhasChild()){
					holder.deviceIcon.setVisibility(View.GONE);
					holder.deviceName.setVisibility(View.VISIBLE);
					holder.deviceName.setText(element.getName());
					holder.channelName.setVisibility(View.GONE);	
					if(element.getId()!=SIMPLEID)
					{
						holder.channelIcon.setVisibility(View.VISIBLE);
						// The group-play thread scans mAllList for rows whose group id equals this
						// row's id. Each one goes into slot previewNum-1 of four, so previewNum
						// must be 1 to 4; e.g. previewNum 3 fills index 2. Slots left unfilled
						// keep id -1 and a null name.
						holder.channelIcon.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								mProgressDialog = ProgressDialog.show(
										PlayBackDeviceListActivity.this, 
										getString(R.string.common_msg_wait),
										getString(R.string.common_msg_connecting));
								mProgressDialog.setCancelable(false);
								new Thread() {
									@Override
									public void run() {
										int [] gids = new int[]{-1,-1,-1,-1};
										String [] gnames = new String[4];
										Arrays.fill(gids, -1);
										int len = mAllList.size();
										for (int i=0;i<len;i++){
											if(element.getId() == mAllList.get(i).getGroupId()){
												int num = mAllList.get(i).previewNum;
												gids[num-1] = mAllList.get(i).getId();
												gnames[num-1] = mAllList.get(i).getParentName()
														+" - " + mAllList.get(i).getName();
											}
										}

										Intent intent = new Intent();
										intent.putExtra("gIds", gids);
										intent.putExtra("gNames", gnames);

										// Result code 1 is distinct from RESULT_OK (-1) and
										// RESULT_CANCELED (0), so the caller can tell a group
										// result from a single-channel result.
										setResult(1, intent); 
										dismissDialog();
										finish();
									
									}
								}.start();			
							}
						});
					}
					
					holder.Expandicon.setVisibility(View.VISIBLE);
					if(!element.isExpanded()){
						holder.Expandicon.setImageResource(mIconCollapse);
					}else{
						holder.Expandicon.setImageResource(mIconExpand );
					}
				}
				else{
					// A channel row is indented one level less than its own level. This aligns it
					// with its parent's arrow, and the arrow stays INVISIBLE (not GONE) so it
					// still takes up its space.
					holder.Expandicon.setPadding((level - 1) * 35, holder.Expandicon.getPaddingTop(), 
							0, holder.Expandicon.getPaddingBottom());
					holder.Expandicon.setVisibility(View.INVISIBLE);
					holder.deviceIcon.setVisibility(View.VISIBLE);
					holder.deviceIcon.setImageResource(R.drawable.cameralist_camera1_select);
					holder.deviceName.setVisibility(View.VISIBLE);
					holder.deviceName.setText(element.getName());
					holder.channelName.setVisibility(View.VISIBLE);
					holder.channelName.setText(element.getParentName());
					
					// The parent-name line is hidden only when the parent is not SIMPLEID and the
					// row has no group (group id -1).
					if(element.getParent()!=SIMPLEID)
					{
						if(element.getGroupId()==-1) {
							holder.channelName.setVisibility(View.GONE);
						}
					}
						
				}
			}
			else
			{
				// A top-level (device) row: the icon is hidden, whichever image it is given, and
				// the name shows bold in the channel text view.
				holder.deviceIcon.setVisibility(View.GONE);
				holder.deviceIcon.setImageResource(R.drawable.dh_device_channel);
				if(element.getId()==FAVID)
					holder.deviceIcon.setImageResource(R.drawable.favorite);
				holder.channelName.setVisibility(View.VISIBLE);
				holder.channelName.setText(element.getName());
				holder.channelName.setTypeface(null, Typeface.BOLD);// 加粗
				holder.deviceName.setVisibility(View.GONE);
				holder.Expandicon.setVisibility(View.VISIBLE);
				if(!element.isExpanded()){
					holder.Expandicon.setImageResource(mIconCollapse);
				}
				else{
					holder.Expandicon.setImageResource(mIconExpand);
				}
					
			}
			
			return convertView;	
		}
		
		class ViewHolder{
			ImageView Expandicon;
			ImageView deviceIcon;
			ImageView channelIcon;
			TextView deviceName;
			TextView channelName;
			
		}	            
	}




	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Before any expansion state changes, finds the first expanded row; it is collapsed
		// further down if the user opens a different top-level row.
		ListElement commande = null;
		Iterator<ListElement> item = mParentList.iterator();

		while (item.hasNext()) {
			ListElement treeItem = item.next();
			if (treeItem.isExpanded()) {
				commande = treeItem;
				break;
			}
		}
	
		
		// The position indexes mParentList, not mAllList.
		mCurrentElement = mParentList.get(position);
		if(mCurrentElement.isMhasChild())
		{
			if(mCurrentElement.isExpanded()){
				mCurrentElement.setExpanded(false);
				ArrayList<ListElement> children = new ArrayList<ListElement>();
				// Collapsing removes the following rows that are deeper than this row, up to the
				// next row at the same or a shallower level. E.g. a device of level 0 at position
				// 2 with channels at 3 and 4 and another device at 5: rows 3 and 4 are removed.
				for(int i = (position + 1); i < mParentList.size(); i++){
					if(mCurrentElement.getLevel() >= mParentList.get(i).getLevel()){
						break;
					}
					children.add(mParentList.get(i));
				}
				mParentList.removeAll(children);
			}
			else{
				mCurrentElement.setExpanded(true);
				int level = mCurrentElement.getLevel() + 1;
				if(!mCurrentElement.isMhasParent()){
					// Scanning backwards and always inserting at position+1 leaves the children in
					// mAllList order. Index 0 is skipped; when the list is not empty initData
					// always puts a device row there.
					for(int i = mAllList.size() - 1; i > 0; i--){
						if(mCurrentElement.getId() == mAllList.get(i).getParent()){
							mAllList.get(i).setLevel(level);
							mAllList.get(i).setExpanded(false);
							mParentList.add(position + 1, mAllList.get(i));
						}
					}
				}
			}
			
			// Applies only when both rows are top-level and differ, so one device stays open at a
			// time. The index is looked up again because the inserts or removes above shifted
			// positions.
			if (null != commande
					&& commande.isExpanded()
					&& !commande.isMhasParent()
					&& (!mCurrentElement.isMhasParent() && (commande != mCurrentElement))) {
				commande.setExpanded(false);
				int n = mParentList.indexOf(commande);
				ArrayList<ListElement> update = new ArrayList<ListElement>();
				for (int i = (n + 1); i < mParentList.size(); i++) {
					if (commande.getLevel() >= mParentList.get(i).getLevel()) {
						break;
					}
					update.add(mParentList.get(i));
				}
				mParentList.removeAll(update);
			}
			mAdapter.notifyDataSetChanged();
		}
		else{ // Simple play
			// A channel row: a channel that is already open shows an alert and stops; any other
			// starts DateActivity, whose result arrives in onActivityResult.
			for (Integer i:mOpendList){
				if (i==mCurrentElement.getId()) {
					new AlertDialog.Builder(PlayBackDeviceListActivity.this)
						.setTitle(R.string.common_msg_title)
						.setMessage(R.string.preview_chn_already_open)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm, null)
						.show();
					return;
				}
			}
			
			Intent intent = new Intent();
			intent.putExtra("picture", mIsPicture);
			intent.setClass(PlayBackDeviceListActivity.this, DateActivity.class);
			startActivityForResult(intent, 0);
		}
	}
}
