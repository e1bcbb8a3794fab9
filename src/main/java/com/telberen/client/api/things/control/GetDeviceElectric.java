/*
 * Reads three integer charge figures for one device through the SaaS API. build turns data, which
 * carries only deviceId, into JSON with Gson and passes it to buildSaasApi with the method name
 * and a fixed third argument, returning that call's boolean. The Response from createResponse maps
 * the reply's data object onto ResponseData.
 */
package com.telberen.client.api.things.control;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/**
 * 获取电池电量
 */

public class GetDeviceElectric extends SaasApiRequest {

    public static class RequestData {
        public String deviceId;
    }

    public RequestData data = new RequestData();

    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.control.GetDeviceElectric", dataStr, "848840");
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
                // A malformed reply is only printed, leaving data null; any other failure from
                // fromJson propagates.
                data = g.fromJson(dataJo.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A key missing from the reply leaves its field at 0, so a 0 here cannot be told apart from an
     * absent value.
     */
    public static class ResponseData {
        public int electric;
        public int litElec;
        public int alkElec;
    }
}
