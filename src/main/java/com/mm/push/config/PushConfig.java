/*
 * Builds the UTF-8 body of a "configManager.setConfig" request that writes a
 * MobilePushNotification table entry named configName with channel -1. toSetConfigBytes and
 * toJPushConfigBytes share the same layout. The JPush variant adds PushGatewayType "AndroidJPush"
 * and an encoded SecretKey, but does not duplicate SceneChange subscriptions. Both turn each
 * subscribes entry into one object in the Subscribes array. Both return null when building the
 * JSON fails. PushManager fills the public fields and sends the bytes.
 */
package com.mm.push.config;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushConfig {
	public String configName;
	public long periodOfValidity;
	public String user;
	public String password;
	public String authServerAddr;
	public int authServerPort;
	public String pushServerAddr;
	public String pushServerMainAddr;
	public int pushServerPort;
	public int pushServerMainPort;
	public String devName;
	public String devId;
	/**
	 * Keys are "Code" or "Code&SubCode"; each value is the index list sent as Indexs, or null.
	 * Being a HashMap, its iteration order, and so the order of Subscribes, is not fixed.
	 */
	public HashMap<String, ArrayList<Integer>> subscribes = new HashMap<String, ArrayList<Integer>>();
	
	public byte[] toSetConfigBytes(){
		JSONObject jSetConfig = null;
		try {
			JSONObject pushConfig = new JSONObject();
			pushConfig.put("ServerType", "Android");
			pushConfig.put("PeriodOfValidity", periodOfValidity);
			pushConfig.put("AuthServerAddr", authServerAddr);
			pushConfig.put("AuthServerPort", authServerPort);
			pushConfig.put("PushServerAddr", pushServerAddr);
			pushConfig.put("PushServerPort", pushServerPort);
			JSONObject pushServerMain = new JSONObject();
			pushServerMain.put("Address", pushServerMainAddr);
			pushServerMain.put("Port", pushServerMainPort);
			pushConfig.put("PushServerMain", pushServerMain);
			pushConfig.put("User", user);
			pushConfig.put("Password", password);
			pushConfig.put("Certificate", "");
			pushConfig.put("SecretKey", "");
			pushConfig.put("DevName", devName);
			pushConfig.put("DevID", devId);
			
			JSONArray subscribeArray = new JSONArray();
			Iterator iter = subscribes.entrySet().iterator();
			while(iter.hasNext()){
				JSONObject entry = new JSONObject();
				Map.Entry subEntry = (Map.Entry)iter.next();
				// Only the first two "&" parts are used: "A&B" gives Code "A" and SubCode "B",
				// while a key "A" gets SubCode as explicit JSON null.
				String[] args = subEntry.getKey().toString().split("&");
				entry.put("Code", args[0]);
				/*处理订阅项*/
				JSONObject subCodeEntry = null;
				if(args.length>1){
					entry.put("SubCode", args[1]);
					// A SubCode of "SceneChange" adds a second entry right after this one, with
					// Code "SceneChange", a null SubCode and the same Indexs array: key
					// "X&SceneChange" with [1,2] yields two array elements.
					if("SceneChange".equals(args[1])){
						/*event:复制为一份json*/
						subCodeEntry = new JSONObject();
						subCodeEntry.put("Code", "SceneChange");
						subCodeEntry.put("SubCode", JSONObject.NULL);
					}
				}else{
					entry.put("SubCode", JSONObject.NULL);
				}
				
				if(subEntry.getValue() == null){
					// Putting a Java null removes the key in org.json, so the entry has no Indexs
					// field at all, unlike SubCode, which uses JSONObject.NULL to send an explicit
					// null.
					entry.put("Indexs", (Object) null);
					if(subCodeEntry != null){
						subCodeEntry.put("Indexs", (Object) null);
					}
				}else{
					JSONArray subIndexs = new JSONArray((ArrayList<Integer>)subEntry.getValue());
					entry.put("Indexs", subIndexs);
					if(subCodeEntry != null){
						subCodeEntry.put("Indexs", subIndexs);
					}
				}
				subscribeArray.put(entry);
				if(subCodeEntry != null){
					subscribeArray.put(subCodeEntry);
				}
			}
			pushConfig.put("Subscribes", subscribeArray);
			
			JSONObject table = new JSONObject();
			// The config is nested as params.table[configName], so configName must be non-null or
			// put throws and the method returns null.
			table.put(configName, pushConfig);
			JSONObject params = new JSONObject();
			params.put("table", table);
			params.put("name", "MobilePushNotification");
			params.put("channel", -1);
			jSetConfig = new JSONObject();
			jSetConfig.put("method", "configManager.setConfig");
			jSetConfig.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] bResult = null;
		try {
			// Stays null only if the UTF-8 encoding throws; a JSON failure has already returned
			// null above.
			bResult = jSetConfig.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bResult;
	}

	public byte[] toJPushConfigBytes(){
		JSONObject jSetConfig = null;
			try{
			JSONObject pushConfig = new JSONObject();
			pushConfig.put("ServerType", "Android");
			pushConfig.put("PeriodOfValidity", periodOfValidity);
			pushConfig.put("AuthServerAddr", authServerAddr);
			pushConfig.put("AuthServerPort", authServerPort);
			pushConfig.put("PushServerAddr", pushServerAddr);
			pushConfig.put("PushServerPort", pushServerPort);
			// This gateway type field is the one layout difference from toSetConfigBytes besides
			// SecretKey, which carries EncodeUtils output instead of an empty string.
			pushConfig.put("PushGatewayType", "AndroidJPush");
			JSONObject pushServerMain = new JSONObject();
			pushServerMain.put("Address", pushServerMainAddr);
			pushServerMain.put("Port", pushServerMainPort);
			pushConfig.put("PushServerMain", pushServerMain);

			pushConfig.put("User", user);
			pushConfig.put("Password", password);
			pushConfig.put("Certificate", "");
			pushConfig.put("SecretKey", com.mm.common.util.EncodeUtils.encode("<JPUSH_APP_KEY>:<JPUSH_MASTER_SECRET>"));
			pushConfig.put("DevName", devName);
			pushConfig.put("DevID", devId);

			JSONArray subscribeArray = new JSONArray();
			Iterator iter = subscribes.entrySet().iterator();
			while(iter.hasNext()){
				JSONObject entry = new JSONObject();
				Map.Entry subEntry = (Map.Entry)iter.next();
				String[] args = subEntry.getKey().toString().split("&");
				entry.put("Code", args[0]);
				/*处理订阅项*/
				if(args.length>1){
					entry.put("SubCode", args[1]);
				}else{
					entry.put("SubCode", JSONObject.NULL);
				}

				if(subEntry.getValue() == null){
					entry.put("Indexs", (Object) null);
				}else{
					JSONArray subIndexs = new JSONArray((ArrayList<Integer>)subEntry.getValue());
					entry.put("Indexs", subIndexs);
				}
				subscribeArray.put(entry);
			}
			pushConfig.put("Subscribes", subscribeArray);

			JSONObject table = new JSONObject();
			table.put(configName, pushConfig);
			JSONObject params = new JSONObject();
			params.put("table", table);
			params.put("name", "MobilePushNotification");
			params.put("channel", -1);
			jSetConfig = new JSONObject();
			jSetConfig.put("method", "configManager.setConfig");
			jSetConfig.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		byte[] bResult = null;
		try {
			bResult = jSetConfig.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bResult;
	}
}
