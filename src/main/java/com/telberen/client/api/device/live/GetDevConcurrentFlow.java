/*
 * Queries live-stream traffic for a single device or a whole enterprise, over a time range or as a
 * total. The reply nests three levels: the top carries owner_id, total_flow and unit; data holds
 * one entry per time slot; each slot holds per-device result entries; and each device holds
 * per-channel entries. build serializes data under device.live.GetDevConcurrentFlow.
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

/// 获取直播直播流量
public class GetDevConcurrentFlow extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        /// 结束时间
        public String end;
        /// 查所有设备流量时，为企业ID，查单个设备流量，为设备ID
        public String owner_id;
        /// 类型，enterprise：企业，device: 单个设备
        public String owner_type;
        /// 查询开始时间
        public String start;
        /// time：查询以时间段为单位的流量，total：查询具体某个时间段总流量
        public String type;
        /// 单位类型, 直播流量：FCL, 直播用量：TD
        public String unit_type;
    }

    /// 响应数据
    public static class ResponseData {
        /**
         * Time-slot entries; stays empty when the key is absent, for example when type is total.
         */
        public List<DataElement> data = new ArrayList<DataElement>();
        /// 设备id，企业ID
        public String owner_id;
        /// 总流量
        public long total_flow;
        /// 流量单位
        public String unit_type;

        public static class DataElement {
            /// 时间，只有查询一段时间的流水才有
            public String time;
            /**
             * One entry per device for this slot; empty when absent.
             */
            public List<ResultElement> result = new ArrayList<ResultElement>();

            public static class ResultElement {
                /// 设备流量
                public String dflow;
                /// 设备id
                public String did;
                /**
                 * Per-channel traffic for the device; empty when absent.
                 */
                public List<ChannelsElement> channels = new ArrayList<ChannelsElement>();

                public static class ChannelsElement {
                    /// 通道流量
                    public String cflow;
                    /// 通道id
                    public String cid;
                }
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
        // Uses the same trailing code string as GetDevConcurrent; all request fields are Strings,
        // so any left unset are left out of the JSON.
        return buildSaasApi("device.live.GetDevConcurrentFlow", (new Gson()).toJson(data), "816386");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
