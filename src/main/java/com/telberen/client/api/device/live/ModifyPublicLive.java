/*
 * Changes the number of video connections allowed on a device channel's public live stream. build
 * serializes channelId, deviceId, ownerType and videoLimit under device.live.ModifyPublicLive; the
 * reply carries nothing this code reads.
 */
package com.telberen.client.api.device.live;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/// 修改公开直播
public class ModifyPublicLive extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        /// 通道id
        public String channelId;
        /// 设备id
        public String deviceId;
        /// 拥有者类型
        public String ownerType;
        /// 接入路数
        public int videoLimit;
    }

    /// 响应数据
    public static class ResponseData {
        /**
         * The only field, so any JSON object parses and data is non-null after a successful parse.
         */
        public int _nouse;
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
        // videoLimit is an int that Gson always writes, so a request built without setting it
        // sends 0.
        return buildSaasApi("device.live.ModifyPublicLive", (new Gson()).toJson(data), "815860");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
