/*
 * Builds a query for the cloud recordings of a device or of the cloud-disk outbox within a time
 * range, and parses the returned list. Fields set on data are serialized by build under
 * cloud.record.QueryCloudRecords. The Response from createResponse turns the reply's records array
 * into RecordsElement objects that carry recordPath and region, which GenerateRecordUrlById takes
 * as input.
 */
package com.telberen.client.api.cloud.record;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/// 获取云端录像列表
public class QueryCloudRecords extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        /// 通道id
        public String channelId;
        /// 接口返回最大值，最小值为1，最大值为2000
        public int count;
        /// 设备序列号
        public String deviceId;
        /// 开始时间
        public String localBeginTime;
        /// 结束时间
        public String localEndTime;
        /// 云录像id，可通过设备序列号查询云录像列表
        public long recordId;
        /// Device：设备云录像列表，CloudDisk：发件箱列表，type 为CloudDisk，recordId不需要传
        public String type;
    }

    /// 响应数据
    public static class ResponseData {
        /**
         * Starts empty, so a reply with no records key gives an empty list instead of null; Gson
         * runs this initializer through the no-argument constructor.
         */
        public List<RecordsElement> records = new ArrayList<RecordsElement>();

        /**
         * One entry per element of the records array; numeric fields left out of an element stay
         * 0, and String fields stay null.
         */
        public static class RecordsElement {
            /// 加密模式，0无加密
            public int encryptMode;
            /// 开始时间
            public String localBeginTime;
            /// 结束时间
            public String localEndTime;
            /// 云录像id
            public long recordId;
            /// 云录像视频服务器存放路径
            public String recordPath;
            /// 区域类型，必填，ZH-CN：中国，SEA：海外，NA：北美；取值前缀 Cloud
            public String region;
            /// 视频文件大小
            public long size;
            /// 视频缩略图
            public String thumbUrl;
            /// 云录像类型，必填，device：设备云录像，clouddisk：网盘云录像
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
                // A value of the wrong type, such as a non-numeric string in size, raises
                // JsonSyntaxException, which is caught here, and data then stays null on a fresh
                // Response.
                e.printStackTrace();
            }
        }
    }

    public RequestData data = new RequestData();

    public boolean build() {
        // count and recordId are primitives that Gson always writes, so unset values go out as 0,
        // outside the documented count range of 1 to 2000; null Strings are left out.
        return buildSaasApi("cloud.record.QueryCloudRecords", (new Gson()).toJson(data), "836286");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
