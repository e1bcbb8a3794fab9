/*
 * Fetches a single alarm from cloud.message.GetDeviceAlarmMessageByAlarmId, sending a device id,
 * channel id, type and alarm id. build() serializes data with Gson and passes it with the method
 * name and a fixed code string to buildSaasApi. The Response from createResponse() decodes the
 * reply into one Alarm object rather than a list.
 */
package com.telberen.client.api.cloud.message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetDeviceAlarmMessageByAlarmId extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;

        public String channelId;

        public String type;

        /**
         * This is a primitive long, so an unset alarmId is sent as 0.
         */
        public long alarmId;
    }

    @Override
    public boolean build() {
        Gson gson = new Gson();
        return this.buildSaasApi(
                "cloud.message.GetDeviceAlarmMessageByAlarmId",
                gson.toJson(this.data), "861393"
        );
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {

        /**
         * Gson replaces this default when the body has an alarm object. When the key is absent it
         * stays an empty Alarm rather than null.
         */
        public Alarm alarm = new Alarm();

        public static class Alarm {

            public long alarmId;

            public String token;

            public String time;

            public String type;

            public String remark;

            public List<String> picUrl = new ArrayList<>();

            public String thumbUrl;
        }

    }

    public static class Response extends SaasApiResponse {

        public ResponseData data;

        @Override
        public void parseData(JSONObject body) {
            Gson gson = new Gson();
            try {
                // A parse error is only printed, so data remains null on a new Response.
                this.data = gson.fromJson(body.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
