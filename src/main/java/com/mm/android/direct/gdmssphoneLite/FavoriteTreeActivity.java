/*
 * Lets the user pick channels for one favorite group from a two-level list of devices and their
 * channels, then writes the picks into the group. initData puts every device and channel row into
 * mAllList and only the device rows into mParentList, which is what the list shows. Tapping a
 * device row inserts or removes its channel rows in mParentList. Tapping a row's check icon calls
 * selectChanged, which edits the shared lists mTempList and mCheckedItemList and refreshes the
 * adapter. The OK button copies the selected channels into the group's channel map and saves it,
 * and both title buttons call clear and finish.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.db.Group;
import com.mm.android.direct.db.GroupManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavoriteTreeActivity extends Activity {
	/**
	 * Rows now shown, in display order: the device rows plus the channel rows of any expanded
	 * device.
	 */
	private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
	/**
	 * Every device and channel row; each device is followed by its channels with a preview number,
	 * then by those without one.
	 */
	private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
	/**
	 * Current selection, holding channel rows and any device row whose channels are all selected;
	 * getView marks these as selected and the OK button saves the channel rows among them.
	 */
	private ArrayList<ListElement> mTempList = new ArrayList<ListElement>();
	/**
	 * Holds only channel rows newly checked in this screen; its size plus the group's saved count
	 * is what the 256 limit is checked against.
	 */
	private ArrayList<ListElement> mCheckedItemList= new ArrayList<ListElement>();
	private Map<Integer, String> mSavedChannelIds = null;
	/**
	 * Tag values stored on each check icon; SAVED also equals the favorite flag 1 that initData
	 * gives saved channels.
	 */
	private static final int SAVED = 1;
	private static final int SELECTED = 2;
	private static final int UNSELECTED = 3;
	private ListView mListView;
	private TreeViewAdapter mAdapter = null;
	private SQLiteDatabase mDB;
	private int mGroupId;
	private Group mGroup;
	private ListElement current;
	
	/**
	 * Empties and nulls every list, so a second call does nothing; onDestroy runs it again after a
	 * title button already did, and getCount returns 0 once mParentList is null.
	 */
	private void clear(){
		if(mParentList != null){
			mParentList.clear();
			mParentList = null;
		}
		
		if(mAllList != null){
			mAllList.clear();
			mAllList = null;
		}
		
		if(mTempList != null){
			mTempList.clear();
			mTempList = null;
		}
		
		if(mCheckedItemList != null){
			mCheckedItemList.clear();
			mCheckedItemList = null;
		}
		
		System.gc();
	}
	class MyItemClickListener implements OnItemClickListener {

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        	// The expanded row is found before the click toggles anything, so a different device
        	// that was open can be collapsed afterwards.
        	ListElement selected = null;
        	for (ListElement element : mParentList) {
        		if (element.isExpanded()) {
        			selected = element;
        			break;
        		}
        	}
        	current = null;
        	current = mParentList.get(position);
    		if (current.isMhasChild()) {
    			if (current.isExpanded()) {
    				current.setExpanded(false);
    				ArrayList<ListElement> tunUp = new ArrayList<ListElement>();
    				// Removes the run of following rows with a deeper level, which are this
    				// device's channel rows, stopping at the first row that is not deeper.
    				for (int i=position+1; i < mParentList.size(); i++) {
    					if(current.getLevel() < mParentList.get(i).getLevel()) 
    						tunUp.add(mParentList.get(i));
    					else
    						break;
    				}
    				mParentList.removeAll(tunUp);
    			} else {
    				current.setExpanded(true);
    				int tempLevel = current.getLevel() + 1;
    				// children are walked from the end and each inserted right below the device
    				for (int i = mAllList.size() - 1 ; i > 0; i--) {
    					// Each match is inserted at position + 1, so a later insert pushes earlier
    					// ones down; walking backwards leaves the channels in mAllList order.
    					// Index 0 is never checked, and it always holds the first device row.
    					if (current.getId() == mAllList.get(i).getParent()) {
    						mAllList.get(i).setLevel(tempLevel);
    						mAllList.get(i).setExpanded(false);
    						mParentList.add(position + 1, mAllList.get(i));
    					}
    				}
    			}
    		}
    		
    		// collapse the previously expanded device when another device is clicked
    		if(selected != null && selected.isExpanded() && !(selected.isMhasParent()) && !(current.isMhasParent()) && selected != current){
    			selected.setExpanded(false);
    			// indexOf is used because the expand or collapse just done may have moved this
    			// row.
    			int location = mParentList.indexOf(selected);
    			ArrayList<ListElement> tunUp = new ArrayList<ListElement>();
    			for (int i=location + 1; i < mParentList.size(); i++) {
    				if(selected.getLevel() < mParentList.get(i).getLevel()) 
    					tunUp.add(mParentList.get(i));
    				else
    					break;
    			}
    			mParentList.removeAll(tunUp);
    		}
    		mAdapter.notifyDataSetChanged();
        }
    }
	
	/**
	 * Searches only the shown rows and returns null when no row has the id.
	 */
	private ListElement getParentById(int id) {
		ListElement res = null;

		for (ListElement element : mParentList) {
			if (element.getId() == id) {
				res = element;
				break;
			}
		}

		return res;
	}
	
	// whether the device has a preview channel that is saved or contained in the given list
    private boolean getDevListemtById(int id, ArrayList<ListElement> elementList) {
		boolean res = false;
		// Scans all rows, so channels of collapsed devices count too; a channel whose preview
		// number is -1 never makes the result true.
		for (ListElement element : mAllList) {
			if (element.getParent() == id && element.getPreviewNum() != -1) {
				if (element.getIsFavorite() == 1 || elementList.contains(element)) {
					res = true;
					break;
				}
			}
		}
		return res;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_channel_list);
        // Falls back to group id 1 when the intent carries none.
        mGroupId = getIntent().getIntExtra("groupId", 1);
        getWindow().setBackgroundDrawable(null);
        mDB = this.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
        // The lists are filled before getViewElement attaches the adapter, so the first layout
        // already has every device row.
        initData();
        getViewElement();
    }
    
    private void getViewElement() {
		ImageView leftBtn = (ImageView) this.findViewById(R.id.title_left_image);
		leftBtn.setBackgroundResource(R.drawable.title_btn_back);
		leftBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				FavoriteTreeActivity.this.setResult(RESULT_CANCELED);
				clear();
				FavoriteTreeActivity.this.finish();
			}
			
		});
		
		TextView title = (TextView) this.findViewById(R.id.title_center);
		title.setText(this.getIntent().getExtras().getString("groupName"));
		
		ImageView rightBtn = (ImageView) this.findViewById(R.id.title_right_image);
		rightBtn.setBackgroundResource(R.drawable.title_ok_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty selection ends as cancelled without writing the group.
				if(mTempList != null && !mTempList.isEmpty()){
					int num = mTempList.size();
					ListElement element = null;
					for(int i=0; i< num; i++){
						element = mTempList.get(i);
						boolean res = element.isMhasChild();
						// Device rows in the selection are skipped; each channel is stored under
						// its id as its name and device name joined by a dash, e.g. channel Cam1
						// on device Door becomes "Cam1-Door".
						if (!res) {
							mGroup.getChannelMap().put(element.getId(), element.getName() + "-" +  element.getParentName());
						}
					}
					// The group read in initData is changed in place and then saved through
					// GroupManager.
					GroupManager.instance().updateGroup(mGroup);
					FavoriteTreeActivity.this.setResult(RESULT_OK);
					clear();
					FavoriteTreeActivity.this.finish();
				}else{
					FavoriteTreeActivity.this.setResult(RESULT_CANCELED);
					clear();
					FavoriteTreeActivity.this.finish();
				}
			}
		});

		mListView = (ListView) findViewById(R.id.fav_list);
		mAdapter = new TreeViewAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new MyItemClickListener());
    }

	private void initData() {
		mGroup = GroupManager.instance().getGroupById(mGroupId);
		// A channel counts as saved when its id is a key of this map.
		mSavedChannelIds = mGroup.getChannelMap();
		List<Device> dList = DeviceManager.instance().getAllDevice();
		Device dTemp = null;
		int size = dList.size();
		int tempId = 0;
		
		for (int i = 0; i < size; i++) {
			dTemp = dList.get(i);
			
			ListElement parent = new ListElement(
					dTemp.getId(), 
					-1, 
					dTemp.getDeviceName(), 
					false, 
					true, 
					-1, 
					null, 
					0,
					false,
					1,
					0,
					-1);
			
			mParentList.add(parent);
			mAllList.add(parent);
			
			List<Channel> cList = ChannelManager.instance().getChannelsByDid(dTemp.getId());
			ArrayList<ListElement> splitList = new ArrayList<ListElement>();
			Channel cTemp = null;
			int saveNum = 0;
			for (int j = 0; j < cList.size(); j++) {
				cTemp = cList.get(j);
				boolean mIsSave = mSavedChannelIds.containsKey(cTemp.getId());
				// tempId becomes the favorite flag, 1 for saved and 0 otherwise, so saveNum counts
				// this device's saved channels.
				tempId = mIsSave ? 1 : 0;
				if (tempId == SAVED) {
					saveNum++;
				}
				
				ListElement childTemp = new ListElement(
						cTemp.getId(), //this is id of the channel
						cTemp.getNum(), //this is absolute id of the channel
						cTemp.getName(), 
						true, 
						false, 
						parent.getId(), //this is id of parent - current device in device list
						dTemp.getDeviceName(), 
						1, 
						false,
						1,
						tempId,
						-1);
				childTemp.setPreviewNum(cTemp.getPreviewNo());

				// channels without preview number are appended after the others
				int previewNo = cTemp.getPreviewNo();
				// Example: channels A with preview 0, B with -1 and C with preview 1 end up as
				// device, A, C, B in mAllList.
				if (previewNo == -1) {
					splitList.add(childTemp);
				} else {
					childTemp.setPreviewNum(previewNo);
					mAllList.add(childTemp);
				}
			}
			mAllList.addAll(splitList);
			// With preview support the device is marked saved only when more channels than its
			// channel count are saved, e.g. count 4 needs 5; without it, 4 of 4 is enough.
			if (dTemp.isSupportPreview()) {
				parent.setIsFavorite(saveNum > dTemp.getChannelCount() ? 1 : 0);
			} else {
				parent.setIsFavorite(saveNum >= dTemp.getChannelCount() ? 1 : 0);
			}
		}
	}
	
	// a device counts as fully selected when all channels without preview number
	// and, if present, one preview channel are selected
	private boolean isAllSelected(ListElement element) {
		boolean res = true;
		int totalNum = 0;
		int withoutPreviewChannelNum = 0;
		boolean hasPreviewChannel = false;
		// Only this device's channel rows are visited; totalNum counts those in mTempList, whether
		// they have a preview number or not.
		for (ListElement e : mAllList) {
			if (element.getId() == e.getParent() && !e.isMhasChild()) {
				if (mTempList.contains(e)) {
					totalNum++;
				}
				if (e.previewNum == -1) {
					withoutPreviewChannelNum++;
				} else {
					hasPreviewChannel = true;
				}
			}
		}
		// Example: 3 channels without a preview number and 2 with one need 4 selected channels;
		// with no preview channels, 3 are needed.
		if (hasPreviewChannel) {
			if (totalNum < withoutPreviewChannelNum + 1) {
				res = false;
			}
		} else {
			if (totalNum < withoutPreviewChannelNum) {
				res = false;
			}
		}
		return res;
	}

	 /**
	  * Adds or removes a device row or channel row in the selection. Selecting a device adds its
	  * unsaved, unselected channels: all that lack a preview number but only one that has one, and
	  * nothing if the total would pass 256. Selecting a channel adds it, refuses a second preview
	  * channel, and adds the device once isAllSelected holds. Deselecting a device drops its
	  * unsaved channels; deselecting a channel also drops its device.
	  */
	 private void selectChanged(boolean isSelect, ListElement element){
		 Toast toast = null;
		 boolean res = element.isMhasChild();
		 ArrayList<ListElement> unpreviewedList = new ArrayList<ListElement>();
		 if (res) {
			if (isSelect) {
				for (ListElement e : mAllList) {
					// getDevListemtById is re-run for each channel against the growing
					// unpreviewedList, so once one preview channel is gathered, or the device
					// already has one saved or selected, further preview channels are passed over;
					// preview channels come first in mAllList, so the first eligible one is taken.
					if (element.getId() == e.getParent() && e.getIsFavorite() == 0 
							&& (!(getDevListemtById(element.getId(), unpreviewedList) || getDevListemtById(element.getId(), mTempList)) 
									|| e.getPreviewNum() == -1)
							&& !mTempList.contains(e)) {
						unpreviewedList.add(e);
					}
				}
				// Example: 250 saved, 4 already checked here and 3 gathered gives 257, so nothing
				// is added.
				if (mGroup.getChannelMap().size() + unpreviewedList.size() + mCheckedItemList.size() > 256) {
					toast = Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000);
        			toast.show();
					return;
				}
				mTempList.addAll(unpreviewedList);
				mCheckedItemList.addAll(unpreviewedList);
			} else {
				// Saved channels stay; the device row itself is removed in the common step below.
				for (ListElement e : mAllList) {
					if (element.getId() == e.getParent() && e.getIsFavorite() == 0) {
						mTempList.remove(e);
						mCheckedItemList.remove(e);
					}
				}
			}
		 } else {
			 ListElement parent = null;
			 parent = getParentById(element.getParent());
			if (isSelect) {
				// A second preview channel for the same device is ignored without a message.
				if (getDevListemtById(element.getParent(), mTempList) && element.getPreviewNum() != -1) {
					return;
				}
				mTempList.add(element);
				if (isAllSelected(parent)) {
					if (!mTempList.contains(parent)) {
						// The device row goes through unpreviewedList so the limit branch below
						// can take it back out.
						unpreviewedList.add(parent);
						mTempList.addAll(unpreviewedList);
					}
				}
			} else {
				// Unchecking any channel means its device is no longer fully selected.
				mTempList.remove(parent);
				mCheckedItemList.remove(parent);
			}
		 }
		 
		 if (isSelect) {
			if (res) {
				if (mCheckedItemList.size() + mGroup.getChannelMap().size() > 256) {
					toast = Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000);
        			toast.show();
					return;
				}
			} else {
				// For a channel the check runs before it joins mCheckedItemList, so >= 256 rejects
				// it once 256 slots are used; the channel and any device row added above are taken
				// back out.
				if (mCheckedItemList.size() + mGroup.getChannelMap().size() >= 256) {
					mTempList.remove(element);
					mTempList.removeAll(unpreviewedList);
					toast = Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000);
        			toast.show();
					return;
				}
			}
	    	// A device row being selected enters mTempList here, which is what makes getView show
	    	// it as selected.
	    	if (!mTempList.contains(element)) {
	    		mTempList.add(element);
	    	}
	    	// Device rows never enter mCheckedItemList, so it counts channels only.
	    	if (!res) {
	    		mCheckedItemList.add(element);
	    	}
	    } else {
	    	mTempList.remove(element);
	    	mCheckedItemList.remove(element);
	    }

	    mAdapter.notifyDataSetChanged();
	 }
	 
	/**
	 * Shows mParentList as rows with an expand or channel icon, a name and a check icon whose tag
	 * records its state for the click handler.
	 */
	private class TreeViewAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private int mSavedIcon = R.drawable.favorite_selectadded_h;
		private int mSelectedIcon = R.drawable.favorite_selectadd_h;
		private int mUnSelectedIcon = R.drawable.favorite_selectadd;
		
		private int mExpandIcon = R.drawable.cameralist_rightopen_select;
		private int mUnExpandIcon = R.drawable.cameralist_downopen_select;
		private int mChannelIcon = R.drawable.cameralist_camera1_select;
		
		public TreeViewAdapter(Context c){
			mInflater = LayoutInflater.from(c);
		}
		 
		@Override
		public int getCount() {
			return mParentList == null ? 0 : mParentList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// Row views are reused through the ViewHolder tag, so every icon and listener is set
			// again below for the row's current element.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				viewHolder = new ViewHolder();
				viewHolder.leftIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
				viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final ListElement element = mParentList.get(position);
			
			boolean res = element.isMhasParent();
			if (!res) {
				if (element.isExpanded()) {
					viewHolder.leftIcon.setBackgroundResource(mExpandIcon);
				} else {
					viewHolder.leftIcon.setBackgroundResource(mUnExpandIcon);
				}
			} else {
				viewHolder.leftIcon.setBackgroundResource(mChannelIcon);
			}
			
			viewHolder.title.setText(element.getName());
			
			// Saved is checked first, so a saved row shows as saved even if it is also in
			// mTempList.
			if (element.getIsFavorite() == SAVED) {
				viewHolder.checkIcon.setBackgroundResource(mSavedIcon);
				viewHolder.checkIcon.setTag(SAVED);
			} else if (mTempList.contains(element)) {
				viewHolder.checkIcon.setBackgroundResource(mSelectedIcon);
				viewHolder.checkIcon.setTag(SELECTED);
			} else {
				viewHolder.checkIcon.setBackgroundResource(mUnSelectedIcon);
				viewHolder.checkIcon.setTag(UNSELECTED);
			}
			
			// The listener captures this position's element and is replaced each time the row is
			// bound; clicking a saved row does nothing.
			viewHolder.checkIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int TagNum = (Integer) v.getTag();
					switch(TagNum){
					case SAVED:
						break;
					case SELECTED:
						selectChanged(false, element);
						break;
					case UNSELECTED:
						selectChanged(true, element);
						break;
					default:
						break;
					}
				}
				
			});
			 
			return convertView;
		}

		class ViewHolder {
			ImageView leftIcon;
			TextView title;
			ImageView checkIcon;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate; clear then runs again, which its null checks
		// permit.
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
		clear();
		super.onDestroy();
	}
}
