/*
 * Queries cloud.message.GetCallRecordList with a device id, count, call-record id and timezone
 * offset, and decodes the reply into call-record entries. build() serializes data with Gson and
 * passes it to buildSaasApi with the method name and the same fixed code string that
 * GetOpenDoorRecord uses. createResponse() supplies the Response that parses the reply.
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

public class GetCallRecordList extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;

        public int count;

        public long callRecordId;

        /**
         * All three numeric fields are primitive ints or longs, so an unset count, callRecordId or
         * timezoneOffset is sent as 0 rather than omitted.
         */
        public int timezoneOffset;
    }

    @Override
    public boolean build() {
        Gson gson = new Gson();
        return this.buildSaasApi(
                "cloud.message.GetCallRecordList", gson.toJson(this.data),
                "865234"
        );
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {

        public List<CallRecordsElement> callRecords = new ArrayList<>();

        public static class CallRecordsElement {

            public long callRecordId;

            public String status;

            public String localTime;
        }

    }

    public static class Response extends SaasApiResponse {

        public ResponseData data;

        @Override
        public void parseData(JSONObject body) {
            Gson gson = new Gson();
            try {
                // Gson maps the body's keys onto ResponseData by field name, and if parsing fails
                // data stays null after the trace is printed.
                this.data = gson.fromJson(body.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
