// Stands in for Firebase instance id (com.google.firebase.iid, not on Maven Central): getToken()
// is the token a device sends its pushes to. The token is made once per run of the app.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private final String token = "fiid-" + UUID.randomUUID();

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public String getToken() {
		return token;
	}
}
