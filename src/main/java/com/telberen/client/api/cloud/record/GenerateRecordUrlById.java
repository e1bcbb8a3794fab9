/*
 * Builds the request that asks for one cloud recording's playback link and reads the reply into
 * url and token. A caller fills data, then build serializes it with Gson and passes it to
 * buildSaasApi under the method name cloud.record.GenerateRecordUrlById. createResponse returns a
 * new Response whose parseData maps the reply onto ResponseData.
 */
package com.telberen.client.api.cloud.record;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/// 获取云端录像UrlById信息
public class GenerateRecordUrlById extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        /// 设备序列号
        public String deviceId;
        /// 云录像Id
        public long recordId;
        /// 云录像视频服务器存放路径，接口QueryCloudRecords返回值
        public String recordPath;
        /// 区域类型，必填，ZH-CN：中国，SEA：海外，NA：北美；取值前缀 Cloud
        public String region;
        /// 云录像授权类型，必填， public：公共请求，private：私有请求
        public String type;
    }

    /// 响应数据
    public static class ResponseData {
        /// 云录像链接（m3u8）
        public String url;
        /// token,如果返回不为空，请将token拼接在url后边，例如：url?token;后续播放m3u8文件与ts文件url需要拼接token(url or ts?token)
        public String token;
    }

    public static class Response extends SaasApiResponse {
        public ResponseData data;

        public void parseData(JSONObject resp) {
            Gson gson = new Gson();
            try {
                // Gson reads url and token from the top level of the given object; a key that is
                // absent leaves its field null.
                data = gson.fromJson(resp.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                // A type mismatch surfaces as JsonSyntaxException, a subclass that is caught here,
                // so data keeps its earlier value, null on a fresh Response.
                e.printStackTrace();
            }
        }
    }

    public RequestData data = new RequestData();

    public boolean build() {
        // The JSON is taken at this call, so set data first; Gson skips null Strings by default,
        // while recordId is always written, as 0 if never set.
        return buildSaasApi("cloud.record.GenerateRecordUrlById", (new Gson()).toJson(data), "774983");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
