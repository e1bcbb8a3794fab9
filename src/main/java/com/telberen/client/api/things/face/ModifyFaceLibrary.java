/*
 * Changes a face library's description and per-channel settings on a device through the SaaS API.
 * Callers set deviceId, groupId, desc and one ChannelsElement per channel. build then serializes
 * them with Gson and returns buildSaasApi's boolean for things.face.ModifyFaceLibrary. The reply
 * is parsed only into a placeholder.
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
 *修改人脸库
 */
public class ModifyFaceLibrary extends SaasApiRequest {
    public static class RequestData {
        public String deviceId;
        public String groupId;
        public String desc;
        /**
         * Unlike AddFaceLibrary's channel element, this one carries no faceDetect or faceContrast
         * flag, so this request never sends those keys. enable and similarity are always sent, as
         * false and 0 when unset.
         */
        public List<ChannelsElement> channels = new ArrayList<>();

        public static class ChannelsElement {
            public String channelId;
            public boolean enable;
            public int similarity;

        }
    }

    public RequestData data = new RequestData();

    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildSaasApi("things.face.ModifyFaceLibrary", dataStr, "866133");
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
                // A parse failure is printed and data stays null.
                data = g.fromJson(dataJo.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        /**
         * Only this int is mapped from the reply, and it reads 0 unless a key of this name is
         * present.
         */
        public int _nouse;

    }
}
