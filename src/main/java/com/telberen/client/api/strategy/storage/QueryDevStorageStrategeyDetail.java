/*
 * Requests the strategy.storage.QueryDevStorageStrategeyDetail SaaS method for a device, a channel
 * and a begin and end time. build() serializes data with Gson for buildSaasApi, and the Response
 * from createResponse() maps the reply's data object onto ResponseData.
 */
package com.telberen.client.api.strategy.storage;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class QueryDevStorageStrategeyDetail extends SaasApiRequest {

	@Override
	public boolean build() {
		return buildSaasApi("strategy.storage.QueryDevStorageStrategeyDetail",new Gson().toJson(data),"822107");
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
	
	public RequestData data = new RequestData();
		
	public static class RequestData {
		public String deviceId;
		public String beginTime;
		public String endTime;
		public String channelId;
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
		/**
		 * Every field is a String, including totalFee and orignalPrice, so callers parse amounts
		 * themselves. Keys absent from the reply leave their fields null.
		 */
		public String totalFee;
		public String record;
		public String strategyType;
		public String source;
		public String name;
		public String orignalPrice;
		public String alarmType;
	}
}
