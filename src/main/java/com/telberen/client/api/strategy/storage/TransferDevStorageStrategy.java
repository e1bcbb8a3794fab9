/*
 * Sends the strategy.storage.TransferDevStorageStrategy SaaS call. data names a source device and
 * channel, a begin and end time, and the accepting device and channel. build() serializes it with
 * Gson for buildSaasApi, and createResponse() supplies the Response that parses the reply.
 */
package com.telberen.client.api.strategy.storage;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class TransferDevStorageStrategy extends SaasApiRequest {

	@Override
	public boolean build() {
		return buildSaasApi("strategy.storage.TransferDevStorageStrategy",new Gson().toJson(data),"817986");
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
	
	public RequestData data = new RequestData();
		
	public static class RequestData {
		public String deviceId;
		public String channelId;
		public String beginTime;
		public String endTime;
		/**
		 * Null fields are dropped from the Gson output, so leaving acceptedDeviceId or
		 * acceptedChannelId unset sends a body without them.
		 */
		public String acceptedDeviceId;
		public String acceptedChannelId;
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
