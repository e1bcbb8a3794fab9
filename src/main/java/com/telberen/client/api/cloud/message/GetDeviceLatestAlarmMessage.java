/*
 * Sends cloud.message.GetDeviceLatestAlarmMessage a list of devices, each with its ap ids and
 * channel ids, and decodes one result entry per device. build() serializes the whole nested list
 * with Gson and hands it to buildSaasApi with the method name and the same fixed code string as
 * GetDeviceAlarmMessage. In the reply, each AlarmListElement keeps ap alarms and channel alarms in
 * separate lists, and parseData binds the body onto ResponseData.
 */
package com.telberen.client.api.cloud.message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetDeviceLatestAlarmMessage extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {

        /**
         * This starts empty, and callers append one element per device. If it is left empty, Gson
         * writes an empty JSON array rather than omitting the key.
         */
        public List<DeviceListElement> deviceList = new ArrayList<>();

        public static class DeviceListElement {

            public String deviceId;

            /**
             * Both id lists start empty and are sent as [] when not filled, so a device can be
             * listed with only ap ids, only channel ids, or neither.
             */
            public List<String> apIds = new ArrayList<>();

            public List<String> channelIds = new ArrayList<>();
        }

    }

    @Override
    public boolean build() {
        Gson gson = new Gson();
        return this.buildSaasApi(
                "cloud.message.GetDeviceLatestAlarmMessage",
                gson.toJson(this.data), "855031"
        );
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {

        public List<AlarmListElement> alarmList = new ArrayList<>();

        public static class AlarmListElement {

            /**
             * Two element types are needed because ap entries carry apType, apId and hasLinkage,
             * while channel entries carry channelId, token, remark and picture URLs.
             */
            public List<ApAlarmsElement> apAlarms = new ArrayList<>();

            public List<ChnAlarmsElement> chnAlarms = new ArrayList<>();

            public String deviceId;

            public static class ApAlarmsElement {

                /**
                 * This defaults to 0 when the reply omits the key, because it is a primitive int.
                 */
                public int unread;

                public String time;

                public String apType;

                public String name;

                public long alarmId;

                public boolean hasLinkage;

                public String type;

                public String apId;
            }

            public static class ChnAlarmsElement {

                public String name;

                public long alarmId;

                public List<String> picUrl = new ArrayList<>();

                public int unread;

                public String time;

                public String type;

                public String remark;

                public String token;

                public String channelId;

                public String thumbUrl;
            }

        }

    }

    public static class Response extends SaasApiResponse {

        public ResponseData data;

        @Override
        public void parseData(JSONObject body) {
            Gson gson = new Gson();
            try {
                // Keys bind by exact field name through every nesting level, and a parse failure
                // is printed and leaves data null.
                this.data = gson.fromJson(body.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
