package com.mm.android.direct.commonmodule.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.direct.gdmssphone.MyApplication;

/**
 * Tells the listening screen when the camera push messages change: the push receiver stores each
 * message in the "pushMessage" preferences, and every change there reaches the listener.
 */
public class PushManager {
	private static PushManager instance;
	private PushListener listener;
	private SharedPreferences preferences;
	/** Held here: the preferences keep their listeners only weakly. */
	private final SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			PushListener current = listener;
			if (current != null) {
				current.onPushChanged();
			}
		}
	};

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * The screen to tell, or null to stop telling.
	 */
	public synchronized void setListener(PushListener pushListener) {
		listener = pushListener;
		if (preferences == null && MyApplication.getInstance() != null) {
			preferences = MyApplication.getInstance().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
		}
		if (preferences != null) {
			if (pushListener != null) {
				preferences.registerOnSharedPreferenceChangeListener(changeListener);
			} else {
				preferences.unregisterOnSharedPreferenceChangeListener(changeListener);
			}
		}
	}
}
