/*
 * Stands in for a DVR/NVR device (a network video recorder with its cameras): a small TCP server on
 * 127.0.0.1 that speaks the binary/JSON protocol com.mm.android.avnetsdk implements and answers from
 * the state it holds here (accounts, channels, configs, record files, PTZ, alarm inputs/outputs,
 * push registrations). Plain Java, no Android.
 *
 * Start beside the app:  java -cp <classes + gson> dvr.DvrDevice [port [serial]]   (port 37777 by default)
 * In tests:              DvrDevice dev = DvrDevice.start(0); ... dev.getPort() ... dev.stop();
 * With a serial number it registers with the P2P relay stand-in (p2p.P2PRelay), so the app reaches
 * it by that number too.
 */
package dvr;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DvrDevice {

	public static final int DEFAULT_PORT = 37777;
	/** Wrong passwords in a row after which an account is locked. */
	public static final int LOCK_AFTER = 5;

	/** One user of the device; auths holds ids of the rights listed in authNames (1-based). */
	public static class Account {
		public final String name;
		public String password;
		public final String group;
		public final Set<Integer> auths = new LinkedHashSet<Integer>();
		public int failures;
		public boolean locked;

		Account(String name, String password, String group) {
			this.name = name;
			this.password = password;
			this.group = group;
		}
	}

	/** Pan/tilt/zoom head of one channel, moved by PTZ commands; presets store a position. */
	public static class Ptz {
		public int pan, tilt, zoom, focus, iris;
		public int lastPreset = -1;
		public final Map<Integer, int[]> presets = new HashMap<Integer, int[]>();
	}

	/** One disk: capacity and free space in MB, state 0 idle / 1 working / 2 faulty. */
	public static class Disk {
		public final int totalMb;
		public int freeMb;
		public int state = 1;

		Disk(int totalMb, int freeMb) {
			this.totalMb = totalMb;
			this.freeMb = freeMb;
		}
	}

	public String name = "NVR-Stand-in";
	public String serial = "SN0123456789AB";
	public String type = "NVR";
	public String version = "3.210.0000.0";
	public final int channelCount;
	public final List<String> channelNames = new ArrayList<String>();
	public final List<Disk> disks = new ArrayList<Disk>();
	/** Rights the device knows; a right's id is its index + 1. */
	public final List<String> authNames = new ArrayList<String>();
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** Digest login (the device answers the first probe with a realm); false = plain text login. */
	public boolean digest = true;
	public final DvrConfig config;
	public final List<DvrMedia.Record> records = new ArrayList<DvrMedia.Record>();
	/** Snapshot pictures, searched and downloaded as picture record files. */
	public final List<DvrMedia.Record> pictures = new ArrayList<DvrMedia.Record>();
	public final Ptz[] ptz;
	public final boolean[] alarmIn;
	public final boolean[] alarmOut;
	/** Trigger mode per alarm output as on the wire: 0 forced on, 1 off, 2 automatic. */
	public final byte[] alarmOutMode;
	public boolean pirSupported = true;
	public boolean flashSupported = true;
	/** Mic audio the device has heard in talk sessions, in bytes. */
	public volatile long talkBytesHeard;
	/**
	 * Door station on each channel: whether its door was opened, its call state ("Idle";
	 * "Calling" while someone rings; "Talking" once a phone attached to the ringing call) and
	 * whether a phone is attached to that call state.
	 */
	public final boolean[] doorOpen;
	public final String[] callState;

	private ServerSocket server;
	/** The connection on which the device is registered with the P2P relay, or null. */
	private Socket relay;
	private final Set<DvrSession> sessions = Collections.synchronizedSet(new LinkedHashSet<DvrSession>());

	public DvrDevice(int channels, int alarmInputs, int alarmOutputs) {
		channelCount = channels;
		for (int i = 0; i < channels; i++) {
			channelNames.add(String.format("Channel%02d", i + 1));
		}
		disks.add(new Disk(1907729, 1402518));
		for (String right : new String[] {"Monitor", "Replay"}) {
			authNames.add(right);
			for (int i = 1; i <= channels; i++) {
				authNames.add(String.format("%s_%02d", right, i));
			}
		}
		authNames.addAll(Arrays.asList("Account", "VideoConfig", "EncodeConf", "RecordConf", "AlarmConf", "Alarm"));
		Account admin = addAccount("admin", "admin", "admin");
		for (int i = 1; i <= authNames.size(); i++) {
			admin.auths.add(i);
		}
		Account user = addAccount("user", "user", "user");
		user.auths.add(auth("Monitor"));
		user.auths.add(auth("Replay"));
		ptz = new Ptz[channels];
		for (int i = 0; i < channels; i++) {
			ptz[i] = new Ptz();
		}
		alarmIn = new boolean[alarmInputs];
		alarmOut = new boolean[alarmOutputs];
		alarmOutMode = new byte[alarmOutputs];
		Arrays.fill(alarmOutMode, (byte) 2);
		doorOpen = new boolean[channels];
		callState = new String[channels];
		Arrays.fill(callState, "Idle");
		config = new DvrConfig(this);
		DvrMedia.recordDays(this, LocalDate.now().minusDays(1), LocalDate.now());
		DvrMedia.pictureDays(this, LocalDate.now().minusDays(1), LocalDate.now());
	}

	/** Answers a VideoTalkPhone call for the door station on channel target; false for a channel it lacks. */
	synchronized boolean videoTalk(String method, int target, JsonObject out) {
		if (target < 0 || target >= channelCount) {
			return false;
		}
		switch (method) {
		case "VideoTalkPhone.openDoor":
			doorOpen[target] = true;
			break;
		case "VideoTalkPhone.getCallState":
			out.addProperty("callState", callState[target]);
			break;
		case "VideoTalkPhone.attachCallState":
			if ("Calling".equals(callState[target])) {
				callState[target] = "Talking";
			}
			break;
		case "VideoTalkPhone.detachCallState":
			break;
		case "VideoTalkPhone.disconnect":
			callState[target] = "Idle";
			break;
		default:
			return false;
		}
		return true;
	}

	public Account addAccount(String name, String password, String group) {
		Account account = new Account(name, password, group);
		accounts.put(name, account);
		return account;
	}

	/** Id of a right by name, 0 if the device has no such right. */
	public int auth(String right) {
		return authNames.indexOf(right) + 1;
	}

	/** Whether the account holds the right for the channel (0-based), either for all channels or for that one. */
	public boolean allowed(Account account, String right, int channel) {
		return account.auths.contains(auth(right))
				|| account.auths.contains(auth(String.format("%s_%02d", right, channel + 1)));
	}

	/** Starts a device with 4 channels, 2 alarm inputs and 2 outputs on the port (0 = a free one). */
	public static DvrDevice start(int port) throws IOException {
		DvrDevice device = new DvrDevice(4, 2, 2);
		device.listen(port);
		return device;
	}

	public synchronized void listen(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		final ServerSocket listening = server;
		Thread accept = new Thread("dvr-accept-" + listening.getLocalPort()) {
			@Override
			public void run() {
				while (!listening.isClosed()) {
					try {
						Socket socket = listening.accept();
						DvrSession session = new DvrSession(DvrDevice.this, socket);
						sessions.add(session);
						session.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Takes the serial number and registers it with the P2P relay at p2p.server (127.0.0.1 if unset). */
	public synchronized void register(String serial) throws IOException {
		this.serial = serial;
		relay = new Socket(System.getProperty("p2p.server", "127.0.0.1"), p2p.P2PRelay.PORT);
		relay.getOutputStream().write(("REGISTER " + serial + "\n").getBytes("UTF-8"));
		if (relay.getInputStream().read() != 'O') {
			throw new IOException("not registered with the relay");
		}
	}

	/** Closes the listening socket and every open connection. */
	public synchronized void stop() {
		try {
			if (server != null) {
				server.close();
			}
			if (relay != null) {
				relay.close();
			}
		} catch (IOException e) {
			// already closed
		}
		DvrSession[] open;
		synchronized (sessions) {
			open = sessions.toArray(new DvrSession[0]);
		}
		for (DvrSession session : open) {
			session.close();
		}
	}

	void ended(DvrSession session) {
		sessions.remove(session);
	}

	/** Connections currently logged in. */
	public int loggedIn() {
		int n = 0;
		synchronized (sessions) {
			for (DvrSession session : sessions) {
				if (session.account != null) {
					n++;
				}
			}
		}
		return n;
	}

	/** Channels whose live stream is open on some connection, with the stream type (0 main, 1 sub). */
	public Map<Integer, Integer> liveStreams() {
		Map<Integer, Integer> open = new HashMap<Integer, Integer>();
		synchronized (sessions) {
			for (DvrSession session : sessions) {
				open.putAll(session.live);
			}
		}
		return open;
	}

	/** Whether a talk session is open on some connection. */
	public boolean talking() {
		synchronized (sessions) {
			for (DvrSession session : sessions) {
				if (session.talk) {
					return true;
				}
			}
		}
		return false;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		DvrDevice device = start(port);
		if (args.length > 1) {
			device.register(args[1]);
		}
		System.out.println("DVR stand-in listening on 127.0.0.1:" + device.getPort()
				+ " (" + device.channelCount + " channels, user admin/admin)");
		Thread.currentThread().join();
	}
}
