/*
 * Lists the face libraries on a device through the SaaS API, filtered by channelId. build
 * serializes deviceId and channelId with Gson and returns buildSaasApi's result for
 * things.face.GetFaceLibraryList. The reply's facelibrarys array becomes a list of
 * FacelibrarysElement. The groupId in each element is the key used by the delete, modify, picture
 * and progress requests.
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
 *查询人脸库列表
 */
public class GetFaceLibraryList extends SaasApiRequest {
    public static class RequestData {
        public String deviceId;
        /**
         * Gson omits it when null, so the request then carries deviceId alone.
         */
        public String channelId;

    }

    public RequestData data = new RequestData();

    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.face.GetFaceLibraryList", dataStr, "866204");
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
                // A malformed reply is printed and leaves data null.
                data = g.fromJson(dataJo.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        /**
         * Empty by default, so a reply with no libraries or no such key gives an empty list, not
         * null.
         */
        public List<FacelibrarysElement> facelibrarys = new ArrayList<>();
        public static class FacelibrarysElement {
            public String groupId;
            public String name;
            public String desc;
            public boolean enable;
            /**
             * Reads as false and 0 when the reply omits them.
             */
            public int similarity;

        }
    }
}
