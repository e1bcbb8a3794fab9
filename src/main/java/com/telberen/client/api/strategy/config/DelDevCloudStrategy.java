/*
 * Prepares one call to the strategy.config.DelDevCloudStrategy SaaS method. Callers fill the
 * public data object, and build() serializes it with Gson and hands the JSON to buildSaasApi.
 * createResponse() supplies the Response whose parseData turns the reply into ResponseData.
 */
package com.telberen.client.api.strategy.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DelDevCloudStrategy extends SaasApiRequest {

	@Override
	public boolean build() {
		// The JSON is taken from data at this moment, so fields changed after build() are not
		// sent.
		return buildSaasApi("strategy.config.DelDevCloudStrategy",new Gson().toJson(data),"800270");
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
	
	public RequestData data = new RequestData();
		
	public static class RequestData {
		public long id;
		/**
		 * Starts as an empty list, so an unfilled type goes out as an empty JSON array rather than
		 * being left out.
		 */
		public List<String> type = new ArrayList<String>();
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
