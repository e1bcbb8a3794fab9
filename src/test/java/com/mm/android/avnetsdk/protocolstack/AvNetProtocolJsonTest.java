/*
 * Checks that record-plan, motion-detect and DDNS config entities survive being written into JSON
 * request packets and read back from reply packets. Each test builds an entity and serializes a
 * set request. f6GetReply then turns that packet into the get reply a device holding the same
 * table would send, and the matching response class deserializes it so fields can be compared.
 * Every packet the helpers read or build has a 32-byte header, with the body length at offset 4
 * and the sequence at offset 8, followed by the UTF-8 JSON body. The motion-detect test also
 * covers the F5 path, and the DDNS test covers a refused reply.
 */
package com.mm.android.avnetsdk.protocolstack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNSOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.PtzLink;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.json.MD_GetMotionDetectResponseF5;
import com.mm.android.avnetsdk.protocolstack.json.MD_SetMotionDetectRequestF5;
import com.mm.android.avnetsdk.utilty.ExtByte;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Config entities sent as F5/F6 JSON come back unchanged when a device answers with what it was
 * given (as the stand-in device does).
 */
@RunWith(RobolectricTestRunner.class)
public class AvNetProtocolJsonTest {
	/**
	 * Session bytes given to every request. Read the way ExtByte.DINT reads them, they give 0x12A
	 * (0x2A + 0x01·256), which the record test expects both at header offset 24 and as the JSON
	 * "session".
	 */
	private static final byte[] SESSION = {0x2A, 0x01, 0, 0};

	/**
	 * Checks that the length field at offset 4 matches the bytes after the 32-byte header, then
	 * parses those bytes as UTF-8 JSON. A length mismatch fails the test before any parsing.
	 */
	private static JSONObject body(byte[] packet) throws Exception {
		assertEquals(packet.length - 32, ExtByte.DINT(packet, 4));
		return new JSONObject(new String(packet, 32, packet.length - 32, "utf-8"));
	}

	/**
	 * Builds a reply the response classes can read: command in byte 0, body length at offset 4,
	 * sequence at 8, JSON from 32. Every other header byte stays zero, including offset 12, which
	 * the DDNS test sets to produce a refusal.
	 */
	private static byte[] reply(int cmd, int seq, String json) throws Exception {
		byte[] b = json.getBytes("utf-8");
		byte[] packet = new byte[32 + b.length];
		packet[0] = (byte) cmd;
		ExtByte.DWORD(packet, 4, b.length);
		ExtByte.DWORD(packet, 8, seq);
		System.arraycopy(b, 0, packet, 32, b.length);
		return packet;
	}

	/** What a device holding the table of a configManager.setConfig answers to getConfig. */
	private static byte[] f6GetReply(byte[] setPacket) throws Exception {
		JSONObject set = body(setPacket);
		assertEquals("configManager.setConfig", set.getString("method"));
		JSONObject result = new JSONObject();
		result.put("result", true);
		// Echoes the set's table unchanged under params.table with result true, so any field the
		// set writes but the get reader drops shows up as a failed assertion.
		result.put("params", new JSONObject().put("table", set.getJSONObject("params").get("table")));
		// The request's JSON id becomes the reply's sequence number.
		return reply(0xF6, set.getInt("id"), result.toString());
	}

	@Test
	public void recordPlanF6RoundTrip() throws Exception {
		RecordOption option = new RecordOption();
		option.preRecord = 5;
		option.stream = 1;
		// Fills one cell of the time-section grid, row 2 section 1, which is checked at the same
		// indices in the JSON below.
		option.stuTimeSect[2][1].nBeginHour = 6;
		option.stuTimeSect[2][1].nEndHour = 24;
		option.stuTimeSect[2][1].motionEnable = true;
		option.stuTimeSect[2][1].alarmEnable = true;
		Record record = new Record();
		record.tables = new RecordOption[]{option};
		RecordSetConfigRequest request = new RecordSetConfigRequest(record);
		request.mMethodName = "Record";
		request.mChannelID = 3;
		request.m_nSequenceID = 77;
		request.m_session = SESSION;
		byte[] packet = request.Serialize();
		assertEquals((byte) 0xF6, packet[0]);
		assertEquals(77, ExtByte.DINT(packet, 8));
		assertEquals(0x12A, ExtByte.DINT(packet, 24));
		JSONObject json = body(packet);
		assertEquals(0x12A, json.getInt("session"));
		assertEquals(3, json.getJSONObject("params").getInt("channel"));
		// The cell is written as a flag number followed by a time range. The leading 6 comes from
		// the two flags set (motion and alarm) with normal left off, and hour 24 is written as
		// 24:00:00.
		assertEquals("6 06:00:00-24:00:00", json.getJSONObject("params").getJSONObject("table")
				.getJSONArray("TimeSection").getJSONArray(2).getString(1));

		RecordGetConfigResponse response = new RecordGetConfigResponse();
		response.Deserialize(f6GetReply(packet));
		assertTrue(response.bOK);
		RecordOption back = ((Record) response.value).tables[0];
		assertEquals(5, back.preRecord);
		assertEquals(1, back.stream);
		assertEquals(6, back.stuTimeSect[2][1].nBeginHour);
		// The end of 24:00:00 written above is read back as nEndHour 23, so this field does not
		// round-trip unchanged.
		assertEquals(23, back.stuTimeSect[2][1].nEndHour);
		assertFalse(back.stuTimeSect[2][1].normalEnable);
		assertTrue(back.stuTimeSect[2][1].motionEnable);
		assertTrue(back.stuTimeSect[2][1].alarmEnable);
	}

