package com.mm.android.direct.commonmodule.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.direct.gdmssphone.MyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered screens when the door push messages change: they are kept in the
 * "door_pushMessages" preferences (PushMessageStore), and every change there reaches the listeners
 * (onDataChanged).
 */
public class PushTypeSelector {
	private static PushTypeSelector instance;
	private final List<PushListener> listeners = new CopyOnWriteArrayList<PushListener>();
	private SharedPreferences preferences;
	/** Held here: the preferences keep their listeners only weakly. */
	private final SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			for (PushListener listener : listeners) {
				listener.onDataChanged();
			}
		}
	};

	public static synchronized PushTypeSelector getInstance() {
		if (instance == null) {
			instance = new PushTypeSelector();
		}
		return instance;
	}

	public synchronized void register(PushListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		if (preferences == null && MyApplication.getInstance() != null) {
			preferences = MyApplication.getInstance().getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
			preferences.registerOnSharedPreferenceChangeListener(changeListener);
		}
	}

	public synchronized void unregister(PushListener listener) {
		listeners.remove(listener);
	}
}
