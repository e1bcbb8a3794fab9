/*
 * Calls cloud.message.GetApLinkageMessage with a device id, ap id and alarm id, and decodes the
 * reply into a list of alarm entries. build() serializes data with Gson for buildSaasApi, adding
 * the method name and a fixed code string. createResponse() provides the Response that parses the
 * reply.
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

public class GetApLinkageMessage extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;

        public String apId;

        /**
         * This is a primitive long, so it is always written to the JSON, as 0 when not set.
         */
        public long alarmId;
    }

    @Override
    public boolean build() {
        Gson gson = new Gson();
        return this.buildSaasApi(
                "cloud.message.GetApLinkageMessage", gson.toJson(this.data),
                "821458"
        );
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {

        public List<AlarmsElement> alarms = new ArrayList<>();

        public static class AlarmsElement {

            public long alarmId;

            public String token;

            public String time;

            public String type;

            public String channelId;

            public String deviceId;

            public String name;

            public String thumbUrl;

            /**
             * It is initialised empty, so an entry whose JSON lacks a picUrl key still yields an
             * empty list rather than null, because Gson builds elements through the no-arg
             * constructor.
             */
            public List<String> picUrl = new ArrayList<>();
        }

    }

    public static class Response extends SaasApiResponse {

        public ResponseData data;

        @Override
        public void parseData(JSONObject body) {
            Gson gson = new Gson();
            try {
                // A malformed body only prints the exception and leaves data null.
                this.data = gson.fromJson(body.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
