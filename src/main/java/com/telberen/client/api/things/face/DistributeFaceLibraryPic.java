/*
 * Sends a batch of people, each with a picture URL and personal details, into one face library of
 * a device through the SaaS API. Fill deviceId, groupId and the pictures list. Then call build,
 * which serializes them with Gson and returns buildSaasApi's boolean for
 * things.face.DistributeFaceLibraryPic. The reply's pictureIds list is what DeleteFaceLibraryPic
 * later takes one entry of.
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
 *向人脸库批量下发人员
 */
public class DistributeFaceLibraryPic extends SaasApiRequest {
    public static class RequestData {
        public String deviceId;
        public String groupId;
        /**
         * Each element describes one person. String fields left null are dropped from the JSON by
         * Gson's defaults, while sex, an int, is always sent and goes out as 0 when unset.
         */
        public List<PicturesElement> pictures = new ArrayList<>();

        public static class PicturesElement {
            public String url;
            public String name;
            public String desc;
            public String certType;
            public String certNo;
            public int sex;
            public String birthday;
            public String country;
            public String province;
            public String city;

        }
    }

    public RequestData data = new RequestData();

    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.face.DistributeFaceLibraryPic", dataStr, "866444");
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
                // If parsing fails, data stays null; a caller cannot then learn which pictures
                // were created.
                data = g.fromJson(dataJo.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        /**
         * Starts empty, so a reply without pictureIds yields an empty list instead of null. This
         * code does not tie the order of ids to the order of pictures sent.
         */
        public List<String> pictureIds = new ArrayList<>();

    }
}
