/*
 * Sends the strategy.storage.DelDevStorageStrategy SaaS call for a device, a channel and a time
 * range. build() serializes data with Gson and passes it to buildSaasApi, and createResponse()
 * gives the Response that parses the reply.
 */
package com.telberen.client.api.strategy.storage;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class DelDevStorageStrategy extends SaasApiRequest {

	@Override
	public boolean build() {
		return buildSaasApi("strategy.storage.DelDevStorageStrategy",new Gson().toJson(data),"817986");
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
	
	public RequestData data = new RequestData();
		
	public static class RequestData {
		public String deviceId;
		public String channelId;
		/**
		 * The times are plain strings sent as given; nothing here checks their format or that
		 * beginTime precedes endTime.
		 */
		public String beginTime;
		public String endTime;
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
		public int _nouse;
	}
}
