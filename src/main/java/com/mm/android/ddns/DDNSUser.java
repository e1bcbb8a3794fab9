/*
 * Plain holder for the account data sent at registration. toString serializes every field into a
 * JSON object keyed by the field names, and DDNSHelper.userRegister sends that text as one string
 * property.
 */
package com.mm.android.ddns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息.
 * 
 */
public class DDNSUser {
	/**
	 * 用户名.
	 */
	public String userName;
	/**
	 * 密码.
	 */
	public String password;
	/**
	 * 真实姓名.
	 */
	public String realName;
	/**
	 * 国家/地区.
	 */
	public int country;
	/**
	 * 公司名.
	 */
	public String companyName;
	/**
	 * 公司地址.
	 */
	public String companyAddress;
	/**
	 * 电话.
	 */
	public String phone;
	/**
	 * 是否允许发送信息.
	 */
	public int isSendEmail;
	/**
	 * 账户启用状态.
	 */
	public int enableStat;
	
	/**
	 * A null String field is left out, since org.json's put removes the key for a null value; if a
	 * put throws, the fields written so far are still returned.
	 */
	@Override
	public String toString() {
		JSONObject object = new JSONObject();
		try {
			object.put("userName", userName);
			object.put("password", password);
			object.put("realName", realName);
			object.put("country", country);
			object.put("companyName", companyName);
			object.put("companyAddress", companyAddress);
			object.put("phone", phone);
			object.put("isSendEmail", isSendEmail);
			object.put("enableStat", enableStat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
