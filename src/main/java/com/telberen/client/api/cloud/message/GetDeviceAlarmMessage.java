/*
 * Requests cloud.message.GetDeviceAlarmMessage with a device id, channel id, begin and end times,
 * begin and end alarm ids and a count, and decodes the returned alarms. build() serializes data
 * with Gson and forwards it to buildSaasApi with the method name and a fixed code string.
 * GetDeviceLatestAlarmMessage passes the same code string. createResponse() supplies the Response
 * whose parseData binds the reply.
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

public class GetDeviceAlarmMessage extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;

        public String channelId;

        public String beginTime;

        public String endTime;

        public long beginAlarmId;

        public long endAlarmId;

        /**
         * The ids and count are primitives, so they always appear in the JSON, as 0 when unset,
         * while null String fields are omitted.
         */
        public int count;
    }

    @Override
    public boolean build() {
        Gson gson = new Gson();
        return this.buildSaasApi(
                "cloud.message.GetDeviceAlarmMessage", gson.toJson(this.data),
                "855031"
        );
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {

        public String name;

        public List<AlarmsElement> alarms = new ArrayList<>();

        public static class AlarmsElement {

            public long alarmId;

            public String token;

            public String time;

            public String type;

            public String remark;

            /**
             * It starts as an empty list, so an alarm without a picUrl key gives an empty list,
             * not null.
             */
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
                // On a JsonParseException only the stack trace is printed, and data is left null.
                this.data = gson.fromJson(body.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
