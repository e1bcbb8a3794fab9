/*
 * Shows the push alarm messages saved in the "pushMessage" preferences as a list, newest key
 * first, and opens playback or image screens for them. InitData parses each stored "::"-separated
 * message into a display map in mDeviceList, and myAdapter binds those maps to rows. Each row
 * keeps the full message in a view hint and the push type in that view's text, and the item click
 * handler reads both back. Deleting one entry, clearing all entries and C2DMReceiver callbacks all
 * rewrite the preferences and then rebuild mDeviceList and refresh the adapter.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.eventwatch.PushEventsTabActivity;
import com.mm.android.ui.widget.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description: 处理推送消息列表
 */
public class PushMessageActivity extends Activity implements C2DMReciveListenter{
	//全局变量
	private List<Map<String, String>> mDeviceList;	//存放报警数据
	private myAdapter mAdapter;						//设备适配器
	private ProgressDialog mProgressDialog;
	private final static String PREFERENCE = "pushMessage";		//推送消息preferences
	private Toast mToast;

	/**
	 * One Toast is reused, so a later message replaces the text of one already on screen instead
	 * of queueing another. It is created with LENGTH_LONG but always shown with LENGTH_SHORT.
	 */
	private void showToast(final int resId) {
		if (isFinishing()) {
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(PushMessageActivity.this, resId, Toast.LENGTH_LONG);
				}

				mToast.setText(resId);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager);
		// InitData must run before InitUI, because the adapter built there is handed mDeviceList.
		InitData();  
		InitUI();
		
