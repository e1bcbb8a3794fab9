/*
 * Maps an SDK error code to a localized text with a switch. Five known codes get their own
 * strings, and any other code falls back to a generic text.
 */
package com.mm.android.direct.commonmodule.utils;

import android.content.Context;

import com.company.NetSDK.FinalVar;
import com.mm.android.direct.gdmssphoneLite.R;

/**
 * Texts for the device SDK's error codes.
 */
public class ErrorUtil {
	public static String getErrorMessage(int errorCode, Context context) {
		switch (errorCode) {
		case FinalVar.NET_NETWORK_ERROR:
			return context.getString(R.string.common_connect_failed);
		case FinalVar.NET_LOGIN_ERROR_PASSWORD:
			return context.getString(R.string.common_msg_pwd_modify_pwd_error);
		case FinalVar.NET_LOGIN_ERROR_USER:
			return context.getString(R.string.common_msg_user_not_exist);
		case FinalVar.NET_ERROR_GETCFG:
			return context.getString(R.string.common_msg_get_cfg_failed);
		case FinalVar.NET_ERROR_SETCFG:
			return context.getString(R.string.common_msg_save_cfg_failed);
		// For example, an unlisted code 17 gives the unknown-error text followed by " (17)", so
		// the number still shows.
		default:
			return context.getString(R.string.common_msg_unknow_error) + " (" + errorCode + ")";
		}
	}
}
