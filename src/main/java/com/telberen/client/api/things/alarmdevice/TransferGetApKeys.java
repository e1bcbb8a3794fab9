/*
 * Fetches the list of keys held under one ap of an alarm device through the civil API. Set
 * deviceId and apId on data before calling build, because build serializes data with Gson at that
 * moment. It then returns buildCivilApi's boolean for the method name
 * things.alarmdevice.TransferGetApKeys. createResponse supplies the Response whose parseData maps
 * the reply's data object onto ResponseData.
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
 * 获取ap下面的钥匙
 */
public class TransferGetApKeys extends CivilApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String apId;

    }

    @Override
    public boolean build() {
        Gson g = new Gson();
        String dataStr = g.toJson(data);

        return buildCivilApi("things.alarmdevice.TransferGetApKeys", dataStr);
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
                // On a JsonParseException the stack trace is printed and data stays null, so read
                // data only after checking it is not null.
                data = g.fromJson(dataJo.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        /**
         * If the reply has no keys entry, Gson's no-arg construction leaves this empty list rather
         * than null.
         */
        public List<KeysElement> keys = new ArrayList<>();

        public static class KeysElement {
             public String keyId;
            public String name;
            public String type;
        }
    }
}
