package com.mm.android.tplayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

/**
 * UDP socket of the LAN device search: send goes to the search group, and a reader thread hands
 * each reply (in its 64 KB receive buffer, from offset 0) to the listener until setFlag(false) or
 * until the search time (ms) is over, which it reports through onSearchFinish. The group and port
 * are the settings tplayer.multicast.group and tplayer.multicast.port.
 */
public class MulticastClient implements Runnable {
	private static final String GROUP = System.getProperty("tplayer.multicast.group", "239.255.255.251");
	private static final int PORT = Integer.getInteger("tplayer.multicast.port", 5050);

	private final int m_nTimeout;
	private MulticastSocket m_socket = null;
	private MulticastListener m_listener = null;
	private int m_nSearchId = 0;
	private volatile boolean m_bRun = true;
	private Thread m_thread = null;

	public MulticastClient(int nTimeout) {
		m_nTimeout = nTimeout;
		try {
			m_socket = new MulticastSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void setListener(MulticastListener listener, int nSearchId) {
		m_listener = listener;
		m_nSearchId = nSearchId;
		if (m_thread == null && m_socket != null) {
			m_thread = new Thread(this, "MulticastClient");
			m_thread.start();
		}
	}

	public void setFlag(boolean bRun) {
		m_bRun = bRun;
		if (!bRun && m_socket != null) {
			m_socket.close();
		}
	}

	public void send(byte[] data) {
		if (m_socket == null) {
			return;
		}
		try {
			m_socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(GROUP), PORT));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		long lEnd = System.currentTimeMillis() + m_nTimeout;
		byte[] buf = new byte[64 * 1024];
		while (m_bRun) {
			long lLeft = lEnd - System.currentTimeMillis();
			if (lLeft <= 0) {
				break;
			}
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				m_socket.setSoTimeout((int) lLeft);
				m_socket.receive(packet);
			} catch (SocketTimeoutException e) {
				continue;
			} catch (IOException e) {
				break;
			}
			m_listener.onData(buf, packet.getLength(), m_nSearchId);
		}
		if (m_bRun) {
			m_socket.close();
			m_listener.onSearchFinish(m_nSearchId);
		}
	}
}
