/*
 * Deletes one advertisement by its id. build serializes data with Gson under a fixed method name
 * and code string. The Response parses a reply that carries no useful field.
 */
package com.telberen.client.api.advertisement.info;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/*
 * 描述：根据创建广告id删除自己的广告
 */

public class DeleteAdvertisementById extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        /**
         * This is a primitive, so an id that is never set is sent as 0 rather than left out.
         */
        public long id; //广告ID
    }

    @Override
    public boolean build() {
        return buildSaasApi("advertisement.info.DeleteAdvertisementById", new Gson().toJson(data), "817980");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {
        /**
         * This is the reply type's only field. Gson leaves it at 0 when the key is absent and
         * ignores any other keys.
         */
        public int _nouse;
    }

    public static class Response extends SaasApiResponse {
        // 返回数据，如果为空，对应json字段[data]将不存在
        public ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();
            try {
                // A parse failure is printed and swallowed, so this.data remains null.
                this.data = gson.fromJson(data.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
