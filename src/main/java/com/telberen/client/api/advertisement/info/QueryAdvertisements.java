/*
 * Queries one page of advertisements. type, page and count go out as Gson JSON under a fixed
 * method name and code string. The Response maps the reply into a count plus a list of
 * advertisement records.
 */
package com.telberen.client.api.advertisement.info;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 描述：获取该创建者的广告列表
 */

public class QueryAdvertisements extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String type; //请求获取广告类型
        /**
         * page and count are ints, so both are always sent, as 0 when unset. type is omitted when
         * null.
         */
        public int page; //请求获取广告首页
        public int count; //请求获取广告数量
    }

    @Override
    public boolean build() {
        return buildSaasApi("advertisement.info.QueryAdvertisements", new Gson().toJson(data), "841803");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {
        /**
         * This value is read from the reply on its own and is never checked against the list, so
         * it need not equal advertisements.size().
         */
        public int advertisementCount; //广告数量
        /**
         * Gson builds ResponseData through its no-arg constructor. An absent key therefore leaves
         * this list empty, while an explicit JSON null sets it to null.
         */
        public List<AdvertisementsElement> advertisements = new ArrayList<AdvertisementsElement>(); //广告列表

        public static class AdvertisementsElement {
            /**
             * The counters are longs, so a JSON number with a fraction, or one outside the long
             * range, makes Gson throw.
             */
            public long clickNum; //点击数量
            public long closeNum; //关闭数量
            public String desc; //清单描述
            public long id; //广告ID
            public String picUrl; //图片URL地址
            public String title; //公告标题
            public String type; //广告类型，N：首页浮窗广告，D：首页广告，M：个人中心广告
            public String url; //跳转地址
            public String weight; //权重，值越大展示概率大
            public String beginTime; //广告开始时间
            public String createAccount; //广告创建者账号
            public String endTime; //结束时间
            public String publish; //发布状态，Y：发布，N:取消发布
        }
    }

    public static class Response extends SaasApiResponse {
        // 返回数据，如果为空，对应json字段[data]将不存在
        public ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();
            try {
                // That exception is caught and printed, and this.data is left null.
                this.data = gson.fromJson(data.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
