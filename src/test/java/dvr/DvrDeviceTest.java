/*
 * Talks to DvrDevice over raw sockets to check its login, configuration and password rules. Each
 * request is a 32-byte header with the body length little-endian at offset 4, followed by the
 * body. Each reply is read the same way. login and rpc wrap this framing and assert the reply
 * fields each test relies on. setUp starts a device on a free port with the plain password check,
 * and one test turns on the digest check midway.
 */
package dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in device's own rules, over plain sockets: login refusals, config storage, password change. */
public class DvrDeviceTest {

	/**
	 * Started fresh for each test, so lockouts, stored configs and password changes do not carry
	 * over.
	 */
	private DvrDevice device;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system choose a free port.
		device = DvrDevice.start(0);
		// The plain check compares the password sent in the login body directly.
		device.digest = false;
	}

	@After
	public void tearDown() {
		device.stop();
	}

	/**
	 * Builds a request with the command in byte 0 and the sub-command in byte 8, writes it, then
	 * reads one whole reply.
	 */
	private static byte[] call(Socket s, int cmd, int sub, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		byte[] p = new byte[32 + b.length];
		p[0] = (byte) cmd;
		p[8] = (byte) sub;
		// The body length goes at offset 4, and the reply's own length is read from the same
		// place.
		DvrSession.putLe(p, 4, b.length);
		System.arraycopy(b, 0, p, 32, b.length);
		s.getOutputStream().write(p);
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] r = new byte[32];
		in.readFully(r);
		// The reply is sized from its header, so a body of any length is read completely.
		byte[] all = new byte[32 + DvrSession.le(r, 4)];
		System.arraycopy(r, 0, all, 0, 32);
		in.readFully(all, 32, all.length - 32);
		return all;
	}

	/**
	 * Opens a new connection per login, and each caller closes the socket it gets.
	 */
	private Socket login(String user, String password, int expectedCode) throws IOException {
		Socket s = new Socket("127.0.0.1", device.getPort());
		// The body is user and password joined by "&&", then a NUL and a Random line ending with a
		// blank line.
		byte[] r = call(s, 0xA0, 0, user + "&&" + password + "\0Random:1\r\n\r\n");
		assertEquals(0xB0, r[0] & 0xFF);
		// Byte 9 of the reply carries the result code each test compares.
		assertEquals(expectedCode, r[9]);
		return s;
	}

	/**
	 * Sends a JSON request with command 0xF6 and sub-command 7, and returns the reply body parsed
	 * as JSON.
	 */
	private static JsonObject rpc(Socket s, String json, int expectedStatus) throws IOException {
		byte[] r = call(s, 0xF6, 7, json);
		assertEquals(7, r[8]);
		// Byte 12 carries the status; the tests expect 0 for accepted calls and 4 for the refused
		// one.
		assertEquals(expectedStatus, r[12]);
		return JsonParser.parseString(new String(r, 32, r.length - 32, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	@Test
	public void loginIsRefusedWithTheCodesTheClientMaps() throws IOException {
		// An unknown user gets code 1.
		login("nobody", "admin", 1).close();
		// Each wrong password gets code 0, until LOCK_AFTER failures have been counted.
		for (int i = 0; i < DvrDevice.LOCK_AFTER; i++) {
			login("user", "wrong", 0).close();
		}
		// After that, even the right password gets code 4.
		login("user", "user", 4).close(); // locked now
		Socket s = login("admin", "admin", 8);
		byte[] names = call(s, 0xA8, 0, "");
		assertEquals("Channel01&&Channel02&&Channel03&&Channel04", new String(names, 32, names.length - 32, StandardCharsets.UTF_8));
		// Refused logins do not count, so only the admin session is logged in.
		assertEquals(1, device.loggedIn());
		s.close();

		// With digest on, an empty password is answered with code 13 and a body that carries a
		// Realm line and a numeric Random line.
		device.digest = true;
		Socket probe = new Socket("127.0.0.1", device.getPort());
		byte[] r = call(probe, 0xA0, 0, "admin&&\0Random:1\r\n\r\n");
		assertEquals(13, r[9]);
		assertTrue(new String(r, 32, r.length - 32, StandardCharsets.UTF_8).matches("(?s)Realm:.+\r\nRandom:\\d+\r\n"));
		probe.close();
	}

	@Test
	public void aConfigSetIsWhatTheNextGetReturns() throws IOException {
		// Every rpc call below reuses this one admin connection.
		Socket admin = login("admin", "admin", 8);
		JsonObject encode = rpc(admin, "{\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"Encode\",\"channel\":1},\"id\":7}", 0)
				.getAsJsonObject("params").getAsJsonObject("table");
		// Only channel 1's first main format width is changed, so the next reads can show where
		// the change landed.
		encode.getAsJsonArray("MainFormat").get(0).getAsJsonObject().getAsJsonObject("Video").addProperty("Width", 1920);
		JsonObject set = rpc(admin, "{\"method\":\"configManager.setConfig\",\"params\":{\"name\":\"Encode\",\"channel\":1,\"table\":"
				+ encode + "},\"id\":7}", 0);
		assertTrue(set.get("result").getAsBoolean());
		// Without a channel, the reply table is an array with one entry per channel.
		JsonObject all = rpc(admin, "{\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"Encode\"},\"id\":7}", 0);
		// Index 1 holds exactly the table that was set, and index 0 is different, so the set went
		// only to channel 1.
		assertEquals(encode, all.getAsJsonObject("params").getAsJsonArray("table").get(1));
		assertNotEquals(encode, all.getAsJsonObject("params").getAsJsonArray("table").get(0));
		// An unknown config name is answered with status 0 and result false, not with an error
		// status.
		assertEquals(false, rpc(admin, "{\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"Nothing\"},\"id\":7}", 0)
				.get("result").getAsBoolean());

		// A second user session runs alongside admin.
		Socket user = login("user", "user", 8);
		// The user is refused with status 4, and the device's stored channel 0 table is left
		// unchanged.
		rpc(user, "{\"method\":\"configManager.setConfig\",\"params\":{\"name\":\"Encode\",\"channel\":0,\"table\":" + encode + "},\"id\":7}", 4);
		assertNotEquals(encode, device.config.get("Encode", 0));

		// The user may set MobilePushNotification, keyed by registration id.
		rpc(user, "{\"method\":\"configManager.setConfig\",\"params\":{\"name\":\"MobilePushNotification\",\"table\":{\"reg1\":{\"DevName\":\"d\"}}},\"id\":7}", 0);
		assertEquals("d", device.config.pushRegistration("reg1").get("DevName").getAsString());
		// Deleting by "name.registration" removes only that registration.
		rpc(user, "{\"method\":\"configManager.deleteConfig\",\"params\":{\"name\":\"MobilePushNotification.reg1\"},\"id\":7}", 0);
		assertEquals(null, device.config.pushRegistration("reg1"));
		admin.close();
		user.close();
	}

	@Test
	public void passwordChangeChecksOldAndRepeatedPassword() throws IOException {
		// The body is user, old password, new password and the repeat, separated by colons.
		Socket s = login("admin", "admin", 8);
		// A wrong old password gets code 8, and a repeat that does not match gets code 9; the
		// change is only made on code 0.
		assertEquals(8, call(s, 0xA6, 10, "admin:bad:new:new")[9]);
		assertEquals(9, call(s, 0xA6, 10, "admin:admin:new:other")[9]);
		assertEquals(0, call(s, 0xA6, 10, "admin:admin:new:new")[9]);
		s.close();
		// The old password now gets code 0, and the new one logs in.
		login("admin", "admin", 0).close();
		login("admin", "new", 8).close();
	}
}
