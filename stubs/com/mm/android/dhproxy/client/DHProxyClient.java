/*
 * Stands in for the native P2P relay client (com.mm.android.dhproxy.client, a JNI library that is
 * not here): a client of the relay stand-in stubs/p2p/P2PRelay at the address init names (the app
 * points it at the system property p2p.server, port 8800). Devices of types 0 and 4 (by serial
 * number) log in through the local ports it maps to them.
 */
package com.mm.android.dhproxy.client;

import p2p.RelayClient;

public class DHProxyClient {
	private volatile RelayClient relay;

	/** Connects to the relay at ip:port; true when it answers. */
	public boolean init(String ip, int port, String key) {
		relay = new RelayClient(ip, port);
		return "OK".equals(relay.ask("STATUS"));
	}

	public void exit() {
		if (relay != null) {
			relay.delAll();
		}
		relay = null;
	}

	/** A local port mapped to the device through the relay, or -1. */
	public int addPort(String devId, int devPort, int localPort) {
		return relay == null ? -1 : relay.addPort(devId, devPort, localPort);
	}

	/** 1 connected, 2 failed, below 0 no such port. */
	public int portStatus(int port) {
		return relay == null ? -1 : relay.portStatus(port);
	}

	public void delPort(int port) {
		if (relay != null) {
			relay.delPort(port);
		}
	}

	/** 3 when online with the relay, 2 when it does not answer, 0 before init. */
	public int status() {
		return relay == null ? 0 : "OK".equals(relay.ask("STATUS")) ? 3 : 2;
	}

	/** 1 when the relay knows the device online. */
	public int query(String devId) {
		return relay != null && "1".equals(relay.ask("QUERY " + devId)) ? 1 : 0;
	}
}
