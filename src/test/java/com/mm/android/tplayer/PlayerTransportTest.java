/*
 * Checks TPTCPClient over a real loopback socket. The client refuses to connect until
 * TPObject.startup has run. Once connected, it hands received bytes to the listener, and the
 * listener's return value tells it how many trailing bytes are left for the next call. The test
 * also sends a keepalive buffer and checks that closing the peer reports a disconnect.
 */
package com.mm.android.tplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The TCP transport the device connections of avnetsdk (CTcpSocket) run on. */
public class PlayerTransportTest {

	@Test
	public void packetsCutAcrossReadsArriveWholeAndALostLinkIsReported() throws Exception {
		// Port 0 lets the system pick a free loopback port, and a backlog of 1 is enough for the
		// single client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		TPTCPClient client = new TPTCPClient();
		// cleanup first ensures the transport is stopped, whatever an earlier test left behind.
		TPObject.cleanup();
		// Without startup, connect returns -1.
		assertEquals("not started", -1, client.connect("127.0.0.1", server.getLocalPort(), 1000));
		TPObject.startup(1);
		final List<String> packets = new CopyOnWriteArrayList<String>();
		final CountDownLatch lost = new CountDownLatch(1);
		client.setListener(new ITPListener() {
			// Each packet is one length byte followed by that many bytes, and the return value is
			// the count of bytes not yet consumed.
			public int onData(int connectID, byte[] data, int len) {
				int off = 0;
				// Worked example: the first read holds 5,'h','e'; since 0+1+5 exceeds 3, no packet
				// is taken and 3 is returned. The next call holds those bytes plus the rest, 10 in
				// all, giving "hello" at offset 0 and "abc" at offset 6.
				while (off < len && off + 1 + data[off] <= len) {
					packets.add(new String(data, off + 1, data[off]));
					off += 1 + data[off];
				}
				// The leftover bytes must be offered again with the next data, or a packet split
				// across reads would be lost.
				return len - off;
			}

			public int onDisconnect(int connectID) {
				lost.countDown();
				return 0;
			}

			public int onReconnect(int connectID) {
				return 0;
			}

			public int onSendDataAck(int connectID, int len) {
				return 0;
			}
		});
		// The listener is set before connecting so that no data arrives without it.
		assertEquals(0, client.connect("127.0.0.1", server.getLocalPort(), 1000));
		Socket peer = server.accept();
		OutputStream out = peer.getOutputStream();
		out.write(new byte[] { 5, 'h', 'e' });
		out.flush();
		// The pause makes the second write likely to arrive in a separate read, so the split
		// packet path is exercised.
		Thread.sleep(100);
		out.write(new byte[] { 'l', 'l', 'o', 3, 'a', 'b', 'c' });
		out.flush();
		// heartbeat sends the keepalive bytes, and the peer must receive exactly those four bytes.
		client.setKeepLiveBuf("beat".getBytes());
		client.heartbeat();
		byte[] beat = new byte[4];
		new DataInputStream(peer.getInputStream()).readFully(beat);
		assertEquals("beat", new String(beat));
		// Closing the peer must trigger onDisconnect within two seconds.
		peer.close();
		assertTrue(lost.await(2, TimeUnit.SECONDS));
		// The packet list is checked only after the disconnect, by which point all data has been
		// delivered.
		assertEquals(Arrays.asList("hello", "abc"), packets);
		TPObject.cleanup();
		server.close();
	}
}
