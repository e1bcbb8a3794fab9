/*
 * Lists the friends in one group through the civil API. groupId is serialized with Gson under a
 * fixed method name. The Response maps the reply into a list of friend records holding names,
 * contact details, a shared-device count and an online flag.
 */
package com.telberen.client.api.civil.friend;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 描述：查询分组下好友列表
 */

public class GetGroupFriendsById extends CivilApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        /**
         * This is a primitive long, so an unset group id is sent as 0.
         */
        public long groupId;
    }

    @Override
    public boolean build() {
        // The boolean comes straight from the inherited civil builder.
        return buildCivilApi("civil.friend.GetGroupFriendsById", new Gson().toJson(data));
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {
        /**
         * The list is created by the constructor Gson calls. It stays empty when the reply has no
         * friends key and becomes null when the key is explicitly null.
         */
        public List<FriendsElement> friends = new ArrayList<FriendsElement>();

        public static class FriendsElement {
            public String remark; //备注
            public String username; //用户名
            public String userId; //用户ID
            public String alias; //标签
            public String userIcon; //头像
            public String nickname;
            public String email; //邮箱
            public String phoneNumber; //手机号
            public int shareDevCount; //分享设备数目
            /**
             * Gson matches by field name, so the reply must use the key isOnline exactly. A
             * missing key leaves false.
             */
            public boolean isOnline; //是否在线
        }
    }

    public static class Response extends CivilApiResponse {
        // 返回数据，如果为空，对应json字段[data]将不存在
        public ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();
            try {
                // Parse errors are printed and swallowed, leaving this.data null.
                this.data = gson.fromJson(data.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
