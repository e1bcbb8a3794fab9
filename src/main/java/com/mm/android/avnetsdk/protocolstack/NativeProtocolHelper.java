package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Audio_Format;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_ALARM;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_COLOR;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_MOTIONDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.COLOR_PARAM;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDspCap;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.classstruct.EVENT_HANDLER;
import com.mm.android.avnetsdk.protocolstack.classstruct.PTZ_LINK;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.classstruct.WEEKSECTION;
import com.mm.android.avnetsdk.utilty.ExtByte;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Codecs of the binary structs of the old protocol (config bodies of 0xB3/0xC1, search and system
 * info replies). All integers are little-endian; "int" is 4 bytes, "u8" 1 byte, "u16" 2 bytes.
 * A device that has never stored a config may answer with a zero-filled body of the right size.
 *
 * DHTIME (4 bytes, packed int): sec | min << 6 | hour << 12 | day << 17 | month << 22 |
 * (year - 2000) << 26.
 *
 * DIRINFO2, record file of a 0xB6 reply (getStructSize(5) = 24 bytes): 0 start DHTIME, 4 end
 * DHTIME, 8 int file size (KB), 12 int start cluster, 16 u8 drive no, 17 u8 hint, 18 u8 card no,
 * 19 u8 audio/video (0 picture, 1 video), 20 u8 alarm, 21 u8 record type, 22 u16 important id.
 * With 0xB6 [16]=0x0F the records are 32 bytes (getStructSize(6)): the same 22 bytes, 2 spare,
 * 24 int important id, 28 spare int.
 *
 * Talk format (0xB4 [8]=0x0A body): 8-byte records: u16 encode type (1 PCM, 2 G711A, 4 G711U),
 * u16 bits per sample, int samples per second.
 *
 * Media ability (0x83 body): int stream mask (bit 0 main, bit 1 extra stream), then one int image
 * size mask per extra stream (bit n = resolution index n of ResolutionTransform).
 *
 * DSP ability (config 0x10 sub 1): int max encode power, int max channels.
 *
 * Encode (config 0x7F): 32 bytes per channel, the main stream then the extra stream, 16 bytes
 * each: u8 image size (resolution index), u8 bit rate control (0 CBR), u8 frames, u8 quality,
 * u8 encode mode (7 H.264), u8 AV enable (bit 0 video, bit 1 audio), u8 audio compression, u8
 * profile, int bit rate (kbit/s), int I frame interval.
 *
 * TIMESECTION = 7 ints: enable (record plans: mask 1 normal, 2 motion, 4 alarm), start hour,
 * minute, second, end hour, minute, second. WORKSHEET (config 125, 1180 bytes): int name, then
 * 7 days x 6 TIMESECTIONs.
 *
 * EVENT_HANDLER (240 bytes): 0 record mask, 4 record latch, 8 tour mask, 12 snapshot mask, 16
 * alarm out mask, 20 alarm out latch, 24 16 x PTZ link (int type 0 none/1 preset/2 tour/3
 * pattern, int value), 152 worksheet, 156 matrix mask, 160 wi alarm out, 164 event latch, then
 * the ints 168 record en, 172 tour en, 176 snap en, 180 alarm out en, 184 ptz en, 188 tip, 192
 * mail, 196 message, 200 beep, 204 voice, 208 ftp, 212 matrix en, 216 log, 220 message to net,
 * 224 reserved, 228 reserved2, then u8 232 MMS en, 233 snapshot period, 234 snapshot times, 235
 * mail type, 236 mail max length, 237 mail max time, 2 spare.
 *
 * MOTIONDETECT (config 124 sub 4, one per channel, 328 bytes): int enable, int level, int rows,
 * int columns, 18 ints region rows (bit n = column n), EVENT_HANDLER.
 * ALARM (config 124 sub 1, one per alarm input, 248 bytes): int enable, int sensor type (0 NC, 1
 * NO), EVENT_HANDLER.
 *
 * COLOR (config 126, one per channel, 8 bytes): 2 x (u8 brightness, u8 contrast, u8 hue, u8
 * saturation).
 */
