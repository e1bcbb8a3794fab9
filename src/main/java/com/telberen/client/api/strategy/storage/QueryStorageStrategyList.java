/*
 * Calls the strategy.storage.QueryStorageStrategyList SaaS method with a request that holds only
 * _nouse, and reads back a list of strategies, each with an id and a name. build() serializes data
 * with Gson for buildSaasApi, and the Response from createResponse() parses the reply.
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

public class QueryStorageStrategyList extends SaasApiRequest {

	@Override
	public boolean build() {
		return buildSaasApi("strategy.storage.QueryStorageStrategyList",new Gson().toJson(data),"817712");
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
	
	public RequestData data = new RequestData();
		
	public static class RequestData {
		/**
		 * As a primitive it is always serialized, so the request body is {"_nouse":0} unless the
		 * field is set otherwise.
		 */
		public int _nouse;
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
			public long id;
			public String name;
		}
		public List<StrategiesElement> strategies = new ArrayList<StrategiesElement>();
	}
}
