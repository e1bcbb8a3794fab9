/*
 * Sends an account, its kind, the purpose and the code the user typed, and reads back whether the
 * code matched plus a temporary access token. build serializes data under
 * common.validcode.CheckValidCode, and the Response from createResponse parses the reply.
 */
package com.telberen.client.api.common.validcode;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/// 校验验证码
public class CheckValidCode extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        /// 用户账号
        public String account;
        /// 账号类型 phone, email
        public String type;
        /// 验证码用途 resetpwd
        public String usage;
        /// 接收到的验证码数字
        public String validCode;
    }

    /// 响应数据
    public static class ResponseData {
        /// 获取到的临时accessToken
        public String accessToken;
        /// 验证码是否正确 true: 正确  false: 错误
        public boolean valid;
    }

    public static class Response extends SaasApiResponse {
        public ResponseData data;

        public void parseData(JSONObject resp) {
            Gson gson = new Gson();
            try {
                // valid is a boolean that defaults to false, so a reply lacking that key reads as
                // a wrong code, with accessToken still null.
                data = gson.fromJson(resp.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public RequestData data = new RequestData();

    public boolean build() {
        // All four request fields are Strings, so any left unset are simply left out of the JSON.
        return buildSaasApi("common.validcode.CheckValidCode", (new Gson()).toJson(data), "860059");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
