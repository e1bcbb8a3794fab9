/*
 * Asks the service for its server configuration and parses a key string plus a list of services
 * with host, port and type. build serializes the single type field under
 * common.service.GetServerConfig, and parseData fills ResponseData from the reply.
 */
package com.telberen.client.api.common.service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/// 获取服务器配置信息
public class GetServerConfig extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        /// 类型取值：SystemRegion
        public String type;
    }

    /// 响应数据
    public static class ResponseData {
        public String p2pKey;
        /**
         * Empty until parsed, so a reply with no services key leaves an empty list rather than
         * null.
         */
        public List<ServicesElement> services = new ArrayList<ServicesElement>();

        /**
         * One per element of the services array; a missing port reads as 0.
         */
        public static class ServicesElement {
            public String host;
            public int port;
            public String type;
        }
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
        // If type is never set, Gson leaves out the null field and the body is {}.
        return buildSaasApi("common.service.GetServerConfig", (new Gson()).toJson(data), "836133");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
