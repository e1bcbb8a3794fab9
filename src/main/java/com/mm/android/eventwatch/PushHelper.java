/*
 * Gets a cloud-messaging registration id and configures devices through AVNetSDK to push alarms to
 * it. getRegisterID returns the cached id from one preference file. When that id is missing or
 * older than 30 days, it requests a new one and blocks for up to 10 seconds on mEvent until
 * getRegisiterId wakes it. getPushMap turns a device's stored push items into an
 * event-type-to-channel-number map, which startPushAlarm or startPushAlarmCfg send with the id.
 * The same preference file also holds per-device period values, a colon-joined list of device ids
 * marked for re-push, and a one-time notice flag.
 */
package com.mm.android.eventwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarm;
import com.mm.android.avnetsdk.param.AV_OUT_PushAlarm;
import com.mm.android.avnetsdk.utilty.Event;
import com.mm.android.direct.c2dm.C2DMessaging;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.PushItem;
import com.mm.android.direct.db.PushManager;
import com.mm.android.direct.gdmssphoneLite.C2DMReceiver;
import com.mm.android.direct.gdmssphoneLite.C2DMReciveListenter;
import com.mm.android.direct.gdmssphoneLite.OEMConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton. It also receives the registration callback that wakes getRegisterID;
 * it sets itself as C2DMReceiver's listener before it asks for an id.
 */
public class PushHelper implements C2DMReciveListenter{
	
	/**
	 * Sent as the app id and, after the registration id, forms the configuration name in
	 * startPushAlarmCfg.
	 */
	private static final String APPID = "com.mm.android.direct.gdmssphoneLite";
	private static PushHelper pushHelper = null;
	/**
	 * Both values are read from OEMConfig once, when the class loads.
	 */
	private static final String SENDER_ID = OEMConfig.instance().getSender_ID();
    private static final String APIKEY = OEMConfig.instance().getApiKey();
    private static final String PUSH_SERVER_ADDRESS = "https://push.example/gcm/send";
    private static final String PUSH_SERVER_ADDRESS_MAIN = "https://android.googleapis.com/gcm/send";
    private static final String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";
    private static final String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";
    private static final String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";
    private static final String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall";
    private static final String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";
    private static final String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";
    private static final String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";
    private static final String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered";
    /**
     * Order matters: getPushMap treats indices 0–3 as per-channel types and 4–6 as device-wide
     * storage types. CallNoAnswered is absent here and is used only by getVTOPushMap.
     */
    private static final String[] PUSHTYPE = new String[]{
    	PUSH_TYPE_VIDEO_MOTION,
    	PUSH_TYPE_VIDEO_BLIND,
    	PUSH_TYPE_ALARM_LOCAL,
    	PUSH_TYPE_NOANSWER_CALL,
		PUSH_TYPE_STORAGE_NOT_EXIST,
		PUSH_TYPE_STORAGE_LOW_SPACE,
		PUSH_TYPE_STORAGE_FAILURE,
    };
    
    private static final String PREFERENCE = "com.google.android.c2dm";
    private static final String PREKEY = "dm_registration";
    private static final String PREREPUSHDID = "repush_devid";
    private static final String PRETIME = "time";
    private static final String PRENOTICEREPUSH = "notice_repush";
    
    /**
     * Serves as both the lock and the signal that passes the registration callback to the thread
     * waiting in getRegisterID.
     */
    private Event mEvent = new Event(false);
    
	/**
	 * Creates the instance lazily. The method is synchronized so that concurrent first calls share
	 * one instance.
	 */
	public static synchronized PushHelper instance(){
		if(pushHelper == null)
			pushHelper = new PushHelper();
		return pushHelper;
	}
	
	/**
	 * The period is stored under the device id written as a decimal string. A missing or empty
	 * value returns 0.
	 */
	public int getPeriodDay(Context context, int did){
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE, 0);
        String ret = settings.getString(String.valueOf(did), null);
        
