/*
 * Stand-in for the native play library behind DHPlayer (decoder, file index builder, feed engine,
 * snapshot, record callback and echo canceller), which is not rebuilt here. It decodes nothing:
 * each frame of input becomes one picture of the stream's size, painted as colour bars.
 *
 * Stream it reads: a frame is a 20-byte header and its payload (makeVideoFrame and makeAudioFrame
 * build one).
 *   0..3   "TSTF"
 *   4..7   length of the whole frame, header included (little-endian)
 *   8      0 video, 1 audio
 *   9      audio: bits per sample
 *   10..11 video: width; audio: samples per second (little-endian)
 *   12..13 video: height; audio: channels (little-endian)
 *   16..19 time of the frame, seconds since 1970 (little-endian)
 * Input that does not start with this header is taken whole as one video frame, of the size and
 * time of the last frame with a header (352x288 and the clock while there is none); in a file
 * (index builder type 1, getFileInfo) it is skipped, so a file with no such frame is refused.
 *
 * Player: takes frames from inputData (refused with -1 while it holds nBufCount / 20 frames) or
 * from the engine; each decodeOneVideoFrame shows the next video frame and reports through the
 * render listener: the size (onVideoInfo 3) when it changes, the frame's time (onPlayPosition),
 * and the frames left (onListInfo) once 3 or fewer are left. While recording, every frame it
 * takes goes to onFrameData with its header; while sound is on, audio frames go to onAudioInfo
 * and onAudioData. snapPicture writes the last picture shown as a JPEG.
 * Index builder: type 1 (file) reports each second's first video frame with its file offset;
 * type 0 (play buffer) keeps the frames for the engine and answers false once it holds
 * INDEX_BUFFER_LEN bytes. Engine: sendData tops the player up to nMinTime / 40 frames.
 */
package com.mm.android.avplaysdk.nativeplayer;

import android.graphics.Bitmap;

