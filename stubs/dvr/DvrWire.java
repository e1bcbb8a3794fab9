/*
 * Stands in for a DVR/NVR device: the binary bodies it answers with (system info, record file
 * entries, talk formats, media ability, colour config) in the little-endian layouts that the
 * client's NativeProtocolHelper and SI_* replies read, and the encode capabilities it reports.
 */
package dvr;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

final class DvrWire {

	/** Bytes of one record file entry (DIRINFO2). */
	static final int DIRINFO_SIZE = 24;
	/** Resolution indexes (ResolutionTransform) of D1, CIF and 720P. */
	private static final int D1 = 0, CIF = 3, P720 = 17;

	private DvrWire() {
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Body of a 0xB4 reply for the system info types other than id, version and function list; null when unsupported. */
	static byte[] systemInfo(DvrDevice device, int type) {
		switch (type) {
		case 0x01:
			return le(16).putInt(device.channelCount).putInt(device.channelCount).putInt(device.alarmIn.length)
					.putInt(device.alarmOut.length).array();
		case 0x02: {
			ByteBuffer b = le(16 * device.disks.size());
			for (int i = 0; i < device.disks.size(); i++) {
				DvrDevice.Disk disk = device.disks.get(i);
				b.putInt(disk.totalMb).putInt(disk.freeMb).putInt(disk.state).putInt(i);
			}
			return b.array();
		}
		case 0x04:
			return le(4).putInt((1 << 7) | (1 << 5)).array(); // H.264 and MJPG
		case 0x0A: {
			ByteBuffer b = le(24);
			for (int encode : new int[] {1, 2, 4}) { // PCM, G711A, G711U at 8 kHz, 16 bit
				b.putShort((short) encode).putShort((short) 16).putInt(8000);
			}
			return b.array();
		}
		case 0x19:
			return new byte[] {1};
		case 0x20:
			return le(24).putInt(P720).putInt(25).putInt(D1).putInt(25).putInt(CIF).putInt(25).array();
		default:
			return null;
		}
	}

	/** Body of a 0x83 media ability reply: main and extra stream, the extra one in D1 or CIF. */
	static byte[] mediaAbility() {
		return le(8).putInt(3).putInt((1 << D1) | (1 << CIF)).array();
	}

	/** A binary config the device holds before any set, or null: colour (126) of every channel at 50. */
	static byte[] defaultBlock(DvrDevice device, int type) {
		if (type != 126) {
			return null;
		}
		byte[] colors = new byte[device.channelCount * 8];
		java.util.Arrays.fill(colors, (byte) 50);
		return colors;
	}

	/** A time packed as sec | min << 6 | hour << 12 | day << 17 | month << 22 | (year - 2000) << 26. */
	static int packTime(LocalDateTime t) {
		return t.getSecond() | t.getMinute() << 6 | t.getHour() << 12 | t.getDayOfMonth() << 17 | t.getMonthValue() << 22
				| (t.getYear() - 2000) << 26;
	}

	/** One record file entry of a 0xB6 search reply (audio/video byte 0 for a picture). */
	static byte[] dirInfo(DvrMedia.Record rec) {
		return le(DIRINFO_SIZE).putInt(packTime(DvrMedia.local(rec.start))).putInt(packTime(DvrMedia.local(rec.end)))
				.putInt((rec.size() + 1023) / 1024).putInt(rec.cluster)
				.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) (rec instanceof DvrMedia.Picture ? 0 : 1)).put((byte) 0).put((byte) rec.type).putShort((short) 0)
				.array();
	}

	/** Limits of the main and extra streams that encode.getConfigCaps reports. */
	static JsonObject encodeCaps() {
		JsonObject caps = new JsonObject();
		JsonArray main = new JsonArray();
		for (int i = 0; i < 3; i++) {
			main.add(streamCaps(new String[] {"1080P", "720P", "D1"}, 256, 8192));
		}
		JsonArray extra = new JsonArray();
		extra.add(streamCaps(new String[] {"D1", "CIF"}, 64, 1024));
		caps.add("MainFormat", main);
		caps.add("ExtraFormat", extra);
		return caps;
	}

	private static JsonObject streamCaps(String[] resolutions, int minRate, int maxRate) {
		JsonObject format = new JsonObject();
		JsonObject audio = new JsonObject();
		JsonArray audioTypes = new JsonArray();
		audioTypes.add("G.711A");
		audioTypes.add("PCM");
		audio.add("CompressionTypes", audioTypes);
		format.add("Audio", audio);
		JsonObject video = new JsonObject();
		JsonArray videoTypes = new JsonArray();
		videoTypes.add("H.264");
		video.add("CompressionTypes", videoTypes);
		JsonArray sizes = new JsonArray();
		for (String r : resolutions) {
			sizes.add(r);
		}
		video.add("ResolutionTypes", sizes);
		JsonArray rates = new JsonArray();
		rates.add(minRate);
		rates.add(maxRate);
		video.add("BitRateOptions", rates);
		video.addProperty("FPSMax", 25);
		JsonArray profiles = new JsonArray();
		profiles.add("Baseline");
		profiles.add("Main");
		profiles.add("High");
		video.add("H264Profile", profiles);
		format.add("Video", video);
		return format;
	}

	/** "Key:Value\r\n" lines of a text body. */
	static Map<String, String> lines(String text) {
		Map<String, String> kv = new LinkedHashMap<String, String>();
		for (String line : text.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				kv.put(line.substring(0, colon), line.substring(colon + 1));
			}
		}
		return kv;
	}
}
