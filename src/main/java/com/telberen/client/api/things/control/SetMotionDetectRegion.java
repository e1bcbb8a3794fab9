/*
 * Writes the motion detection region of one device channel through the SaaS API. Fill deviceId,
 * channelId and region on data, then call build. build serializes them with Gson and returns
 * buildSaasApi's boolean for things.control.SetMotionDetectRegion. The reply is parsed only into a
 * placeholder, so success has to be judged from what the base response classes report.
 */
package com.telberen.client.api.things.control;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/**
 * 移动侦测区域
 */
public class SetMotionDetectRegion extends SaasApiRequest {


    public RequestData data = new RequestData();


    public static class RequestData {
        public String deviceId;
        public String channelId;
        /**
         * Sent exactly as given. Gson by default drops null fields, so an unset region leaves the
         * key out of the JSON entirely.
         */
        public String region;

    }


    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.control.SetMotionDetectRegion", dataStr, "859196");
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
                data = g.fromJson(dataJo.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        /**
         * Holds 0 unless the reply has a key by this name; nothing else is read from data.
         */
        public int _nouse;

    }
}
