/*
 * Checks the login exchange. It reads a device's digest challenge and its acceptance from 0xB0
 * replies, packs the client's 0xA0 answer, and exercises two readers of text replies. loginReply
 * fixes the reply header bytes, so the device-info assertions in the accepted case trace back to
 * them.
 */
package com.mm.android.avnetsdk.protocolstack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.MD5Helper;
import com.mm.android.avnetsdk.utilty.ParseVersionSix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login packets: the digest challenge a device sends, the answer the client packs, and the text
 * replies read on the network thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AvNetProtocolLoginTest {

	/**
	 * Builds a 0xB0 reply with the body length at offset 4, a success flag at 8 and a result code
	 * at 9. Byte 10 gives the channel count of 4 and bytes 16–17 the session id checked later. The
	 * other fixed bytes feed the remaining device-info fields.
	 */
	private static byte[] loginReply(int ok, int code, String text) throws Exception {
		byte[] body = text.getBytes("utf-8");
		byte[] r = new byte[32 + body.length];
		r[0] = (byte) 0xB0;
		r[3] = 0x50;
		ExtByte.DWORD(r, 4, body.length);
		r[8] = (byte) ok;
		r[9] = (byte) code;
		r[10] = 4;
		r[12] = 51;
		r[16] = 0x2A;
		r[17] = 0x01;
		System.arraycopy(body, 0, r, 32, body.length);
		return r;
	}

	@Test
	public void digestChallengeIsReadAndTheAnswerPacked() throws Exception {
		LoginResponse challenge = new LoginResponse();
		// A challenge (flag 1, code 14) counts as a failed login, yet Deserialize still parses
		// Realm and Random from its body for building the digest.
		assertFalse(challenge.Deserialize(loginReply(1, 14, "Realm:Login to DVR\r\nRandom:4711\r\n")));
		assertEquals(14, challenge.getM_resultCode());
		assertEquals("Login to DVR", challenge.mRealmStr);
		assertEquals("4711", challenge.mRandomStr);

		// the digest the client answers with: MD5 as lower-case hex
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Helper.encode("abc"));
		// Upper-case MD5 of user:realm:password, hashed again with user and the challenge's Random
		// as user:random:hash and upper-cased.
		String digest = MD5Helper.encode("admin:4711:" + MD5Helper.encode("admin:Login to DVR:admin").toUpperCase()).toUpperCase();
		LoginRequest request = new LoginRequest();
		request.setUsername("admin");
		request.setPassword(digest);
		request.setRandom("1400000000000");
		request.m_encryptType = LoginRequest.ENCRYPT_DES_AUT;
		byte[] packet = request.Serialize();
		assertEquals((byte) 0xA0, packet[0]);
		assertEquals(8, packet[27]);
		assertEquals(packet.length - 32, ExtByte.DINT(packet, 4));
		// a password longer than 8 bytes travels in the body only
		assertArrayEquals(new byte[16], java.util.Arrays.copyOfRange(packet, 8, 24));
		String body = new String(packet, 32, packet.length - 32, "utf-8");
		// The body joins user and digest with &&, ends that pair with a NUL, then adds the
		// client's Random line and an empty line.
		assertEquals("admin&&" + digest + "\0Random:1400000000000\r\n\r\n", body);

		LoginResponse accepted = new LoginResponse();
		assertTrue(accepted.Deserialize(loginReply(0, 0, "")));
		Afk_dvrdevice_info info = accepted.getM_stuDevInfo();
		assertEquals(5, info.protocol_version);
		assertEquals(4, info.channelcount);
		assertEquals("DHIPC", info.szDevType);
		assertArrayEquals(new byte[]{0x2A, 0x01, 0, 0}, info.sessionId);
	}

	@Test
	public void textRepliesWithoutKeyValueLinesDoNotBreakTheReader() {
		// The empty line and the "garbage" line have no key and value. They are skipped, while
		// FaultCode is still stored under id 42.
		ParseVersionSix.getInstance().Parse(42, "TransactionID:3\r\n\r\nFaultCode:OK\r\ngarbage\r\n");
		assertEquals("OK", ParseVersionSix.getInstance().getKeyVaule(42).get("FaultCode"));
		assertNull(ParseVersionSix.getInstance().getKeyVaule(42).get("garbage"));

		UAModifyUserPWResponse changed = new UAModifyUserPWResponse();
		byte[] reply = new byte[32];
		reply[0] = (byte) 0xB5;
		reply[8] = 0x0A;
		reply[9] = 8;
		// A bare 32-byte header is enough for this reply; the result code is taken from byte 9.
		assertTrue(changed.Deserialize(reply));
		assertEquals(8, changed.resultCode);
	}
}
