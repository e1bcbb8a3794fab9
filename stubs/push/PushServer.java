/*
 * Stands in for the phone's push service (Google C2DM, which is shut down). It hands out a
 * registration id to an app that registers, sending it back in a REGISTRATION intent, and
 * delivers a message sent to that id as a RECEIVE intent, as the push service would. The
 * registrations are its own in-memory state.
 */
package push;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PushServer {
	private static PushServer instance;
	private final Map<String, Context> registrations = new LinkedHashMap<String, Context>();

	public static synchronized PushServer instance() {
		if (instance == null) {
			instance = new PushServer();
		}
		return instance;
	}

	/** Issues a new id for the app and sends it back to it. */
	public synchronized String register(Context context, String senderId) {
		Context app = context.getApplicationContext();
		String id = senderId + ":" + UUID.randomUUID();
		registrations.put(id, app);
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(app.getPackageName());
		intent.addCategory(app.getPackageName());
		intent.putExtra("registration_id", id);
		app.sendBroadcast(intent);
		return id;
	}

	/** Delivers data to the app registered under the id; false when the id is unknown. */
	public synchronized boolean send(String registrationId, Map<String, String> data) {
		Context app = registrations.get(registrationId);
		if (app == null) {
			return false;
		}
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setPackage(app.getPackageName());
		intent.addCategory(app.getPackageName());
		for (Map.Entry<String, String> entry : data.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		app.sendBroadcast(intent);
		return true;
	}
}
