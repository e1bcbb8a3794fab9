/*
 * Requests cloud.message.GetVideoMessageList with a device id, channel id, count and message id,
 * and decodes the returned messages. build() serializes data with Gson and passes it with the
 * method name and a fixed code string to buildSaasApi. The Response from createResponse() binds
 * the reply body onto ResponseData.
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

public class GetVideoMessageList extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;

        public String channelId;

        public int count;

        /**
         * Both count and msgId are primitives, so they are written even when unset, as 0, while
         * null ids are omitted.
         */
        public long msgId;
    }

    @Override
    public boolean build() {
        Gson gson = new Gson();
        return this.buildSaasApi(
                "cloud.message.GetVideoMessageList", gson.toJson(this.data),
                "838160"
        );
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {

        public List<MessagesElement> messages = new ArrayList<>();

        public static class MessagesElement {

            public String deviceId;

            public String channelId;

            public String name;

            public String time;

            public String region;

            public long msgId;

            public long recordId;

            public String recordToken;

            /**
             * This is a single String, unlike the picUrl lists in the alarm requests. A JSON array
             * under this key makes Gson throw, which parseData catches, leaving data null.
             */
            public String picUrl;
        }

    }

    public static class Response extends SaasApiResponse {

        public ResponseData data;

        @Override
        public void parseData(JSONObject body) {
            Gson gson = new Gson();
            try {
                // Gson binds reply keys to fields by name, and any JsonParseException is printed
                // and leaves data null.
                this.data = gson.fromJson(body.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
