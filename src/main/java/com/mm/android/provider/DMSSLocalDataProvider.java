package com.mm.android.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.direct.gdmssphone.MyApplication;

/**
 * Settings kept on the phone, in the "dss_config" preferences.
 */
public class DMSSLocalDataProvider {
	private SharedPreferences preferences() {
		return MyApplication.getInstance().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
	}

	/**
	 * The page the app opens on: -1 home, 0 live preview, 3 door, 4 alarm, 8 door access.
	 */
	public int getDefaultPage() {
		return preferences().getInt("defaultPage", -1);
	}

	public void setDefaultPage(int page) {
		preferences().edit().putInt("defaultPage", page).commit();
	}
}
