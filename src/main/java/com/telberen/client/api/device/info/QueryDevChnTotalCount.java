/*
 * Asks how many channels a device supports and reads the count from the reply. build serializes
 * deviceId under device.info.QueryDevChnTotalCount.
 */
package com.telberen.client.api.device.info;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/// 查询设备支持的通道数量
public class QueryDevChnTotalCount extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        public String deviceId;
    }

    /// 响应数据
    public static class ResponseData {
        /**
         * Stays 0 when the reply has no chnNum key, which cannot be told apart from a device
         * reporting zero channels.
         */
        public int chnNum;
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
        // A null deviceId is left out by Gson, giving {} as the body.
        return buildSaasApi("device.info.QueryDevChnTotalCount", (new Gson()).toJson(data), "810575");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
