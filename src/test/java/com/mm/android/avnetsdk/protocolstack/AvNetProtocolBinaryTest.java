/*
 * Round-trips the old binary protocol structs through the helpers that pack and unpack them, with
 * no device or network involved. One test parses a search reply built byte by byte and feeds its
 * entry into a download-start request. Others write encode, motion-detect and worksheet configs
 * into device-sized blocks for one channel and read them back. One checks the playback offset
 * across a month end. Each test builds its input by hand, so the offsets and sizes used here are
 * the layout the code under test must agree with.
 */
package com.mm.android.avnetsdk.protocolstack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_MOTIONDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.PtzLink;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import com.mm.android.avnetsdk.protocolstack.json.EncodeManagerParser;
import com.mm.android.avnetsdk.protocolstack.json.MotionDetectManagerParser;
import com.mm.android.avnetsdk.protocolstack.json.TimeSctionMangerParaser;
import com.mm.android.avnetsdk.utilty.ExtByte;

import org.junit.Test;

/**
 * The binary structs of the old protocol: what one side packs the other side reads back.
 */
public class AvNetProtocolBinaryTest {

	/**
	 * Builds one 24-byte search entry. The start time is packed at 0 and the end time at 4, 1024
	 * and the cluster are written as DWORDs at 8 and 12, and single bytes go at 16, 17, 19 and 21.
	 * Byte 17 comes back as HInt and byte 19 as nAudioOrVideo.
	 */
	private static byte[] dirInfo(int[] start, int[] end, int cluster, int audioOrVideo) {
		byte[] rec = new byte[24];
		NativeProtocolHelper.getDHTIMEBuffer(rec, start[0], start[1], start[2], start[3], start[4], start[5]);
		// getDHTIMEBuffer takes no offset, so the end time is packed into its own 4-byte buffer
		// and copied to offset 4.
		byte[] t = new byte[4];
		NativeProtocolHelper.getDHTIMEBuffer(t, end[0], end[1], end[2], end[3], end[4], end[5]);
		System.arraycopy(t, 0, rec, 4, 4);
		ExtByte.DWORD(rec, 8, 1024);
		ExtByte.DWORD(rec, 12, cluster);
		rec[16] = 2;
		rec[17] = 7;
		rec[19] = (byte) audioOrVideo;
		rec[21] = 1;
		return rec;
	}

	@Test
	public void searchReplyGivesTheFileTheDownloadRequestAsksFor() {
		// A 32-byte header plus two 24-byte entries. The DWORD at 4 gives 48 entry bytes, from
		// which the parser must produce two results.
		byte[] packet = new byte[32 + 48];
		packet[0] = (byte) 0xB6;
		ExtByte.DWORD(packet, 4, 48);
		System.arraycopy(dirInfo(new int[]{2014, 3, 9, 8, 0, 0}, new int[]{2014, 3, 9, 8, 59, 59}, 77, 1), 0, packet, 32, 24);
		System.arraycopy(dirInfo(new int[]{2014, 3, 9, 9, 0, 0}, new int[]{2014, 3, 9, 23, 30, 1}, 78, 0), 0, packet, 56, 24);

		SearchRecordResponse response = new SearchRecordResponse();
		assertTrue(response.Deserialize(packet));
		assertEquals(2, response.m_searchResult.length);
		// Entry 1 covers 9:00:00 to 23:30:01 with cluster 78 and byte 19 set to zero, so its
		// fields are distinct from entry 0.
		DIRINFO2 d = response.m_searchResult[1];
		assertEquals("2014-3-9 9:0:0 23:30:1", d.nSYear + "-" + d.nSMonth + "-" + d.nSDay + " " + d.nSHour + ":"
				+ d.nSMin + ":" + d.nSSec + " " + d.nEHour + ":" + d.nEMin + ":" + d.nESec);
		assertEquals(0, d.nAudioOrVideo);
		assertEquals(7, d.HInt);

		RecordFileInfo file = new RecordFileInfo();
		file.startTime = new AV_Time(d.nSYear, d.nSMonth, d.nSDay, d.nSHour, d.nSMin, d.nSSec, 0);
		file.endTime = new AV_Time(d.nEYear, d.nEMonth, d.nEDay, d.nEHour, d.nEMin, d.nESec, 0);
		file.nStartCluster = d.nStartCluster;
		file.nDriveNo = d.nDriveNo;
		file.HInt = d.HInt;
		DownloadFileStartRequest request = new DownloadFileStartRequest();
		request.m_nChannelID = 2;
		request.m_recordInfo = file;
		// In the request, bytes 9 and 10 hold the year little-endian (2014), byte 13 the day (9)
		// and the DINT at 17 the start cluster (78).
		byte[] start = request.Serialize();
		assertEquals((byte) 0xC2, start[0]);
		assertEquals(3, start[8]);
		assertEquals(2014, (start[9] & 0xFF) | ((start[10] & 0xFF) << 8));
		assertEquals(9, start[13]);
		assertEquals(78, ExtByte.DINT(start, 17));
		// the end time goes back in the form the search reply used
		assertEquals(ExtByte.DINT(packet, 56 + 4), ExtByte.DINT(start, 28));
	}

