/*
 * Stands in for the P2P relay service that devices without a public address register with and
 * that the phone's P2P clients (DHProxyClient for DH P2P, T2u for VV P2P) reach them through. A TCP
 * server on 127.0.0.1 (port 8800, where the app's initDahuaProxy points its clients; the app finds
 * it by the system property p2p.server). One text line a request:
 *   REGISTER <serial>      from a device; "OK", and the device is online while this connection stays open
 *   STATUS                 "OK"
 *   QUERY <serial>         "1" when the device is online, else "0"
 *   CONNECT <serial> <port> "OK" and from then on the connection carries the bytes of the device's port; else "FAIL"
 * The devices it knows are its own state: those registered and still connected.
 *
 * Start beside the app:  java -cp target/classes p2p.P2PRelay
 * In tests:              P2PRelay relay = P2PRelay.start(); ... relay.stop();
 */
package p2p;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class P2PRelay {

	public static final int PORT = 8800;

	private final ServerSocket server;
	/** Online devices: serial number (upper case) to the connection they registered on. */
	private final Map<String, Socket> devices = new ConcurrentHashMap<String, Socket>();

	private P2PRelay(ServerSocket server) {
		this.server = server;
	}

	public static P2PRelay start() throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
		final P2PRelay relay = new P2PRelay(socket);
		Thread accept = new Thread("p2p-relay") {
			@Override
			public void run() {
				while (!relay.server.isClosed()) {
					try {
						final Socket client = relay.server.accept();
						Thread serve = new Thread("p2p-relay-" + client.getPort()) {
							@Override
							public void run() {
								relay.serve(client);
							}
						};
						serve.setDaemon(true);
						serve.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return relay;
	}

	/** Closes the relay and the devices' connections. */
	public void stop() {
		RelayClient.close(server);
		for (Socket device : devices.values()) {
			RelayClient.close(device);
		}
		devices.clear();
	}

	private void serve(Socket client) {
		try {
			InputStream in = client.getInputStream();
			String[] request = String.valueOf(RelayClient.readLine(in)).split(" ");
			String serial = request.length > 1 ? request[1].toUpperCase(Locale.US) : "";
			if (request[0].equals("REGISTER")) {
				devices.put(serial, client);
				RelayClient.send(client, "OK");
				while (in.read() >= 0) {
					// online until the device hangs up
				}
				devices.remove(serial, client);
				client.close();
			} else if (request[0].equals("STATUS")) {
				RelayClient.send(client, "OK");
				client.close();
			} else if (request[0].equals("QUERY")) {
				RelayClient.send(client, devices.containsKey(serial) ? "1" : "0");
				client.close();
			} else if (request[0].equals("CONNECT") && devices.containsKey(serial)) {
				Socket device = new Socket(devices.get(serial).getInetAddress(), Integer.parseInt(request[2]));
				RelayClient.send(client, "OK");
				RelayClient.pipe(client, device);
			} else {
				RelayClient.send(client, "FAIL");
				client.close();
			}
		} catch (IOException e) {
			RelayClient.close(client);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("P2P relay stand-in listening on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}
}
