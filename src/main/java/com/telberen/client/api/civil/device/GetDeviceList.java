/*
 * Fetches the caller's device list through the civil API. RequestData holds a mode and a list of
 * filter strings, and build serializes it with Gson under a fixed method name. Unlike the SaaS
 * requests, no code string is passed. The Response maps the reply into a three-level tree: each
 * device holds aplist and channels entries, and these hold upgradeInfo and contentEncrypt objects.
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

public class GetDeviceList extends CivilApiRequest {

    public static class RequestData {
        public String mode;
        /**
         * This list starts empty and mode starts null. An untouched request therefore serializes
         * as {"filter":[]}, because the null mode is dropped while the empty list is kept.
         */
        public List<String> filter = new ArrayList<String>();
    }

    public RequestData data = new RequestData();

    @Override
    public boolean build() {
        // The boolean result comes straight from the inherited civil builder.
        return buildCivilApi("civil.device.GetDeviceList", new Gson().toJson(data));
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {
        /**
         * An absent devices key leaves this empty list in place, while an explicit null replaces
         * it with null.
         */
        public List<DevicesElement> devices = new ArrayList<DevicesElement>();

        public static class DevicesElement {
            public String deviceUsername;
            /**
             * Numeric fields are ints or longs. A JSON number with a fraction, or one out of
             * range, makes Gson throw, which parseData catches and prints.
             */
            public int encryptMode;
            public String dms;
            public String deviceModel;
            public String devicePassword;
            public int channelNum;
            public String baseline;
            public int paasFlag;
            public String ability;
            public String name;
            public String brand;
            public String deviceId;
            public String deviceCatalog;
            public String version;
            public String logoUrl;
            public String ownerNickname;
            public String ownerUserIcon;
            public String ownerUsername;
            /**
             * Both nested lists follow the same rule: they are empty when the key is missing and
             * null when the key is explicitly null.
             */
            public List<AplistElement> aplist = new ArrayList<AplistElement>();
            public List<ChannelsElement> channels = new ArrayList<ChannelsElement>();
            public int shareState;
            public boolean beSharedFrom;
            public boolean beSharedTo;
            public int beShareToState;
            public boolean canBeUpgrade;
            public String mac;
            public int status;
            public String panoUrl;
            /**
             * Gson maps JSON keys to these fields by exact name, so a key spelled differently in
             * the reply is silently ignored.
             */
            public boolean online;

            public static class AplistElement {
                public String apId;
                public String apCapacity;
                public String apName;
                public String apModel;
                public String apType;
                public int apEnable;
                public String apVersion;
                public boolean canBeUpgrade;
                public int ioType;
                /**
                 * Because this object is created up front, a missing upgradeInfo key gives an
                 * object with null strings rather than a null reference.
                 */
                public UpgradeInfo upgradeInfo = new UpgradeInfo();
                public int apStatus;

                public static class UpgradeInfo {
                    public String version;
                    public String packageUrl;
                    public String description;
                }

            }

            public static class ChannelsElement {
                public int csStatus;
                /**
                 * Like upgradeInfo, this object is pre-created, so it is only null if the reply
                 * sends null for it.
                 */
                public ContentEncrypt contentEncrypt = new ContentEncrypt();
                public int csType;
                public String channelName;
                public int remindStatus;
                public int alarmStatus;
                public String channelPicUrl;
                public int channelId;
                public boolean channelOnline;
                public String functions;
                public String channelAbility;
                public int sdcardState;
                public boolean channelBeSharedTo;
                /**
                 * publicExpire and shareTime are longs, so they hold values beyond the int range
                 * that other fields here can take.
                 */
                public long publicExpire;
                public long shareTime;
                public String publicToken;
                public int channelBeShareToState;

                public static class ContentEncrypt {
                    /**
                     * The channel's encryptMode is a String while the device's encryptMode is an
                     * int, so the reply must use a matching JSON type at each level.
                     */
                    public String encryptMode;
                    public String ruleVersion;
                    public String keyMode;
                }

            }

        }

    }

    public static class Response extends CivilApiResponse {
        // 返回数据，如果为空，对应json字段[data]将不存在
        public ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();
            try {
                // If mapping fails, the exception is printed and this.data stays null. Callers
                // should check for null before reading devices.
                this.data = gson.fromJson(data.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
