/*
 * Requests that a verification code be sent for an account, given the account type and purpose;
 * the reply carries no data this code reads. build serializes data under
 * common.validcode.GetValidCode.
 */
package com.telberen.client.api.common.validcode;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/// 获取验证码
public class GetValidCode extends SaasApiRequest {

    /// 请求数据
    public static class RequestData {
        /// 用户账号
        public String account;
        /// 账号类型 phone, email
        public String type;
        /// 验证码用途 resetpwd
        public String usage;
    }

    /// 响应数据
    public static class ResponseData {
        /**
         * The only field, so any JSON object parses; data ends up non-null after a successful
         * parse, with this field 0 when the key is absent.
         */
        public int _nouse;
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
        // Pair with CheckValidCode, whose request takes the same account, type and usage plus the
        // code received.
        return buildSaasApi("common.validcode.GetValidCode", (new Gson()).toJson(data), "851911");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }
}
