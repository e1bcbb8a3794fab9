/*
 * Sends the strategy.share.AddDevShareStrategy SaaS call. build() turns the public data fields
 * into JSON with Gson and passes it to buildSaasApi, and the Response made by createResponse()
 * parses the reply's data object into ResponseData.
 */
package com.telberen.client.api.strategy.share;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class AddDevShareStrategy extends SaasApiRequest {

	@Override
	public boolean build() {
		return buildSaasApi("strategy.share.AddDevShareStrategy",new Gson().toJson(data),"811943");
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
	
	public RequestData data = new RequestData();
		
	/**
	 * Gson leaves null String fields out of the JSON, so an unset channelId or deviceId is
	 * omitted, while unset numbers go out as 0.
	 */
	public static class RequestData {
		public long strategyId;
		public int shareNum;
		public int days;
		public String channelId;
		public String deviceId;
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
