/*
 * Issues the strategy.share.ModifyDevShareStrategyNum SaaS call with an id and a shareNum. build()
 * serializes data with Gson for buildSaasApi, and createResponse() returns the Response that reads
 * the reply.
 */
package com.telberen.client.api.strategy.share;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class ModifyDevShareStrategyNum extends SaasApiRequest {

	@Override
	public boolean build() {
		return buildSaasApi("strategy.share.ModifyDevShareStrategyNum",new Gson().toJson(data),"799309");
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
	
	public RequestData data = new RequestData();
		
	public static class RequestData {
		public long id;
		public int shareNum;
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
	
	/**
	 * Gson ignores reply keys that match no field here, so any data object parses. _nouse is
	 * filled only if the reply carries that key and otherwise stays 0.
	 */
	public static class ResponseData {	
		public int _nouse;
	}
}
