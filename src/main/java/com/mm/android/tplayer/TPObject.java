package com.mm.android.tplayer;

/**
 * Starts and stops the transport. Connections can be opened only between startup and cleanup;
 * cleanup closes those still open.
 */
public class TPObject {
	private static GlobalTplayerData s_data = null;

	/** Each connection reads on a thread of its own, so nThreadNum is not needed; returns 0. */
	public static synchronized int startup(int nThreadNum) {
		if (s_data == null) {
			s_data = new GlobalTplayerData();
		}
		return 0;
	}

	public static void cleanup() {
		GlobalTplayerData data;
		synchronized (TPObject.class) {
			data = s_data;
			s_data = null;
		}
		if (data != null) {
			for (TPTCPClient client : data.getClients()) {
				client.close();
			}
		}
	}

	static synchronized GlobalTplayerData getData() {
		return s_data;
	}
}
