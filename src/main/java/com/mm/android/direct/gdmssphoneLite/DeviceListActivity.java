/*
 * Shows a tree of devices and their channels read from DeviceManager and ChannelManager and
 * returns the user's pick to the caller. In the "plus" version, and when the "type" extra is not
 * "emap", it also shows an e-map section from EmapManager, separated by header rows. mAllList
 * holds every row, mParentList the top-level rows (headers, e-maps, devices), and mShowList the
 * rows now visible, which MyAdapter draws; expanding a device copies its channels from mAllList
 * into mShowList. With "type" "multiopen", taps toggle each row's shown flag and the start button
 * returns the chosen ids as "gIds" with result code 1; otherwise a channel tap returns its id,
 * number, name and device name with RESULT_OK.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.db.Emap;
import com.mm.android.direct.db.EmapManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceListActivity extends Activity {
	/**
	 * Parent value given to header and device rows; getParentById only matches rows with this
	 * parent, while a channel's parent is its device id.
	 */
	private static final int DEVICE = -2;
	/**
	 * Parent value of e-map rows; both the row click and the check icon use it to send the row to
	 * EMapShowActivity instead of expanding or selecting it.
	 */
	private static final int EMAPID = -3;
	/**
	 * Id given to header rows; the adapter draws them as plain section titles and the item click
	 * ignores them.
	 */
	private static final int TITLE = -4;
	/**
	 * Request code for the add-device screen; onActivityResult reloads the tree when that screen
	 * returns RESULT_OK.
	 */
	private static final int ADDDEVICELOCAL = 100;
	/**
	 * Request code for EMapShowActivity; the same value is also checked as a result code from the
	 * add-device screen, and in that case its data is passed straight back with result 1.
	 */
	private static final int OPENEMAP = 101;
	private MyAdapter mAdapter;
	/**
	 * Visible rows in display order; adapter positions and click positions index into this list,
	 * so every change to it is followed by notifyDataSetChanged.
	 */
	private ArrayList<ListElement> mShowList = new ArrayList<ListElement>();

	/**
	 * Top-level rows only; the item click scans it for the device that is already expanded, and
	 * getParentById looks up a channel's device row here.
	 */
	private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
	/**
	 * Every row including hidden channels; the shown flags live on these elements, so the selected
	 * count and the select-all check read this list rather than the visible one.
	 */
	private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
	
	private LinearLayout mBtnStartPreview;
	private TextView mTextStartPreview;
	
	/**
	 * Holds the listener built by the latest getView call; each bind replaces it, so it only
	 * refers to the row drawn last.
	 */
	private OnClickListener mCBoxClickListener;
	private String mType;
	private String mVserionName;
	/**
	 * Channel ids the caller already has open, from the "openChannels" extra; they seed the
	 * initial marks, block picking the same channel again in single mode, and are forwarded to the
	 * e-map screen.
	 */
	private ArrayList<Integer> mOpendList;
	/**
	 * Row tapped last; a field so the click handler can keep using it through the expand and
	 * collapse steps.
	 */
	private ListElement mCurrentElement;
	
	//解决两次启动问题
	private boolean mHasStartPreview = false;
	
	/**
	 * Empties and drops the three lists before the activity ends; getCount checks for null, so a
	 * redraw after this shows no rows. Each call sits right before finish or in onDestroy, and the
	 * null checks make a second call do nothing.
	 */
	private void clear(){
		if(mShowList != null){
			mShowList.clear();
			mShowList = null;
		}
		if(mAllList != null){
			mAllList.clear();
			mAllList = null;
		}
		if(mParentList != null){
			mParentList.clear();
			mParentList = null;
		}
		mCurrentElement = null;
		System.gc();
	}
	/**
	 * Caches one row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView maginIcon;
		ImageView leftIcon;
		TextView title;
		ImageView checkIcon;
		
		
	}

	/**
	 * Closes the shared DBHelper and releases the lists; on result paths clear has already run,
	 * which its null checks allow.
	 */
	@Override
	protected void onDestroy() {
		DBHelper.instance().close();
		clear();
		super.onDestroy();
		System.gc();
	}

	private ListView mListView;
	public static final int RESULT_STARTPREVIEW = 101;

	/**
	 * Reads "openChannels" and "type" before initData because initData uses both, and builds the
	 * views afterwards because getViewElement counts marked channels from the lists initData
	 * filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_channel_list);
		getWindow().setBackgroundDrawable(null);
		mOpendList = (ArrayList<Integer>)getIntent().getIntegerArrayListExtra("openChannels");
		mType = getIntent().getStringExtra("type");
		initData();
		getViewElement();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Rebuilds all three lists from the database, so any expansion is lost; it runs at creation
	 * and after a device is added. Channel rows go only into mAllList and appear once their device
	 * is expanded.
	 */
	private void initData() {
		
		mShowList.clear();
		mAllList.clear();
		mParentList.clear();
		mVserionName = UIUtility.getVersion(getApplicationContext());
		if(mType == null || !mType.equals("emap")){
			if (mVserionName.equals("plus")) {
				List<Emap> emaps = EmapManager.instance().getAllEmap();
				ListElement element = new ListElement(TITLE, -1,
						getString(R.string.fun_E_MAP), false, true, DEVICE, null, 0, false, 1, 0, -1);
				mShowList.add(element);
				mAllList.add(element);
				mParentList.add(element);
				for (Emap emap : emaps) {
					element = new ListElement(emap.getEmapId(), -1,
							emap.getEmapName(), false, true, EMAPID, emap.getEmapDesc(), 1, false, 1, 0, -1);
					element.setFilePath(emap.getEmapPath());
					mShowList.add(element);
					mParentList.add(element);
					mAllList.add(element);
				}
				element = new ListElement(TITLE, -1,
						getString(R.string.fun_device), false, true, DEVICE,
						null, 0, false, 1, 0, -1);
				mShowList.add(element);
				mAllList.add(element);
				mParentList.add(element);
			}
		}
		// Each device row goes into all three lists, and its channels are added to mAllList right
		// after it, where the expand loop finds them by parent id.
		List<Device> devices = DeviceManager.instance().getAllDevice();
		for (Device device : devices) {
			ListElement deviceElent = new ListElement(device.getId(), -1,
					device.getDeviceName(), false, true, DEVICE, null, 0, false, 1, 0, -1);
			mShowList.add(deviceElent);
			mAllList.add(deviceElent);
			mParentList.add(deviceElent);
			List<Channel> channels = ChannelManager.instance()
					.getChannelsByDid(device.getId());
			List<ListElement> zeroChannels = new ArrayList<ListElement>();
			for (Channel channel : channels) {
				ListElement element = new ListElement(channel.getId(),
						channel.getNum(), channel.getName(), true, false,
						device.getId(), device.getDeviceName(), 1, false, 1, 0, -1);
				// A channel the caller already has open starts marked, so the start-preview count
				// includes it.
				if (isChannelSelected(channel.getId()))
					element.setShow(true);
				// Channels with preview number -1 are held back and appended after the device's
				// other channels; the other channels are left out entirely in "emap" mode, so only
				// -1 channels are listed there.
				int num = channel.getPreviewNo();
				if (num == -1) {
					zeroChannels.add(element);
					continue;
				} else {
					if (mType == null || !mType.equals("emap")) {
						element.setPreviewNum(num);
						mAllList.add(element);
					}
				}
			}
			
			mAllList.addAll(zeroChannels);
			
			// The device row starts checked when isAllSelected finds no unmarked leaf row of it
			// with previewNum -1; a device with no such rows passes as well.
			if (isAllSelected(device.getId())) {
				deviceElent.setShow(true);
			}
		}
		
	}

	/**
	 * Collects the ids of a device's channel rows whose previewNum is not -1. Single mode uses
	 * them to refuse a second such channel: with channel 12 of device 7 open, tapping channel 13
	 * of device 7, both with previewNum other than -1, returns no result.
	 */
	private ArrayList<Integer> getZeroChannelIdsByDid(int dId){
		ArrayList<Integer> zeroList = new ArrayList<Integer>();
		for (ListElement element : mAllList) {
			if(element.getParent() == dId && element.getPreviewNum() != -1){
				zeroList.add(element.getId());
			}
		}
		return zeroList;
	}
	private void initListener() {

	}
	
	/**
	 * Unmarks the first marked channel of the device whose previewNum is not -1 and reports
	 * whether one was found, so marking such a channel in multi mode drops a sibling of the same
	 * kind.
	 */
	private boolean checkZeroChannelHasSelectedById(int parentId){
		for (ListElement element : mAllList) {
			if(element.getParent() == parentId && element.getPreviewNum() != -1){
				if(element.isShow()){
					element.setShow(false);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Wires the title bar, the list and the start button; it must follow initData because the
	 * adapter and the start count read the lists.
	 */
	private void getViewElement() {

		ImageView left = (ImageView) findViewById(R.id.title_left_image);
		left.setBackgroundResource(R.drawable.title_btn_back);
		left.setVisibility(View.INVISIBLE);
		
		findViewById(R.id.title_left_image).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_center))
				.setText(R.string.common_dev_list);

		ImageView right = (ImageView) findViewById(R.id.title_right_image);
		right.setBackgroundResource(R.drawable.title_add_btn);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		
		mListView = (ListView) findViewById(R.id.list_tree);

		mAdapter = new MyAdapter(this);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new DevcieItemClickListener());
		
		// A long press on a row without children offers a home-screen shortcut; returning true
		// marks the press as handled.
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ListElement element = mShowList.get(position);
				
				if(element.isMhasChild()){
					return false;
				}
				createShortCut(element);
				
				return true;
			}
		});
		
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right.setVisibility(View.VISIBLE);
		// The add button is hidden in "emap" mode.
		if(mType !=null && mType.equals("emap")){
			
			right.setVisibility(View.GONE);
		}
		// Opens the detail screen in "add" mode; its result comes back under ADDDEVICELOCAL.
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("type", "add");
				mIntent.setClass(DeviceListActivity.this,
						DeviceDetailActivity.class);
				startActivityForResult(mIntent, ADDDEVICELOCAL);
				DeviceListActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
		
		mBtnStartPreview = (LinearLayout) findViewById(R.id.start_parent);
		mTextStartPreview = (TextView) findViewById(R.id.start_preview);
		
		// The label carries the number of marked leaf rows; the button is shown only in
		// "multiopen" and starts disabled and faded when nothing is marked.
		int size = getSelectedChannels().size();
		String sizeString = getString(R.string.dev_start_preview)  + "(" + size +")";
		mTextStartPreview.setText(sizeString);
		
		if(mType != null && mType.equals("multiopen")){ 
    		mBtnStartPreview.setVisibility(View.VISIBLE);
    		if(size == 0){
				mBtnStartPreview.setEnabled(false);
				mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
			}
    	}
		
		mBtnStartPreview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before any work, so a second tap arriving before finish cannot
				// set the result twice.
				if(mHasStartPreview){
					return; 
				}
				mHasStartPreview = true;
				// The ids are collected from mAllList before clear drops it.
				ArrayList<ListElement> selectList = getSelectedChannels();
				ArrayList<Integer> selectedIds = new ArrayList<Integer>();
				int size = selectList.size();
				if(size == 0){
					
					mHasStartPreview = true;
					
				}else{
					for (int i = 0; i < size; i++) {
						selectedIds.add(selectList.get(i).getId());
					}
					Intent i = new Intent();
					i.putIntegerArrayListExtra("gIds", selectedIds);
					Log.d("RealplayerManager", selectedIds.toString());
					setResult(1, i);
					clear();
					finish();
				}
			}
		});

	}
	
	
	/**
	 * Broadcasts a launcher install-shortcut request whose payload reopens MainActivity with the
	 * same channel extras a normal pick returns, plus "VIP" set to true; "duplicate" false asks
	 * the launcher not to add the same shortcut twice.
	 */
	private void createShortCut(ListElement element) {
		
		Intent addShortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addShortCut.putExtra("duplicate", false);		
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, element.getName());
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.cameralist_camera1_h);
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON,b);
		
		Intent IntentInfo=new Intent();
		IntentInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		IntentInfo.setClass(this,MainActivity.class);
		IntentInfo.putExtra("channelId", element.getId());
		IntentInfo.putExtra("channelNum", element.getNum());
		IntentInfo.putExtra("channelName", element.getName());
		IntentInfo.putExtra("deviceName", element.getParentName());
		IntentInfo.putExtra("VIP", true);
		
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, IntentInfo);
		sendBroadcast(addShortCut);
		
	}

	/**
	 * Linear scan of the caller's open ids; each Integer is unboxed to int for the comparison.
	 */
	private boolean isChannelSelected(int id) {
		for (Integer eleID : mOpendList) {
			if (eleID == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True unless some leaf row of device did with previewNum -1 is unmarked; rows with any other
	 * preview number are ignored, so a device can show checked while those stay unmarked.
	 */
	private boolean isAllSelected(int did) {
		for (ListElement element : mAllList) {
			if (element.getParent() == did) {
				if (!element.isMhasChild() && element.previewNum == -1) {
					if (!element.isShow()) {
						return false;
					}
				}
			}
		}
		return true;
	}
	

	/**
	 * Returns the device row with this id, or null when there is none; e-map rows are excluded by
	 * their parent value.
	 */
	private ListElement getParentById(int id) {
		Iterator<ListElement> iter = mParentList.iterator();
		while (iter.hasNext()) {
			ListElement element = iter.next();
			if (element.getId() == id && element.getParent() == DEVICE) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Draws mShowList: header, e-map, device and channel rows share one layout and differ only in
	 * the styling set on each bind.
	 */
	private class MyAdapter extends BaseAdapter {

		
		private int mChannelIcon = R.drawable.cameralist_camera1_select;
		private int mSelectedIcon = R.drawable.cameralist_select_h;
		private int mUnSelectedIcon = R.drawable.cameralist_select;
		private int mEmapIcon = R.drawable.emap_select;
		
		private LayoutInflater mInflater;
		private int mCollapseIcon = R.drawable.cameralist_rightopen_select;
		private int mExpandIcon = R.drawable.cameralist_downopen_select;
		
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			
		}

		@Override
		public int getCount() {
			// The null case is reached after clear has dropped the list.
			return mShowList == null ? 0 : mShowList.size();
		}

		/**
		 * Neither method is used by this code; the click handlers index mShowList directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				
				holder.maginIcon = (ImageView) convertView.findViewById(R.id.device_magin);
				holder.leftIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListElement element = mShowList.get(position);
			holder.title.setText(element.getName());
			
			/**处理复选框选中*/
			mCBoxClickListener = new CBoxClickListener(element);
			// A new listener on every bind ties the check icon to this position's element, because
			// a recycled view may have been drawn for another row before.
			holder.checkIcon.setOnClickListener(mCBoxClickListener);
			/**处理间距以及背景样式*/
			holder.maginIcon.setVisibility(View.GONE);
			// Every style is reset here because a recycled view may still carry a header's black
			// text, background and padding, or a hidden icon.
			holder.leftIcon.setVisibility(View.VISIBLE);
			holder.leftIcon.setPadding(0, holder.leftIcon.getPaddingTop(), 0, holder.leftIcon.getPaddingBottom());
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.title.setTextColor(getResources().getColorStateList(R.color.camerlist_text_selector));
			convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
			
			
			int offset = getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
			int leftOffset = getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
			convertView.setPadding(leftOffset, offset, leftOffset, offset);
			// Header rows get no icons, black text and half the left padding, and return before
			// any selection styling.
			if(element.getId() == TITLE){
				/**该树的标题*/
				holder.leftIcon.setVisibility(View.GONE);
				holder.title.setText(element.getName());
				holder.title.setTextColor(Color.BLACK);
				holder.checkIcon.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.drawable.cameralist_event_bg);
				convertView.setPadding(leftOffset/2, 0, 0, 0);
				return convertView;
			}
			// E-map rows show the map icon and an arrow in the check slot; they never show a
			// selection mark.
			if (element.getParent() == EMAPID) {
				/**电子地图的图标*/
				holder.leftIcon.setBackgroundResource(mEmapIcon);
				holder.title.setText(element.getName());
				holder.checkIcon.setImageResource(R.drawable.devicemanager_arrow_select);
				return convertView;
			}
			/**通道的图标*/
			if (element.isMhasParent()) {
				// The check icon is shown only in "multiopen", for channels and devices alike.
				if(mType != null && mType.equals("multiopen")){
					holder.checkIcon.setVisibility(View.VISIBLE);
				}else{
					holder.checkIcon.setVisibility(View.GONE);
				}
				holder.maginIcon.setVisibility(View.INVISIBLE);
				holder.leftIcon.setBackgroundResource(mChannelIcon);
			} else {
				if(mType != null && mType.equals("multiopen")){
					holder.checkIcon.setVisibility(View.VISIBLE);
				}else{
					holder.checkIcon.setVisibility(View.GONE);
				}
				// Device rows show the expanded or collapsed arrow according to their own state.
				if (element.isExpanded()) {
					holder.leftIcon.setBackgroundResource(mExpandIcon);
				} else {
					holder.leftIcon.setBackgroundResource(mCollapseIcon);
				}
			}
			
			// The mark follows the element's shown flag, which upDateChannelState keeps current.
			if (element.isShow()) {
				holder.checkIcon.setImageResource(mSelectedIcon);
			} else{
				holder.checkIcon.setImageResource(mUnSelectedIcon);
			}
			return convertView;
		}
		

	}

	/**
	 * Routes row taps: headers do nothing, e-maps open EMapShowActivity, devices expand or
	 * collapse, and channels toggle in "multiopen" or are otherwise returned to the caller.
	 */
	class DevcieItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			mCurrentElement = mShowList.get(position);
			if(mCurrentElement.getId() == TITLE){
				return;
			}
			if (mCurrentElement.getParent() == EMAPID) {
				
				Intent intent = new Intent();
				// The map screen is kept out of history; it gets type 2 in "multiopen" and 1
				// otherwise, and "desc" is the e-map description that initData stored in the row's
				// parent-name slot.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setClass(getApplicationContext(), EMapShowActivity.class);
				if(mType != null && mType.equals("multiopen")){
					intent.putExtra("type", 2);
				}else{
					intent.putExtra("type", 1);
				}
				intent.putExtra("path", mCurrentElement.getFilePath());
				intent.putExtra("desc", mCurrentElement.getParentName());
				intent.putExtra("multiopen","multiopen");
				intent.putIntegerArrayListExtra("openlist", mOpendList);
				startActivityForResult(intent, OPENEMAP);
				return;
			}
			
			// Finds the first top-level row already expanded before this tap changes anything, so
			// it can be collapsed afterwards.
			ListElement lastElement = null;
			Iterator<ListElement> iter1 = mParentList.iterator();
			while(iter1.hasNext()){
				lastElement = iter1.next();
				if(lastElement.isExpanded()){
					break;
				}
				lastElement = null;
			}
			
			if (mCurrentElement.isMhasChild()) {
				if (mCurrentElement.isExpanded()) {
					mCurrentElement.setExpanded(false);
					ArrayList<ListElement> needToBeRemove = new ArrayList<ListElement>();
					// Removes the following rows that are deeper than this one, stopping at the
					// first row at its level or above, which is where this device's channels end.
					int level = mCurrentElement.getLevel();
					for (int i = position + 1; i < mShowList.size(); i++) {
						if (level < mShowList.get(i).getLevel()) {
							needToBeRemove.add(mShowList.get(i));
						} else {
							break;
						}
					}
					mShowList.removeAll(needToBeRemove);
					mAdapter.notifyDataSetChanged();
				} else {
					mCurrentElement.setExpanded(true);
					int level = mCurrentElement.getLevel();
					// Walks mAllList backwards and inserts each child at position + 1, so earlier
					// children land in front: children A, B, C go in as C, then B, then A, giving
					// A, B, C. Index 0 is skipped; initData always puts a header or a device
					// there, never a channel.
					for (int i = mAllList.size() -1; i > 0; i--) {
						if (mCurrentElement.getId() == mAllList.get(i)
								.getParent()) {
							mAllList.get(i).setLevel(level + 1);
							mAllList.get(i).setExpanded(false);
							mShowList.add(position + 1, mAllList.get(i));
						}
					}
				}
				
				/**collapse last expand element*/
				if (lastElement != null && lastElement.isExpanded()
						&& !lastElement.isMhasParent() && !mCurrentElement.isMhasParent()
						&& lastElement != mCurrentElement) {
					// Only one device stays open: a previously expanded top-level row other than
					// the tapped one is collapsed the same way, using its index after this tap's
					// insertions.
					lastElement.setExpanded(false);
					int index = mShowList.indexOf(lastElement);
					ArrayList<ListElement> needToBeRemove = new ArrayList<ListElement>();
					for (int i = index + 1; i < mShowList.size(); i++) {
						if (lastElement.getLevel() < mShowList.get(i)
								.getLevel()) {
							needToBeRemove.add(mShowList.get(i));
						} else {
							break;
						}
					}
					mShowList.removeAll(needToBeRemove);
				}
				
				mAdapter.notifyDataSetChanged();
				return;
			}
			/**多画面选择模式*/
			if(mType != null && mType.equals("multiopen")){
				
				// In multi mode a channel tap only toggles its mark; nothing is returned until the
				// start button.
				upDateChannelState(mCurrentElement);
				return;
			}
			/**判断该通道是否被选择**/
			Iterator<Integer> iter = mOpendList.iterator();
			// In single mode a channel the caller already has open is refused with a message; in
			// "emap" mode the message says the channel is already bound.
			while(iter.hasNext()){
				Integer item = iter.next();
				if(item == mCurrentElement.getId()){
					int resId = R.string.preview_chn_already_open;
					if(mType != null && mType.equals("emap")){
						resId = R.string.emap_chn_already_bind;
					}
					new AlertDialog.Builder(DeviceListActivity.this)
					.setTitle(R.string.common_msg_title)
					.setMessage(resId)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm, null)
					.show();
					return;
        		}
			}
			
			// A channel whose previewNum is not -1 is also refused, without a message, while any
			// sibling of that kind is open; the tapped channel is not in the open list at this
			// point, so it cannot block itself.
			if(mCurrentElement.previewNum != -1){
				Iterator<Integer> ite = getZeroChannelIdsByDid(mCurrentElement.getParent()).iterator();
				while(ite.hasNext()){
					Integer eleId = ite.next();
					if(mOpendList.contains(eleId)){
						return;
					}
				}
			}

			// Returns the picked channel with RESULT_OK and ends the screen.
			Intent intent = new Intent();
			intent.putExtra("channelId", mCurrentElement.getId());
			intent.putExtra("channelNum", mCurrentElement.getNum());
			intent.putExtra("channelName", mCurrentElement.getName());
			intent.putExtra("deviceName", mCurrentElement.getParentName());
			setResult(Activity.RESULT_OK, intent);
			clear();
			finish();
		}

	}

	/**
	 * In "emap" mode any configuration change ends the screen with result 1 and no data.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		if(mType !=null && mType.equals("emap")){
			
			setResult(1);
			clear();
			finish();
		}
		super.onConfigurationChanged(newConfig);
	}

	
	/**
	 * Marked leaf rows from mAllList, hidden ones included, so the count also covers channels of
	 * collapsed devices.
	 */
	private ArrayList<ListElement> getSelectedChannels(){
		ArrayList<ListElement> selectedList = new ArrayList<ListElement>();
		for (ListElement element : mAllList) {
			if(!element.isMhasChild()){
				if(element.isShow()){
					selectedList.add(element);
				}
			}
		}
		return selectedList;
	}
	/**
	 * Toggles the mark of a device or channel row, then updates the start button. showList gathers
	 * only the rows this call newly marks, so they can be unmarked again if the limit is exceeded.
	 */
	private void upDateChannelState(ListElement selectElement) {
		
		// The check icon can reach an e-map row too, so it is routed to the map screen exactly as
		// a row tap is.
		if(selectElement.getParent() == EMAPID){

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setClass(getApplicationContext(), EMapShowActivity.class);
			if(mType != null && mType.equals("multiopen")){
				intent.putExtra("type", 2);
			}else{
				intent.putExtra("type", 1);
			}
			intent.putExtra("path", selectElement.getFilePath());
			intent.putExtra("desc", selectElement.getParentName());
			intent.putExtra("multiopen","multiopen");
			intent.putIntegerArrayListExtra("openlist", mOpendList);
			startActivityForResult(intent, OPENEMAP);
			return;
		}
		
		/**获取开启的通道*/
		ArrayList<ListElement> showList = new ArrayList<ListElement>();;
		
		// Marking a device marks its channels with previewNum -1; unmarking it unmarks all of its
		// channels.
		if (!selectElement.isMhasParent()) {
			if (selectElement.isShow()) {
				selectElement.setShow(false);
			} else {
				showList.add(selectElement);
				selectElement.setShow(true);
			}
			int size = mAllList.size();
			for (int i = 0; i < size; i++) {
				ListElement element = mAllList.get(i);
				if (selectElement.getId() == element.getParent()) {
					if (selectElement.isShow()) {
						if (element.previewNum == -1) {
							if (!element.isShow()) {
								showList.add(element);
							}
							mAllList.get(i).setShow(true);
						}
					} else {
						mAllList.get(i).setShow(false);
					}
				}
			}
		} else {
			// A marked channel is simply unmarked; an unmarked one is marked and recorded for
			// rollback.
			if (selectElement.isShow()) {
				selectElement.setShow(false);
			} else {
				if (selectElement.previewNum == -1) {
					showList.add(selectElement);
					selectElement.setShow(true);
				} else {
					// For a channel whose previewNum is not -1, a marked sibling of that kind is
					// unmarked first, so at most one such channel per device stays marked.
					if(checkZeroChannelHasSelectedById(selectElement.getParent())){
						selectElement.setShow(true);
					}
					showList.add(selectElement);
					selectElement.setShow(true);
				}
			}

			// The device row's check follows its channels: checked when isAllSelected passes after
			// this change, and recorded so a rollback unchecks it too.
			ListElement item = getParentById(selectElement.getParent());
			if (isAllSelected(selectElement.getParent())) {
				showList.add(item);
				item.setShow(true);
			} else {
				item.setShow(false);
			}

		}
		// Above 256 marked leaf rows a dialog appears, and confirming it unmarks the rows this
		// call marked. Example: with 250 marked, marking a device with 10 unmarked -1 channels
		// gives 260, so those 10 and the device row are unmarked again; the label and button keep
		// their earlier state because this path returns first.
		int size = getSelectedChannels().size();
		if (size > 256) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.common_msg_title)
					.setMessage(R.string.preview_atmost_open_max_camera)
					.setCancelable(false).setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									for (ListElement element : showList) {
										element.setShow(false);
									}
									mAdapter.notifyDataSetChanged();
								}
							}).show();
			return;
		}
		// With nothing marked the start button is disabled and faded; otherwise it is enabled and
		// the fade is removed.
		if (size == 0) {
			mBtnStartPreview.setEnabled(false);
			mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
		}else{
			mBtnStartPreview.setEnabled(true);
			mBtnStartPreview.clearAnimation();
		}
		String sizeString = getString(R.string.dev_start_preview)  + "(" + size +")";
		mTextStartPreview.setText(sizeString);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Check-icon listener bound at bind time to one row's element.
	 */
	class CBoxClickListener implements OnClickListener {
		
		private ListElement listElement;

		public CBoxClickListener(ListElement listElement) {
			this.listElement = listElement;
		}

		@Override
		public void onClick(View v) {
			upDateChannelState(listElement);
		}
	}

	/**
	 * Handles results from the map screen and the add-device screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// In single mode only the first id in "ids" is used; it is refused if already open, a
		// message is shown if its channel or device is no longer in the database, and otherwise it
		// is returned like a direct channel tap.
		if(requestCode == OPENEMAP && resultCode == RESULT_OK){
			if(mType == null || !mType.equals("multiopen")){
				
				ArrayList<Integer> list = data.getIntegerArrayListExtra("ids");
				int id = list.get(0);
				
				boolean findEqual = false;
				Iterator<Integer> iter4 = mOpendList.iterator();
				while(iter4.hasNext()){
					Integer item = iter4.next();
					if(item == id){
						findEqual = true;
		        		break;
					}
				}
				if(findEqual){
					new AlertDialog.Builder(this)
					.setTitle(R.string.common_msg_title)
					.setMessage(R.string.preview_chn_already_open)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm, null)
					.show();
					return;
				}
				
				Channel channel = ChannelManager.instance().getChannelByID(id);
				Device device = DeviceManager.instance().getDeviceByChannelID(id);
				if(channel == null || device == null){
					new AlertDialog.Builder(this)
					.setTitle(R.string.common_msg_title)
					.setMessage(R.string.dev_msg_has_deleted)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm, null)
					.show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("channelId", channel.getId());
				intent.putExtra("channelNum", channel.getNum());
				intent.putExtra("channelName", channel.getName());
				intent.putExtra("deviceName", device.getDeviceName());
				setResult(Activity.RESULT_OK, intent);
				clear();
				finish();
				
			}else{
				// In multi mode the map screen's "ids" are passed through unchanged as "gIds" with
				// result 1.
				ArrayList<Integer> openlist = data.getIntegerArrayListExtra("ids");
				Intent i = new Intent();
				i.putIntegerArrayListExtra("gIds", openlist);
				setResult(1, i);
				finish();
			}
		}else if(requestCode == ADDDEVICELOCAL){
			// When the add-device screen answers with result code 101, its data is passed back
			// with result 1 and this screen ends.
			if(resultCode == OPENEMAP){
				setResult(1, data);
				clear();
				finish();
			}else if(resultCode == RESULT_OK){
				/**加载数据并且通知刷新数据*/
				initData();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
