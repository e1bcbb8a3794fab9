package com.mm.android.direct.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import push.PushServer;

/**
 * The app's side of push registration. register asks the push service for a registration id;
 * the id comes back in a REGISTRATION intent (C2DMBroadcastReceiver, then C2DMBaseReceiver),
 * which stores it here.
 */
public class C2DMessaging {
	public static final String PREFERENCE = "com.google.android.c2dm";
	private static final String KEY_REGISTRATION = "dm_registration";

	public static void register(Context context, String senderId) {
		PushServer.instance().register(context, senderId);
	}

	/**
	 * "" until an id has been issued.
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(KEY_REGISTRATION, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_REGISTRATION, registrationId);
		editor.commit();
	}

	static void clearRegistrationId(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_REGISTRATION, "");
		editor.commit();
	}
}
