// Stands in for the network side of the vendor's native NetSDK (com.company.NetSDK): a login to a
// device at an address and port that speaks the protocol the stand-in DVR (stubs/dvr) answers, for
// INetSDK when no in-memory StandInDevice is there. It logs in with the account (digest when the
// device asks for it) and turns what the device holds into the NetSDK's config texts and back: the
// channel names (CFG_CMD_CHANNELTITLE), a channel's "Encode" table (CFG_CMD_ENCODE) and the encode
// capabilities (CFG_CMD_HDVR_DSP, from the device's system info).
package com.company.NetSDK;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

final class DeviceLink {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** Compression names by CFG_VIDEO_FORMAT.emCompression, and H.264 profiles by emProfile. */
	private static final String[] COMPRESSIONS = {"MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPG", "FCC-MPEG4", "H.264"};
	private static final String[] PROFILES = {"", "Baseline", "Main", "Extended", "High"};
	private static final String[] STREAMS = {"MainFormat", "ExtraFormat", "SnapFormat"};

	private final Socket socket = new Socket();
	private DataInputStream in;
	private OutputStream out;
	int channelCount;
	String type = "";
	private int rpcId;

	/** A logged-in link, or null with the NetSDK error in error[0]. */
	static DeviceLink open(String ip, int port, String user, String password, int waitMs, int[] error) {
		DeviceLink link = new DeviceLink();
		try {
			link.socket.connect(new InetSocketAddress(ip, port), waitMs);
			link.socket.setSoTimeout(waitMs);
			link.in = new DataInputStream(link.socket.getInputStream());
			link.out = link.socket.getOutputStream();
			byte[][] reply = link.login(user, password, 0);
			if (reply[0][8] != 0 && reply[0][9] == 13) { // the device asks for a digest of the password
				String[] lines = new String(reply[1], UTF8).split("\r\n");
				String realm = lines[0].substring(lines[0].indexOf(':') + 1);
				String random = lines[1].substring(lines[1].indexOf(':') + 1);
				String inner = md5(user + ":" + realm + ":" + password);
				reply = link.login(user, md5(user + ":" + random + ":" + inner) + md5(user + ":" + random + ":" + fold8(password)), 8);
			}
			if (reply[0][8] != 0) {
				error[0] = reply[0][9] == 1 ? FinalVar.NET_LOGIN_ERROR_USER : FinalVar.NET_LOGIN_ERROR_PASSWORD;
				link.close();
				return null;
			}
			link.channelCount = (reply[0][10] & 0xFF) | (reply[0][2] & 0xFF) << 8;
			String text = new String(reply[1], UTF8);
			link.type = text.startsWith("DeviceClass:") ? text.substring(12).trim() : "";
			return link;
		} catch (IOException e) {
			error[0] = FinalVar.NET_NETWORK_ERROR;
			link.close();
			return null;
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private byte[][] login(String user, String password, int encrypt) throws IOException {
		byte[] h = new byte[32];
		h[27] = (byte) encrypt;
		return request(0xA0, h, (user + "&&" + password).getBytes(UTF8), 0xB0);
	}

	/** Sends a packet (32-byte header, then the body) and reads packets until one with the reply command. */
	private synchronized byte[][] request(int command, byte[] h, byte[] body, int replyCommand) throws IOException {
		h[0] = (byte) command;
		ByteBuffer.wrap(h, 4, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(body.length);
		out.write(h);
		out.write(body);
		out.flush();
		while (true) {
			byte[] header = new byte[32];
			in.readFully(header);
			byte[] data = new byte[ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
			in.readFully(data);
			if ((header[0] & 0xFF) == replyCommand) {
				return new byte[][] {header, data};
			}
		}
	}

	/** Body of a system info reply (0xA4) as little-endian ints, or null when the device lacks it. */
	private ByteBuffer systemInfo(int kind) throws IOException {
		byte[] h = new byte[32];
		h[8] = (byte) kind;
		byte[][] reply = request(0xA4, h, new byte[0], 0xB4);
		return reply[0][16] != 0 ? null : ByteBuffer.wrap(reply[1]).order(ByteOrder.LITTLE_ENDIAN);
	}

	private String[] channelNames() throws IOException {
		byte[] h = new byte[32];
		h[8] = 1;
		return new String(request(0xA8, h, new byte[0], 0xB8)[1], UTF8).split("&&", -1);
	}

	/** The "params" of a JSON-RPC reply (0xF6), or null when the device refused the call. */
	private JsonObject rpc(String method, JsonObject params) throws IOException {
		JsonObject call = new JsonObject();
		call.addProperty("method", method);
		call.add("params", params);
		call.addProperty("id", ++rpcId);
		JsonObject reply = JsonParser.parseString(new String(request(0xF6, new byte[32], call.toString().getBytes(UTF8), 0xF6)[1], UTF8)).getAsJsonObject();
		return reply.get("result").getAsBoolean() ? reply.getAsJsonObject("params") : null;
	}

	private JsonObject encodeTable(int channel) throws IOException {
		JsonObject params = new JsonObject();
		params.addProperty("name", FinalVar.CFG_CMD_ENCODE);
		params.addProperty("channel", channel);
		JsonObject reply = rpc("configManager.getConfig", params);
		return reply == null ? null : reply.getAsJsonObject("table");
	}

	/** The config text of the name for the channel, or null when the device has none. */
	String getConfig(String name, int channel) throws IOException {
		if (FinalVar.CFG_CMD_CHANNELTITLE.equals(name)) {
			String[] names = channelNames();
			if (channel >= names.length) {
				return null;
			}
			AV_CFG_ChannelName title = new AV_CFG_ChannelName();
			byte[] text = names[Math.max(channel, 0)].getBytes(UTF8);
			System.arraycopy(text, 0, title.szName, 0, Math.min(text.length, title.szName.length));
			return INetSDK.GSON.toJson(title);
		}
		if (FinalVar.CFG_CMD_HDVR_DSP.equals(name)) {
			ByteBuffer modes = systemInfo(0x04);
			ByteBuffer sizes = systemInfo(0x20);
			byte[] h = new byte[32];
			h[8] = (byte) Math.max(channel, 0);
			ByteBuffer extra = ByteBuffer.wrap(request(0x83, h, new byte[0], 0x83)[1]).order(ByteOrder.LITTLE_ENDIAN);
			if (modes == null || sizes == null || extra.remaining() < 8) {
				return null;
			}
			CFG_DSPENCODECAP_INFO caps = new CFG_DSPENCODECAP_INFO();
			caps.dwEncodeModeMask = modes.getInt();
			while (sizes.remaining() >= 8) { // resolution index, then its frame rate
				caps.dwImageSizeMask |= 1 << sizes.getInt();
				sizes.getInt();
			}
			Arrays.fill(caps.dwImageSizeMask_Assi, extra.getInt(4));
			return INetSDK.GSON.toJson(caps);
		}
		JsonObject table = FinalVar.CFG_CMD_ENCODE.equals(name) ? encodeTable(channel) : null;
		if (table == null) {
			return null;
		}
		CFG_ENCODE_INFO encode = new CFG_ENCODE_INFO();
		encode.nChannelID = channel;
		CFG_VIDEOENC_OPT[][] streams = {encode.stuMainStream, encode.stuExtraStream, encode.stuSnapFormat};
		for (int s = 0; s < STREAMS.length; s++) {
			JsonArray formats = table.has(STREAMS[s]) ? table.getAsJsonArray(STREAMS[s]) : new JsonArray();
			for (int i = 0; i < formats.size() && i < 3; i++) {
				readStream(formats.get(i).getAsJsonObject(), streams[s][i]);
			}
		}
		return INetSDK.GSON.toJson(encode);
	}

	/** Writes the config text to the device; false when the device refuses it. */
	boolean setConfig(String name, int channel, String json) throws IOException {
		if (FinalVar.CFG_CMD_CHANNELTITLE.equals(name)) {
			String[] names = channelNames();
			if (channel >= names.length) {
				return false;
			}
			byte[] text = INetSDK.GSON.fromJson(json, AV_CFG_ChannelName.class).szName;
			int end = 0;
			while (end < text.length && text[end] != 0) {
				end++;
			}
			names[Math.max(channel, 0)] = new String(text, 0, end, UTF8);
			return request(0xC6, new byte[32], String.join("&&", names).getBytes(UTF8), 0xC1)[0][8] == 0;
		}
		JsonObject table = FinalVar.CFG_CMD_ENCODE.equals(name) ? encodeTable(channel) : null;
		if (table == null) {
			return false;
		}
		CFG_ENCODE_INFO encode = INetSDK.GSON.fromJson(json, CFG_ENCODE_INFO.class);
		CFG_VIDEOENC_OPT[][] streams = {encode.stuMainStream, encode.stuExtraStream, encode.stuSnapFormat};
		for (int s = 0; s < STREAMS.length; s++) {
			JsonArray formats = table.has(STREAMS[s]) ? table.getAsJsonArray(STREAMS[s]) : new JsonArray();
			for (int i = 0; i < formats.size() && i < 3; i++) {
				writeStream(streams[s][i], formats.get(i).getAsJsonObject());
			}
		}
		JsonObject params = new JsonObject();
		params.addProperty("name", name);
		params.addProperty("channel", channel);
		params.add("table", table);
		return rpc("configManager.setConfig", params) != null;
	}

	private static void readStream(JsonObject format, CFG_VIDEOENC_OPT stream) {
		stream.abVideoEnable = stream.abAudioEnable = true;
		stream.bVideoEnable = format.get("VideoEnable").getAsBoolean();
		stream.bAudioEnable = format.get("AudioEnable").getAsBoolean();
		JsonObject video = format.getAsJsonObject("Video");
		CFG_VIDEO_FORMAT v = stream.stuVideoFormat;
		v.abCompression = v.abWidth = v.abHeight = v.abBitRateControl = v.abBitRate = true;
		v.abFrameRate = v.abIFrameInterval = v.abImageQuality = v.abProfile = true;
		v.emCompression = Arrays.asList(COMPRESSIONS).indexOf(video.get("Compression").getAsString());
		v.nWidth = video.get("Width").getAsInt();
		v.nHeight = video.get("Height").getAsInt();
		v.emBitRateControl = "VBR".equals(video.get("BitRateControl").getAsString()) ? 1 : 0;
		v.nBitRate = video.get("BitRate").getAsInt();
		v.nFrameRate = video.get("FPS").getAsFloat();
		v.nIFrameInterval = video.get("GOP").getAsInt();
		v.emImageQuality = video.get("Quality").getAsInt();
		v.emProfile = Math.max(Arrays.asList(PROFILES).indexOf(video.get("Profile").getAsString()), 0);
	}

	private static void writeStream(CFG_VIDEOENC_OPT stream, JsonObject format) {
		format.addProperty("VideoEnable", stream.bVideoEnable);
		format.addProperty("AudioEnable", stream.bAudioEnable);
		JsonObject video = format.getAsJsonObject("Video");
		CFG_VIDEO_FORMAT v = stream.stuVideoFormat;
		if (v.emCompression >= 0 && v.emCompression < COMPRESSIONS.length) {
			video.addProperty("Compression", COMPRESSIONS[v.emCompression]);
		}
		video.addProperty("Width", v.nWidth);
		video.addProperty("Height", v.nHeight);
		video.addProperty("BitRateControl", v.emBitRateControl == 1 ? "VBR" : "CBR");
		video.addProperty("BitRate", v.nBitRate);
		video.addProperty("FPS", Math.round(v.nFrameRate));
		video.addProperty("GOP", v.nIFrameInterval);
		video.addProperty("Quality", v.emImageQuality);
		if (v.emProfile > 0 && v.emProfile < PROFILES.length) {
			video.addProperty("Profile", PROFILES[v.emProfile]);
		}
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
		for (byte b : md5Bytes(s.getBytes(UTF8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** 8 characters from [0-9A-Za-z] folded out of the password's MD5, the second half of a digest login. */
	private static String fold8(String password) {
		byte[] d = md5Bytes(password.getBytes(UTF8));
		StringBuilder s = new StringBuilder();
		for (int j = 0; j < 8; j++) {
			int n = ((d[2 * j] & 0xFF) + (d[2 * j + 1] & 0xFF)) % 62;
			s.append((char) (n < 10 ? n + 48 : n < 36 ? n + 55 : n + 61));
		}
		return s.toString();
	}
}
