// Stands in for the VVeye P2P tunnel library (com.vveye.T2u, native): a client of the relay
// stand-in stubs/p2p/P2PRelay, which also serves as the tunnel server, at the host of the system
// property p2p.server (port 8800); without that property it is offline. Called by the VV connect
// paths of avnetsdk and avnewnetsdk, and by avnetsdk's clean-up (Exit).
package com.vveye;

import p2p.P2PRelay;
import p2p.RelayClient;

public class T2u {
	private static RelayClient relay;

	private static synchronized RelayClient relay() {
		String host = System.getProperty("p2p.server");
		if (relay == null && host != null) {
			relay = new RelayClient(host, P2PRelay.PORT);
		}
		return relay;
	}

	/** 1 = connected to the tunnel server. */
	public static int Status() {
		return relay() != null && "OK".equals(relay().ask("STATUS")) ? 1 : 0;
	}

	/** 1 = the device is online on the tunnel server. */
	public static int Query(String deviceId) {
		return relay() != null && "1".equals(relay().ask("QUERY " + deviceId)) ? 1 : 0;
	}

	/** A local port forwarded to the device's port, or -1. */
	public static int AddPort(String deviceId, char remotePort, char localPort) {
		return relay() == null ? -1 : relay().addPort(deviceId, remotePort, localPort);
	}

	/** 1 = the forwarded port is ready. */
	public static int PortStatus(char localPort) {
		return relay() == null ? 0 : relay().portStatus(localPort);
	}

	public static void DelPort(char localPort) {
		if (relay() != null) {
			relay().delPort(localPort);
		}
	}

	/** Leaves the tunnel service, ending its forwarded ports. */
	public static synchronized void Exit() {
		if (relay != null) {
			relay.delAll();
		}
		relay = null;
	}
}