        return (ret==null || ret.equals("")) ? 0 : Integer.parseInt(ret);
	}
    
    /**
     * For per-channel types, each push item is matched to a channel by database id, and the
     * channel number is collected. Example: VideoMotion items on channel ids 7 and 9, with numbers
     * 0 and 2, give "VideoMotion"→[0,2]. Types with no match are left out.
     */
    public HashMap<String, ArrayList<Integer>> getPushMap(int did){
    	List<Channel> channels = ChannelManager.instance().getChannelsByDid(did);
		List<PushItem> pushitem = 	PushManager.instance().getPushItemsByDid(did);	 		
		HashMap<String, ArrayList<Integer>> mapPushList = new HashMap<String, ArrayList<Integer>>();
		
		for(int i=0;i<PUSHTYPE.length;i++){
			if(i>3){
				// Storage events are device-wide and carry no channel list
				boolean hasChannelPush = false;
				
				for(PushItem pushItem : pushitem){
					if(pushItem.getType().equals(PUSHTYPE[i])){
						hasChannelPush = true;
						break;
					}
				}
				
				// A null value means the storage type is enabled for the whole device.
				if(hasChannelPush)
					mapPushList.put(PUSHTYPE[i], null);
			}else{
				ArrayList<Integer> channelNums = new ArrayList<Integer>();
				
				for(PushItem push : pushitem){
					if(push.getType().equals(PUSHTYPE[i])){
						for(Channel channel : channels){
							if(channel.getId() == push.getChannelId()){
								channelNums.add(channel.getNum());
							}
						}
					}
				}
				
				if(channelNums.size() > 0){
						mapPushList.put(PUSHTYPE[i], channelNums);
				}
			}		
		}
		
		// Only logs. The empty list made for null is local, so the returned map still holds null.
		for(Map.Entry<String, ArrayList<Integer>> entry : mapPushList.entrySet()){
			String key = entry.getKey();
			ArrayList<Integer> value = entry.getValue();
			if(value == null)
				value = new ArrayList<Integer>();
			Log.d("PushHelper", "pushType:" + key + ":"+ value.toString());
		}
		
		return mapPushList;
	}
    
    /**
     * Stores false, and isNoticeRePush defaults to true, so the notice reports true until this has
     * been called once.
     */
    public void setHasNoticedRePush(Context context){
    	SharedPreferences settings = context.getSharedPreferences(PREFERENCE, 0);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean(PRENOTICEREPUSH, false);
    	editor.commit();
    }
    
    public boolean isNoticeRePush(Context context){
    	SharedPreferences settings = context.getSharedPreferences(PREFERENCE, 0);
    	return settings.getBoolean(PRENOTICEREPUSH, true);
    }
    
    /**
     * Replaces the whole list. Null or empty input stores "", which getRePushDeviceID reads as an
     * empty list rather than null. Example: [3,8] is stored as "3:8" once the trailing colon is
     * cut off.
     */
    public void setRePushDeviceID(Context context, ArrayList<Integer> ids){
    	SharedPreferences settings = context.getSharedPreferences(PREFERENCE, 0);
    	SharedPreferences.Editor editor = settings.edit();
    	if(ids == null || ids.isEmpty()){
    		editor.putString(PREREPUSHDID, "");
        	editor.commit();	
        	return;
    	}
    	
    	StringBuffer sb = new StringBuffer();
    	for(Integer id : ids){
    		sb.append(id).append(":");
    	}
    	
    	editor.putString(PREREPUSHDID, sb.substring(0, sb.length()-1));
    	editor.commit();
    }
    
    public HashMap<String, ArrayList<Integer>> getVTOPushMap(){
    	HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
    	ArrayList<Integer> num = new ArrayList<Integer>();
    	num.add(0);
    	map.put(PUSH_TYPE_CALL_NOANSWERED, num);
    	
    	return map;
    }
    
    /**
     * Removes the given ids from the stored list. Example: "3:8:5" minus [8] becomes "3:5". When
     * no ids remain, substring(0,-1) throws, and the catch stores "". An absent key is only set to
     * "".
     */
    public void updateRePushDeviceID(Context context, ArrayList<Integer> ids){
    	if(ids == null || ids.isEmpty())
    		return;
    	
    	SharedPreferences settings = context.getSharedPreferences(PREFERENCE, 0);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	try{
    		String existedIds = settings.getString(PREREPUSHDID, null);
    		
    		if(existedIds == null){
        		editor.putString(PREREPUSHDID, "");
        		editor.commit();
    		}else{
    			StringBuffer sb = new StringBuffer();
    			ArrayList<Integer> existedIdAry = getRePushDeviceID(context);
    			// removeAll drops every occurrence of each given id.
    			existedIdAry.removeAll(ids);
    			
    			for(Integer id : existedIdAry){
    	    		sb.append(id).append(":");
    	    	}
    			
    			editor.putString(PREREPUSHDID, sb.substring(0, sb.length()-1));
    			editor.commit();
    		}
    	}catch(Exception e){
    		editor.putString(PREREPUSHDID, "");
    		editor.commit();	
    	}
    	
    }
    
    /**
     * Returns null if the key was never written, an empty list for "", and otherwise the parsed
     * integers.
     */
    public ArrayList<Integer> getRePushDeviceID(Context context){
    	SharedPreferences settings = context.getSharedPreferences(PREFERENCE, 0);
    	
    	String ret = settings.getString(PREREPUSHDID, null);
    	ArrayList<Integer> ret_ids = null;
    	
    	if(ret == null)
    		return ret_ids;
    	else if(ret.equals(""))
    		ret_ids =  new ArrayList<Integer>();
    	else{
    		ret_ids =  new ArrayList<Integer>();
    		String[] ids = ret.split(":");
    		for(int i=0; i<ids.length; i++){
    			ret_ids.add(Integer.parseInt(ids[i]));
    		}
    	}
    	
    	return ret_ids;
    }
    
    /**
     * Blocks the calling thread for up to 10 seconds when a new id is needed. If the timestamp is
     * missing it defaults to now, so the id does not count as expired.
     */
    public String getRegisterID(Context context){
    	SharedPreferences settings = context.getSharedPreferences(PREFERENCE, 0);
    	String ret_id = settings.getString(PREKEY, null);
    	long time = settings.getLong(PRETIME, System.currentTimeMillis());

    	// Registration ids older than 30 days are renewed
    	if((System.currentTimeMillis()-time-30*24*60*60*1000L) > 0)
    		ret_id = null;
    	
    	if(ret_id == null || ret_id.equals("")){
    		// The listener is set before register so that the callback can reach this instance and
    		// wake the wait.
    		C2DMReceiver.setReciveListener(this);
    		C2DMessaging.register(context, SENDER_ID);
    		Log.d("C2DM", "go to regsister");
    		try {
    			synchronized (mEvent) {
    				// Waits on the same monitor that getRegisiterId notifies. After a timeout or
    				// wake-up, the id is read back from C2DMessaging either way.
    				mEvent.wait(10000L);
    			}
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	
    		ret_id = C2DMessaging.getRegistrationId(context);

    		// An empty id is turned into null, so callers only need to check for null.
    		if(ret_id==null || ret_id.equals(""))
    			ret_id = null;
    	}
		
		return ret_id;
    }
    
    /**
     * Uses protocol version 2 and adds a configuration name, an app id and no-answer numbers. It
     * returns the SDK's result, and the output struct is not read.
     */
    public boolean startPushAlarmCfg(AV_HANDLE handle,
			 String strRegisterId,
			 long nPeriodOfValidity,
			 HashMap<String, ArrayList<Integer>> mapPushList,
			 String strDevID,
			 String strDevName){
    	AV_IN_PushAlarm struPushAlarmIn = new AV_IN_PushAlarm();
    	AV_OUT_PushAlarm struPushAlarmOut = new AV_OUT_PushAlarm();

    	struPushAlarmIn.strConfigName = strRegisterId+APPID;
    	struPushAlarmIn.nProtocolVersion = 2;
    	struPushAlarmIn.strRegisterId = strRegisterId;
    	struPushAlarmIn.strDeveloperEmail = APIKEY;
    	struPushAlarmIn.strDeveloperPassword = null;
    	struPushAlarmIn.strPushServerAddress = PUSH_SERVER_ADDRESS;
    	struPushAlarmIn.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
    	struPushAlarmIn.nPeriodOfValidity = nPeriodOfValidity;
    	struPushAlarmIn.mapPushList = mapPushList;
    	struPushAlarmIn.strDevID = strDevID;
    	struPushAlarmIn.strDevName = strDevName;
    	struPushAlarmIn.strAppID = APPID; 
    	struPushAlarmIn.strNoAnsweredNumbers = "102";
    	
    	boolean ret = AVNetSDK.AV_StartPushAlarm(handle, struPushAlarmIn, struPushAlarmOut);
    	
    	return ret;
    }
    
    /**
     * Uses protocol version 1 and sets none of the configuration name, app id or no-answer fields.
     */
    public boolean startPushAlarm(AV_HANDLE handle,
			 String strRegisterId,
			 long nPeriodOfValidity,
			 HashMap<String, ArrayList<Integer>> mapPushList,
			 String strDevID,
			 String strDevName){
    	AV_IN_PushAlarm struPushAlarmIn = new AV_IN_PushAlarm();
    	AV_OUT_PushAlarm struPushAlarmOut = new AV_OUT_PushAlarm();
    	
    	struPushAlarmIn.nProtocolVersion = 1;
    	struPushAlarmIn.strRegisterId = strRegisterId;
    	struPushAlarmIn.strDeveloperEmail = APIKEY;
    	struPushAlarmIn.strDeveloperPassword = null;
    	struPushAlarmIn.strPushServerAddress = PUSH_SERVER_ADDRESS;
    	struPushAlarmIn.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
    	struPushAlarmIn.nPeriodOfValidity = nPeriodOfValidity;
    	struPushAlarmIn.mapPushList = mapPushList;
    	struPushAlarmIn.strDevID = strDevID;
    	struPushAlarmIn.strDevName = strDevName;
    	
    	boolean ret = AVNetSDK.AV_StartPushAlarm(handle, struPushAlarmIn, struPushAlarmOut);
    	
    	return ret;
    }

	@Override
	public void getRegisiterId(String strRegisisterId) {
		synchronized (mEvent) {
			mEvent.setEvent();
			mEvent.notify();
		}
	}
}
