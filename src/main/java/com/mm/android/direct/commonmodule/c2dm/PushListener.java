package com.mm.android.direct.commonmodule.c2dm;

import android.os.Message;

/**
 * Told when stored push messages change. The camera message list hears it from PushManager
 * (onPushChanged), the door message list from PushTypeSelector (onDataChanged); each implements
 * the calls of the notifier it registers with.
 */
public interface PushListener {
	/** The camera push messages changed. */
	default void onPushChanged() {
	}

	/** A message the push handling passes on to the screen. */
	default void onMessage(Message msg) {
	}

	/** The door push messages changed. */
	default void onDataChanged() {
	}
}
