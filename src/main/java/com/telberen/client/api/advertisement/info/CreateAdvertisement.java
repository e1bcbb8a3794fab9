/*
 * Creates an advertisement. The caller fills the public data object, then build serializes it with
 * Gson and passes the JSON to the inherited SaaS builder, along with a fixed method name and a
 * fixed code string. createResponse supplies the Response, whose parseData maps the reply object.
 */
package com.telberen.client.api.advertisement.info;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/*
 * 描述：创建广告
 */

public class CreateAdvertisement extends SaasApiRequest {

    /**
     * Every field here is a String, and Gson skips null fields by default, so any value left unset
     * is not sent at all.
     */
    public RequestData data = new RequestData();

    public static class RequestData {
        public String title; //标题
        public String desc; //描述
        public String picUrl; //图片url
        public String url; //跳转地址
        public String beginTime; //开始时间
        public String endTime; //结束时间
        public String type; //广告类型，N：首页浮窗广告，D：首页广告，M：个人中心广告
        public String weight; //权重，值越大展示概率大
        /**
         * Because the field is a String, the bit mask is sent as text: both clients is "3", not
         * the number 3.
         */
        public String clientType; //客户端类型，按位表示，1：android,2:ios,允许多选，如全部客户端展示则clientType为3
        public String createAccount; //创建者账号
    }

    @Override
    public boolean build() {
        // The boolean returned by the inherited builder is passed straight back to the caller.
        return buildSaasApi("advertisement.info.CreateAdvertisement", new Gson().toJson(data), "830119");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {
        public int _nouse;
    }

    public static class Response extends SaasApiResponse {
        // 返回数据，如果为空，对应json字段[data]将不存在
        public ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();
            try {
                // A JsonParseException is only printed, so this.data stays null if mapping fails.
                this.data = gson.fromJson(data.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