	private static EncodeOption option(String video, int width, int height, int fps, int kbps, boolean audio) {
		EncodeOption o = new EncodeOption();
		o.VideoEnable = true;
		o.AudioEnable = audio;
		o.AudioCompression = "G.711A";
		o.VideoCompression = video;
		o.VideoWidth = width;
		o.VideoHeight = height;
		o.VideoFPS = fps;
		o.VideoBitRate = kbps;
		o.VideoBitRateControl = "VBR";
		o.VideoQuality = 4;
		o.VideoProfile = "Main";
		return o;
	}

	@Test
	public void encodeConfigWrittenToOneChannelReadsBackAndLeavesTheOthers() {
		Encode encode = new Encode();
		encode.mainFormat[0] = option("H.264", 1280, 720, 25, 2048, true);
		encode.extraFormat[0] = option("H.264", 352, 288, 12, 256, false);
		// Three 32-byte option slots start zeroed. Only slot 1 is replaced and written back with
		// index 1, so slots 0 and 2 must still read zero bit rates.
		byte[] block = new byte[3 * 32];
		ClassEncodeOption[] options = NativeProtocolHelper.getAssiOption(block, 0, 3);
		options[1] = EncodeManagerParser.encodeToBinary(encode);
		NativeProtocolHelper.setAssiOption(block, options, 1);

		ClassEncodeOption[] read = NativeProtocolHelper.getAssiOption(block, 0, 3);
		assertEquals(3, read.length);
		assertEquals(0, read[0].mainusBitRate);
		assertEquals(0, read[2].usBitRate);
		Encode back = EncodeManagerParser.binaryToEncode(read[1], 0);
		assertEquals(1280, back.mainFormat[0].VideoWidth);
		assertEquals(720, back.mainFormat[0].VideoHeight);
		assertEquals(25, back.mainFormat[0].VideoFPS);
		assertEquals(2048, back.mainFormat[0].VideoBitRate);
		assertEquals("VBR", back.mainFormat[0].VideoBitRateControl);
		assertEquals("Main", back.mainFormat[0].VideoProfile);
		assertTrue(back.mainFormat[0].AudioEnable);
		assertEquals(352, back.extraFormat[0].VideoWidth);
		assertEquals(256, back.extraFormat[0].VideoBitRate);
		assertFalse(back.extraFormat[0].AudioEnable);
		assertTrue(back.extraFormat[0].VideoEnable);
	}

	@Test
	public void anMpeg4ExtraStreamStaysMpeg4WhenReadAndSavedAgain() {
		Encode encode = new Encode();
		encode.mainFormat[0] = option("H.264", 1280, 720, 25, 2048, true);
		encode.extraFormat[0] = option("MPEG4", 352, 288, 12, 256, false);
		// A plain round trip with no block: the extra stream's compression must come back as MPEG4
		// even though the main stream is H.264.
		Encode back = EncodeManagerParser.binaryToEncode(EncodeManagerParser.encodeToBinary(encode), 0);
		assertEquals("MPEG4", back.extraFormat[0].VideoCompression);
	}

	/**
	 * getDifSeconds takes the later time first. From 23:50 on the leap day to 00:10 the next day
	 * is 20 minutes, 1200 seconds, which requires February 2024 to be counted as 29 days.
	 */
	@Test
	public void playbackOffsetCountsAcrossAMonthEnd() {
		// 29 Feb 2024 23:50 to 1 Mar 2024 00:10
		assertEquals(1200, ProtocolDefine.getDifSeconds(new AV_Time(2024, 3, 1, 0, 10, 0, 0),
				new AV_Time(2024, 2, 29, 23, 50, 0, 0)));
	}

