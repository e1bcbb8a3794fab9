/*
 * Calls the strategy.storage.QueryCurrentStorageStrategiesByDev SaaS method with a deviceId plus
 * page and count values. build() serializes data with Gson for buildSaasApi. The Response from
 * createResponse() reads totalCount and a list of StrategiesElement entries, each with its
 * channel, time range, name, type and status.
 */
package com.telberen.client.api.strategy.storage;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QueryCurrentStorageStrategiesByDev extends SaasApiRequest {

	@Override
	public boolean build() {
		return buildSaasApi("strategy.storage.QueryCurrentStorageStrategiesByDev",new Gson().toJson(data),"822674");
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
	
	public RequestData data = new RequestData();
		
	public static class RequestData {
		public String deviceId;
		public int page;
		public int count;
	}
		
	public static class Response extends SaasApiResponse{
		@Override
		public void parseData(JSONObject dataObj) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(dataObj.toString(), ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
        
        public ResponseData data; 
    }
	
	public static class ResponseData {	
		public static class StrategiesElement {
			/**
			 * Kept as a String here, while GiveDevStorageStrategy sends strategyId as a long, so a
			 * value read here needs converting before it is sent there.
			 */
			public String strategyId;
			public String beginTime;
			public String endTime;
			public String channelId;
			public String name;
			public String strategyType;
			public String status;
		}
		
		public int totalCount;
		public List<StrategiesElement> strategies = new ArrayList<StrategiesElement>();
	}
}
