/*
 * Reads how far a face library update on a device has got, through the SaaS API. build serializes
 * deviceId and groupId with Gson and returns buildSaasApi's result for
 * things.face.GetFaceLibraryUpgradeProgress. The reply maps onto four counters; polling this
 * request repeatedly is left to the caller.
 */
package com.telberen.client.api.things.face;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/**
 *查询人脸库升级进度
 */
public class GetFaceLibraryUpgradeProgress extends SaasApiRequest {
    public static class RequestData {
        public String deviceId;
        public String groupId;

    }

    public RequestData data = new RequestData();

    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.face.GetFaceLibraryUpgradeProgress", dataStr, "867242");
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
                // If parsing fails, data stays null and no counts are available.
                data = g.fromJson(dataJo.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        /**
         * The counts come in two pairs, download and model, each split into success and fail. Any
         * key missing from the reply reads as 0.
         */
        public int downloadSuccess;
        public int downloadFail;

        public int modelSuccess;
        public int modelFail;

    }
}
