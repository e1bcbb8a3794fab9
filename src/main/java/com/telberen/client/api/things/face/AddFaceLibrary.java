/*
 * Creates a face library on a device through the SaaS API, with a name, a description and
 * per-channel detection settings. build serializes the whole data object, channel list included,
 * with Gson. It returns buildSaasApi's result for things.face.AddFaceLibrary. Nothing useful is
 * read back: ResponseData holds one int, so a caller needing the new library's groupId has to list
 * libraries with GetFaceLibraryList.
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
 * 增加人脸库
 */
public class AddFaceLibrary extends SaasApiRequest {
    public static class RequestData {
        public String deviceId;
        public String name;
        public String desc;
        /**
         * One element per channel. All three booleans default to false and similarity to 0, and
         * Gson sends them all, so each flag must be set explicitly or it goes out switched off. An
         * empty list is sent as an empty array.
         */
        public List<ChannelsElement> channels = new ArrayList<>();

        public static class ChannelsElement {
            public String channelId;
            public boolean faceDetect;
            public boolean faceContrast;
            public boolean enable;
            public int similarity;

        }
    }

    public RequestData data = new RequestData();

    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.face.AddFaceLibrary", dataStr, "866104");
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
                // On failure data stays null; the placeholder int otherwise reads 0 unless the
                // reply carries that key.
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
