/*
 * Writes the sensitive and threshold values of one device channel's motion detection through the
 * SaaS API. build serializes data with Gson and returns buildSaasApi's result for
 * things.control.SetMotionDetectSensitive, using the same third argument as the region and stall
 * requests. The reply maps onto a ResponseData holding a single int.
 */
package com.telberen.client.api.things.control;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/**
 * 灵敏度
 */
public class SetMotionDetectSensitive extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        /**
         * Both ints are always serialized, so leaving either unset sends 0 rather than omitting
         * the key. This code checks no range for either value.
         */
        public int sensitive;
        public int threshold;

    }

    @Override
    public boolean build() {

        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.control.SetMotionDetectSensitive", dataStr, "859196");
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
                // On a JsonParseException the trace is printed and data remains null.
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
