// Stand-in for the in-memory devices of the vendor's native NetSDK (com.company.NetSDK):
// each one answers at an address and port, holds its accounts and its configs per channel (as the
// JSON text INetSDK.GetNewDevConfig hands out), and is found by INetSDK.StartSearchDevices.
// Tests add devices with add(); a run of the app takes them from the system property
// "netsdk.devices" ("ip:port:user:password:channels", several separated by ";").
// At an address and port where no such device is, INetSDK reaches the device on the network
// instead (DeviceLink).
package com.company.NetSDK;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInDevice {
	private static final List<StandInDevice> devices = new ArrayList<StandInDevice>();

	public final String ip;
	public final int port;
	public final int channelCount;
	public String serialNo;
	public String mac;
	public String type = "DVR";
	/** 0 PAL, 1 NTSC. */
	public int videoStandard = 0;
	/** False until an account is given with INetSDK.InitDevAccount. */
	public boolean initialized = true;
	public int pwdResetWay = 1;
	/** Alarm boxes: their wireless parts (INetSDK.QueryDevState). */
	public final List<NET_WIRELESS_DEVICE_INFO> wirelessDevices = new ArrayList<NET_WIRELESS_DEVICE_INFO>();
	/** Door stations: the doors opened (channel of each opening, in order). */
	public final List<Integer> doorOpenings = new ArrayList<Integer>();
	/** The character classes and the other characters a password may hold (INetSDK.GetPwdSpecs). */
	public String pwdTypes = "Lower|Upper|Number";
	public String pwdCharList = "-_.@";
	/** Files on the device's disk, by path (INetSDK.DownloadRemoteFile). */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> accounts = new LinkedHashMap<String, String>();
	private final Map<String, String> configs = new HashMap<String, String>();
	/** Capabilities: readable like configs, never written. */
	private final Map<String, String> caps = new HashMap<String, String>();

	static {
		String list = System.getProperty("netsdk.devices", "");
		for (String item : list.split(";")) {
			String[] f = item.trim().split(":");
			if (f.length == 5) {
				add(f[0], Integer.parseInt(f[1]), f[2], f[3], Integer.parseInt(f[4]));
			}
		}
	}

	private StandInDevice(String ip, int port, int channelCount) {
		this.ip = ip;
		this.port = port;
		this.channelCount = channelCount;
		serialNo = String.format("NSD%04X%06d", port & 0xFFFF, devices.size());
		mac = String.format("02:00:00:00:%02x:%02x", (port >> 8) & 0xFF, port & 0xFF);
		for (int ch = 0; ch < channelCount; ch++) {
			AV_CFG_ChannelName name = new AV_CFG_ChannelName();
			byte[] text = String.format("Channel%02d", ch + 1).getBytes(Charset.forName("UTF-8"));
			System.arraycopy(text, 0, name.szName, 0, text.length);
			configs.put(key(FinalVar.CFG_CMD_CHANNELTITLE, ch), INetSDK.GSON.toJson(name));
			configs.put(key(FinalVar.CFG_CMD_ENCODE, ch), INetSDK.GSON.toJson(defaultEncode(ch)));
			caps.put(key(FinalVar.CFG_CMD_HDVR_DSP, ch), INetSDK.GSON.toJson(defaultCaps()));
		}
	}

	/** A device with one account and the default configs of its channels. */
	public static StandInDevice add(String ip, int port, String user, String password, int channels) {
		synchronized (devices) {
			StandInDevice device = new StandInDevice(ip, port, channels);
			device.accounts.put(user, password);
			devices.add(device);
			return device;
		}
	}

	/** Takes the device off the network: its logins are dropped and reported as disconnected. */
	public static void remove(StandInDevice device) {
		synchronized (devices) {
			devices.remove(device);
		}
		INetSDK.dropLogins(device);
	}

	public static void clear() {
		for (StandInDevice device : all()) {
			remove(device);
		}
	}

	/** The device at the address and port, or with the serial number ip (reached through the cloud). */
	static StandInDevice find(String ip, int port) {
		synchronized (devices) {
			for (StandInDevice device : devices) {
				if (device.ip.equals(ip) && device.port == port || device.serialNo.equals(ip)) {
					return device;
				}
			}
			return null;
		}
	}

	static List<StandInDevice> all() {
		synchronized (devices) {
			return new ArrayList<StandInDevice>(devices);
		}
	}

	synchronized String password(String user) {
		return accounts.get(user);
	}

	/** The JSON text stored under the config name for the channel, or null. */
	public synchronized String getConfig(String name, int channel) {
		String text = configs.get(key(name, channel));
		return text != null ? text : caps.get(key(name, channel));
	}

	synchronized boolean setConfig(String name, int channel, String json) {
		if (caps.containsKey(key(name, channel)) || channel >= channelCount) {
			return false;
		}
		configs.put(key(name, channel), json);
		return true;
	}

	/** Channel -1, the device as a whole, is kept as channel 0. */
	private static String key(String name, int channel) {
		return name + "#" + Math.max(channel, 0);
	}

	private static CFG_ENCODE_INFO defaultEncode(int channel) {
		CFG_ENCODE_INFO encode = new CFG_ENCODE_INFO();
		encode.nChannelID = channel;
		setStream(encode.stuMainStream[0], true, 704, 576, 1024);
		setStream(encode.stuExtraStream[0], true, 352, 288, 256);
		return encode;
	}

	private static void setStream(CFG_VIDEOENC_OPT stream, boolean video, int width, int height, int bitRate) {
		stream.abVideoEnable = stream.abAudioEnable = true;
		stream.bVideoEnable = video;
		CFG_VIDEO_FORMAT format = stream.stuVideoFormat;
		format.abCompression = format.abWidth = format.abHeight = format.abBitRateControl = true;
		format.abBitRate = format.abFrameRate = format.abIFrameInterval = format.abImageQuality = true;
		format.emCompression = 7;
		format.emProfile = 2;
		format.nWidth = width;
		format.nHeight = height;
		format.nBitRate = bitRate;
		format.nFrameRate = 25;
		format.nIFrameInterval = 50;
		format.emImageQuality = 4;
	}

	/** H.264 and MJPG; D1, HD1, 2CIF, CIF, QCIF on the main stream, CIF and QCIF on the extra one. */
	private static CFG_DSPENCODECAP_INFO defaultCaps() {
		CFG_DSPENCODECAP_INFO caps = new CFG_DSPENCODECAP_INFO();
		caps.dwEncodeModeMask = (1 << 7) | (1 << 5);
		caps.dwImageSizeMask = 0x1F;
		for (int i = 0; i < caps.dwImageSizeMask_Assi.length; i++) {
			caps.dwImageSizeMask_Assi[i] = (1 << 3) | (1 << 4);
		}
		return caps;
	}
}
