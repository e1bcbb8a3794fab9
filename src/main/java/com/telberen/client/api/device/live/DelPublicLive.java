/*
 * Removes the public live stream of a device channel, given the owner type and device generation.
 * build serializes data under device.live.DelPublicLive; the reply carries nothing this code
 * reads.
 */
package com.telberen.client.api.device.live;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/// 删除公开直播
public class DelPublicLive extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        /// 通道id
        public String channelId;
        /// 设备id
        public String deviceId;
        /// 拥有者类型
        public String ownerType;
        /// 1：v3 设备，2：v4 设备，3：e4 设备
        public int type;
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
        // The trailing code string is the same one EnablePublicLive and ModifyPublicLive use; type
        // is an int that is always written, 0 if unset, which is none of the listed values 1, 2 or
        // 3.
        return buildSaasApi("device.live.DelPublicLive", (new Gson()).toJson(data), "815860");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
