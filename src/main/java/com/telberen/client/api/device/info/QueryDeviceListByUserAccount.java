/*
 * Pages through the devices bound to an account, returning the total count and one page of device
 * ids with their channel counts. build serializes account, page and size under
 * device.info.QueryDeviceListByUserAccount, and parseData fills ResponseData.
 */
package com.telberen.client.api.device.info;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/// 根据账号查询用户绑定的设备列表
public class QueryDeviceListByUserAccount extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        /// 账号名
        public String account;
        /// 当前页(从1开始)
        public int page;
        /// 每页大小
        public int size;
    }

    /// 响应数据
    public static class ResponseData {
        /// 设备总数量
        public int count;
        /// 设备列表
        public List<DevicesElement> devices = new ArrayList<DevicesElement>();

        /**
         * One per element of devices; channelCount is 0 when absent.
         */
        public static class DevicesElement {
            public int channelCount;
            public String deviceId;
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
        // page and size are ints that Gson always writes, so unset values go out as 0; page counts
        // from 1, so page 2 with size 20 asks for the second page of 20, and the reply's count
        // gives the total for working out the number of pages.
        return buildSaasApi("device.info.QueryDeviceListByUserAccount", (new Gson()).toJson(data), "817734");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
