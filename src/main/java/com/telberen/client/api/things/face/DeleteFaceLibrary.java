/*
 * Deletes one face library from a device through the SaaS API. build serializes deviceId and
 * groupId with Gson and returns buildSaasApi's boolean for things.face.DeleteFaceLibrary. The
 * reply maps onto a placeholder ResponseData.
 */
package com.telberen.client.api.things.face;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/**
 *删除人脸库
 */
public class DeleteFaceLibrary extends SaasApiRequest {
    public static class RequestData {
        public String deviceId;
        /**
         * The library's id as returned in each FacelibrarysElement by GetFaceLibraryList; a null
         * value is omitted from the JSON by Gson's defaults.
         */
        public String groupId;

    }

    public RequestData data = new RequestData();

    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.face.DeleteFaceLibrary", dataStr, "866107");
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
                // If the reply cannot be parsed, the trace is printed and data stays null.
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