		// Registers for C2DMReceiver callbacks (getRegisiterId); onDestroy unregisters.
		C2DMReceiver.setReciveListener(this);
	}
	
	
	@Override
	protected void onResume() {
		// Rebuilds the list from preferences each time the screen returns, so entries marked read
		// or added elsewhere show up.
		InitData();
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Unregisters before teardown so the receiver no longer calls into this finishing
		// instance, and dismisses any progress dialog so its window is not leaked.
		C2DMReceiver.setReciveListener(null);
		dismissDialog();
		super.onDestroy();
	}
	
	/**
	 * 
	 * @param data  推送消息
	 * @param type  0:录像报警    1：抓图报警数据
	 */
	private void openPush(String data,int type)
	{
		switch (type) {
		case 0:
			pushPlayBack(data);
			break;

		case 1:
			pushImage(data);
		default:
			break;
		}
	}
	/**
	 * 播放录像报警
	 * @param data
	 */
	private void pushPlayBack(String data)
	{
		// Playback needs mounted external storage with more than 30 MB free; otherwise a toast
		// explains which check failed.
		if (Environment.getExternalStorageState()
	    		.equals(Environment.MEDIA_MOUNTED))
	    {
			if(checkSDCard())
			{
 				// Reuses the Intent that started this screen, so its existing extras travel along
 				// with "msg".
 				Intent i = getIntent();
				i.putExtra("msg", data);
				i.setClass(PushMessageActivity.this, PushPlayBackActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			else
			{
				showToast(R.string.common_msg_sdcard_full);
			}
	    }
	    else 
	    {
	    	showToast(R.string.pb_sdcard_not_exist);
	    }
	}
	
	/**
	 * 
	 * @param data  推送消息
	 */
	private void pushImage(String data)
	{
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 回放到图片界面
			Intent i = getIntent();
			i.putExtra("msg", data);
			i.putExtra("pushType", 1);
			i.setClass(PushMessageActivity.this, PushEventsTabActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} else
		{
			showToast(R.string.pb_sdcard_not_exist);
		}
	}
	
	/**
	 * 检测SDCard剩余的容量是否超过30MB
	 */
	private boolean checkSDCard()
	{
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are long, so the product cannot overflow int; e.g. 4096-byte blocks × 10000
        // free = 40960000 bytes, which passes the 31457280-byte (30 MB) limit.
        long availableSize = availableBlocks * blockSize;
        if(availableSize > 30*1024*1024)
        {
        	return true;
        }
        return false;
	}
	
	
	
	private void InitUI() {
		Button leftBtn = (Button) findViewById(R.id.title_left);		
		leftBtn.setVisibility(View.INVISIBLE);
		ImageView left = (ImageView) findViewById(R.id.title_left_image);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushMessageActivity.this.finish();
			}
		});
		
		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(R.string.fun_event_list);
		Button title_right = (Button) findViewById(R.id.title_right);
		title_right.setVisibility(android.view.View.INVISIBLE);
		ImageView right = (ImageView) findViewById(R.id.title_right_image);
		right.setVisibility(android.view.View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear-all asks for confirmation only when the store holds at least one entry,
				// counting any "first"/"last" bookkeeping keys.
				SharedPreferences sp = getSharedPreferences(PREFERENCE, 0);
				Map<String, ?> pushMap = sp.getAll();
				if(pushMap.isEmpty()) {
					showToast(R.string.push_no_data);
					return;
				}
				DialogInterface.OnClickListener btnPosLis = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						mProgressDialog = ProgressDialog.show(PushMessageActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_wait)); 
						mProgressDialog.setCancelable(false);

						// commit and the folder delete run off the UI thread, and the list refresh
						// is posted back to it.
						new Thread() 
				    	{
				    	    @Override
				    	    public void run() 
				    	    {
				    	    	SharedPreferences pushMsgSP = getSharedPreferences(PREFERENCE, 0);
								SharedPreferences.Editor edit = pushMsgSP.edit();
								// clear() removes every key in the store, including the "first"
								// and "last" entries that InitData skips.
								edit.clear();
								edit.commit();
								
								String pkgName = getPackageName();
					    	        					    	        	
					    		// lastIndexOf keeps the dot, so a package name "a.b.c" gives ".c"
					    		// and the path "sdcard/.c/pushImage/".
					    		pkgName = pkgName.substring(pkgName.lastIndexOf("."));
					    		String appImgPath = "sdcard/" + pkgName + "/pushImage/";										
								UIUtility.DeleteFolder(appImgPath);
								
								dismissDialog();
					    		setResult(RESULT_CANCELED, null);
					    		runOnUiThread(new Runnable() {
									@Override
									public void run() {
										InitData();
										mAdapter.notifyDataSetChanged();	
									}
								});
				    	    }
				    	 }.start();	
						
					} 
				};
				
				new AlertDialog.Builder(PushMessageActivity.this)
						.setTitle(R.string.common_msg_title)
						.setMessage(R.string.common_msg_del_allpush_confirm)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm,btnPosLis)
						.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
			}
		});

		// The adapter reads the mDeviceList field directly, so InitData may swap in a new list and
		// notifyDataSetChanged is enough.
		mAdapter = new myAdapter(this, R.layout.push_message_item, mDeviceList);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.device_listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// Relies on the row layout having the push_id TextView as child 0; getView stores
				// the full message in its hint and the push type in its text.
				RelativeLayout r = (RelativeLayout) v;
				TextView pushId = (TextView) r.getChildAt(0);		//报警ID
				String msg = pushId.getHint().toString();			//报警信息
				
				try {
					//Aray 3:报警类型
					SharedPreferences sp = getSharedPreferences(PREFERENCE, 0);
	        		String[] msgStrings = msg.split("::");
	        		// Field 7 is the preference key this message is stored under. A seven-field
	        		// message has none, so the key of its list entry is used and appended.
	        		String msgTime;
	        		String newMsg;
	        		if (msgStrings.length > 7) {
	        			// A nine-field message ending "::0" has its last field replaced, giving
	        			// "...::1", and is stored back under its own key to mark it read.
	        			msgTime = msgStrings[7];
	        			//标记为已读
	        			newMsg = msg.substring(0, msg.lastIndexOf("::")) + "::1";
	        		} else {
	        			msgTime = mDeviceList.get((int) id).get("alarmKey");
	        			newMsg = msg + "::" + msgTime + "::1";
	        		}
	        		
	        		SharedPreferences.Editor editor = sp.edit();
					editor.putString(msgTime, newMsg);
					editor.commit(); 
					
					// Storage alarms are only marked read and the list refreshed; there is nothing
					// to open for them.
					String msgType = msgStrings[3];
	        		if (msgType.equals("StorageNotExist") //存储不存在
	        			|| msgType.equals("StorageLowSpace") //存储空间不足告警
	        			|| msgType.equals("StorageFailure")) //存储设备故障告警
	        		{
	        			InitData();
         		        mAdapter.notifyDataSetChanged();
	        			return;
	        		}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Falls back to 0 (record playback) when the row text is not a number; any parse
				// or split failure above is logged and the message still opens.
				int pushType = 0;
				try {
					pushType = Integer.parseInt(pushId.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				} 
				openPush(msg,pushType); //打开报警相关界面
			}
		});
	}
	
	private void dismissDialog() {
		if (mProgressDialog != null 
			&& mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private void InitData() {
		// A new list is built on each call; any entry lacking fields 0–4 or with a non-numeric
		// field 2 throws here.
		mDeviceList = null;
		mDeviceList = new ArrayList<Map<String, String>>();
		SharedPreferences sp = getSharedPreferences(PREFERENCE, 0);
		Map<String, ?> pushMap = sp.getAll();
		
		Iterator it = pushMap.entrySet().iterator();
		while(it.hasNext()) {
			// The unchecked cast assumes every remaining preference value is a String.
			Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
			// "first" and "last" are stored alongside messages but are not messages.
			if(entry.getKey().equals("first") || entry.getKey().equals("last")) {
				continue;
			}
			String msg = entry.getValue();
			//Aray 0:设备名称; Aray 2:通道号; Aray 3:报警类型
			//Aray 4:报警时间 ; Aray6:推送类型；0：录像推送，1：抓图推送;Aray7:推送ID;Aray8:已读状态
    		String[] msgStrings = msg.split("::");
    		
			String strDevName = msgStrings[0];
			// Channels are stored zero-based and shown one-based: field 2 "0" displays as channel
			// 1.
			String strChnNum = String.valueOf(Integer.parseInt(msgStrings[2])+1);	
    		String strAlarmType = UIUtility.getAlarmStringByType(getApplicationContext(), msgStrings[3]);
    		String strDateTime = msgStrings[4];
    		String strPushType = "0";		//默认录像类型
    		String strPushId = "0";			//默认ID
    		String strPushRead = "0";		//默认未读状态
    		
    		// Fields 6–8 are optional and read in order, so a seven-field message keeps its push
    		// type but defaults ID and read state to "0".
    		try{
    			strPushType = msgStrings[6];
        		strPushId = msgStrings[7];
        		strPushRead = msgStrings[8];
    		}catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		
			Map<String, String> showMap = new HashMap<String, String>();
			showMap.put("alarmKey", entry.getKey());			//报警Key
			showMap.put("alarmType", strAlarmType);				//报警类型
			
			if (msgStrings[3].equals("StorageNotExist") 		//存储不存在
				|| msgStrings[3].equals("StorageLowSpace")     	//存储空间不足告警
        		|| msgStrings[3].equals("StorageFailure"))      //存储设备故障告警
        	{
    			showMap.put("alarmDevice", strDevName);				//存储告警显示设备名称
    		}
    		else
    		{
    	    	showMap.put("alarmDevice", strDevName + " - " + getString(R.string.remote_chn_num) + " " + strChnNum);    //设备名称 通道号
    		}
			
			showMap.put("alarmTime", strDateTime);				//报警时间
			showMap.put("alarmMsg", msg);						//所有信息
			showMap.put("alarmPushType", strPushType);			//推送类型
			showMap.put("alarmId", strPushId);					//推送Id
			showMap.put("alarmRead", strPushRead);				//已读状态 默认为未读
			mDeviceList.add(showMap);
		}	
		// Sorting after loading gives a stable newest-first order, because preference iteration
		// order is unspecified.
		sort(mDeviceList);
	}
	
	/**
	 * 按照Key从大到小排序
	 * @param list
	 */
	private void sort(List<Map<String, String>> list) {
		// Bubble sort, descending by numeric key: keys 3, 10, 7 end up as 10, 7, 3. Every key must
		// parse as an int or parseInt throws.
		for(int i = 0; i < list.size(); i++) {
			for(int j = 0; j < list.size() - i - 1; j++) {
				int t1 = Integer.parseInt(list.get(j).get("alarmKey"));
				int t2 = Integer.parseInt(list.get(j+1).get("alarmKey"));
				if(t1 < t2) {
					Map<String, String> map = list.get(j);
					list.set(j, list.get(j+1));
					list.set(j+1, map);
				}
			}
		}
	}

	/**
	 * Adapter that inflates the push_message_item rows and lets each row delete its own message
	 * after confirmation.
	 */
	private class myAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater;
		private int mResouce;
		class ViewHolder {
			TextView AlarmName; // 报警设备名称
			TextView AlarmTime; // 报警时间
			ImageView AlarmImg; // 报警删除按钮
			TextView AlarmMsg; // 推送报警信息
			TextView AlarmType;// 报警类型
			ImageView AlarmIcon; // 已读状态图标
		}

		@Override
		public int getCount() {
			// Counts the current mDeviceList field, not the list given to the constructor.
			return mDeviceList.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			ViewHolder holder;

			// Inflated rows are cached with a ViewHolder tag and reused when scrolled back into
			// view.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(mResouce, null);
				holder.AlarmMsg = (TextView) convertView.findViewById(R.id.push_id);
				holder.AlarmName = (TextView) convertView.findViewById(R.id.push_device);
				holder.AlarmTime = (TextView) convertView.findViewById(R.id.push_time);
				holder.AlarmImg = (ImageView) convertView.findViewById(R.id.push_img);
				holder.AlarmType = (TextView) convertView.findViewById(R.id.push_type_name);
				holder.AlarmIcon = (ImageView) convertView.findViewById(R.id.push_type);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setBackgroundResource(0);
			String caname = ((Map<String, String>) mDeviceList.get(position)).get("alarmDevice").toString();
			String catime = ((Map<String, String>) mDeviceList.get(position)).get("alarmTime").toString();
			String catype = ((Map<String, String>) mDeviceList.get(position)).get("alarmType").toString();
			String isreaded = ((Map<String, String>) mDeviceList.get(position)).get("alarmRead").toString();
			String camsg = ((Map<String, String>) mDeviceList.get(position)).get("alarmMsg").toString();   //报警信息
			String catype_id = ((Map<String, String>) mDeviceList.get(position)).get("alarmPushType").toString();
			final String key = ((Map<String, String>) mDeviceList.get(position)).get("alarmKey").toString();    //报警Key
			
			//设置图标
			if(isreaded.equals("1"))
				holder.AlarmIcon.setImageResource(R.drawable.event_read);
			else
				holder.AlarmIcon.setImageResource(R.drawable.event_notread);
			
			// The hint carries the whole message and the text carries the push type; onItemClick
			// reads both back.
			holder.AlarmMsg.setHint(camsg);
			holder.AlarmMsg.setText(catype_id);
			
			holder.AlarmName.setTextColor(Color.rgb(90, 90, 90));
			holder.AlarmTime.setTextColor(Color.rgb(90, 90, 90));	
			holder.AlarmType.setTextColor(Color.rgb(90, 90, 90));	
			holder.AlarmName.setText(caname);		//报警名称
			holder.AlarmTime.setText(catime);		//报警时间
			holder.AlarmType.setText(catype);		//报警类型
			
			/**
			 * 列表项删除图标，删除这条推送
			 */
			holder.AlarmImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogInterface.OnClickListener btnPosLis = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							final SharedPreferences pushMsgSP = getSharedPreferences(PREFERENCE, 0);
							String deleteMsgString = pushMsgSP.getString(key, null);
							// Only messages with more than five fields have an image folder to
							// delete. Its path is pushImage/<demoDevice pushId>/<field 5>/<alarm
							// time>/ under the same ".suffix" folder used by clear-all.
							if(deleteMsgString!=null && deleteMsgString.split("::").length > 5){
								String [] delelePushMsg = deleteMsgString.split("::");
								String deleteDateTime = delelePushMsg[4];//报警时间
								String pushId = delelePushMsg[5];
					    	    						    	        	
					    		String pkgName = getPackageName();
					    		pkgName = pkgName.substring(pkgName.lastIndexOf("."));
					    		SharedPreferences demoPrefs = getSharedPreferences("demoDevice", 0);				    		
					    		String isInit = demoPrefs.getString("pushId", null);

					    		// Field 4 must match the pattern "yyyy-MM-dd HH:mm:ss" to be
					    		// converted into the AV_Time used in the folder name.
					    		AV_Time errorTime = UIUtility.getTimeByString(deleteDateTime, "yyyy-MM-dd HH:mm:ss");
								String appImgPath = "sdcard/" + pkgName + "/pushImage/" + 
													isInit + "/" + pushId + "/" + errorTime.toString() + "/";										
								UIUtility.DeleteFolder(appImgPath);
							}
				    		
							SharedPreferences.Editor edit = pushMsgSP.edit();
							// The preference entry is removed whether or not a folder was found.
							edit.remove(key);
							edit.commit();
				    		
							InitData();
							mAdapter.notifyDataSetChanged();
						} 
					};
					
					new AlertDialog.Builder(PushMessageActivity.this).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm).setCancelable(false)
							.setPositiveButton(R.string.common_confirm, btnPosLis)
							.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
				}
			});
			return convertView;
		}


		public myAdapter(Context context, int textViewResourceId, List objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
		}
	}


	@Override
	public void getRegisiterId(String id) {
		if (isFinishing() || mAdapter == null) {
			return ;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					InitData();
					mAdapter.notifyDataSetChanged();
				}catch(Exception e)
				{
					
				}

			}
		});
	}
}
