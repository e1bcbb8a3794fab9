package com.mm.android.direct.commonmodule.utils;

import android.content.Context;

/**
 * Reads the user's settings in the "dss_config" preferences.
 */
public class ConfigUtil {
	/**
	 * Whether the user agreed to send usage statistics (user experience program); off until
	 * agreed.
	 */
	public static boolean isFlurryEnabled(Context context) {
		return context.getSharedPreferences("dss_config", Context.MODE_PRIVATE).getBoolean("flurryEnable", false);
	}
}