	@Test
	public void motionDetectF6AndF5RoundTrip() throws Exception {
		MotionDetectOption option = new MotionDetectOption();
		option.enable = true;
		option.level = 3;
		option.region = new long[]{6, 0, 1};
		option.eventHandler.recordEnable = true;
		option.eventHandler.recordChannels = new int[]{1};
		option.eventHandler.alarmOutChannels = new int[]{0};
		option.eventHandler.dejitter = 7;
		PtzLink link = new PtzLink();
		link.type = "Preset";
		link.param1 = 2;
		option.eventHandler.ptzLink = new PtzLink[]{link};
		option.eventHandler.stuTimeSect[0][0].nEnable = 1;
		option.eventHandler.stuTimeSect[0][0].nEndHour = 12;
		MotionDetect md = new MotionDetect();
		md.tables = new MotionDetectOption[]{option};

		MotionDetectSetConfigRequest request = new MotionDetectSetConfigRequest(md);
		request.mMethodName = "MotionDetect";
		request.m_nSequenceID = 5;
		request.m_session = SESSION;
		MotionDetectGetConfigResponse response = new MotionDetectGetConfigResponse();
		response.Deserialize(f6GetReply(request.Serialize()));
		MotionDetectOption back = ((MotionDetect) response.value).tables[0];
		assertTrue(back.enable);
		assertEquals(3, back.level);
		assertArrayEquals(new long[]{6, 0, 1}, back.region);
		assertTrue(back.eventHandler.recordEnable);
		assertArrayEquals(new int[]{1}, back.eventHandler.recordChannels);
		assertEquals(7, back.eventHandler.dejitter);
		assertEquals(2, back.eventHandler.ptzLink[0].param1);
		// A field the set never assigned comes back null, not as a default false.
		assertNull(back.eventHandler.flashEnable);
		// With nEnable 1 and end hour 12 and the begin fields left at their defaults, the cell
		// prints as flag 1 from 00:00:00 to 12:00:00.
		assertEquals("1 00:00:00-12:00:00", back.eventHandler.stuTimeSect[0][0].toString());

		// F5: the device keeps the "MotionDetect" object of the set and returns it
		MD_SetMotionDetectRequestF5 f5 = new MD_SetMotionDetectRequestF5(option, 4, 2, 1);
		f5.m_nChannel = 1;
		f5.m_nSequence = 9;
		f5.m_strCfgName = "MotionDetect";
		JSONObject set5 = body(f5.Serialize());
		// The Request block's Channel is 2, matching the constructor arguments (4, 2, 1) rather
		// than m_nChannel, which is 1.
		assertEquals(2, set5.getJSONObject("Request").getInt("Channel"));
		assertEquals("SetConfig", set5.getJSONObject("Request").getString("OperateType"));
		// Keeps only the MotionDetect object of the set body and drops its Request block before
		// feeding it back as the F5 get reply with sequence 9.
		JSONObject stored = new JSONObject().put("MotionDetect", set5.getJSONObject("MotionDetect"));
		MD_GetMotionDetectResponseF5 response5 = new MD_GetMotionDetectResponseF5();
		response5.Deserialize(reply(0xF5, 9, stored.toString()));
		MotionDetectOption back5 = response5.mMotionDetect.tables[0];
		assertTrue(back5.enable);
		assertArrayEquals(new long[]{6, 0, 1}, back5.region);
		assertArrayEquals(new int[]{1}, back5.eventHandler.recordChannels);
		assertArrayEquals(new int[]{0}, back5.eventHandler.alarmOutChannels);
		assertEquals("Preset", back5.eventHandler.ptzLink[0].type);
		assertEquals(7, back5.eventHandler.dejitter);
	}

	@Test
	public void ddnsF6RoundTrip() throws Exception {
		DDNSOption option = new DDNSOption();
		option.enable = true;
		option.protocol = "Private DDNS";
		option.address = "ddns.example";
		option.port = 80;
		option.hostName = "cam1";
		option.keepAlive = 10;
		option.defaultHostName = new DDNSOption.DefaultHostName();
		option.defaultHostName.enable = true;
		option.defaultHostName.hostName = "sn123";
		DDNS ddns = new DDNS();
		ddns.tables = new DDNSOption[]{option};
		DDNSSetConfigRequest request = new DDNSSetConfigRequest(ddns);
		request.mMethodName = "DDNS";
		request.m_nSequenceID = 3;
		request.m_session = SESSION;

		DDNSGetConfigResponse response = new DDNSGetConfigResponse();
		assertTrue(response.Deserialize(f6GetReply(request.Serialize())));
		DDNSOption back = ((DDNS) response.value).tables[0];
		assertTrue(back.enable);
		assertEquals("Private DDNS", back.protocol);
		assertEquals("ddns.example", back.address);
		assertEquals(80, back.port);
		assertEquals("cam1", back.hostName);
		assertEquals(10, back.keepAlive);
		assertEquals("sn123", back.defaultHostName.hostName);

		// Typed as the common F6 response so that nRetCode is read through that type.
		F6CommonResponse refused = new DDNSGetConfigResponse();
		byte[] packet = reply(0xF6, 3, "");
		// A nonzero byte at offset 12 with an empty body makes Deserialize return false and expose
		// that byte, 4, as nRetCode.
		packet[12] = 4;
		assertFalse(refused.Deserialize(packet));
		assertEquals(4, refused.nRetCode);
	}
}
