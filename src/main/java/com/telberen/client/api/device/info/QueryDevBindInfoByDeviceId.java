/*
 * Looks up which account and user a device is bound to, together with its brand, catalog and
 * model. build serializes the single deviceId under device.info.QueryDevBindInfoByDeviceId, and
 * parseData maps the reply onto ResponseData.
 */
package com.telberen.client.api.device.info;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/// 查询设备绑定信息
public class QueryDevBindInfoByDeviceId extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        public String deviceId;
    }

    /// 响应数据
    public static class ResponseData {
        public String account;
        public String brand;
        public String deviceCatalog;
        public String deviceModel;
        public String deviceModelName;
        /**
         * Read as a long; a missing key leaves 0, and missing String fields stay null.
         */
        public long userId;
    }

    public static class Response extends SaasApiResponse {
        public ResponseData data;

        public void parseData(JSONObject resp) {
            Gson gson = new Gson();
            try {
                data = gson.fromJson(resp.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public RequestData data = new RequestData();

    public boolean build() {
        // deviceId is the only request field; if it is null, Gson leaves it out and the body is
        // {}.
        return buildSaasApi("device.info.QueryDevBindInfoByDeviceId", (new Gson()).toJson(data), "822658");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
