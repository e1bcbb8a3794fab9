package com.mm.android.tplayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP connection of the transport. connect starts a reader thread that hands what arrives to the
 * listener's onData, with the bytes it left unread the time before at the front. A lost connection
 * is reported through onDisconnect while disconnect detection is on, or, with reconnect enabled,
 * is connected again and reported through onReconnect. heartbeat sends the keep-alive packet.
 */
public class TPTCPClient implements Runnable {
	/** Larger than any packet: the listener drops a packet that does not fit. */
	private static final int RECV_BUF_LEN = 2 * 1024 * 1024;
	private static int s_nextConnectID = 1;

	private final int m_connectID;
	private ITPListener m_listener = null;
	private Socket m_socket = null;
	private OutputStream m_out = null;
	private boolean m_bClosed = true;
	private boolean m_bDetectDisconnect = true;
	private boolean m_bReconnect = false;
	private byte[] m_keepLiveBuf = null;
	private String m_strIp = null;
	private int m_nPort = 0;
	private int m_nTimeout = 0;

	public TPTCPClient() {
		synchronized (TPTCPClient.class) {
			m_connectID = s_nextConnectID++;
		}
	}

	public void setListener(ITPListener listener) {
		m_listener = listener;
	}

	/** Returns 0 once connected, -1 if the transport is not started or the connection fails. */
	public int connect(String strIp, int nPort, int nTimeout) {
		GlobalTplayerData data = TPObject.getData();
		if (data == null) {
			return -1;
		}
		close();
		Socket socket = new Socket();
		try {
			socket.setTcpNoDelay(true);
			socket.connect(new InetSocketAddress(strIp, nPort), nTimeout);
			synchronized (this) {
				m_socket = socket;
				m_out = socket.getOutputStream();
				m_bClosed = false;
				m_strIp = strIp;
				m_nPort = nPort;
				m_nTimeout = nTimeout;
			}
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e1) {
			}
			return -1;
		}
		data.addClient(this);
		new Thread(this, "TPTCPClient " + m_connectID).start();
		return 0;
	}

	/** Returns 0 once all of data is sent, -1 if not connected or the send fails. */
	public int write(int nMsgClass, byte[] data) {
		synchronized (this) {
			if (m_out == null) {
				return -1;
			}
			try {
				m_out.write(data);
				m_out.flush();
			} catch (IOException e) {
				return -1;
			}
		}
		ITPListener listener = m_listener;
		if (listener != null) {
			listener.onSendDataAck(m_connectID, data.length);
		}
		return 0;
	}

	public void close() {
		Socket socket;
		synchronized (this) {
			m_bClosed = true;
			socket = m_socket;
			m_socket = null;
			m_out = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		GlobalTplayerData data = TPObject.getData();
		if (data != null) {
			data.removeClient(this);
		}
	}

	public void heartbeat() {
		byte[] keepLiveBuf = m_keepLiveBuf;
		if (keepLiveBuf != null) {
			write(0, keepLiveBuf);
		}
	}

	public void setKeepLiveBuf(byte[] keepLiveBuf) {
		m_keepLiveBuf = keepLiveBuf;
	}

	public void setDetectDisconnect(boolean bDetect) {
		m_bDetectDisconnect = bDetect;
	}

	public void setReconnectEnable(boolean bReconnect) {
		m_bReconnect = bReconnect;
	}

	@Override
	public void run() {
		Socket socket;
		synchronized (this) {
			socket = m_socket;
		}
		if (socket == null) {
			return;
		}
		byte[] buf = new byte[RECV_BUF_LEN];
		int nHeld = 0;
		try {
			InputStream in = socket.getInputStream();
			int nRead;
			while ((nRead = in.read(buf, nHeld, buf.length - nHeld)) >= 0) {
				int nTotal = nHeld + nRead;
				ITPListener listener = m_listener;
				int nLeft = listener != null ? listener.onData(m_connectID, buf, nTotal) : 0;
				if (nLeft < 0 || nLeft > nTotal || nLeft == buf.length) {
					nLeft = 0;
				}
				System.arraycopy(buf, nTotal - nLeft, buf, 0, nLeft);
				nHeld = nLeft;
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			if (m_bClosed || m_socket != socket) {
				return;
			}
		}
		close();
		ITPListener listener = m_listener;
		if (m_bReconnect && connect(m_strIp, m_nPort, m_nTimeout) == 0) {
			if (listener != null) {
				listener.onReconnect(m_connectID);
			}
		} else if (m_bDetectDisconnect && listener != null) {
			listener.onDisconnect(m_connectID);
		}
	}
}
