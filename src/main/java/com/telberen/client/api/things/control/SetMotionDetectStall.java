/*
 * Writes the stall value of one device channel's motion detection through the SaaS API. Callers
 * set deviceId, channelId and stall, then call build, which serializes data with Gson. build
 * returns buildSaasApi's boolean for things.control.SetMotionDetectStall. The parsed reply holds
 * only a placeholder int.
 */
package com.telberen.client.api.things.control;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/**
 * 报警间隔
 */
public class SetMotionDetectStall extends SaasApiRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        /**
         * A primitive int, so an unset stall is sent as 0 instead of being left out.
         */
        public int stall;

    }
    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.control.SetMotionDetectStall", dataStr, "859196");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }



    public static class Response extends SaasApiResponse {
        public ResponseData data;
        @Override
        public void parseData(JSONObject dataJo) {
            Gson g = new Gson();
            try {
                // A parse failure is printed and leaves data null.
                data = g.fromJson(dataJo.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        public int _nouse;

    }
}
