/*
 * Keeps door push messages as strings in the SharedPreferences file "door_pushMessages", one key
 * per message id, alongside "first" and "last" keys that loadAll, removeByDevice and clearAll
 * skip. Each value holds eight "::"-separated fields: id, old type, type, device id, extra data,
 * raw device name, time and a read flag, where 0 means unread. Readers turn values into
 * PushMessage objects and fill the display name from DeviceManager by device id. Writers change
 * the file through an editor and commit it.
 */
package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.device.DeviceManager;
import com.mm.device.PushDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushMessageStore {
	/**
	 * Created lazily by the synchronized getInstance, so a single instance is shared by all
	 * callers.
	 */
	private static PushMessageStore instance;
	
	private PushMessageStore(){}
	
	public static synchronized PushMessageStore getInstance(){
		if(instance == null){
			instance = new PushMessageStore();
		}
		return instance;
	}
	
	/**
	 * Bubble sort by numeric id, largest first. For ids "3", "10", "7" the result is "10", "7",
	 * "3", whereas descending string order would put "7" first. Every id must parse as an int, or
	 * parseInt throws.
	 */
	private void sortByIdDesc(List<PushMessage> messages){
		for(int i = 0;i<messages.size();i++){
			for(int j = 0;j < messages.size()-i-1;j++){
				if(Integer.parseInt(messages.get(j).id) < Integer.parseInt(messages.get(j+1).id)){
					PushMessage tmp = messages.get(j);
					messages.set(j,messages.get(j+1));
					messages.set(j+1,tmp);
				}
			}
		}
	}
	
	/**
	 * Parses one stored value on its own. Unlike loadAll, it takes the id from the first field
	 * rather than from a key. A value with fewer than eight fields throws.
	 */
	public PushMessage parseMessage(String msg){
		PushMessage pushMsg;
		
		String[] items = msg.split("::");
		String id = items[0];
		String oldType = items[1];
		String type = items[2];
		int deviceId = Integer.valueOf(items[3]);
		String extData = items[4];
		String rawDeviceName = items[5];
		String time = items[6];
		boolean read = (Integer.valueOf(items[7]) != 0) ? true : false;
		
		String deviceName;
		// An unknown device id leaves the display name empty instead of failing.
		PushDevice device = (PushDevice) DeviceManager.getInstance().getDeviceById(deviceId);
		if (device == null){
			deviceName = "";
		}else {
			deviceName = device.getName();
		}
		
		pushMsg = new PushMessage();
		pushMsg.id = id;
		pushMsg.oldType = oldType;
		pushMsg.type = type;
		pushMsg.deviceId = deviceId;
		pushMsg.extData = extData;
		pushMsg.rawDeviceName = rawDeviceName;
		pushMsg.time = time;
		pushMsg.read = read;
		pushMsg.deviceName = deviceName;
		
		return pushMsg;
	}
	
	public List<PushMessage> loadAll(Context context){
		List<PushMessage> resultList = new ArrayList<PushMessage>();
		SharedPreferences pref = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
		
		// Every entry except first and last is cast to String and split, so any other kind of
		// value here would throw.
		for(Map.Entry<String, ?> entry : pref.getAll().entrySet()){
			if(entry.getKey().equals("first")||entry.getKey().equals("last"))
				continue;
			
			String value = (String) entry.getValue();
			String[] items = value.split("::");
			String oldType = items[1];
			String type = items[2];
			int deviceId = Integer.valueOf(items[3]);
			String extData = items[4];
			String rawDeviceName = items[5];
			String time = items[6];
			boolean read = (Integer.valueOf(items[7]) != 0) ? true : false;
			
			String deviceName;
			PushDevice device = (PushDevice) DeviceManager.getInstance().getDeviceById(deviceId);
			if (device == null){
				deviceName = "";
			}else {
				deviceName = device.getName();
			}

			PushMessage pushMsg;
			pushMsg = new PushMessage();
			// The id comes from the key, so the first field of the value is not used here.
			pushMsg.id = (String)entry.getKey();
			pushMsg.oldType = oldType;
			pushMsg.type = type;
			pushMsg.deviceId = deviceId;
			pushMsg.extData = extData;
			pushMsg.rawDeviceName = rawDeviceName;
			pushMsg.time = time;
			pushMsg.read = read;
			pushMsg.deviceName = deviceName;
			resultList.add(pushMsg);
		}
		
		// Sorting by id, largest first, gives the order the message list shows.
		sortByIdDesc(resultList);
		return resultList;
	}
	
	/**
	 * Queues a removal for every record whose device id field equals devId, then commits them
	 * together once the loop ends.
	 */
	public synchronized void removeByDevice(Context context, int devId) {
		SharedPreferences pref = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
		Iterator<? extends Map.Entry<String, ?>> it = pref.getAll().entrySet().iterator();
		SharedPreferences.Editor edit = pref.edit();
		while (it.hasNext()) {
			Map.Entry<String, ?> entry = it.next();
			if(entry.getKey().equals("first")||entry.getKey().equals("last"))
				continue;
			
			String value = (String) entry.getValue();
			String[] items = value.split("::");
			int deviceId = Integer.parseInt(items[3]);
			if (devId == deviceId) {
				edit.remove((String) entry.getKey());
			}
		}
		edit.commit();
	} 
	
	public void removeMessage(Context context, String msgId){
		SharedPreferences pref = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.remove(msgId);
		edit.commit();
	}
	
	/**
	 * Removes every message record; only the first and last keys survive.
	 */
	public void clearAll(Context context){
		SharedPreferences pref = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
		Iterator<? extends Map.Entry<String, ?>> it = pref.getAll().entrySet().iterator();
		SharedPreferences.Editor edit = pref.edit();
		while (it.hasNext()) {
			Map.Entry<String, ?> entry = it.next();
			if(entry.getKey().equals("first")||entry.getKey().equals("last"))
				continue;
			
			edit.remove((String) entry.getKey());
		}
		edit.commit();
	}
	
	public void markAsRead(Context context, String msgId){
		SharedPreferences pref = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
		Iterator<? extends Map.Entry<String, ?>> it = pref.getAll().entrySet().iterator();
		SharedPreferences.Editor edit = pref.edit();
		while (it.hasNext()) {
			Map.Entry<String, ?> entry = it.next();
			if(entry.getKey().equals(msgId)){
				// The last "::"-separated field holds the read flag
				String value = (String) entry.getValue();
				// Everything before the final "::" is kept and "1" is appended, so "...::t::0"
				// becomes "...::t::1". When no key matches msgId, the editor is never committed
				// and nothing changes.
				value = value.substring(0, value.lastIndexOf("::"));
				edit.putString(msgId, value+"::1");
				edit.commit();
				break;
			}
		}
	}
}
