package com.mm.Component.NameSolution;

import com.mm.android.direct.gdmssphone.MyApplication;

/**
 * How devices reached through the P2P cloud are found: the relay server of the user's country,
 * and the P2P information found per device address (MyApplication's table), which is found again
 * once reset.
 */
public class INameSolution {
	private static INameSolution instance;
	private String relayServer;
	private String relayCountry;

	public static synchronized INameSolution instance() {
		if (instance == null) {
			instance = new INameSolution();
		}
		return instance;
	}

	/**
	 * Forgets the P2P information found for every device.
	 */
	public void resetAllPolicy() {
		if (MyApplication.getInstance() != null) {
			MyApplication.getInstance().getP2PInfoTable().clear();
		}
	}

	/**
	 * The relay server ("host:port") that serves the country with this code.
	 */
	public synchronized void setTcpRelayInfo(String server, String country) {
		relayServer = server;
		relayCountry = country;
	}
}
