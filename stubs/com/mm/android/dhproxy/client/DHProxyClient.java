/*
 * Stands in for the native P2P relay client (com.mm.android.dhproxy.client, a JNI library that is
 * not here). No relay service is reachable from here, so init fails and the calls after it answer
 * as the client does without a relay: no port mapping, relay offline, device not found. Devices of
 * types 0 and 4 (by serial number) therefore cannot log in; devices by IP or domain are not affected.
 */
package com.mm.android.dhproxy.client;

public class DHProxyClient {
	private boolean connected = false;

	/** Connects to the relay at ip:port; false, as there is none. */
	public boolean init(String ip, int port, String key) {
		connected = false;
		return connected;
	}

	public void exit() {
		connected = false;
	}

	/** A local port mapped to the device through the relay, or -1. */
	public int addPort(String devId, int devPort, int localPort) {
		return -1;
	}

	/** 1 connected, 2 failed, below 0 no such port. */
	public int portStatus(int port) {
		return -1;
	}

	public void delPort(int port) {
	}

	/** 3 when online with the relay. */
	public int status() {
		return connected ? 3 : 0;
	}

	/** 1 when the relay knows the device online. */
	public int query(String devId) {
		return 0;
	}
}