import com.mm.android.avplaysdk.indexer.IIndexListener;
import com.mm.android.avplaysdk.indexer.IndexInfo;
import com.mm.android.avplaysdk.render.IRenderListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DHPlayer {
	private static final int HEAD_LEN = 20;
	private static final int MAX_FRAME_LEN = 16 * 1024 * 1024;
	private static final int INDEX_BUFFER_LEN = 256 * 1024;
	private static final int FRAME_TIME = 40;
	private static final int[] BARS = { 0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFF00FF00,
			0xFFFF00FF, 0xFFFF0000, 0xFF0000FF, 0xFF000000 };

	private static final Map<Long, Object> s_objects = new HashMap<Long, Object>();
	private static long s_nextHandle = 1;

	private static final class Frame {
		boolean audio;
		int width, height, time, bits, rate, channels;
		long pos;
		byte[] data;
	}

	/** Cuts a byte stream into frames. */
	private static final class Framer {
		private byte[] m_carry = new byte[0];
		private long m_carryPos = 0;
		private int m_width = 352, m_height = 288, m_time = -1;
		boolean m_whole = true;

		List<Frame> push(byte[] data, int offset, int len) {
			byte[] buf = new byte[m_carry.length + len];
			System.arraycopy(m_carry, 0, buf, 0, m_carry.length);
			System.arraycopy(data, offset, buf, m_carry.length, len);
			List<Frame> frames = new ArrayList<Frame>();
			int pos = 0;
			while (pos < buf.length) {
				int left = buf.length - pos;
				if (isHeader(buf, pos, left)) {
					if (left < HEAD_LEN) {
						break;
					}
					int frameLen = getInt(buf, pos + 4);
					if (frameLen >= HEAD_LEN && frameLen <= MAX_FRAME_LEN) {
						if (left < frameLen) {
							break;
						}
						frames.add(readFrame(buf, pos, frameLen));
						pos += frameLen;
						continue;
					}
				}
				if (!m_whole) {
					pos++;
					continue;
				}
				frames.add(plainFrame(buf, pos, left));
				pos = buf.length;
			}
			m_carry = new byte[buf.length - pos];
			System.arraycopy(buf, pos, m_carry, 0, m_carry.length);
			m_carryPos += pos;
			return frames;
		}

		void clear() {
			m_carryPos += m_carry.length;
			m_carry = new byte[0];
		}

		private static boolean isHeader(byte[] buf, int pos, int left) {
			for (int i = 0; i < 4 && i < left; i++) {
				if (buf[pos + i] != "TSTF".charAt(i)) {
					return false;
				}
			}
			return true;
		}

		private Frame readFrame(byte[] buf, int pos, int frameLen) {
			Frame f = new Frame();
			f.audio = buf[pos + 8] == 1;
			f.time = getInt(buf, pos + 16);
			if (f.audio) {
				f.bits = buf[pos + 9];
				f.rate = getShort(buf, pos + 10);
				f.channels = getShort(buf, pos + 12);
			} else {
				f.width = getShort(buf, pos + 10);
				f.height = getShort(buf, pos + 12);
				m_width = f.width;
				m_height = f.height;
			}
			m_time = f.time;
			f.pos = m_carryPos + pos;
			f.data = new byte[frameLen];
			System.arraycopy(buf, pos, f.data, 0, frameLen);
			return f;
		}

		private Frame plainFrame(byte[] buf, int pos, int len) {
			byte[] payload = new byte[len];
			System.arraycopy(buf, pos, payload, 0, len);
			Frame f = new Frame();
			f.width = m_width;
			f.height = m_height;
			f.time = m_time >= 0 ? m_time : (int) (System.currentTimeMillis() / 1000);
			f.pos = m_carryPos + pos;
			f.data = makeVideoFrame(f.width, f.height, f.time, payload);
			return f;
		}
	}

	private static final class Player {
		final int capacity;
		final LinkedList<Frame> queue = new LinkedList<Frame>();
		final Framer framer = new Framer();
		IRenderListener listener;
		boolean sound, recording, scale;
		int shownWidth, shownHeight, picWidth, picHeight;
		int audioBits, audioRate, audioChannels;

		Player(int capacity) {
			this.capacity = capacity;
		}
	}

	private static final class IndexBuilder {
		final int type;
		final Framer framer = new Framer();
		final LinkedList<Frame> frames = new LinkedList<Frame>();
		int bytes = 0;
		int lastTime = -1;
		IIndexListener listener;

		IndexBuilder(int type) {
			this.type = type;
			framer.m_whole = type == 0;
		}
	}

	public static byte[] makeVideoFrame(int width, int height, int time, byte[] payload) {
		return makeFrame(0, 0, width, height, time, payload);
	}

	public static byte[] makeAudioFrame(int bits, int rate, int channels, int time, byte[] pcm) {
		return makeFrame(1, bits, rate, channels, time, pcm);
	}

	private static byte[] makeFrame(int type, int bits, int a, int b, int time, byte[] payload) {
		byte[] f = new byte[HEAD_LEN + payload.length];
		System.arraycopy("TSTF".getBytes(), 0, f, 0, 4);
		putInt(f, 4, f.length);
		f[8] = (byte) type;
		f[9] = (byte) bits;
		f[10] = (byte) a;
		f[11] = (byte) (a >> 8);
		f[12] = (byte) b;
		f[13] = (byte) (b >> 8);
		putInt(f, 16, time);
		System.arraycopy(payload, 0, f, HEAD_LEN, payload.length);
		return f;
	}

	private static int getInt(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
	}

	private static int getShort(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
	}

	private static void putInt(byte[] b, int pos, int v) {
		for (int i = 0; i < 4; i++) {
			b[pos + i] = (byte) (v >> (8 * i));
		}
	}

	private static synchronized long add(Object obj) {
		long handle = s_nextHandle++;
		s_objects.put(handle, obj);
		return handle;
	}

	private static synchronized Object remove(long handle) {
		return s_objects.remove(handle);
	}

	private static synchronized Player player(long handle) {
		Object obj = s_objects.get(handle);
		return obj instanceof Player ? (Player) obj : null;
	}

	private static synchronized IndexBuilder indexer(long handle) {
		Object obj = s_objects.get(handle);
		return obj instanceof IndexBuilder ? (IndexBuilder) obj : null;
	}

	/** Takes one frame into the player: records it, plays it if audio, queues it if video. */
	private static void accept(Player p, Frame f) {
		IRenderListener l;
		boolean record, play, newFormat = false;
		synchronized (p) {
			l = p.listener;
			record = p.recording;
			play = f.audio && p.sound;
			if (!f.audio) {
				p.queue.add(f);
			} else if (play && (f.bits != p.audioBits || f.rate != p.audioRate || f.channels != p.audioChannels)) {
				p.audioBits = f.bits;
				p.audioRate = f.rate;
				p.audioChannels = f.channels;
				newFormat = true;
			}
		}
		if (l == null) {
			return;
		}
		if (record) {
			l.onFrameData(f.data, 0, f.data.length);
		}
		if (newFormat) {
			l.onAudioInfo(f.channels, f.bits, f.rate, f.rate, 0);
		}
		if (play) {
			l.onAudioData(f.data, HEAD_LEN, f.data.length - HEAD_LEN, 0);
		}
	}

	private static int[] picture(int width, int height) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = BARS[(i % width) * BARS.length / width];
		}
		return pixels;
	}

	public static int startup(String strLibName, String strPlaybackDir) {
		return 0;
	}

	public static synchronized boolean cleanup() {
		s_objects.clear();
		return true;
	}

	public static long createPlayer(int nMode, int nBufCount, boolean bHardWareDec) {
		return add(new Player(Math.max(nBufCount / 20, 4)));
	}

	public static void destroyPlayer(long hPlayer) {
		remove(hPlayer);
	}

	public static void setRenderListener(long hPlayer, IRenderListener listener) {
		Player p = player(hPlayer);
		if (p != null) {
			synchronized (p) {
				p.listener = listener;
			}
		}
	}

	public static boolean play(long hPlayer, int nDelay) {
		return player(hPlayer) != null;
	}

	public static boolean stop(long hPlayer) {
		return clearPlayList(hPlayer);
	}

	public static boolean resetPlayer(long hPlayer) {
		Player p = player(hPlayer);
		if (p == null) {
			return false;
		}
		synchronized (p) {
			p.shownWidth = 0;
			p.shownHeight = 0;
		}
		return clearPlayList(hPlayer);
	}

	public static boolean clearPlayList(long hPlayer) {
		Player p = player(hPlayer);
		if (p == null) {
			return false;
		}
		synchronized (p) {
			p.queue.clear();
			p.framer.clear();
		}
		return true;
	}

	public static int inputData(long hPlayer, byte[] data, int offset, int len) {
		Player p = player(hPlayer);
		if (p == null) {
			return -1;
		}
		List<Frame> frames = null;
		IRenderListener l;
		synchronized (p) {
			l = p.listener;
			if (p.queue.size() < p.capacity) {
				frames = p.framer.push(data, offset, len);
			}
		}
		if (frames == null) {
			if (l != null) {
				l.onLostFrame();
			}
			return -1;
		}
		for (Frame f : frames) {
			accept(p, f);
		}
		return len;
	}

	/**
	 * Shows the next video frame: returns 1 with info = width, height; 0 when none is queued; -1
	 * with info = width, height when rgba is too small (the frame stays queued).
	 */
	public static int decodeOneVideoFrame(long hPlayer, byte[] rgba, int[] info, boolean bRender) {
		Player p = player(hPlayer);
		if (p == null) {
			return 0;
		}
		Frame f;
		IRenderListener l;
		int width = 0, height = 0, left;
		boolean newSize = false;
		synchronized (p) {
			l = p.listener;
			f = p.queue.peek();
			if (f != null) {
				width = p.scale ? f.width / 2 : f.width;
				height = p.scale ? f.height / 2 : f.height;
				if (bRender && rgba.length < width * height * 4) {
					info[0] = width;
					info[1] = height;
					return -1;
				}
				p.queue.poll();
				newSize = f.width != p.shownWidth || f.height != p.shownHeight;
				p.shownWidth = f.width;
				p.shownHeight = f.height;
				p.picWidth = width;
				p.picHeight = height;
			}
			left = p.queue.size();
		}
		if (f != null) {
			if (bRender) {
				int[] pixels = picture(width, height);
				for (int i = 0; i < pixels.length; i++) {
					rgba[4 * i] = (byte) (pixels[i] >> 16);
					rgba[4 * i + 1] = (byte) (pixels[i] >> 8);
					rgba[4 * i + 2] = (byte) pixels[i];
					rgba[4 * i + 3] = (byte) 0xFF;
				}
			}
			info[0] = width;
			info[1] = height;
			info[2] = 0;
		}
		if (l != null) {
			if (newSize) {
				l.onVideoInfo(3, 25, f.width, f.height, 0);
			}
			if (f != null) {
				l.onPlayPosition(f.time);
			}
			if (left <= 3) {
				l.onListInfo(left);
			}
		}
		return f != null ? 1 : 0;
	}

	public static boolean playSound(long hPlayer) {
		Player p = player(hPlayer);
		if (p == null) {
			return false;
		}
		synchronized (p) {
			p.sound = true;
			p.audioBits = 0;
			p.audioRate = 0;
			p.audioChannels = 0;
		}
		return true;
	}

	public static boolean stopSound(long hPlayer) {
		Player p = player(hPlayer);
		if (p == null) {
			return false;
		}
		synchronized (p) {
			p.sound = false;
		}
		return true;
	}

	public static void setScaleImage(long hPlayer, boolean bScale) {
		Player p = player(hPlayer);
		if (p != null) {
			synchronized (p) {
				p.scale = bScale;
			}
		}
	}

	public static boolean snapPicture(long hPlayer, String strFileName, int nQuality) {
		Player p = player(hPlayer);
		int width, height;
		if (p == null) {
			return false;
		}
		synchronized (p) {
			width = p.picWidth;
			height = p.picHeight;
		}
		if (width == 0 || height == 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(picture(width, height), width, height, Bitmap.Config.ARGB_8888);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(strFileName);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, Math.min(Math.max(nQuality, 0), 100), out);
		} catch (IOException e) {
			return false;
		} finally {
			bitmap.recycle();
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static boolean startRecord(long hPlayer) {
		return setRecording(hPlayer, true);
	}

	public static boolean stopRecord(long hPlayer) {
		return setRecording(hPlayer, false);
	}

	private static boolean setRecording(long hPlayer, boolean bRecord) {
		Player p = player(hPlayer);
		if (p == null) {
			return false;
		}
		synchronized (p) {
			p.recording = bRecord;
		}
		return true;
	}

	/** Fills info with the times of the file's first and last frames. */
	public static boolean getFileInfo(long hPlayer, String strFileName, int[] info) {
		Framer framer = new Framer();
		framer.m_whole = false;
		boolean bFound = false;
		byte[] buf = new byte[64 * 1024];
		FileInputStream in = null;
		try {
			in = new FileInputStream(strFileName);
			int nRead;
			while ((nRead = in.read(buf)) > 0) {
				for (Frame f : framer.push(buf, 0, nRead)) {
					if (!bFound) {
						info[0] = f.time;
					}
					info[1] = f.time;
					bFound = true;
				}
			}
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		return bFound;
	}

	public static long createIndexBuilder(int nType, String strName) {
		return add(new IndexBuilder(nType));
	}

	public static void destroyIndexBuilder(long hIndexer) {
		remove(hIndexer);
	}

	public static void setIndexListener(long hIndexer, IIndexListener listener) {
		IndexBuilder ib = indexer(hIndexer);
		if (ib != null) {
			synchronized (ib) {
				ib.listener = listener;
			}
		}
	}

	public static boolean inputStream(long hIndexer, byte[] data, int offset, int len) {
		IndexBuilder ib = indexer(hIndexer);
		if (ib == null) {
			return false;
		}
		List<IndexInfo> found = new ArrayList<IndexInfo>();
		IIndexListener l;
		boolean bRoom;
		synchronized (ib) {
			l = ib.listener;
			for (Frame f : ib.framer.push(data, offset, len)) {
				if (ib.type == 0) {
					ib.frames.add(f);
					ib.bytes += f.data.length;
				} else if (!f.audio && f.time != ib.lastTime) {
					ib.lastTime = f.time;
					IndexInfo info = new IndexInfo();
					info.nDateTime = f.time;
					info.nFilePos = f.pos;
					found.add(info);
				}
			}
			bRoom = ib.bytes < INDEX_BUFFER_LEN;
		}
		for (IndexInfo info : found) {
			if (l != null) {
				l.onAddOneIndex(info);
			}
		}
		return bRoom;
	}

	public static void clearIndexList(long hIndexer) {
		IndexBuilder ib = indexer(hIndexer);
		if (ib != null) {
			synchronized (ib) {
				ib.frames.clear();
				ib.bytes = 0;
				ib.framer.clear();
			}
		}
	}

	/** Milliseconds of frames the play buffer holds. */
	public static int getIndexRemainTime(long hIndexer) {
		IndexBuilder ib = indexer(hIndexer);
		if (ib == null) {
			return 0;
		}
		synchronized (ib) {
			return ib.frames.size() * FRAME_TIME;
		}
	}

	public static long createEngine(long nMemberType) {
		return add(new Object());
	}

	public static boolean destroyEngine(long hEngine) {
		return remove(hEngine) != null;
	}

	/**
	 * Moves frames from the play buffer into the player until it holds nMinTime ms of them; 1 when
	 * done (the source may send more), 2 when the buffer or player is gone.
	 */
	public static int sendData(long hEngine, long hIndexer, long hPlayer, int nMinTime) {
		IndexBuilder ib = indexer(hIndexer);
		Player p = player(hPlayer);
		if (ib == null || p == null) {
			return 2;
		}
		int nTarget = Math.max(nMinTime / FRAME_TIME, 1);
		while (true) {
			Frame f;
			synchronized (p) {
				if (p.queue.size() >= nTarget) {
					break;
				}
			}
			synchronized (ib) {
				f = ib.frames.poll();
				if (f == null) {
					break;
				}
				ib.bytes -= f.data.length;
			}
			accept(p, f);
		}
		return 1;
	}

	public static long echoInit(int nTailLength) {
		return add(new Object());
	}

	public static void echoDeInit(long hEcho) {
		remove(hEcho);
	}

	/** The echo canceller's reference signal: 20 ms of silence at 8000 Hz, 16-bit. */
	public static byte[] echoGetSignalBuffer() {
		return new byte[320];
	}
}
