/*
 * Calls the strategy.share.QueryDevChnShareStrategies SaaS method with a device, a channel and
 * paging values. The caller sets deviceId, channelId, count and page on data before build(), which
 * serializes them with Gson. The Response from createResponse() then maps the reply into
 * strategyCount plus a list of StrategiesElement entries.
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

public class QueryDevChnShareStrategies extends SaasApiRequest {

	@Override
	public boolean build() {
		return buildSaasApi("strategy.share.QueryDevChnShareStrategies",new Gson().toJson(data),"809689");
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
	
	public RequestData data = new RequestData();
		
	public static class RequestData {
		public String deviceId;
		public String channelId;
		public int count;
		public int page;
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
			public long strategyId;
			public int shareNum;
			public String beginTime;
			public String endTime;
		}
		
		public int strategyCount;
		/**
		 * Gson builds ResponseData through its no-argument constructor, so this list stays empty,
		 * not null, when the reply has no strategies key.
		 */
		public List<StrategiesElement > strategies = new ArrayList<StrategiesElement >();
	}
}
