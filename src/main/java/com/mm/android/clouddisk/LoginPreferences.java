/*
 * Stores the last cloud disk login form in a private SharedPreferences file, one key per field.
 * Each setter commits synchronously, so the value is written when the setter returns. The getters
 * fall back to an empty string or false, except getType, which stays null until a type is saved.
 */
package com.mm.android.clouddisk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cloud disk login form as last used: provider, account, password and auto login.
 */
public class LoginPreferences {
	private static final String NAME = "cloud_disk_login";
	private final SharedPreferences preferences;

	public LoginPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app's user id.
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** Null until a login was tried. */
	public String getType() {
		return preferences.getString("type", null);
	}

	public void setType(String type) {
		preferences.edit().putString("type", type).commit();
	}

	public String getAccount() {
		return preferences.getString("account", "");
	}

	public void setAccount(String account) {
		preferences.edit().putString("account", account).commit();
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	public void setPassword(String password) {
		preferences.edit().putString("password", password).commit();
	}

	public boolean isAutoLogin() {
		return preferences.getBoolean("autoLogin", false);
	}

	public void setAutoLogin(boolean autoLogin) {
		preferences.edit().putBoolean("autoLogin", autoLogin).commit();
	}
}
