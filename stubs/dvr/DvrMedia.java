/*
 * Stands in for a DVR/NVR device: its recordings, snapshot pictures and the media frames it sends.
 * Record files are hour-long files per channel, pictures JPEG snapshots every 5 minutes; a record
 * file's bytes, and a live stream, are a sequence of frames that the player stand-in accepts (see
 * frame()).
 */
package dvr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class DvrMedia {

	/** Frames per second of a record file. */
	public static final int RECORD_FPS = 1;

	/** One record file: channel (0-based), start and end in epoch seconds, record type, id on the disk. */
	public static class Record {
		public final int channel;
		public final long start;
		public final long end;
		public final int type;
		public final int cluster;
		public final int width;
		public final int height;

		public Record(int channel, long start, long end, int type, int cluster, int width, int height) {
			this.channel = channel;
			this.start = start;
			this.end = end;
			this.type = type;
			this.cluster = cluster;
			this.width = width;
			this.height = height;
		}

		public int frames() {
			return (int) (end - start) * RECORD_FPS;
		}

		public byte[] frame(int index) {
			return DvrMedia.frame(channel, width, height, start + index / RECORD_FPS, index);
		}

		/** Bytes of the whole file (its frames are all of one length). */
		public int size() {
			return frames() * frame(0).length;
		}

		/** The file as it is downloaded. */
		public byte[] bytes() {
			ByteBuffer all = ByteBuffer.allocate(size());
			for (int i = 0; i < frames(); i++) {
				all.put(frame(i));
			}
			return all.array();
		}
	}

	/** One snapshot picture: a record entry of no length whose one "frame" is a JPEG of the channel. */
	public static class Picture extends Record {
		public Picture(int channel, long time, int cluster) {
			super(channel, time, time, 0, cluster, 64, 48);
		}

		@Override
		public int frames() {
			return 1;
		}

		@Override
		public byte[] frame(int index) {
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = image.createGraphics();
			g.setColor(new java.awt.Color(0x204080 * (channel + 1) & 0xFFFFFF));
			g.fillRect(0, 0, width, height);
			g.setColor(java.awt.Color.WHITE);
			g.drawString(Long.toString(start % 86400), 2, height / 2);
			g.dispose();
			java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
			try {
				javax.imageio.ImageIO.write(image, "jpg", jpg);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			return jpg.toByteArray();
		}
	}

	/** Snapshots taken every 5 minutes on every channel from the first day up to now. */
	static void pictureDays(DvrDevice device, LocalDate first, LocalDate last) {
		LocalDateTime now = LocalDateTime.now();
		for (int c = 0; c < device.channelCount; c++) {
			for (LocalDateTime t = first.atStartOfDay(); !t.toLocalDate().isAfter(last) && !t.isAfter(now); t = t.plusMinutes(5)) {
				device.pictures.add(new Picture(c, epoch(t), device.pictures.size() + 1));
			}
		}
	}

	/** Adds hour-long regular recordings for every channel from the first day up to the last full hour. */
	static void recordDays(DvrDevice device, LocalDate first, LocalDate last) {
		LocalDateTime now = LocalDateTime.now();
		for (int c = 0; c < device.channelCount; c++) {
			for (LocalDateTime t = first.atStartOfDay(); !t.toLocalDate().isAfter(last) && !t.plusHours(1).isAfter(now); t = t.plusHours(1)) {
				device.records.add(new Record(c, epoch(t), epoch(t.plusHours(1)) - 1, 0, device.records.size() + 1, 1280, 720));
			}
		}
	}

	public static long epoch(LocalDateTime time) {
		return time.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	public static LocalDateTime local(long epoch) {
		return LocalDateTime.ofEpochSecond(epoch, 0, ZoneId.systemDefault().getRules().getOffset(java.time.Instant.ofEpochSecond(epoch)));
	}

	/**
	 * One video frame in the stream format of the player stand-in: a 20-byte header ("TSTF", frame
	 * length with the header, 0 = video, spare byte, width, height, 2 spare bytes, time in epoch
	 * seconds, all little-endian) and a payload of a test pattern that changes with the sequence
	 * number and names the channel.
	 */
	public static byte[] frame(int channel, int width, int height, long time, int seq) {
		byte[] payload = new byte[64];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = (byte) (seq + i);
		}
		payload[0] = (byte) channel;
		return frame(0, 0, width, height, time, payload);
	}

	/** Audio frame of the same format: 1 = audio, bits per sample, samples per second, channels. */
	public static byte[] audioFrame(int bits, int rate, long time, byte[] samples) {
		return frame(1, bits, rate, 1, time, samples);
	}

	private static byte[] frame(int type, int bits, int a, int b, long time, byte[] payload) {
		ByteBuffer buf = ByteBuffer.allocate(20 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		buf.put((byte) 'T').put((byte) 'S').put((byte) 'T').put((byte) 'F').putInt(20 + payload.length);
		buf.put((byte) type).put((byte) bits).putShort((short) a).putShort((short) b).putShort((short) 0);
		buf.putInt((int) time).put(payload);
		return buf.array();
	}
}
