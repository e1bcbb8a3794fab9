/*
 * Reads the motion detection settings of one channel of a device through the SaaS API. build
 * serializes deviceId and channelId with Gson and returns buildSaasApi's result for
 * things.control.GetMotionDetectConfig. The reply's data object becomes ResponseData, whose
 * sensitive, threshold, stall and region match what the SetMotionDetectSensitive,
 * SetMotionDetectStall and SetMotionDetectRegion requests write.
 */
package com.telberen.client.api.things.control;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/**
 * 获取移动侦测
 */
public class GetMotionDetectConfig extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
    }

    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.control.GetMotionDetectConfig", dataStr, "859208");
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
                // If parsing fails, data stays null; otherwise int fields absent from the reply
                // read as 0.
                data = g.fromJson(dataJo.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        public int sensitive;
        public int threshold;
        public int stall;
        /**
         * Kept as the raw string from the reply. This code does not split it by column or row, and
         * a caller may hand it unchanged to SetMotionDetectRegion.
         */
        public String region;
        public int column;
        public int row;

    }
}
