/*
 * Builds the SaaS request for the common.service.QueryUpgradeInfo service, sending the
 * Gson-serialized RequestData as its body. It also supplies a Response that maps the returned JSON
 * onto ResponseData.
 */
package com.mm.saasmodule;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class GetUpdateInfo extends SaasApiRequest {

    /**
     * Its only field, _nouse, always serializes to {"_nouse":0}, since nothing in the shown code
     * sets it.
     */
    public static class RequestData{
        /** nouse */
        public int _nouse;
    }

    public static class ResponseData{
        /** APP最新版本 */
        public String lastVersion;
        /** APP基准版本 */
        public String baseVersion;
        /** 基准操作系统版本 */
        public String baseOSVersion;
        /** APP升级信息 */
        public String updateInfo;
        /** APP下载地址 */
        public String apkUrl;
        /** 是否强制升级 */
        public boolean forceUpgrade;
    }

    public static class Response extends SaasApiResponse {
        /** 响应内容 */
        public ResponseData data;

        @Override
        public void parseData(JSONObject source)
        {
            Gson gson = new Gson();
            try {
                // Gson maps JSON keys to these field names. Any key that is missing leaves its
                // String field null and forceUpgrade false.
                data = gson.fromJson(source.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                // When parsing fails, the exception is only printed, so data keeps its previous
                // value, which is null on a new Response.
                e.printStackTrace();
            }
        }
    }

    /** 请求数据对象 */
    public RequestData data = new RequestData();

    @Override
    public boolean build() {
        return buildSaasApi("common.service.QueryUpgradeInfo", new Gson().toJson(data), "0");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }
}
