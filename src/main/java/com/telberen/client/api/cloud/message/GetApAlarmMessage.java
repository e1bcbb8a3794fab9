/*
 * Requests cloud.message.GetApAlarmMessage with a device id, ap id, begin and end times, begin and
 * end alarm ids and a count, and decodes the alarm list it returns. build() serializes data with
 * Gson and hands it to buildSaasApi along with the method name and a fixed code string.
 * createResponse() supplies the Response whose parseData fills ResponseData from the reply body.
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

public class GetApAlarmMessage extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;

        public String apId;

        public String beginTime;

        public String endTime;

        /**
         * The long and int fields are primitives, so they are always serialized and unset ones go
         * out as 0. Null String fields are left out of the JSON under Gson's default settings.
         */
        public long beginAlarmId;

        public long endAlarmId;

        public int count;
    }

    @Override
    public boolean build() {
        Gson gson = new Gson();
        return this.buildSaasApi(
                "cloud.message.GetApAlarmMessage", gson.toJson(this.data),
                "854139"
        );
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {

        public String apType;

        public String name;

        public List<AlarmsElement> alarms = new ArrayList<>();

        public static class AlarmsElement {

            public long alarmId;

            public String type;

            public String time;

            public String remark;

            public boolean hasLinkage;
        }

    }

    public static class Response extends SaasApiResponse {

        public ResponseData data;

        @Override
        public void parseData(JSONObject body) {
            Gson gson = new Gson();
            try {
                // Reply keys bind to fields by exact name, and on a JsonParseException only the
                // trace is printed and data stays null.
                this.data = gson.fromJson(body.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
