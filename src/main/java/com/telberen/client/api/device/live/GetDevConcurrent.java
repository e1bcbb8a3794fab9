/*
 * Queries live-stream usage for one or more devices, either per time period or as a total. The
 * request wraps a list of per-device queries, and the reply returns a matching list of per-device
 * results. build serializes the whole list under device.live.GetDevConcurrent, and parseData maps
 * the reply onto ResponseData.
 */
package com.telberen.client.api.device.live;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/// 获取直播流水
public class GetDevConcurrent extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        /**
         * Serialized as {"data":[...]}, one element per device query; if nothing is added, the
         * body is {"data":[]}.
         */
        public List<DataElement> data = new ArrayList<DataElement>();

        /**
         * Gson keeps field names as written, so keys such as unit_type go out unchanged.
         */
        public static class DataElement {
            /// 设备所属渠道
            public String cid;
            /// 设备id
            public String did;
            /// 结束时间
            public String end;
            /// 用户id
            public String sid;
            /// 开始时间
            public String start;
            /// time：查询以时间段为单位的直播流水，total：查询总的直播流水
            public String type;
            /// TD：查询总共用掉的
            public String unit_type;
        }
    }

    /// 响应数据
    public static class ResponseData {
        public List<DataElement> data = new ArrayList<DataElement>();

        public static class DataElement {
            /// 设备所属渠道
            public String cid;
            /// 设备id
            public String did;
            /// 用户id
            public String sid;
            /// 总用掉的并发数，如果只有 total，这个字段是有数字的
            public long total_count;
            /**
             * A unit field in the reply, with no matching comment in the reply's own fields.
             */
            public String unit_type;
            /**
             * Starts as an empty Data, so a result without a data object still gives a non-null
             * value, with concurrent 0 and time null.
             */
            public Data data = new Data();

            public static class Data {
                /// 从 startTime 到 endTime 总并发数
                public long concurrent;
                /// 时间
                public String time;
            }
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
        return buildSaasApi("device.live.GetDevConcurrent", (new Gson()).toJson(data), "816386");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
