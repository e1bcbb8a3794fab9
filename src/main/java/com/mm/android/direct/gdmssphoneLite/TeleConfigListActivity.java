/*
 * Shows a device's remote-configuration menu as a two-level tree, logs into the device, and opens
 * the matching settings screen when a leaf row is tapped. The menu is parsed from a raw XML
 * resource into mAllList, and mParentList holds only the rows currently visible. A worker thread
 * logs in with the stored device record and reads channel count, alarm capabilities and channel
 * names. It then trims unsupported alarm entries on the UI thread. DEVICE, mChannelNames and
 * mAlarmCaps are static and hold this session's state, and logOut resets the first two.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmCaps;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TeleConfigListActivity extends ListActivity implements ConnectStatusListener {
	public static final String	ACTION_INTENT_DISCONNECT	= "disconnect";
    
    /**
     * Values of the <id> tags in the menu XML; onListItemClick routes leaf rows by them, and login
     * tests 21, 22 and 23 as literals when pruning.
     */
    private static final int    MOTION_DETECT = 11;
    private static final int    BLIND_DETECT = 12;
    private static final int    PIR_ALARM = 21;
    private static final int    FLASHLIGHT = 22;
    private static final int    ALARM = 23;
    private static final int    STREAM = 31;
    private static final int    TIME_SECTION = 41;
    private static final int    PASSWORD = 51;

	/**
	 * Left padding in pixels added per tree level in getView.
	 */
	private static final int EXPANDWIDTH = 35;
	
	private List<ListElement> mAllList;// 存放所有的数据
	/**
	 * Parsing fills it with group rows only, so the list opens collapsed; expanding a group
	 * inserts its children right after it.
	 */
	private List<ListElement> mParentList;// 存放展开后的数据

    /**
     * Null whenever no session is open; login sets it and logOut clears it.
     */
    public static AV_HANDLE DEVICE = null;
	public static String[] mChannelNames;
	private int  mAnalogChnNum = 0;
	private int  mDeviceId;
    
	private ProgressDialog mProgressDialog;
	private ListElement mCurrentElement;
	private TreeViewAdapter mAdapter = null;
	private boolean mIsResume = false;
	private Device mLocalDevice;
	/**
	 * Null if the capability query gave nothing, in which case login hides both the PIR and the
	 * flashlight entries.
	 */
	public static AlarmCaps	mAlarmCaps = null;
	
	public TeleConfigListActivity() {
		mParentList = new ArrayList<ListElement>();
	}
	
	/**
	 * Runs from both exit and onDestroy, so it can run twice; the null checks in logOut and
	 * dismissDialog make the second pass do nothing.
	 */
	private void clear(){
		logOut();
		dismissDialog();
	}
	
	private void dismissDialog(){
		if(null!=mProgressDialog && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void exit(){
		clear();
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	private void getLocalDevice(int deviceId)
	{
		mLocalDevice = DeviceManager.instance().getDeviceByID(deviceId);
	}

	private void getViewElement(){
		ImageView imageViewTitleLeft = (ImageView)findViewById(R.id.title_left_image);
		imageViewTitleLeft.setBackgroundResource(R.drawable.title_btn_back);
		imageViewTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		TextView textView = (TextView)findViewById(R.id.title_center);
        textView.setText(R.string.fun_remote_config);
		
		mAdapter = new TreeViewAdapter(this);
		setListAdapter(mAdapter);
	}

	private void initData(){
		// Reads the "id" extra, default -1, and replaces the value onCreate took from "deviceId".
		mDeviceId = getIntent().getIntExtra("id",-1);
		mAllList = parseDemosXml();
	}

	
	private void logOut()
	{
		// The null guard keeps a repeated call from logging out a handle twice.
		if(null != DEVICE)
		{
			AVNetSDK.AV_Logout(DEVICE);
			DEVICE = null;
			mChannelNames = null;
		}
	}
	
	private void login()
	{
		// Not cancelable, so the user cannot leave the screen while the login thread is running.
		mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait),getString(R.string.common_msg_connecting));
		mProgressDialog.setCancelable(false);
		new Thread(){
			public void run() {
				// The lookup and all network calls below run on this worker thread, off the UI
				// thread.
				getLocalDevice(mDeviceId);
				
				if(mLocalDevice == null)
				{
					showMyDialog(R.string.common_msg_connect_timeout,true);
				}
				else
				{
					AV_IN_Login inLogin = new AV_IN_Login();
					AV_OUT_Login outLogin = new AV_OUT_Login();
					inLogin.strDevIP = mLocalDevice.getIp();
					inLogin.nDevPort = Integer.valueOf(mLocalDevice.getPort());
					inLogin.strUsername = mLocalDevice.getUserName();
					inLogin.strPassword = mLocalDevice.getPassWord();
					inLogin.deviceType = mLocalDevice.getDeviceType();
					inLogin.connStatusListener = TeleConfigListActivity.this;
					inLogin.nSpecCap = 0;
					DEVICE = AVNetSDK.AV_Login(inLogin, outLogin);
					if(DEVICE == null){
						showMyDialog(MsgHelper.instance().getMsg(outLogin.emErrorCode),true);
					}else{
						CDevice device = (CDevice)TeleConfigListActivity.DEVICE;
						Afk_dvrdevice_info info = device.getDevInfo();
						// Prefers the analog channel count and falls back to the total; for
						// example AnalogChnNum 0 and channelcount 8 give 8.
						mAnalogChnNum = info.AnalogChnNum>0?info.AnalogChnNum:info.channelcount;
						DeviceManager.instance().upDateDeviceType(inLogin.deviceType,outLogin.nDeviceType,mDeviceId);
						
						AV_IN_AlarmCaps alarmCapsIn = new AV_IN_AlarmCaps();
						AV_OUT_AlarmCaps alarmCapsOut = new AV_OUT_AlarmCaps();
						// The call's result is not checked, so mAlarmCaps can be null here, which
						// the pruning below handles.
						AVNetSDK.AV_GetAlarmCaps(DEVICE, alarmCapsIn, alarmCapsOut);
						mAlarmCaps = alarmCapsOut.alarmCaps;
				
						AV_IN_Config inConfig = new AV_IN_Config();
						AV_OUT_Config outConfig = new AV_OUT_Config();
						inConfig.type = E_ConfigType.CHANNEL_NAME;
						// Names are stored and cached in ChannelManager only when the query
						// succeeds; otherwise mChannelNames keeps its value, which is null after a
						// logout.
						if(AVNetSDK.AV_GetDeviceConfig(DEVICE, inConfig, outConfig)){
							mChannelNames = (String[]) outConfig.value;
							ChannelManager.instance().updateChannelNames(mLocalDevice.getId(), (String[]) outConfig.value);
						}

	                    final int alarmOutCount = outLogin.nAlarmOutCount;
	                    // The lists and adapter are changed only on the UI thread, because the
	                    // adapter reads mParentList while drawing.
	                    runOnUiThread(new Runnable()
	                    {
	                        public void run()
	                        {
	                            ListElement pirAlarm = null;
	                            ListElement flashLight = null;
	                            ListElement alarm = null;
	                            ListElement alarmList = null;
	                            for (ListElement ele : mAllList)
	                            {
	                                // Entry 21 (PIR) and 22 (flashlight) are hidden when the
	                                // capabilities are unknown or report the feature absent; entry
	                                // 23 is hidden when the device has no alarm outputs.
	                                if(null==mAlarmCaps && ele.getId()==21){
	                                    pirAlarm = ele;
	                                }
	                                if(null==mAlarmCaps && ele.getId()==22){
                                        flashLight = ele;
                                    }
	                                if(null!=mAlarmCaps && !mAlarmCaps.AlarmPir && ele.getId() == 21){
	                                    pirAlarm = ele;
	                                }
	                                if(null!=mAlarmCaps && !mAlarmCaps.Flash && ele.getId()==22){
	                                    flashLight = ele;
	                                }
	                                if(0==alarmOutCount && ele.getId() == 23){
	                                    alarm = ele;
	                                }
	                            }
	                            // The group with id 2 is dropped only when all three of its
	                            // entries were hidden, so a group is never shown empty.
	                            if(pirAlarm!=null && flashLight!=null && alarm!=null)
	                            {
	                                for (ListElement ele : mAllList)
	                                {
	                                    if(ele.getId() == 2)
	                                    {
	                                        alarmList = ele;
	                                    }
	                                }
	                            }
	                            
	                            // A null reference removes nothing, because no parsed entry is
	                            // null, so entries that were not chosen stay.
	                            mAllList.remove(pirAlarm);
	                            mAllList.remove(flashLight);
	                            mAllList.remove(alarm);
	                            mAllList.remove(alarmList);
	                            // The group must also leave mParentList, since parsing put every
	                            // group row there.
	                            mParentList.remove(alarmList);
	                            mAdapter.notifyDataSetChanged();
	                        }
	                    });
						dismissDialog();
					}
				}
			
			}
		}.start();
	}

	/**
	 * Builds the menu from R.raw.tele_config with android.sax listeners: the tags inside each
	 * <item> fill one shared holder, and the end of the item stores a copy. Rows come back in file
	 * order, and groups are also added to mParentList.
	 */
	private List<ListElement> parseDemosXml() {
		final List<ListElement> items = new ArrayList<ListElement>();
		RootElement Root = new RootElement("items");
		Element Item = Root.getChild("item");
		// One mutable holder is reused for every item, so a tag missing from an item keeps the
		// value from the previous item.
		final ListElement currentItem = new ListElement(0,0,"",true,true,0,"",0,false,0,0,0);
		Item.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				// Copying gives each stored row its own object; storing currentItem itself would
				// make every row the same instance.
				ListElement child = new ListElement(currentItem.getId(),currentItem.getNum(),currentItem.getName(),currentItem.isMhasParent(),currentItem.isMhasChild(),currentItem.getParent(),currentItem.getParentName(),currentItem.getLevel(),currentItem.isExpanded(),currentItem.getIsOnline(),currentItem.getIsFavorite(),currentItem.getGroupId());
				if (child.isMhasChild()){
					mParentList.add(child);
				}
				items.add(child);
			}
		});

		Item.getChild("id").setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentItem.setId(Integer.parseInt(body));
			}
		});
		Item.getChild("num").setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentItem.setNum(Integer.parseInt(body));
			}
		});
		Item.getChild("parent").setEndTextElementListener( new EndTextElementListener(){
			@Override
			public void end(String body) {
				// A parent of -1 marks a top-level group at level 0 that can expand; any other
				// value makes a level-1 leaf under the group with that id.
				if(Integer.parseInt(body) == -1){
					currentItem.setMhasParent(false);
					currentItem.setMhasChild(true);
					currentItem.setLevel(0);
				}
				else{
					currentItem.setMhasParent(true);
					currentItem.setMhasChild(false);
					currentItem.setLevel(1);
				}
				currentItem.setParent(Integer.parseInt(body));
			}
		});
		Item.getChild("title").setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				// The body is a resource name; with a null type it must carry the type, as in
				// "string/name". An unknown name yields 0, and getString(0) then throws.
				int id = getResources().getIdentifier(body, null, getPackageName());
				currentItem.setName(getString(id));
			}
		});		
		
		InputStream in = null;
		try {
			in = getResources().openRawResource(R.raw.tele_config);
			Xml.parse(in, Xml.Encoding.UTF_8,  
					Root.getContentHandler());
		}catch (Exception e) {
			// Any parse or read failure is rethrown unchecked, which aborts onCreate.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return items;
	}

	/**
	 * 显示错误信息对话框
	 * @param error
	 */
	private void showMyDialog(final int error, final boolean exceptionStop){
		// Posted to the UI thread because login calls this from its worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips the dialog when the activity is already finishing, so no dialog is built
				// for a screen that is closing.
				if(isFinishing()){return;}
				try{
					dismissDialog();
					new AlertDialog.Builder(TeleConfigListActivity.this).setTitle(R.string.common_msg_title).setMessage(error).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// With exceptionStop set, confirming the message also logs out and
							// leaves the screen.
							if(exceptionStop){
								exit();
							}
						}
					}).show();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Called by the SDK for the login handle. The connect flag is never read, so every call is
	 * handled as a lost connection.
	 */
	@Override
	public int onConnectStatus(AV_HANDLE handle, boolean connect, String errorMsg,int errorCode, Object args) {
		Log.d("aa", "disconnect");
		// While this screen is in front the user sees a message first; otherwise a disconnect
		// broadcast goes to any registered receivers and the screen exits at once.
		if(mIsResume){
			showMyDialog(R.string.dev_state_disconnected, true);
		}else{
			sendBroadcast(new Intent(ACTION_INTENT_DISCONNECT));
			exit();
		}
		return 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwritten by initData with the "id" extra.
		mDeviceId = getIntent().getIntExtra("deviceId", -1);
		setContentView(R.layout.listtree);
		getViewElement();
		initData();
		// Must follow getViewElement and initData, because the login thread's UI step uses
		// mAdapter and mAllList.
		login();
	}
	
	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	/**
	 * Back leaves through exit, which logs out and plays the back animation; other keys keep
	 * default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	exit();
        	result = true;
        }else {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;  
    }
	
	/**
	 * Position indexes mParentList, the visible rows, and not mAllList.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	    mCurrentElement = mParentList.get(position);
	    // Leaves open a settings screen picked by id; ids with no case do nothing.
	    if(!mCurrentElement.isMhasChild())
	    {
	        switch(mCurrentElement.getId())
	        {
	        case MOTION_DETECT:
	            Intent motion = new Intent();
	            motion.putExtra("deviceId", mDeviceId);
	            motion.setClass(TeleConfigListActivity.this, MotionDetectConfigActivity.class);
	            startActivity(motion);
	            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	            break;
	        case BLIND_DETECT:
	            Intent blindDetect = new Intent();
	            blindDetect.putExtra("deviceId", mDeviceId);
	            blindDetect.setClass(TeleConfigListActivity.this, BlindDetectConfigActivity.class);
	            startActivity(blindDetect);
	            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	            break;
	        case PIR_ALARM:
	            Intent pirAlarm = new Intent();
	            pirAlarm.putExtra("deviceId", mDeviceId);
	            pirAlarm.setClass(TeleConfigListActivity.this, PIRConfigActivity.class);
	            startActivity(pirAlarm);
	            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	            break;
	        case FLASHLIGHT:
	            Intent flashLight = new Intent();
	            flashLight.putExtra("deviceId", mDeviceId);
	            flashLight.setClass(TeleConfigListActivity.this, FlashlightConfigActivity.class);
	            startActivity(flashLight);
	            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	            break;
	        case ALARM:
                Intent alarm = new Intent();
                alarm.putExtra("deviceId", mDeviceId);
                alarm.setClass(TeleConfigListActivity.this, AlarmMotionActivity.class);
                startActivity(alarm);
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                break;
	        case STREAM:
	            Intent camName = new Intent();
	            // The channel screen gets the device under "id" rather than "deviceId", plus the
	            // channel count from login.
	            camName.putExtra("id", mDeviceId);
	            camName.putExtra("analogChnNum", mAnalogChnNum);
	            camName.setClass(TeleConfigListActivity.this,ChannelConfigActivity.class);
	            startActivity(camName); 
	            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	            break;
	        case TIME_SECTION:
	            Intent timeSection = new Intent();
	            timeSection.putExtra("deviceId", mDeviceId);
                timeSection.setClass(TeleConfigListActivity.this, RecordPlanConfigActivity.class);
                startActivity(timeSection);
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                break;
	        case PASSWORD:
	            Intent password = new Intent();
	            password.putExtra("deviceId", mDeviceId);
	            password.setClass(TeleConfigListActivity.this, ModifyPasswordActivity.class);
	            startActivity(password);
	            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	            break;
	        default:
	            break;
	        }
	    }
	    else if(mCurrentElement.isExpanded()){
	        // Collapsing removes the rows after this one that sit deeper in the tree, stopping at
	        // the next row of the same or lower level.
	        mCurrentElement.setExpanded(false);
	        List<ListElement> temp = new ArrayList<ListElement>();
	        int nextPosition = position+1;
	        while(nextPosition < mParentList.size() && mCurrentElement.getLevel() < mParentList.get(nextPosition).getLevel()){
	            temp.add(mParentList.get(nextPosition));
	            nextPosition++;
	        }
	        mParentList.removeAll(temp);
	        mAdapter.notifyDataSetChanged();
	    }else{
	        // Expanding inserts every mAllList row whose parent equals this id.
	        mCurrentElement.setExpanded(true);
	        if(!mCurrentElement.isMhasParent()){
	            // Walking backwards and inserting each at position+1 keeps file order: children at
	            // indices 3 and 4 go in as 4, then 3 ahead of it, giving 3, 4. The loop stops
	            // before index 0, so the first parsed row is never inserted.
	            for(int i=mAllList.size()-1; i>0; i--){
	                if(mCurrentElement.getId() == mAllList.get(i).getParent()){
	                    mAllList.get(i).setExpanded(false);
	                    mParentList.add(position+1, mAllList.get(i));
	                }
	            }
	        }
	        mAdapter.notifyDataSetChanged();
	    }
	}

	@Override
	protected void onPause() {
		mIsResume = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		mIsResume = true;
		super.onResume();
	}
	/**
	 * Draws mParentList as a tree: groups are bold with an expand or collapse arrow, and leaves
	 * are indented text.
	 */
	private class TreeViewAdapter extends BaseAdapter{
		private LayoutInflater mInflater; 
		private int mIconCollapse;
		private int mIconExpand;
		
		public TreeViewAdapter(Context context){
			mInflater=LayoutInflater.from(context); 
			mIconCollapse =R.drawable.cameralist_rightopen_select;  
			mIconExpand = R.drawable.cameralist_downopen_select; 
		}
		
		@Override
		public int getCount() {
			return mParentList==null ? 0 : mParentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; onListItemClick reads rows from mParentList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null; 
			// Inflates a row once and keeps its views in a ViewHolder tag so recycled rows skip
			// findViewById.
			if(convertView==null){ 
				convertView=mInflater.inflate(R.layout.changel_item, null); 
				holder= new ViewHolder(); 
				holder.Expandicon=(ImageView) convertView.findViewById(R.id.changel_id);
				holder.deviceIcon=(ImageView) convertView.findViewById(R.id.changel_icon); 
				holder.deviceName=(TextView) convertView.findViewById(R.id.changel_item_dname); 
				holder.channelName=(TextView) convertView.findViewById(R.id.changel_item_cname);
				holder.channelIcon= (ImageView)convertView.findViewById(R.id.change_item_icon);
				convertView.setTag(holder); 
			}else{ 
				holder=(ViewHolder) convertView.getTag();//存数据，组件，因为有的布局式自定义的，这个组件式可以自己定义，一般就是有几个TEXTView，或者checkbox
			}
			// Visibility, size, typeface, icons and background are reset first, because a recycled
			// view may carry the other row type's settings.
			convertView.setVisibility(View.VISIBLE);
			int level=mParentList.get(position).getLevel();
			// Indents by level: a group at level 0 gets 0 px, and a leaf at level 1 gets 35 px
			// before the leaf branch adjusts it.
			holder.Expandicon.setPadding(level*EXPANDWIDTH, holder.Expandicon.getPaddingTop(), 0, holder.Expandicon.getPaddingBottom());
			ListElement channel = mParentList.get(position);
			holder.channelIcon.setVisibility(View.GONE);
			holder.channelName.setTextSize(13);
			holder.channelName.setTypeface(null, Typeface.NORMAL);
			holder.deviceIcon.setVisibility(View.GONE);
			convertView.setBackgroundResource(0);
			if(!channel.isMhasParent()){
				convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				holder.channelName.setVisibility(View.VISIBLE);
				holder.channelName.setText(channel.getName());

				holder.channelName.setTextSize(18);
				holder.channelName.setTypeface(null, Typeface.BOLD);
				holder.deviceName.setVisibility(View.GONE);
				holder.Expandicon.setVisibility(View.VISIBLE);
				if (channel.isExpanded()){
					holder.Expandicon.setImageResource(mIconExpand);
				}
				else{
					holder.Expandicon.setImageResource(mIconCollapse);
				}
			}else{
				if(!channel.isMhasChild()){
					convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
					// Leaves take one step less, so level 1 gives 1*35-35 = 0 px, with the arrow
					// hidden but still taking space.
					holder.Expandicon.setPadding(((level)*EXPANDWIDTH-EXPANDWIDTH), holder.Expandicon.getPaddingTop(), 0, holder.Expandicon.getPaddingBottom());
					holder.Expandicon.setVisibility(View.INVISIBLE);
					holder.deviceIcon.setVisibility(View.GONE);
					holder.deviceIcon.setImageResource(R.drawable.dss_channel);
					holder.deviceName.setVisibility(View.VISIBLE);
					holder.deviceName.setText(channel.getName());
					holder.channelName.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView Expandicon;
			ImageView channelIcon;
			ImageView deviceIcon;
			TextView deviceName;
			TextView channelName;
		}
	}
}