	@Test
	public void motionDetectAndScheduleWrittenAsBinaryReadBack() {
		MotionDetectOption table = new MotionDetectOption();
		table.enable = true;
		table.level = 4;
		// Eighteen region rows, with distinct values in the first and last, so a shifted or
		// truncated region fails the checks after reading back.
		table.region = new long[18];
		table.region[0] = 0x3FFFFF;
		table.region[17] = 0x5;
		table.eventHandler.recordEnable = true;
		table.eventHandler.recordChannels = new int[]{0, 2};
		table.eventHandler.recordLatch = 30;
		table.eventHandler.ptzLinkEnable = true;
		PtzLink preset = new PtzLink();
		preset.type = "Preset";
		preset.param1 = 5;
		table.eventHandler.ptzLink = new PtzLink[]{preset};
		// Section 0 of day 1 is enabled from 08:00 to 17:30. After the round trip it prints as "1
		// 08:00:00-17:30:00", while the untouched section of day 0 prints as all zeros.
		TimeSection section = table.eventHandler.stuTimeSect[1][0];
		section.nEnable = 1;
		section.nBeginHour = 8;
		section.nEndHour = 17;
		section.nEndMinute = 30;
		MotionDetect md = new MotionDetect();
		md.tables = new MotionDetectOption[]{table};

		// as CMotionDetectConfig writes one channel into the blocks the device gave
		byte[] mdBlock = new byte[4 * 328];
		// 1180 bytes for the worksheet block. The DWORD 9 at offset 0 must come back as iName,
		// showing setWorkSheet leaves that field in place.
		byte[] wsBlock = new byte[1180];
		ExtByte.DWORD(wsBlock, 0, 9);
		CONFIG_WORKSHEET sheet = new CONFIG_WORKSHEET();
		// Four channels of 328 bytes are read from the zeroed block, only channel 2 is replaced,
		// and the array is written back. Channels 0, 1 and 3 therefore stay disabled.
		CONFIG_MOTIONDETECT[] current = NativeProtocolHelper.getMotionEvent(mdBlock, 4, mdBlock.length);
		// The conversion also fills sheet with the table's schedule, which is then written as the
		// worksheet and read back as the time sections.
		current[2] = MotionDetectManagerParser.motionDetectToBinary(md, sheet, 4)[0];
		NativeProtocolHelper.setMotionEvent(mdBlock, current, 4, mdBlock.length);
		// Flattens 7 days of 6 sections into 42 entries in day order: entry i is day i/6, section
		// i%6. For example, entry 13 is day 2, section 1.
		TIMESECTION[] sections = new TIMESECTION[42];
		for (int i = 0; i < 42; i++) {
			sections[i] = sheet.tsSchedule[i / 6].timesection[i % 6];
		}
		NativeProtocolHelper.setWorkSheet(wsBlock, sheet, sections);

		CONFIG_WORKSHEET readSheet = NativeProtocolHelper.getWorkSheet(wsBlock);
		assertEquals(9, readSheet.iName);
		MotionDetect back = MotionDetectManagerParser.binaryToMotionDetect(
				NativeProtocolHelper.getMotionEvent(mdBlock, 4, mdBlock.length), readSheet, 4);
		// Reading back yields all four channels, not just the one that was set.
		assertEquals(4, back.tables.length);
		assertFalse(back.tables[0].enable);
		MotionDetectOption t = back.tables[2];
		assertTrue(t.enable);
		assertEquals(4, t.level);
		assertEquals(0x3FFFFF, t.region[0]);
		assertEquals(0x5, t.region[17]);
		assertTrue(t.eventHandler.recordEnable);
		assertArrayEquals(new int[]{0, 2}, t.eventHandler.recordChannels);
		assertEquals(30, t.eventHandler.recordLatch);
		assertEquals("Preset", t.eventHandler.ptzLink[0].type);
		assertEquals(5, t.eventHandler.ptzLink[0].param1);
		assertEquals("1 08:00:00-17:30:00", t.eventHandler.stuTimeSect[1][0].toString());
		assertEquals("0 00:00:00-00:00:00", t.eventHandler.stuTimeSect[0][0].toString());
	}

	@Test
	public void recordPlanTypesSurviveTheBinaryWorksheet() {
		TimeSection[][] plan = new TimeSection[7][6];
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				plan[i][j] = new TimeSection();
			}
		}
		// Section 5 of day 6, the last slot, has normal and alarm recording on.
		// deserializeRecordTypeToBinary runs before conversion and serializeRecordTypeToBinary
		// after reading. The flags must match what was set, with motion still off.
		plan[6][5].normalEnable = true;
		plan[6][5].alarmEnable = true;
		plan[6][5].nEndHour = 23;
		plan[6][5].deserializeRecordTypeToBinary();
		CONFIG_WORKSHEET sheet = TimeSctionMangerParaser.timeSectionToBinary(plan, 0);
		TIMESECTION[] sections = new TIMESECTION[42];
		for (int i = 0; i < 42; i++) {
			sections[i] = sheet.tsSchedule[i / 6].timesection[i % 6];
		}
		// Same 1180-byte worksheet block size as in the motion test.
		byte[] block = new byte[1180];
		NativeProtocolHelper.setWorkSheet(block, sheet, sections);

		TimeSection back = TimeSctionMangerParaser.binaryToTimeSection(NativeProtocolHelper.getWorkSheet(block))[6][5];
		back.serializeRecordTypeToBinary();
		assertTrue(back.normalEnable);
		assertFalse(back.motionEnable);
		assertTrue(back.alarmEnable);
		assertEquals(23, back.nEndHour);
	}
}
