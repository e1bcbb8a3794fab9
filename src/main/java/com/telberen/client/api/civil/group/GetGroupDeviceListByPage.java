/*
 * Fetches one page of a group's devices through the civil API. groupId and need are serialized
 * with Gson under a fixed method name. The device and channel records have the same fields as in
 * GetGroupDeviceList, but the reply holds only a devices list, with no groups list. These nested
 * classes are separate types, so records cannot be passed between the two requests.
 */
package com.telberen.client.api.civil.group;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 描述：分页获取频道下的设备信息列表
 */

public class GetGroupDeviceListByPage extends CivilApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        /**
         * groupId is always sent, as 0 if unset.
         */
        public long groupId;
        /**
         * need is a String and is omitted from the JSON when null. For example, groupId=7 with
         * need unset serializes as {"groupId":7}.
         */
        public String need;
    }

    @Override
    public boolean build() {
        // The boolean comes straight from the inherited civil builder.
        return buildCivilApi("civil.group.GetGroupDeviceListByPage", new Gson().toJson(data));
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {
        /**
         * An absent devices key leaves this list empty, while an explicit null sets it to null.
         */
        public List<DevicesElement> devices = new ArrayList<DevicesElement>(); //设备信息列表

        /**
         * This type is declared separately from the one in GetGroupDeviceList, even though the
         * fields match.
         */
        public static class DevicesElement {
            public List<ChannelsElement> channels = new ArrayList<ChannelsElement>(); //通道信息列表
            public String ownerUserIcon; //设备绑定者头像URL
            public String deviceCatalog; //设备分类
            public String ownerNickname; //设备绑定者昵称
            public String version; //版本号
            public String ownerUsername; //设备绑定者用户名
            public String deviceId; //设备ID
            public String logoUrl; //logo地址
            public String dms; //dms版本
            public String deviceModel; //设备型号
            public String baseline; //基线版本号
            public String name; //设备名称（app根据该字段判断是否通过平台注册）
            public String ability; //设备能力
            public boolean beSharedTo; //是否被分享
            public int shareState; //分享状态
            public String panoUrl; //全景url
            public boolean beSharedFrom; //是否授权访问
            public int beShareToState; //对其他用户分享状态
            public boolean canBeUpgrade; //是否可以升级
            /**
             * As an int, status needs a JSON number. A string there makes Gson throw and the whole
             * parse fail.
             */
            public int status; //状态，用来判断设备是否可用，0：可用，非0不可用
            /**
             * The code never checks paasFlag or encryptMode, so any integer from the reply is
             * kept.
             */
            public int paasFlag; //0：通过云存储注册的设备，1：没有平台信息的设备，其他：错误状态（热点模式注册的设备）
            public boolean online; //在线状态
            public int encryptMode; //内容加密方案（0：不加密，1：默认加密）
            public static class ChannelsElement {
                public int csStatus; //云存储状态
                /**
                 * Because this object is pre-created, a channel without the key still has a
                 * non-null contentEncrypt.
                 */
                public ContentEncrypt contentEncrypt = new ContentEncrypt(); //内容加密方案信息
                public String channelName; //通道名称
                public int remindStatus; //定时提醒录像 0关闭 1开启
                public int alarmStatus; //移动侦测 0关闭 1开启
                public long shareTime; //分享时间
                public boolean channelOnline; //通道在线状态
                public String channelAbility; //通道能力
                /**
                 * publicExpire and shareTime are longs, so they can hold values beyond the int
                 * range.
                 */
                public long publicExpire; //过期时间
                public int channelId; //通道id
                public boolean channelBeSharedTo; //是否被分享到其他用户
                public int sdcardState; //sd卡状态
                public String functions; //功能列表
                public int channelBeShareToState; //共享状态
                public String publicToken; //公共令牌
                public String channelPicUrl; //通道截图
                public static class ContentEncrypt {
                    public String ruleVersion; //规则版本
                    public String keyMode; //加密方式
                    /**
                     * This field is a String, unlike the int encryptMode on the device.
                     */
                    public String encryptMode;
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
                // Parse failures are printed and swallowed, so this.data stays null.
                this.data = gson.fromJson(data.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
