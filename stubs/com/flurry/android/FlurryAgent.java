// Stands in for the Flurry analytics agent (com.flurry.android, not served): the events the app
// reports are written to the log instead of being sent to the analytics service.
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void logEvent(String eventId) {
		Log.i(TAG, eventId);
	}

	/** The older name of logEvent. */
	public static void onEvent(String eventId) {
		logEvent(eventId);
	}
}