public class NativeProtocolHelper {
	private static final int DIRINFO2_SIZE = 24;
	private static final int DIRINFO3_SIZE = 32;
	private static final int TALK_FORMAT_SIZE = 8;
	private static final int ENCODE_STREAM_SIZE = 16;
	private static final int ENCODE_CHANNEL_SIZE = 2 * ENCODE_STREAM_SIZE;
	private static final int TIMESECTION_SIZE = 28;
	private static final int WORKSHEET_SIZE = 4 + 7 * 6 * TIMESECTION_SIZE;
	private static final int PTZ_LINK_COUNT = 16;
	private static final int EVENT_HANDLER_SIZE = 240;
	private static final int REGION_ROWS = 18;
	private static final int MOTIONDETECT_SIZE = 16 + REGION_ROWS * 4 + EVENT_HANDLER_SIZE;
	private static final int ALARM_SIZE = 8 + EVENT_HANDLER_SIZE;
	private static final int COLOR_COUNT = 2;
	private static final int COLOR_SIZE = 4 * COLOR_COUNT;

	/**
	 * DES (ECB) of in[off..off+len), zero-padded to whole 8-byte blocks, into out. Only the first 8
	 * key bytes are used. False when out is too small or the cipher fails.
	 */
	public static boolean desEncrypt(byte[] out, byte[] in, int off, int len, byte[] key, int keyLen) {
		int blocks = (len + 7) / 8 * 8;
		if (out == null || out.length < blocks || key == null || keyLen <= 0) {
			return false;
		}
		try {
			byte[] keyBytes = new byte[8];
			System.arraycopy(key, 0, keyBytes, 0, Math.min(8, Math.min(keyLen, key.length)));
			byte[] src = new byte[blocks];
			System.arraycopy(in, off, src, 0, Math.min(len, in.length - off));
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
			byte[] enc = cipher.doFinal(src);
			System.arraycopy(enc, 0, out, 0, enc.length);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Size of a record file entry: 5 DIRINFO2, 6 the 0x0F variant.
	 */
	public static int getStructSize(int type) {
		switch (type) {
		case 5:
			return DIRINFO2_SIZE;
		case 6:
			return DIRINFO3_SIZE;
		default:
			return 0;
		}
	}

	public static void getDirInfo(byte[] buf, int off, int len, DIRINFO2[] out) {
		readDirInfo(buf, off, len, out, DIRINFO2_SIZE);
	}

	public static void getDirInfo3(byte[] buf, int off, int len, DIRINFO2[] out) {
		readDirInfo(buf, off, len, out, DIRINFO3_SIZE);
		for (int i = 0; i < out.length && (i + 1) * DIRINFO3_SIZE <= len; i++) {
			out[i].ImportantRecID = ExtByte.DINT(buf, off + i * DIRINFO3_SIZE + 24);
		}
	}

	private static void readDirInfo(byte[] buf, int off, int len, DIRINFO2[] out, int size) {
		for (int i = 0; i < out.length && (i + 1) * size <= len; i++) {
			int p = off + i * size;
			DIRINFO2 d = new DIRINFO2();
			int start = ExtByte.DINT(buf, p);
			d.nSSec = start & 0x3F;
			d.nSMin = (start >> 6) & 0x3F;
			d.nSHour = (start >> 12) & 0x1F;
			d.nSDay = (start >> 17) & 0x1F;
			d.nSMonth = (start >> 22) & 0x0F;
			d.nSYear = ((start >> 26) & 0x3F) + 2000;
			int end = ExtByte.DINT(buf, p + 4);
			d.nESec = end & 0x3F;
			d.nEMin = (end >> 6) & 0x3F;
			d.nEHour = (end >> 12) & 0x1F;
			d.nEDay = (end >> 17) & 0x1F;
			d.nEMonth = (end >> 22) & 0x0F;
			d.nEYear = ((end >> 26) & 0x3F) + 2000;
			d.nFileSize = ExtByte.DINT(buf, p + 8);
			d.nStartCluster = ExtByte.DINT(buf, p + 12);
			d.nDriveNo = buf[p + 16];
			d.HInt = buf[p + 17];
			d.nCardNo = buf[p + 18] & 0xFF;
			d.nAudioOrVideo = buf[p + 19] & 0xFF;
			d.alarm = buf[p + 20] & 0xFF;
			d.RecType = buf[p + 21] & 0xFF;
			d.ImportantRecID = (buf[p + 22] & 0xFF) | ((buf[p + 23] & 0xFF) << 8);
			out[i] = d;
		}
	}

	/**
	 * Packs a time as DHTIME into out[0..3].
	 */
	public static void getDHTIMEBuffer(byte[] out, int year, int month, int day, int hour, int minute, int second) {
		int time = (second & 0x3F) | ((minute & 0x3F) << 6) | ((hour & 0x1F) << 12) | ((day & 0x1F) << 17)
				| ((month & 0x0F) << 22) | (((year - 2000) & 0x3F) << 26);
		ExtByte.DWORD(out, 0, time);
	}

	/**
	 * Fills out[] with the talk formats of buf[off..off+len); returns how many.
	 */
	public static int getTalkFormat(byte[] buf, int off, int len, AV_Audio_Format[] out, int max) {
		int count = Math.min(len / TALK_FORMAT_SIZE, Math.min(max, out.length));
		for (int i = 0; i < count; i++) {
			int p = off + i * TALK_FORMAT_SIZE;
			if (out[i] == null) {
				out[i] = new AV_Audio_Format();
			}
			out[i].nEncodeType = (buf[p] & 0xFF) | ((buf[p + 1] & 0xFF) << 8);
			out[i].nBitsPerSample = (buf[p + 2] & 0xFF) | ((buf[p + 3] & 0xFF) << 8);
			out[i].nSamplesPerSecond = ExtByte.DINT(buf, p + 4);
		}
		return count < 0 ? 0 : count;
	}

	/**
	 * Returns the stream mask of a media ability body and fills masks[] with the image size mask of
	 * each extra stream.
	 */
	public static int getExtStream(byte[] buf, int[] masks) {
		if (buf == null || buf.length < 4) {
			return 0;
		}
		int count = Math.min(masks.length, (buf.length - 4) / 4);
		for (int i = 0; i < count; i++) {
			masks[i] = ExtByte.DINT(buf, 4 + i * 4);
		}
		return ExtByte.DINT(buf, 0);
	}

	public static ClassDevDspCap getDevDspCap(byte[] buf, int off) {
		ClassDevDspCap cap = new ClassDevDspCap();
		if (buf != null && buf.length >= off + 8) {
			cap.MaxEncodePower = ExtByte.DINT(buf, off);
			cap.MaxSupportChannel = ExtByte.DINT(buf, off + 4);
		}
		return cap;
	}

	/**
	 * Encode options of up to chCount channels from buf[off..].
	 */
	public static ClassEncodeOption[] getAssiOption(byte[] buf, int off, int chCount) {
		int count = Math.min(chCount, (buf.length - off) / ENCODE_CHANNEL_SIZE);
		if (count < 0) {
			count = 0;
		}
		ClassEncodeOption[] options = new ClassEncodeOption[count];
		for (int i = 0; i < count; i++) {
			int p = off + i * ENCODE_CHANNEL_SIZE;
			ClassEncodeOption o = new ClassEncodeOption();
			o.mainImageSize = buf[p];
			o.mainBitRateControl = buf[p + 1];
			o.mainFrames = buf[p + 2];
			o.mainImgQlty = buf[p + 3];
			o.mainEncodeMode = buf[p + 4];
			o.mainAVEnable = buf[p + 5];
			o.mainVideoEnable = (byte) (o.mainAVEnable & 0x01);
			o.mainAudioEnable = (byte) ((o.mainAVEnable >> 1) & 0x01);
			o.mainAudioCompression = buf[p + 6];
			o.mainProfile = buf[p + 7];
			o.mainusBitRate = ExtByte.DINT(buf, p + 8);
			o.mainIFrameInterval = ExtByte.DINT(buf, p + 12);
			p += ENCODE_STREAM_SIZE;
			o.ImageSize = buf[p];
			o.BitRateControl = buf[p + 1];
			o.Frames = buf[p + 2];
			o.ImgQlty = buf[p + 3];
			o.EncodeMode = buf[p + 4];
			o.AVEnable = buf[p + 5];
			o.VideoEnable = (byte) (o.AVEnable & 0x01);
			o.AudioEnable = (byte) ((o.AVEnable >> 1) & 0x01);
			o.AudioCompression = buf[p + 6];
			o.Profile = buf[p + 7];
			o.usBitRate = ExtByte.DINT(buf, p + 8);
			o.IFrameInterval = ExtByte.DINT(buf, p + 12);
			options[i] = o;
		}
		return options;
	}

	/**
	 * Writes options[channel] back to its place in buf.
	 */
	public static void setAssiOption(byte[] buf, ClassEncodeOption[] options, int channel) {
		int p = channel * ENCODE_CHANNEL_SIZE;
		if (buf.length < p + ENCODE_CHANNEL_SIZE) {
			return;
		}
		ClassEncodeOption o = options[channel];
		buf[p] = o.mainImageSize;
		buf[p + 1] = o.mainBitRateControl;
		buf[p + 2] = o.mainFrames;
		buf[p + 3] = o.mainImgQlty;
		buf[p + 4] = o.mainEncodeMode;
		buf[p + 5] = o.mainAVEnable;
		buf[p + 6] = o.mainAudioCompression;
		buf[p + 7] = o.mainProfile;
		ExtByte.DWORD(buf, p + 8, o.mainusBitRate);
		ExtByte.DWORD(buf, p + 12, o.mainIFrameInterval);
		p += ENCODE_STREAM_SIZE;
		buf[p] = o.ImageSize;
		buf[p + 1] = o.BitRateControl;
		buf[p + 2] = o.Frames;
		buf[p + 3] = o.ImgQlty;
		buf[p + 4] = o.EncodeMode;
		buf[p + 5] = o.AVEnable;
		buf[p + 6] = o.AudioCompression;
		buf[p + 7] = o.Profile;
		ExtByte.DWORD(buf, p + 8, o.usBitRate);
		ExtByte.DWORD(buf, p + 12, o.IFrameInterval);
	}

	public static CONFIG_WORKSHEET getWorkSheet(byte[] buf) {
		CONFIG_WORKSHEET sheet = new CONFIG_WORKSHEET();
		sheet.tsSchedule = new WEEKSECTION[7];
		boolean full = buf != null && buf.length >= WORKSHEET_SIZE;
		if (full) {
			sheet.iName = ExtByte.DINT(buf, 0);
		}
		for (int i = 0; i < 7; i++) {
			sheet.tsSchedule[i] = new WEEKSECTION();
			sheet.tsSchedule[i].timesection = new TIMESECTION[6];
			for (int j = 0; j < 6; j++) {
				TIMESECTION ts = new TIMESECTION();
				if (full) {
					int p = 4 + (i * 6 + j) * TIMESECTION_SIZE;
					ts.enable = ExtByte.DINT(buf, p);
					ts.startHour = ExtByte.DINT(buf, p + 4);
					ts.startMinute = ExtByte.DINT(buf, p + 8);
					ts.startSecond = ExtByte.DINT(buf, p + 12);
					ts.endHour = ExtByte.DINT(buf, p + 16);
					ts.endMinute = ExtByte.DINT(buf, p + 20);
					ts.endSecond = ExtByte.DINT(buf, p + 24);
				}
				sheet.tsSchedule[i].timesection[j] = ts;
			}
		}
		return sheet;
	}

	/**
	 * Writes the 42 sections (day-major) into buf; the worksheet name in buf is kept.
	 */
	public static void setWorkSheet(byte[] buf, CONFIG_WORKSHEET sheet, TIMESECTION[] sections) {
		if (buf == null || buf.length < WORKSHEET_SIZE) {
			return;
		}
		for (int k = 0; k < sections.length && k < 42; k++) {
			TIMESECTION ts = sections[k];
			int p = 4 + k * TIMESECTION_SIZE;
			ExtByte.DWORD(buf, p, ts.enable);
			ExtByte.DWORD(buf, p + 4, ts.startHour);
			ExtByte.DWORD(buf, p + 8, ts.startMinute);
			ExtByte.DWORD(buf, p + 12, ts.startSecond);
			ExtByte.DWORD(buf, p + 16, ts.endHour);
			ExtByte.DWORD(buf, p + 20, ts.endMinute);
			ExtByte.DWORD(buf, p + 24, ts.endSecond);
		}
	}

	private static EVENT_HANDLER getEventHandler(byte[] buf, int p) {
		EVENT_HANDLER e = new EVENT_HANDLER();
		e.dwRecord = ExtByte.DINT(buf, p);
		e.iRecordLatch = ExtByte.DINT(buf, p + 4);
		e.dwTour = ExtByte.DINT(buf, p + 8);
		e.dwSnapShot = ExtByte.DINT(buf, p + 12);
		e.dwAlarmOut = ExtByte.DINT(buf, p + 16);
		e.iAOLatch = ExtByte.DINT(buf, p + 20);
		e.PtzLink = new PTZ_LINK[PTZ_LINK_COUNT];
		for (int i = 0; i < PTZ_LINK_COUNT; i++) {
			e.PtzLink[i] = new PTZ_LINK();
			e.PtzLink[i].iType = ExtByte.DINT(buf, p + 24 + i * 8);
			e.PtzLink[i].iValue = ExtByte.DINT(buf, p + 28 + i * 8);
		}
		e.dwWorkSheet = ExtByte.DINT(buf, p + 152);
		e.dwMatrix = ExtByte.DINT(buf, p + 156);
		e.wiAlarmOut = ExtByte.DINT(buf, p + 160);
		e.iEventLatch = ExtByte.DINT(buf, p + 164);
		e.bRecordEn = ExtByte.DINT(buf, p + 168);
		e.bTourEn = ExtByte.DINT(buf, p + 172);
		e.bSnapEn = ExtByte.DINT(buf, p + 176);
		e.bAlarmOutEn = ExtByte.DINT(buf, p + 180);
		e.bPtzEn = ExtByte.DINT(buf, p + 184);
		e.bTip = ExtByte.DINT(buf, p + 188);
		e.bMail = ExtByte.DINT(buf, p + 192);
		e.bMessage = ExtByte.DINT(buf, p + 196);
		e.bBeep = ExtByte.DINT(buf, p + 200);
		e.bVoice = ExtByte.DINT(buf, p + 204);
		e.bFtp = ExtByte.DINT(buf, p + 208);
		e.bMatrixEn = ExtByte.DINT(buf, p + 212);
		e.bLog = ExtByte.DINT(buf, p + 216);
		e.bMessagetoNet = ExtByte.DINT(buf, p + 220);
		e.dReserved = ExtByte.DINT(buf, p + 224);
		e.dReserved2 = ExtByte.DINT(buf, p + 228);
		e.bMMSEn = buf[p + 232];
		e.SnapshotPeriod = buf[p + 233];
		e.SnapshotTimes = buf[p + 234];
		e.email_type = buf[p + 235];
		e.email_max_length = buf[p + 236];
		e.email_max_time = buf[p + 237];
		return e;
	}

	private static void setEventHandler(byte[] buf, int p, EVENT_HANDLER e) {
		ExtByte.DWORD(buf, p, e.dwRecord);
		ExtByte.DWORD(buf, p + 4, e.iRecordLatch);
		ExtByte.DWORD(buf, p + 8, e.dwTour);
		ExtByte.DWORD(buf, p + 12, e.dwSnapShot);
		ExtByte.DWORD(buf, p + 16, e.dwAlarmOut);
		ExtByte.DWORD(buf, p + 20, e.iAOLatch);
		for (int i = 0; i < PTZ_LINK_COUNT; i++) {
			PTZ_LINK link = (e.PtzLink != null && i < e.PtzLink.length) ? e.PtzLink[i] : null;
			ExtByte.DWORD(buf, p + 24 + i * 8, link != null ? link.iType : 0);
			ExtByte.DWORD(buf, p + 28 + i * 8, link != null ? link.iValue : 0);
		}
		ExtByte.DWORD(buf, p + 152, e.dwWorkSheet);
		ExtByte.DWORD(buf, p + 156, e.dwMatrix);
		ExtByte.DWORD(buf, p + 160, e.wiAlarmOut);
		ExtByte.DWORD(buf, p + 164, e.iEventLatch);
		ExtByte.DWORD(buf, p + 168, e.bRecordEn);
		ExtByte.DWORD(buf, p + 172, e.bTourEn);
		ExtByte.DWORD(buf, p + 176, e.bSnapEn);
		ExtByte.DWORD(buf, p + 180, e.bAlarmOutEn);
		ExtByte.DWORD(buf, p + 184, e.bPtzEn);
		ExtByte.DWORD(buf, p + 188, e.bTip);
		ExtByte.DWORD(buf, p + 192, e.bMail);
		ExtByte.DWORD(buf, p + 196, e.bMessage);
		ExtByte.DWORD(buf, p + 200, e.bBeep);
		ExtByte.DWORD(buf, p + 204, e.bVoice);
		ExtByte.DWORD(buf, p + 208, e.bFtp);
		ExtByte.DWORD(buf, p + 212, e.bMatrixEn);
		ExtByte.DWORD(buf, p + 216, e.bLog);
		ExtByte.DWORD(buf, p + 220, e.bMessagetoNet);
		ExtByte.DWORD(buf, p + 224, e.dReserved);
		ExtByte.DWORD(buf, p + 228, e.dReserved2);
		buf[p + 232] = e.bMMSEn;
		buf[p + 233] = e.SnapshotPeriod;
		buf[p + 234] = e.SnapshotTimes;
		buf[p + 235] = e.email_type;
		buf[p + 236] = e.email_max_length;
		buf[p + 237] = e.email_max_time;
	}

	/**
	 * Motion detection of up to chCount channels from buf[0..len).
	 */
	public static CONFIG_MOTIONDETECT[] getMotionEvent(byte[] buf, int chCount, int len) {
		int count = Math.max(0, Math.min(chCount, len / MOTIONDETECT_SIZE));
		CONFIG_MOTIONDETECT[] md = new CONFIG_MOTIONDETECT[count];
		for (int i = 0; i < count; i++) {
			int p = i * MOTIONDETECT_SIZE;
			md[i] = new CONFIG_MOTIONDETECT();
			md[i].bEnable = ExtByte.DINT(buf, p);
			md[i].iLevel = ExtByte.DINT(buf, p + 4);
			md[i].iRow = ExtByte.DINT(buf, p + 8);
			md[i].iCol = ExtByte.DINT(buf, p + 12);
			md[i].mRegion = new int[REGION_ROWS];
			for (int r = 0; r < REGION_ROWS; r++) {
				md[i].mRegion[r] = ExtByte.DINT(buf, p + 16 + r * 4);
			}
			md[i].hEvent = getEventHandler(buf, p + 16 + REGION_ROWS * 4);
		}
		return md;
	}

	public static void setMotionEvent(byte[] buf, CONFIG_MOTIONDETECT[] md, int chCount, int len) {
		int count = Math.min(md.length, Math.min(chCount, len / MOTIONDETECT_SIZE));
		for (int i = 0; i < count; i++) {
			int p = i * MOTIONDETECT_SIZE;
			ExtByte.DWORD(buf, p, md[i].bEnable);
			ExtByte.DWORD(buf, p + 4, md[i].iLevel);
			ExtByte.DWORD(buf, p + 8, md[i].iRow);
			ExtByte.DWORD(buf, p + 12, md[i].iCol);
			for (int r = 0; r < REGION_ROWS; r++) {
				int row = (md[i].mRegion != null && r < md[i].mRegion.length) ? md[i].mRegion[r] : 0;
				ExtByte.DWORD(buf, p + 16 + r * 4, row);
			}
			setEventHandler(buf, p + 16 + REGION_ROWS * 4, md[i].hEvent);
		}
	}

	/**
	 * Alarm inputs, at most chCount, from buf[0..len).
	 */
	public static CONFIG_ALARM[] getAlarmEvent(byte[] buf, int chCount, int len) {
		int count = Math.max(0, Math.min(chCount, len / ALARM_SIZE));
		CONFIG_ALARM[] alarms = new CONFIG_ALARM[count];
		for (int i = 0; i < count; i++) {
			int p = i * ALARM_SIZE;
			alarms[i] = new CONFIG_ALARM();
			alarms[i].bEnable = ExtByte.DINT(buf, p) != 0;
			alarms[i].iSensorType = ExtByte.DINT(buf, p + 4);
			alarms[i].hEvent = getEventHandler(buf, p + 8);
		}
		return alarms;
	}

	public static void setAlarmEvent(byte[] buf, CONFIG_ALARM[] alarms, int chCount, int len) {
		int count = Math.min(alarms.length, Math.min(chCount, len / ALARM_SIZE));
		for (int i = 0; i < count; i++) {
			int p = i * ALARM_SIZE;
			ExtByte.DWORD(buf, p, alarms[i].bEnable ? 1 : 0);
			ExtByte.DWORD(buf, p + 4, alarms[i].iSensorType);
			setEventHandler(buf, p + 8, alarms[i].hEvent);
		}
	}

	/**
	 * Colour of chCount channels from buf[off..]; null when buf holds fewer.
	 */
	public static CONFIG_COLOR[] getConfigColor(byte[] buf, int off, int chCount) {
		if (buf == null || buf.length - off < chCount * COLOR_SIZE) {
			return null;
		}
		CONFIG_COLOR[] colors = new CONFIG_COLOR[chCount];
		for (int i = 0; i < chCount; i++) {
			colors[i] = new CONFIG_COLOR();
			colors[i].Color = new COLOR_PARAM[COLOR_COUNT];
			for (int j = 0; j < COLOR_COUNT; j++) {
				int p = off + i * COLOR_SIZE + j * 4;
				COLOR_PARAM c = new COLOR_PARAM();
				c.Brightness = buf[p];
				c.Contrast = buf[p + 1];
				c.Hue = buf[p + 2];
				c.Saturation = buf[p + 3];
				colors[i].Color[j] = c;
			}
		}
		return colors;
	}

	/**
	 * Writes colors[channel] back to its place in buf.
	 */
	public static void setConfigColor(byte[] buf, CONFIG_COLOR[] colors, int channel) {
		if (buf == null || channel < 0 || channel >= colors.length || buf.length < (channel + 1) * COLOR_SIZE) {
			return;
		}
		for (int j = 0; j < COLOR_COUNT; j++) {
			int p = channel * COLOR_SIZE + j * 4;
			COLOR_PARAM c = colors[channel].Color[j];
			buf[p] = c.Brightness;
			buf[p + 1] = c.Contrast;
			buf[p + 2] = c.Hue;
			buf[p + 3] = c.Saturation;
		}
	}
}
