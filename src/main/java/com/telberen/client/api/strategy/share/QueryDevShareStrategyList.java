/*
 * Calls the strategy.share.QueryDevShareStrategyList SaaS method for a device and reads back a
 * two-level result. Alongside totalChannelCount, each ChannelsElement holds a channelId and its
 * own StrategiesElement list. build() serializes data with Gson for buildSaasApi, and the Response
 * from createResponse() fills ResponseData from the reply's data object.
 */
package com.telberen.client.api.strategy.share;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QueryDevShareStrategyList extends SaasApiRequest {

	@Override
	public boolean build() {
		return buildSaasApi("strategy.share.QueryDevShareStrategyList",new Gson().toJson(data),"803782");
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
	
	public RequestData data = new RequestData();
		
	public static class RequestData {
		public String deviceId;
		/**
		 * Declared int, so it goes out as a JSON number, whereas the channelId read back in
		 * ChannelsElement is a String.
		 */
		public int channelId;
		public int channelCount;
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
		public static class ChannelsElement {
			public static class StrategiesElement {
				public long id;
				public long strategyId;
				public int shareNum;
				public String beginTime;
				public String endTime;
			}
			
			public String channelId;
			public List<StrategiesElement > strategies = new ArrayList<StrategiesElement >();
		}
		public int totalChannelCount;
		/**
		 * Starts empty, so a reply without channels still yields an empty list to iterate.
		 */
		public List<ChannelsElement> channels = new ArrayList<ChannelsElement>();
	}
}
