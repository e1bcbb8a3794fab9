package com.mm.android.tplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the started transport: the TCP connections open now, which cleanup closes.
 */
public class GlobalTplayerData {
	private final List<TPTCPClient> m_clients = new ArrayList<TPTCPClient>();

	public synchronized void addClient(TPTCPClient client) {
		if (!m_clients.contains(client)) {
			m_clients.add(client);
		}
	}

	public synchronized void removeClient(TPTCPClient client) {
		m_clients.remove(client);
	}

	public synchronized List<TPTCPClient> getClients() {
		return new ArrayList<TPTCPClient>(m_clients);
	}
}
