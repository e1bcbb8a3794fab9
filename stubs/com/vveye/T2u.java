// Stands in for the VVeye P2P tunnel library (com.vveye.T2u, native): the tunnel server is not
// reachable here, so Status reports offline, no device is found and no port is opened. Called by
// the VV connect paths of avnetsdk and avnewnetsdk, and by avnetsdk's clean-up (Exit).
package com.vveye;

public class T2u {
	/** 1 = connected to the tunnel server. */
	public static int Status() {
		return 0;
	}

	/** 1 = the device is online on the tunnel server. */
	public static int Query(String deviceId) {
		return 0;
	}

	/** A local port forwarded to the device's port, or -1. */
	public static int AddPort(String deviceId, char remotePort, char localPort) {
		return -1;
	}

	/** 1 = the forwarded port is ready. */
	public static int PortStatus(char localPort) {
		return 0;
	}

	public static void DelPort(char localPort) {
	}

	/** Leaves the tunnel service; nothing is open here. */
	public static void Exit() {
	}
}
