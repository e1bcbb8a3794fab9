/*
 * Hosts the push-event screen: a title bar with back, video, photo and live tabs above one content
 * container whose fragment is replaced on each tab tap. onCreate inflates the layout, wires the
 * buttons in initTitle, then showFragmentByType picks the first fragment from the launching
 * intent's "msg" and "pushType" extras. The video and photo tabs parse the "::"-separated message
 * into a Bundle holding the channel, the date and a time window around the event, while the live
 * tab passes the raw message on. While isRequest is true, each show method returns at once, and
 * both the back key and the back button finish with result code 100.
 */
package com.mm.android.eventwatch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.gdmssphoneLite.LivePreviewFragment;
import com.mm.android.direct.gdmssphoneLite.PlayBackActivity;
import com.mm.android.direct.gdmssphoneLite.PlaybackPicture;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.android.ui.widget.Configure;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushEventsTabActivity extends FragmentActivity {
	
	private Button back, videoTag, photoTag, liveTag;
	private RelativeLayout titleLayout;
	private String pushMsg;
	private int pushType;
	private boolean isRequest ;
	
	/**
	 * Maps the stored "pushTime" choice in "dss_config" to a half-window in seconds: 0→15, 1→30,
	 * 2→60, 3→120, 4→300. A missing key reads as 1 (30 s), and any other value keeps the initial
	 * 15.
	 */
	private int getPeriodTime(){
     	SharedPreferences preferences = getSharedPreferences("dss_config", MODE_PRIVATE);
    	int pushTime = preferences.getInt("pushTime", 1);
    	int returnValue = 15;
    	
    	switch(pushTime){
    	case 0:
    		returnValue = 15;
    		break;    		
    	case 1:
    		returnValue = 30;
    		break;	
    	case 2:
    		returnValue = 60;
    		break;
    	case 3:
    		returnValue = 60*2;
    		break;
    	case 4:
    		returnValue = 60*5;
    		break;    		
    	default:
    		break;
    	}
    	
    	return returnValue;
     }
	
	/**
	 * While true, tab taps and the initial fragment choice are ignored, because every show method
	 * checks this flag first.
	 */
	public void setRequest(boolean isRequest){
		this.isRequest =  isRequest;
	}
	
	/**
	 * Must run after setContentView, since the views are looked up in the inflated layout. All
	 * four buttons share onClickListener, which dispatches by comparing view identity.
	 */
	private void initTitle(){
		titleLayout = (RelativeLayout) findViewById(R.id.push_top);
		back = (Button) findViewById(R.id.title_back);
		back.setBackgroundResource(R.drawable.title_btn_back);
		videoTag = (Button) findViewById(R.id.tag_video);
		photoTag = (Button) findViewById(R.id.tag_photo);
		liveTag = (Button) findViewById(R.id.tag_live);
		back.setOnClickListener(onClickListener);
		videoTag.setOnClickListener(onClickListener);
		photoTag.setOnClickListener(onClickListener);
		liveTag.setOnClickListener(onClickListener);
	}
	
	
	/**
	 * Compares the current pixel width with the height rather than reading the configuration
	 * orientation. As a side effect it stores the display density in Configure.screenDensity.
	 */
	private boolean isLandscape(){
		DisplayMetrics dm= getResources().getDisplayMetrics();
		
        int width=dm.widthPixels;
        int height=dm.heightPixels;
        Configure.screenDensity = dm.density;
        
        return width>height? true:false;
	}
	
	/**
	 * Reads at least five "::"-separated fields: device name, device id, channel index, a fourth
	 * field not read here, and the event time as "yyyy-MM-dd HH:mm:ss". The channel index selects
	 * from the device's channel list.
	 */
	private Bundle prasePushMsg(String pushMsg){
		Bundle bundle = new Bundle();
		String[] ss = pushMsg.split("::");
		String deviceName = ss[0];
		String did = ss[1];
		String channelNum = ss[2];
		String time = ss[4];
		
		int deviceID = Integer.parseInt(did);
		
		List<Channel> channels = ChannelManager.instance().getChannelsByDid(deviceID);
		int channelID = -1;
		String channelName = null;
		
		// An index equal to or above the channel count leaves channelId at -1 and channelName
		// null.
		if(channels.size() > Integer.parseInt(channelNum)){
			Channel channel = channels.get(Integer.parseInt(channelNum));
			if(channel != null){
				channelID = channel.getId();
				channelName = channel.getName();
			}
		}
		
		bundle.putInt("channelId", channelID);
		try{
		int nChannelNum = Integer.parseInt(channelNum);
		bundle.putInt("channelNum", nChannelNum);
		}catch(Exception e){
			e.printStackTrace();
			
		}
		
		bundle.putString("channelName", channelName);
		bundle.putString("deviceName", deviceName);
		
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);  
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		int year = cal.get(Calendar.YEAR);
		// Calendar months are zero-based, so adding 1 puts 1–12 in the bundle.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		
		// Playback window spans the configured period before and after the event
		long times = ProtocolDefine.getSeconds(new AV_Time(year, month, day, hour, minute, second, 0));
		int periodTime = getPeriodTime();
		// Example: an event at 10:00:00 with pushTime 1 gives bounds of 09:59:30 and 10:00:30.
		// Only the hour, minute and second of each bound are stored, while year, month and day
		// come from the event.
		AV_Time av_time1 = ProtocolDefine.getAV_Time(times-periodTime);
		AV_Time av_time2 = ProtocolDefine.getAV_Time(times+periodTime);
		
		bundle.putInt("year", year);
		bundle.putInt("month", month);
		bundle.putInt("day", day);
		bundle.putInt("startHour", av_time1.nHour);
		bundle.putInt("startMinute", av_time1.nMinute);
		bundle.putInt("startSecond", av_time1.nSecond);
		bundle.putInt("endHour", av_time2.nHour);
		bundle.putInt("endMinute", av_time2.nMinute);
		bundle.putInt("endSecond", av_time2.nSecond);
		
		// The playback sub type comes from the device that owns the channel. The value 1 is kept
		// when no device is returned.
		Device device = DeviceManager.instance().getDeviceByChannelID(channelID);
		int playbackType = 1;
		if(device != null)
			playbackType = device.getPlaybackType();
		bundle.putInt("subType", playbackType);
		
		return bundle;
	}
	
	/**
	 * In landscape the window goes fullscreen and the title bar is hidden before any fragment is
	 * added. With no "msg" extra the live tab opens. Otherwise pushType 0 opens video, 1 opens
	 * photo, and any other value, including the default 2, opens live.
	 */
	private void showFragmentByType(){
		if(isLandscape()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			titleLayout.setVisibility(ViewGroup.GONE);
		}
		Intent intent = getIntent();
		pushMsg = intent.getStringExtra("msg");
		if(pushMsg != null){
			pushType = intent.getIntExtra("pushType", 2);
			switch(pushType){
			case 0:
				showVideoFragment();
				break;
			case 1:
				showPhotoFragment();
				break;
			case 2:
				showLiveFragment();
				break;
			case 3:
				showLiveFragment();
				break;
			default:
				showLiveFragment();
				break;
			}
		}else{
			showLiveFragment();
		}
	}
	
	/**
	 * Passes the message through unparsed. pushType is rewritten to 2 unless it is 3, in the field
	 * as well as the bundle, so the fragment only ever receives 2 or 3.
	 */
	private void showLiveFragment(){
		if(isRequest)
			return;
		
		videoTag.setSelected(false);
		photoTag.setSelected(false);
		liveTag.setSelected(true);
		
		Fragment liveFragment = new LivePreviewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("msg", pushMsg);
		if(pushType != 3)
			pushType = 2; 
		bundle.putInt("pushType", pushType);
		liveFragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_content, liveFragment);
		ft.commit();
	}
	
	/**
	 * Needs a push message, because its arguments come from parsing it. Without one, the current
	 * fragment stays in place.
	 */
	private void showPhotoFragment(){
		if(isRequest)
			return;
		
		videoTag.setSelected(false);
		if(pushMsg == null)
			return;
		
		photoTag.setSelected(true);
		liveTag.setSelected(false);		

		Fragment photoFragment = new PlaybackPicture();
		photoFragment.setArguments(prasePushMsg(pushMsg));
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_content, photoFragment);
		ft.commit();
	}
	
	/**
	 * Checks for a message before touching tab selection, so a tap with no message changes nothing
	 * on screen.
	 */
	private void showVideoFragment(){
		if(isRequest)
			return;
		
		if(pushMsg == null)
			return;
		
		videoTag.setSelected(true);
		photoTag.setSelected(false);
		liveTag.setSelected(false);
		
		Fragment videoFragment = new PlayBackActivity();
		videoFragment.setArguments(prasePushMsg(pushMsg));
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_content, videoFragment);
		ft.commit();
	}
	
	/**
	 * Created when the activity is constructed, so it already exists when initTitle attaches it.
	 * The back button gives the same result code as the back key.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(back == v){
				setResult(100);
				finish();
			}
			else if(videoTag == v){
				showVideoFragment();
			}else if(photoTag == v){
				showPhotoFragment();
			}else if(liveTag == v){
				showLiveFragment();
			}
		}
	};
	
	/**
	 * Only toggles the title bar. The fullscreen flag set in showFragmentByType is left as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			titleLayout.setVisibility(ViewGroup.GONE);
		}else{
			titleLayout.setVisibility(ViewGroup.VISIBLE);
		}
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.events_watch);
        // initTitle must come first, because showFragmentByType uses titleLayout and the tab
        // buttons.
        initTitle();
        showFragmentByType();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("fragement", "pushTabActivity onKeyDown");
		// Consuming the back key with true skips the default handling. finish runs after result
		// 100 is set, so the caller receives that code.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(100);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
