/*
 * Updates an existing advertisement. The caller sets id plus whichever fields should change. build
 * serializes data with Gson under a fixed method name and code string, and the Response maps a
 * reply that carries no useful field.
 */
package com.telberen.client.api.advertisement.info;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/*
 * 描述：修改广告内容
 */

public class ModifyAdvertisementById extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        /**
         * This is the only primitive field, so it is always sent, as 0 if unset.
         */
        public long id; //广告ID
        public String title; //公告标题
        public String desc; //广告描述
        public String picUrl; //图片URL地址
        public String url; //跳转地址
        public String beginTime; //开始时间
        public String endTime; //结束时间
        public String type; //广告类型，N：首页浮窗广告，D：首页广告，M：个人中心广告
        public String weight; //权重，值越大展示概率大
        /**
         * Null Strings are omitted from the JSON. For example, setting only id=5 and publish="N"
         * produces just the keys id and publish, with values 5 and "N".
         */
        public String publish; //发布状态，Y：发布，N:取消发布
    }

    @Override
    public boolean build() {
        // The boolean result comes straight from the inherited SaaS builder.
        return buildSaasApi("advertisement.info.ModifyAdvertisementById", new Gson().toJson(data), "828424");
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
                // Mapping errors are only printed, so this.data stays null.
                this.data = gson.fromJson(data.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
