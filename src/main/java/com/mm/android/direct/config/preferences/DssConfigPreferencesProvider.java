package com.mm.android.direct.config.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in the "dss_config" preferences.
 */
public class DssConfigPreferencesProvider {
	private final SharedPreferences preferences;

	private DssConfigPreferencesProvider(Context context) {
		preferences = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
	}

	public static DssConfigPreferencesProvider getProvider(Context context) {
		return new DssConfigPreferencesProvider(context);
	}

	/** Whether the tip of the default page choice was shown. */
	public boolean isDefaultPageTipShown() {
		return preferences.getBoolean("defaultPageTipShown", false);
	}

	public void setDefaultPageTipShown(boolean shown) {
		preferences.edit().putBoolean("defaultPageTipShown", shown).commit();
	}
}
