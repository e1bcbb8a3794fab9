/*
 * Builds the strategy.share.ExtendDevShareStrategy SaaS request from data, which holds an id and a
 * day count and is serialized by Gson in build(). createResponse() supplies a Response that parses
 * the reply into ResponseData.
 */
package com.telberen.client.api.strategy.share;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class ExtendDevShareStrategy extends SaasApiRequest {

	@Override
	public boolean build() {
		return buildSaasApi("strategy.share.ExtendDevShareStrategy",new Gson().toJson(data),"799309");
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
	
	public RequestData data = new RequestData();
		
	public static class RequestData {
		public long id;
		public int days;
	}
		
	public static class Response extends SaasApiResponse{
		@Override
		public void parseData(JSONObject dataObj) {
			Gson gson = new Gson();
			try {
				// If the reply cannot be parsed, the exception is only printed and data keeps its
				// previous value, which is null on a fresh Response.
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
