/*
 * Looks up the descriptive information for one device model through the civil API. build
 * serializes deviceModel with Gson under a fixed method name. The Response maps the reply into
 * name, brand, catalog and type fields plus three lists of help content.
 */
package com.telberen.client.api.civil.device;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 描述：查询设备型号信息
 */

public class GetDeviceModelInfo extends CivilApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        /**
         * If this is left null, Gson drops it and the request body is just {}.
         */
        public String deviceModel; //设备型号
    }

    @Override
    public boolean build() {
        // The result is whatever the inherited civil builder returns.
        return buildCivilApi("civil.device.GetDeviceModelInfo", new Gson().toJson(data));
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {
        public String modelName; //型号名称
        public String logoUrl; //logo地址
        public String brand; //品牌
        public String deviceCatalog; //设备分类
        public int type; //设备分类，IPC：1，NVR:2
        /**
         * This list, like the faqs and moreDesc lists, is pre-created. An absent key keeps it
         * empty, and an explicit null makes it null.
         */
        public List<String> wifiConfigMode = new ArrayList<String>(); //配网方式
        public List<FaqsElement> faqs = new ArrayList<FaqsElement>(); //快速指南
        public List<MoreDescElement> moreDesc = new ArrayList<MoreDescElement>(); //更详细说明

        /**
         * Each FAQ entry carries the same caption and picture pair as a MoreDescElement, plus
         * furtherHelp. The two are separate classes, so neither can be used in place of the other.
         */
        public static class FaqsElement {
            public String caption; //标题
            public String picUrl; //图片地址
            public String furtherHelp; //进一步帮助信息
        }

        public static class MoreDescElement {
            public String caption; //标题
            public String picUrl; //图片地址
        }
    }

    public static class Response extends CivilApiResponse {
        // 返回数据，如果为空，对应json字段[data]将不存在
        public ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();
            try {
                // A JsonParseException here, including one from an int type field given
                // non-integer text, is printed, and this.data stays null.
                this.data = gson.fromJson(data.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
