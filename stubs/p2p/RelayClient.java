/*
 * Stands in for the client half of the native P2P libraries (DH P2P behind DHProxyClient, VV P2P
 * behind T2u): it asks the relay stand-in (P2PRelay) about devices and maps local ports on
 * 127.0.0.1 to a device's port through it. Each connection made to a mapped local port becomes a
 * CONNECT tunnel through the relay.
 */
package p2p;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RelayClient {

	/** A local port mapped to a device's port: its listening socket, its tunnels and its state (1 connected, 2 failed). */
	private static class Mapping {
		ServerSocket local;
		final Set<Socket> open = ConcurrentHashMap.newKeySet();
		int status;
	}

	private final String host;
	private final int port;
	private final Map<Integer, Mapping> mappings = new ConcurrentHashMap<Integer, Mapping>();

	public RelayClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** One request to the relay; its answer, or null when the relay cannot be reached. */
	public String ask(String request) {
		try (Socket socket = new Socket(host, port)) {
			send(socket, request);
			return readLine(socket.getInputStream());
		} catch (IOException e) {
			return null;
		}
	}

	/** Maps a local port (0 = any free one) to the device's port; the local port, or -1. */
	public int addPort(final String serial, final int devicePort, int localPort) {
		final Mapping mapping = new Mapping();
		try {
			mapping.local = new ServerSocket(localPort, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			return -1;
		}
		mapping.status = "1".equals(ask("QUERY " + serial)) ? 1 : 2;
		Thread accept = new Thread("p2p-port-" + mapping.local.getLocalPort()) {
			@Override
			public void run() {
				while (!mapping.local.isClosed()) {
					try {
						tunnel(mapping, mapping.local.accept(), serial, devicePort);
					} catch (IOException e) {
						// closed by delPort
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		mappings.put(mapping.local.getLocalPort(), mapping);
		return mapping.local.getLocalPort();
	}

	private void tunnel(Mapping mapping, Socket local, String serial, int devicePort) {
		mapping.open.add(local);
		try {
			Socket relay = new Socket();
			relay.connect(new InetSocketAddress(host, port));
			mapping.open.add(relay);
			send(relay, "CONNECT " + serial + " " + devicePort);
			if ("OK".equals(readLine(relay.getInputStream()))) {
				pipe(local, relay);
				return;
			}
			relay.close();
		} catch (IOException e) {
			// relay gone
		}
		close(local);
	}

	/** 1 connected, 2 failed, -1 no such port. */
	public int portStatus(int localPort) {
		Mapping mapping = mappings.get(localPort);
		return mapping == null ? -1 : mapping.status;
	}

	/** Ends the mapping and its tunnels. */
	public void delPort(int localPort) {
		Mapping mapping = mappings.remove(localPort);
		if (mapping != null) {
			close(mapping.local);
			for (Socket socket : mapping.open) {
				close(socket);
			}
		}
	}

	public void delAll() {
		for (Integer localPort : mappings.keySet()) {
			delPort(localPort);
		}
	}

	static void send(Socket socket, String line) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write((line + "\n").getBytes("UTF-8"));
		out.flush();
	}

	/** One line, read byte by byte so that nothing after it is taken from the stream; null at its end. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				return null;
			}
			line.write(c);
		}
		return line.toString("UTF-8");
	}

	/** Copies bytes both ways until either side ends, then closes both. */
	static void pipe(final Socket a, final Socket b) {
		for (final Socket[] way : new Socket[][] { { a, b }, { b, a } }) {
			Thread copy = new Thread("p2p-pipe") {
				@Override
				public void run() {
					byte[] buffer = new byte[16384];
					try {
						InputStream in = way[0].getInputStream();
						OutputStream out = way[1].getOutputStream();
						int n;
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
							out.flush();
						}
					} catch (IOException e) {
						// one side closed
					}
					close(a);
					close(b);
				}
			};
			copy.setDaemon(true);
			copy.start();
		}
	}

	static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
