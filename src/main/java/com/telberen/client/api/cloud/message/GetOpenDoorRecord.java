/*
 * Queries cloud.message.GetOpenDoorRecord with a device id, count, record id and timezone offset,
 * and decodes the returned records. build() serializes data with Gson and gives it to buildSaasApi
 * with the method name and the code string also used by GetCallRecordList. createResponse()
 * provides the Response that parses the reply.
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

public class GetOpenDoorRecord extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;

        public int count;

        /**
         * As with count and timezoneOffset, this is a primitive, so it is sent as 0 when unset.
         */
        public long recordId;

        public int timezoneOffset;
    }

    @Override
    public boolean build() {
        Gson gson = new Gson();
        return this.buildSaasApi(
                "cloud.message.GetOpenDoorRecord", gson.toJson(this.data),
                "865234"
        );
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {

        /**
         * This is initialised empty, so a reply without a records key yields an empty list instead
         * of null.
         */
        public List<RecordsElement> records = new ArrayList<>();

        public static class RecordsElement {

            public String name;

            public long recordId;

            public String localTime;

            public String type;
        }

    }

    public static class Response extends SaasApiResponse {

        public ResponseData data;

        @Override
        public void parseData(JSONObject body) {
            Gson gson = new Gson();
            try {
                // If parsing fails, the exception is only printed and data stays null.
                this.data = gson.fromJson(body.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
