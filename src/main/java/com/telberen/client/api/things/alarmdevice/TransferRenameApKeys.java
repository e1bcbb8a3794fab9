/*
 * Sends new names for a batch of keys under one ap of an alarm device through the civil API, as
 * things.alarmdevice.TransferRenameApKeys. Fill deviceId, apId and one KeysElement per key in
 * transferContent.keys. Then call build, which serializes the whole data tree with Gson and
 * returns buildCivilApi's result. The reply carries nothing the client reads: Response maps it
 * onto ResponseData, which holds a single int.
 */
package com.telberen.client.api.things.alarmdevice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 批量修改钥匙名
 */
public class TransferRenameApKeys extends CivilApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {

        public String deviceId;
        public String apId;
        /**
         * Created up front together with its keys list, so callers can add elements at once. An
         * empty list is still sent, as an empty keys array inside transferContent.
         */
        public TransferContent transferContent = new TransferContent();
        public static class TransferContent {
            public List<KeysElement> keys = new ArrayList<>();

            public static class KeysElement {
                public String keyId;
                public String name;
                public String type;
            }
        }

    }

    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildCivilApi("things.alarmdevice.TransferRenameApKeys", dataStr);
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class Response extends CivilApiResponse {
        public ResponseData data;
        @Override
        public void parseData(JSONObject dataJo) {
            Gson g = new Gson();
            try {
                data = g.fromJson(dataJo.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        /**
         * Stays 0 unless the reply holds a key of this name. If parsing throws, the whole data
         * field stays null instead.
         */
        public int _nouse;
    }
}
