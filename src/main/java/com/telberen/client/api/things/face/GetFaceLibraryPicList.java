/*
 * Pages through the picture ids stored in one face library of a device through the SaaS API. Set
 * deviceId, groupId, pageNum and numsPerPage, then call build. build serializes them with Gson and
 * returns buildSaasApi's boolean for things.face.GetFaceLibraryPicList. The reply maps onto a list
 * of picture id strings.
 */
package com.telberen.client.api.things.face;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *向人脸库查询人员图片
 */
public class GetFaceLibraryPicList extends SaasApiRequest {
    public static class RequestData {
        public String deviceId;
        /**
         * Both are ints and always sent, so unset values go out as 0. This code neither checks
         * them nor reads a total count, so a short or empty page is the only sign of the end.
         */
        public int pageNum;
        public int numsPerPage;
        public String groupId;

    }

    public RequestData data = new RequestData();

    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.face.GetFaceLibraryPicList", dataStr, "866444");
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
                // On a JsonParseException data stays null and only the trace is printed.
                data = g.fromJson(dataJo.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        /**
         * An absent pictureIds key keeps this empty list.
         */
        public List<String> pictureIds = new ArrayList<>();

    }
}
