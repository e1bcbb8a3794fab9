/*
 * Stands in for a DVR/NVR device: one client connection. Reads packets (a 32-byte header with the
 * command in byte 0 and the little-endian body length in bytes 4..7, then the body), answers each
 * from the device's state, and sends live frames, playback data and talk audio while they are open.
 * Protocol version 4: one connection carries commands and streams.
 */
package dvr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DvrSession extends Thread {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final DvrDevice device;
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;

	/** Logged-in account, null before login. */
	volatile DvrDevice.Account account;
	private int sessionId;
	private String realm;
	private String random;
	/** Open live streams: channel to stream type. */
	final Map<Integer, Integer> live = new ConcurrentHashMap<Integer, Integer>();
	private final Map<Integer, Thread> senders = new ConcurrentHashMap<Integer, Thread>();
	/** Open downloads by channel. */
	private final Map<Integer, Download> downloads = new ConcurrentHashMap<Integer, Download>();
	volatile boolean talk;
	private volatile boolean talkAudio;
	/** Result of the last record search, handed out 16 at a time. */
	private List<DvrMedia.Record> found = new ArrayList<DvrMedia.Record>();
	private int foundNext;

	DvrSession(DvrDevice device, Socket socket) throws IOException {
		super("dvr-session-" + socket.getPort());
		setDaemon(true);
		this.device = device;
		this.socket = socket;
		this.in = new DataInputStream(socket.getInputStream());
		this.out = socket.getOutputStream();
	}

	@Override
	public void run() {
		try {
			byte[] header = new byte[32];
			while (true) {
				in.readFully(header);
				int len = le(header, 4);
				if (len < 0 || len > (16 << 20)) {
					break;
				}
				byte[] body = new byte[len];
				in.readFully(body);
				try {
					handle(header.clone(), body);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			close();
		}
	}

	void close() {
		live.clear();
		senders.clear();
		for (Download d : downloads.values()) {
			d.cancel();
		}
		downloads.clear();
		talk = false;
		account = null;
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		device.ended(this);
	}

	private void handle(byte[] h, byte[] body) throws IOException {
		int cmd = h[0] & 0xFF;
		if (account == null && cmd != 0xA0) {
			return; // nothing is answered before login
		}
		switch (cmd) {
		case 0xA0:
			login(h, body);
			break;
		case 0xA4:
			systemInfo(h);
			break;
		case 0xA6:
			users(h, body);
			break;
		case 0xA3:
			configGet(h);
			break;
		case 0xC1:
		case 0xC6:
			configSet(h, body);
			break;
		case 0x11:
			media(h, body);
			break;
		case 0x12:
			ptz(h);
			break;
		case 0xA5:
			search(h, body);
			break;
		case 0xC2:
			download(h);
			break;
		case 0xC9:
			stopDownload(h[8] - 1);
			break;
		case 0xCC: {
			Download d = downloads.get(h[8] - 1);
			if (d != null) {
				d.pause(h[1] == 0);
			}
			break;
		}
		case 0xCA: {
			Download d = downloads.get(h[8] - 1);
			if (d != null) {
				d.seek(le(h, 9));
			}
			break;
		}
		case 0x23:
		case 0x1B:
			alarm(cmd, h);
			break;
		case 0xA8:
			channelNames();
			break;
		case 0x83: {
			byte[] r = header(0x83);
			r[8] = h[8];
			send(r, DvrWire.mediaAbility());
			break;
		}
		case 0xC0:
		case 0x1D:
			talk(cmd, h, body);
			break;
		case 0x0A:
			close();
			break;
		case 0xF6:
			rpc(h, body);
			break;
		default:
			break; // heartbeat and unknown commands need no answer
		}
	}

	// ---------------------------------------------------------------- packets

	static int le(byte[] b, int off) {
		return ByteBuffer.wrap(b, off, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	static void putLe(byte[] b, int off, int value) {
		ByteBuffer.wrap(b, off, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(value);
	}

	static byte[] header(int cmd) {
		byte[] h = new byte[32];
		h[0] = (byte) cmd;
		return h;
	}

	void send(byte[] h, byte[] body) throws IOException {
		byte[] packet = new byte[32 + body.length];
		System.arraycopy(h, 0, packet, 0, 32);
		putLe(packet, 4, body.length);
		System.arraycopy(body, 0, packet, 32, body.length);
		synchronized (out) {
			out.write(packet);
			out.flush();
		}
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- login and users

	private void login(byte[] h, byte[] body) throws IOException {
		int end = 0;
		while (end < body.length && body[end] != 0) {
			end++;
		}
		String credentials = new String(body, 0, end, StandardCharsets.UTF_8);
		int split = credentials.indexOf("&&");
		String user = split < 0 ? credentials : credentials.substring(0, split);
		String password = split < 0 ? "" : credentials.substring(split + 2);
		int encrypt = h[27] & 0xFF;
		DvrDevice.Account acc = device.accounts.get(user);
		if (device.digest && encrypt != 8) {
			realm = "Login to " + device.serial;
			random = Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE));
			loginReply(1, 13, "Realm:" + realm + "\r\nRandom:" + random + "\r\n");
			return;
		}
		if (encrypt == 1) { // a probe without password: the client sends the password next
			loginReply(1, acc == null ? 1 : 0, "");
			return;
		}
		int code;
		synchronized (device) {
			if (acc == null) {
				code = 1;
			} else if (acc.locked) {
				code = 4;
			} else if (encrypt == 8 ? !password.equalsIgnoreCase(digest(acc)) : !password.equals(acc.password)) {
				acc.locked = ++acc.failures >= DvrDevice.LOCK_AFTER;
				code = 0;
			} else {
				acc.failures = 0;
				code = 8;
			}
		}
		if (code != 8) {
			loginReply(1, code, "");
			return;
		}
		account = acc;
		sessionId = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
		loginReply(0, 8, "DeviceClass:" + device.type + "\r\n");
	}

	private void loginReply(int fail, int code, String text) throws IOException {
		byte[] r = header(0xB0);
		r[8] = (byte) fail;
		r[9] = (byte) code;
		if (fail == 0) {
			r[1] = 1;
			r[2] = (byte) (device.channelCount >> 8);
			r[3] = 0x40;
			r[10] = (byte) device.channelCount;
			r[12] = (byte) (device.type.contains("IPC") ? 51 : 65);
			putLe(r, 16, sessionId);
		}
		send(r, utf8(text));
	}

	/** What a digest login sends as password: MD5(u:random:MD5(u:realm:p)) then MD5(u:random:fold8(p)). */
	private String digest(DvrDevice.Account acc) {
		String inner = md5(acc.name + ":" + realm + ":" + acc.password);
		return md5(acc.name + ":" + random + ":" + inner) + md5(acc.name + ":" + random + ":" + fold8(acc.password));
	}

	/** 8 characters from [0-9A-Za-z] folded out of the password's MD5. */
	private static String fold8(String password) {
		byte[] d = md5Bytes(password.getBytes());
		StringBuilder s = new StringBuilder();
		for (int j = 0; j < 8; j++) {
			int n = ((d[2 * j] & 0xFF) + (d[2 * j + 1] & 0xFF)) % 62;
			s.append((char) (n < 10 ? n + 48 : n < 36 ? n + 55 : n + 61));
		}
		return s.toString();
	}

	private static byte[] md5Bytes(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String s) {
		StringBuilder hex = new StringBuilder();
		for (byte b : md5Bytes(utf8(s))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private void users(byte[] h, byte[] body) throws IOException {
		int type = h[8];
		byte[] r = header(0xB5);
		r[8] = (byte) type;
		if (type == 1) {
			List<String> rights = new ArrayList<String>();
			for (int i = 0; i < device.authNames.size(); i++) {
				rights.add((i + 1) + ":" + device.authNames.get(i));
			}
			send(r, utf8(String.join("&&", rights)));
		} else if (type == 9) {
			List<String> users = new ArrayList<String>();
			int id = 1;
			for (DvrDevice.Account acc : device.accounts.values()) {
				List<String> auths = new ArrayList<String>();
				for (int a : acc.auths) {
					auths.add(Integer.toString(a));
				}
				users.add((id++) + ":" + acc.name + ":" + acc.group + ":1:" + String.join(",", auths));
			}
			send(r, utf8(String.join("&&", users)));
		} else if (type == 10) {
			String[] f = new String(body, StandardCharsets.UTF_8).split(":", -1);
			r[9] = (byte) changePassword(f);
			send(r, new byte[0]);
		}
	}

	/** Codes the client maps: 0 done, 1 no such user, 8 wrong old password, 9 new and check differ, 10 not allowed. */
	private int changePassword(String[] f) {
		if (f.length != 4) {
			return 1;
		}
		synchronized (device) {
			DvrDevice.Account acc = device.accounts.get(f[0]);
			if (acc == null) {
				return 1;
			}
			if (!acc.password.equals(f[1])) {
				return 8;
			}
			if (!f[2].equals(f[3])) {
				return 9;
			}
			if (acc != account && !device.allowed(account, "Account", -1)) {
				return 10;
			}
			acc.password = f[2];
			return 0;
		}
	}

	// ---------------------------------------------------------------- system info and binary config

	private void systemInfo(byte[] h) throws IOException {
		int type = h[8] & 0xFF;
		byte[] r = header(0xB4);
		r[8] = (byte) type;
		byte[] body;
		switch (type) {
		case 0x07:
			body = utf8(device.serial + "\0");
			break;
		case 0x08:
			body = utf8(device.version + "\0");
			break;
		case 0x1A:
			body = utf8("PROTOCOLFRAMEWORK:1:V3_1&&CHANNELCOUNT:1:" + device.channelCount);
			break;
		default:
			body = DvrWire.systemInfo(device, type);
			break;
		}
		if (body == null) {
			r[16] = 1; // not supported
			body = new byte[0];
		}
		send(r, body);
	}

	private void channelNames() throws IOException {
		byte[] r = header(0xB8);
		r[8] = 1; // names as "name1&&name2&&..."
		synchronized (device.channelNames) {
			send(r, utf8(String.join("&&", device.channelNames)));
		}
	}

	private static String blockKey(byte[] h) {
		return String.format(Locale.US, "%d/%d/%d/%d/%d", h[16] & 0xFF, h[17] & 0xFF, h[18] & 0xFF, h[24] & 0xFF, h[25] & 0xFF);
	}

	private void configGet(byte[] h) throws IOException {
		byte[] block = device.config.getBlock(blockKey(h));
		if (block == null) {
			block = DvrWire.defaultBlock(device, h[16] & 0xFF);
		}
		byte[] r = h.clone();
		r[0] = (byte) 0xB3;
		r[12] = (byte) (block == null ? 1 : 0);
		send(r, block == null ? new byte[0] : block);
	}

	private void configSet(byte[] h, byte[] body) throws IOException {
		int result = 0;
		if ((h[0] & 0xFF) == 0xC6 && h[16] == 0) {
			String[] names = new String(body, StandardCharsets.UTF_8).split("&&", -1);
			synchronized (device.channelNames) {
				for (int i = 0; i < names.length && i < device.channelCount; i++) {
					device.channelNames.set(i, names[i]);
				}
			}
		} else {
			device.config.setBlock(blockKey(h), body);
		}
		byte[] r = header(0xC1);
		r[8] = (byte) result;
		send(r, new byte[0]);
	}

	// ---------------------------------------------------------------- live view and PTZ

	private void media(byte[] h, byte[] body) throws IOException {
		if (h[26] == 8) {
			Map<String, String> kv = DvrWire.lines(new String(body, StandardCharsets.UTF_8));
			live(Integer.parseInt(kv.get("ChannelName")), "1".equals(kv.get("Operate")), Integer.parseInt(kv.get("Stream")));
			return;
		}
		for (int c = 0; c < 16 && c < device.channelCount; c++) {
			if (h[8 + c] != 2) {
				live(c, h[8 + c] == 1, c < body.length ? body[c] : 0);
			}
		}
	}

	private void live(final int channel, boolean start, final int stream) throws IOException {
		if (!start) {
			live.remove(channel);
			senders.remove(channel);
			return;
		}
		if (channel < 0 || channel >= device.channelCount) {
			return;
		}
		if (!device.allowed(account, "Monitor", channel)) {
			byte[] r = header(0xBC);
			r[2] = (byte) (channel >> 8);
			r[8] = (byte) channel;
			r[16] = 1; // no right
			send(r, new byte[8]);
			return;
		}
		live.put(channel, stream);
		Thread sender = new Thread("dvr-live-" + channel) {
			@Override
			public void run() {
				int seq = 0;
				try {
					while (senders.get(channel) == this) {
						JsonObject format = device.config.get("Encode", channel).getAsJsonObject()
								.getAsJsonArray(stream == 0 ? "MainFormat" : "ExtraFormat").get(0).getAsJsonObject();
						JsonObject video = format.getAsJsonObject("Video");
						int fps = Math.max(1, Math.min(25, video.get("FPS").getAsInt()));
						long now = System.currentTimeMillis() / 1000;
						byte[] r = header(0xBC);
						r[2] = (byte) (channel >> 8);
						r[8] = (byte) channel;
						// Each live frame carries a generated 64-byte test pattern in place of
						// captured camera video, which a real device sends; the configured width
						// and height only go into the frame header.
						send(r, DvrMedia.frame(channel, video.get("Width").getAsInt(), video.get("Height").getAsInt(), now, seq++));
						if (format.has("AudioEnable") && format.get("AudioEnable").getAsBoolean()) {
							// The audio is a generated square tone rather than sound a real
							// device's microphone picks up: 16-bit samples at 8000 per second,
							// split over the frame rate, so 25 fps gives 2 * 8000 / 25 = 640 bytes
							// per frame.
							byte[] tone = new byte[2 * 8000 / fps];
							for (int i = 1; i < tone.length; i += 2) {
								tone[i] = (byte) ((i / 20) % 2 == 0 ? 0x10 : -0x10);
							}
							send(r, DvrMedia.audioFrame(16, 8000, now, tone));
						}
						Thread.sleep(1000 / fps);
					}
				} catch (IOException | InterruptedException e) {
					live.remove(channel, stream);
				}
			}
		};
		senders.put(channel, sender);
		sender.setDaemon(true);
		sender.start();
	}

	/**
	 * 0..3 up/down/left/right by p2, 32..35 diagonals (p1 across, p2 up or down), 4/5 zoom, 7/8
	 * focus, 9/10 iris, 16 go to preset p2, 17 set preset p2, 18 clear preset p2. A stop packet
	 * ends a move and changes nothing.
	 */
	private void ptz(byte[] h) {
		int channel = h[9] & 0xFF;
		if (h[8] == 1 || channel >= device.channelCount || !device.allowed(account, "Monitor", channel)) {
			return;
		}
		int cmd = h[10] & 0xFF, p1 = h[11] & 0xFF, p2 = h[12] & 0xFF;
		DvrDevice.Ptz p = device.ptz[channel];
		synchronized (p) {
			switch (cmd) {
			case 0: p.tilt += p2; break;
			case 1: p.tilt -= p2; break;
			case 2: p.pan -= p2; break;
			case 3: p.pan += p2; break;
			case 32: p.pan -= p1; p.tilt += p2; break;
			case 33: p.pan += p1; p.tilt += p2; break;
			case 34: p.pan -= p1; p.tilt -= p2; break;
			case 35: p.pan += p1; p.tilt -= p2; break;
			case 4: p.zoom += Math.max(1, p2); break;
			case 5: p.zoom -= Math.max(1, p2); break;
			case 7: p.focus += Math.max(1, p2); break;
			case 8: p.focus -= Math.max(1, p2); break;
			case 9: p.iris += Math.max(1, p2); break;
			case 10: p.iris -= Math.max(1, p2); break;
			case 16: {
				int[] at = p.presets.get(p2);
				if (at != null) {
					p.pan = at[0];
					p.tilt = at[1];
					p.zoom = at[2];
					p.lastPreset = p2;
				}
				break;
			}
			case 17: p.presets.put(p2, new int[] {p.pan, p.tilt, p.zoom}); break;
			case 18: p.presets.remove(p2); break;
			default: break;
			}
		}
	}

	// ---------------------------------------------------------------- record search and playback

	private void search(byte[] h, byte[] body) throws IOException {
		boolean all = (h[8] & 0xFF) == 0xFF;
		int channel = (((h[2] & 0xFF) << 8) | (h[8] & 0xFF)) - 1;
		if (h[19] == 0) {
			found = new ArrayList<DvrMedia.Record>();
			foundNext = 0;
			LocalDateTime from = LocalDateTime.of(le16(h, 9), h[11], h[12], h[13], h[14], h[15]);
			LocalDateTime to = body.length >= 7 ? LocalDateTime.of(le16(body, 0), body[2], body[3], body[4], body[5], body[6]) : from.plusDays(1);
			long start = DvrMedia.epoch(from), end = DvrMedia.epoch(to);
			List<DvrMedia.Record> files = h[25] == 0x10 ? device.pictures : device.records; // 0x10: picture search
			synchronized (files) {
				for (DvrMedia.Record rec : files) {
					if ((all || rec.channel == channel) && rec.end >= start && rec.start <= end
							&& device.allowed(account, "Replay", rec.channel)) {
						found.add(rec);
					}
				}
			}
			found.sort((a, b) -> Long.compare(a.start, b.start));
		}
		ByteBuffer list = ByteBuffer.allocate(16 * DvrWire.DIRINFO_SIZE);
		for (int n = 0; n < 16 && foundNext < found.size(); n++) {
			list.put(DvrWire.dirInfo(found.get(foundNext++)));
		}
		byte[] r = header(0xB6);
		r[8] = h[8];
		byte[] entries = new byte[list.position()];
		System.arraycopy(list.array(), 0, entries, 0, entries.length);
		send(r, entries);
	}

	private static int le16(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
	}

	private void download(byte[] h) {
		int channel = h[8] - 1;
		int cluster = le(h, 17);
		DvrMedia.Record rec = null;
		List<DvrMedia.Record> files = h[21] == 1 ? device.pictures : device.records; // [21]=1: a picture file
		synchronized (files) {
			for (DvrMedia.Record r : files) {
				if (r.channel == channel && r.cluster == cluster) {
					rec = r;
				}
			}
		}
		if (rec == null || !device.allowed(account, "Replay", channel)) {
			return;
		}
		stopDownload(channel);
		Download d = new Download(channel, rec);
		downloads.put(channel, d);
		d.start();
	}

	private void stopDownload(int channel) {
		Download d = downloads.remove(channel);
		if (d != null) {
			d.cancel();
		}
	}

	/** Sends one record file as 0xBB packets, a frame each, then an empty 0xBB that ends the file. */
	private class Download extends Thread {
		private final int channel;
		private final DvrMedia.Record rec;
		private int next;
		private boolean paused;
		private boolean stopped;

		Download(int channel, DvrMedia.Record rec) {
			super("dvr-download-" + channel);
			setDaemon(true);
			this.channel = channel;
			this.rec = rec;
		}

		synchronized void pause(boolean pause) {
			paused = pause;
			notifyAll();
		}

		synchronized void seek(int seconds) {
			next = Math.max(0, Math.min(rec.frames(), seconds * DvrMedia.RECORD_FPS));
		}

		synchronized void cancel() {
			stopped = true;
			notifyAll();
		}

		@Override
		public void run() {
			byte[] r = header(0xBB);
			r[8] = (byte) (channel + 1);
			try {
				while (true) {
					int index;
					synchronized (this) {
						while (paused && !stopped) {
							wait();
						}
						if (stopped) {
							return;
						}
						if (next >= rec.frames()) {
							break;
						}
						index = next++;
					}
					send(r, rec.frame(index));
				}
				send(r, new byte[0]);
			} catch (IOException | InterruptedException e) {
				// connection gone
			} finally {
				downloads.remove(channel, this);
			}
		}
	}

	// ---------------------------------------------------------------- talk

	/**
	 * 0xC0 [8]=1 opens a talk (one at a time on the device), [8]=0 closes it. 0x1D with [16]=0xFF
	 * starts/stops the device's audio; 0x1D with a body is microphone audio, which the device plays
	 * and, its microphone picking it up, sends back as its own 0x1D audio.
	 */
	private void talk(int cmd, byte[] h, byte[] body) throws IOException {
		if (cmd == 0xC0) {
			if (h[8] == 0) {
				talk = false;
				return;
			}
			boolean busy = !talk && device.talking();
			talk = !busy;
			byte[] r = header(0xC0);
			r[8] = (byte) (busy ? 1 : 0);
			send(r, new byte[0]);
		} else if ((h[16] & 0xFF) == 0xFF) {
			talkAudio = talk && h[8] == 1;
		} else if (talk && body.length > 0) {
			device.talkBytesHeard += body.length;
			if (talkAudio) {
				byte[] r = header(0x1D);
				r[8] = h[8];
				r[12] = h[12];
				send(r, DvrMedia.audioFrame(h[12] == 1 ? 16 : 8, 8000, System.currentTimeMillis() / 1000, body));
			}
		}
	}

	// ---------------------------------------------------------------- alarm inputs and outputs

	private void alarm(int cmd, byte[] h) throws IOException {
		int type = h[8] & 0xFF;
		synchronized (device) {
			if (cmd == 0x23 && (type == 0 || type == 1 || type == 5)) {
				byte[] r = header(0xE3);
				r[8] = (byte) type;
				r[10] = 1; // trigger modes supported
				int n = type == 0 ? device.alarmIn.length : device.alarmOut.length;
				for (int i = 0; i < n && i < 20; i++) {
					r[12 + i] = (byte) (type == 5 ? device.alarmOutMode[i] : (type == 0 ? device.alarmIn[i] : device.alarmOut[i]) ? 1 : 0);
				}
				if (type != 5 && n < 20) {
					r[12 + n] = 2;
				}
				send(r, new byte[0]);
			} else if (cmd == 0x23 && type == 6) {
				for (int i = 0; i < device.alarmOut.length && i < 20; i++) {
					byte mode = h[12 + i];
					device.alarmOutMode[i] = mode;
					if (mode != 2) {
						device.alarmOut[i] = mode == 0;
					}
				}
			} else if ((cmd == 0x23 && type == 2) || cmd == 0x1B) {
				boolean[] states = cmd == 0x23 ? device.alarmIn : device.alarmOut;
				for (int i = 0; i < states.length && i < 8; i++) {
					if (h[12 + i] != 2) {
						states[i] = h[12 + i] != 0;
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- JSON-RPC (0xF6)

	private void rpc(byte[] h, byte[] body) throws IOException {
		JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		String method = request.get("method").getAsString();
		JsonObject params = request.has("params") && request.get("params").isJsonObject() ? request.getAsJsonObject("params") : new JsonObject();
		JsonObject reply = new JsonObject();
		JsonObject out = new JsonObject();
		int status = 0;
		boolean result = true;
		String name = params.has("name") ? params.get("name").getAsString() : "";
		int channel = params.has("channel") ? params.get("channel").getAsInt() : -1;
		switch (method) {
		case "system.listMethod": {
			JsonArray methods = new JsonArray();
			for (String m : new String[] {"system.listMethod", "configManager.getConfig", "configManager.setConfig",
					"configManager.getMemberNames", "configManager.deleteConfig", "encode.getConfigCaps", "alarm.getAlarmCaps",
					"LogicDeviceManager.getDeviceInfo", "VideoTalkPhone.openDoor", "VideoTalkPhone.getCallState",
					"VideoTalkPhone.attachCallState", "VideoTalkPhone.detachCallState", "VideoTalkPhone.disconnect"}) {
				methods.add(m);
			}
			out.add("method", methods);
			break;
		}
		case "configManager.getMemberNames": {
			JsonArray names = new JsonArray();
			for (String n : device.config.names()) {
				if (n.startsWith(name)) {
					names.add(n);
				}
			}
			out.add("names", names);
			break;
		}
		case "configManager.getConfig": {
			JsonElement table = device.config.get(name, channel);
			result = table != null;
			if (result) {
				out.add("table", table);
			}
			break;
		}
		case "configManager.setConfig":
			if (!mayConfigure(name)) {
				status = 4;
				result = false;
			} else {
				result = device.config.set(name, channel, params.get("table"));
			}
			break;
		case "configManager.deleteConfig":
			result = device.config.delete(name);
			break;
		case "encode.getConfigCaps":
			out.add("caps", DvrWire.encodeCaps());
			break;
		case "LogicDeviceManager.getDeviceInfo": {
			JsonArray infos = new JsonArray();
			for (int c = 0; c < device.channelCount; c++) {
				JsonObject info = new JsonObject();
				info.addProperty("DeviceType", "IPC");
				info.addProperty("Channel", c);
				infos.add(info);
			}
			out.add("infos", infos);
			break;
		}
		case "alarm.getAlarmCaps": {
			JsonObject caps = new JsonObject();
			caps.addProperty("AlarmPir", device.pirSupported);
			caps.addProperty("Flash", device.flashSupported);
			out.add("caps", caps);
			break;
		}
		case "VideoTalkPhone.openDoor":
		case "VideoTalkPhone.getCallState":
		case "VideoTalkPhone.attachCallState":
		case "VideoTalkPhone.detachCallState":
		case "VideoTalkPhone.disconnect":
			// the door station is named by "target" beside the params
			result = request.has("target") && device.videoTalk(method, request.get("target").getAsInt(), out);
			break;
		default:
			result = false;
			break;
		}
		reply.addProperty("result", result);
		reply.add("params", out);
		reply.add("id", request.get("id"));
		reply.addProperty("session", sessionId);
		byte[] r = header(0xF6);
		System.arraycopy(h, 8, r, 8, 4);
		r[12] = (byte) status;
		byte[] json = utf8(reply.toString());
		putLe(r, 16, json.length);
		send(r, json);
	}

	/** Setting an encode, record or alarm config takes the matching right. */
	private boolean mayConfigure(String name) {
		String right = "Encode".equals(name) ? "EncodeConf" : "Record".equals(name) ? "RecordConf"
				: "Alarm".equals(name) || name.endsWith("Detect") ? "AlarmConf" : null;
		return right == null || device.allowed(account, right, -1);
	}
}
