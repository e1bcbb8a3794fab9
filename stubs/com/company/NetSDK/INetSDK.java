// Stands in for the vendor's native NetSDK (com.company.NetSDK, a JNI library): the static calls the
// built classes make, answered from the in-memory devices of StandInDevice. Login needs a device at
// the address and port and checks the account; new-style configs are kept per device and channel
// as JSON text (PacketData/ParseData turn the structs into that text and back); a search reports
// every device; a failing call sets the code GetLastError returns (FinalVar.NET_*). Where no
// in-memory device is, the login and the channel name and encode configs go over the network to
// the device at the address and port (DeviceLink).
package com.company.NetSDK;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class INetSDK {
	static final Gson GSON = new Gson();
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** The struct each known config name is read into and written from. */
	private static final Map<String, Class<?>> CONFIG_TYPES = new HashMap<String, Class<?>>();

	static {
		CONFIG_TYPES.put(FinalVar.CFG_CMD_ENCODE, CFG_ENCODE_INFO.class);
		CONFIG_TYPES.put(FinalVar.CFG_CMD_CHANNELTITLE, AV_CFG_ChannelName.class);
		CONFIG_TYPES.put(FinalVar.CFG_CMD_HDVR_DSP, CFG_DSPENCODECAP_INFO.class);
		CONFIG_TYPES.put(FinalVar.CFG_CMD_COMMGLOBAL, CFG_COMMGLOBAL_INFO.class);
		CONFIG_TYPES.put(FinalVar.CFG_CMD_NTP, CFG_NTP_INFO.class);
		CONFIG_TYPES.put(FinalVar.CFG_CMD_ALARMINPUT, CFG_ALARMIN_INFO.class);
	}

	private static class Login {
		final StandInDevice device;
		final String user;
		/** The device on the network, when device is null. */
		DeviceLink link;

		Login(StandInDevice device, String user) {
			this.device = device;
			this.user = user;
		}
	}

	private static final Object lock = new Object();
	private static final Map<Long, Login> logins = new HashMap<Long, Login>();
	private static final Set<Long> searches = new HashSet<Long>();
	private static long nextHandle = 0x1000;
	private static CB_fDisConnect disConnect;
	private static volatile int lastError = FinalVar.NET_NOERROR;

	private static boolean fail(int error) {
		lastError = error;
		return false;
	}

	private static Login login(long lLoginID) {
		synchronized (lock) {
			Login login = logins.get(lLoginID);
			if (login == null) {
				lastError = FinalVar.NET_INVALID_HANDLE;
			}
			return login;
		}
	}

	/** A login to an in-memory device; the calls only they answer fail on a device on the network. */
	private static Login local(long lLoginID) {
		Login login = login(lLoginID);
		if (login != null && login.device == null) {
			fail(FinalVar.NET_UNSUPPORTED);
			return null;
		}
		return login;
	}

	/** Text of a zero-terminated buffer. */
	private static String text(char[] buffer, int length) {
		int end = 0;
		int max = Math.min(length, buffer.length);
		while (end < max && buffer[end] != 0) {
			end++;
		}
		return new String(buffer, 0, end);
	}

	private static boolean put(String text, char[] buffer, int length) {
		if (text.length() + 1 > Math.min(length, buffer.length)) {
			return fail(FinalVar.NET_INSUFFICIENT_BUFFER);
		}
		text.getChars(0, text.length(), buffer, 0);
		buffer[text.length()] = 0;
		return true;
	}

	/** Copies every field of from into to (both of to's class). */
	private static void copyFields(Object from, Object to) throws IllegalAccessException {
		for (Class<?> c = to.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(to, field.get(from));
				}
			}
		}
	}

	/** Reads JSON text into the given struct; false (NET_ERROR_PARSE) when it does not fit. */
	private static boolean parseInto(String json, Object out) {
		try {
			Object parsed = GSON.fromJson(json, out.getClass());
			if (parsed == null) {
				return fail(FinalVar.NET_ERROR_PARSE);
			}
			copyFields(parsed, out);
			return true;
		} catch (JsonSyntaxException e) {
			return fail(FinalVar.NET_ERROR_PARSE);
		} catch (IllegalAccessException e) {
			return fail(FinalVar.NET_ERROR_PARSE);
		}
	}

	private static boolean typeFits(String command, Object struct) {
		Class<?> type = CONFIG_TYPES.get(command);
		return struct != null && (type == null || type.isInstance(struct));
	}

	/** The config text the login's device holds, or null. */
	private static String getConfig(Login login, String name, int channel) {
		try {
			return login.link != null ? login.link.getConfig(name, channel) : login.device.getConfig(name, channel);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	static void dropLogins(StandInDevice device) {
		List<Long> dropped = new ArrayList<Long>();
		CB_fDisConnect callback;
		synchronized (lock) {
			for (Iterator<Map.Entry<Long, Login>> it = logins.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Long, Login> entry = it.next();
				if (entry.getValue().device == device) {
					dropped.add(entry.getKey());
					it.remove();
				}
			}
			callback = disConnect;
		}
		if (callback != null) {
			for (Long handle : dropped) {
				callback.invoke(handle, device.ip, device.port);
			}
		}
	}

	public static int GetLastError() {
		return lastError;
	}

	/** Sets the callback told about lost logins. */
	public static boolean Init(CB_fDisConnect cbDisConnect) {
		synchronized (lock) {
			disConnect = cbDisConnect;
		}
		return true;
	}

	/** Logs everything out and stops the searches. */
	public static void Cleanup() {
		synchronized (lock) {
			for (Login login : logins.values()) {
				if (login.link != null) {
					login.link.close();
				}
			}
			logins.clear();
			searches.clear();
			disConnect = null;
		}
	}

	/**
	 * Returns a login handle (0 on failure) and fills deviceInfo with the device's serial number and
	 * channel count.
	 */
	public static long LoginEx(String pchDVRIP, int wDVRPort, String pchUserName, String pchPassword,
			int nSpecCap, Object pCapParam, NET_DEVICEINFO lpDeviceInfo, Integer error) {
		StandInDevice device = StandInDevice.find(pchDVRIP, wDVRPort);
		if (device == null) {
			int[] linkError = new int[1];
			DeviceLink link = DeviceLink.open(pchDVRIP, wDVRPort, pchUserName, pchPassword, 5000, linkError);
			if (link == null) {
				fail(linkError[0]);
				return 0;
			}
			if (lpDeviceInfo != null) {
				lpDeviceInfo.byChanNum = (byte) link.channelCount;
			}
			synchronized (lock) {
				Login login = new Login(null, pchUserName);
				login.link = link;
				logins.put(nextHandle, login);
				return nextHandle++;
			}
		}
		String password = device.password(pchUserName);
		if (password == null) {
			fail(FinalVar.NET_LOGIN_ERROR_USER);
			return 0;
		}
		if (!password.equals(pchPassword)) {
			fail(FinalVar.NET_LOGIN_ERROR_PASSWORD);
			return 0;
		}
		if (lpDeviceInfo != null) {
			byte[] serial = device.serialNo.getBytes(UTF8);
			System.arraycopy(serial, 0, lpDeviceInfo.sSerialNumber, 0,
					Math.min(serial.length, lpDeviceInfo.sSerialNumber.length));
			lpDeviceInfo.byChanNum = (byte) device.channelCount;
		}
		synchronized (lock) {
			long handle = nextHandle++;
			logins.put(handle, new Login(device, pchUserName));
			return handle;
		}
	}

	public static boolean Logout(long lLoginID) {
		synchronized (lock) {
			Login login = logins.remove(lLoginID);
			if (login == null) {
				return fail(FinalVar.NET_INVALID_HANDLE);
			}
			if (login.link != null) {
				login.link.close();
			}
			return true;
		}
	}

	/** Old-style config; only SDK_DEV_DEVICECFG (system attributes) is answered. */
	public static boolean GetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] lpOutBuffer,
			Integer lpBytesReturned, int waittime) {
		Login login = login(lLoginID);
		if (login == null) {
			return false;
		}
		if (dwCommand != FinalVar.SDK_DEV_DEVICECFG || lpOutBuffer == null || lpOutBuffer.length == 0
				|| !(lpOutBuffer[0] instanceof SDKDEV_SYSTEM_ATTR_CFG)) {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		SDKDEV_SYSTEM_ATTR_CFG attr = (SDKDEV_SYSTEM_ATTR_CFG) lpOutBuffer[0];
		// a device on the network reports no standard here; the stand-in DVR's 25 fps are PAL's (0)
		attr.byVideoStandard = (byte) (login.link != null ? 0 : login.device.videoStandard);
		byte[] type = (login.link != null ? login.link.type : login.device.type).getBytes(UTF8);
		System.arraycopy(type, 0, attr.szDevType, 0, Math.min(type.length, attr.szDevType.length));
		return true;
	}

	/** Only ABILITY_DEVALL_INFO: capabilities are readable as CFG_CMD_HDVR_DSP. */
	public static boolean QuerySystemInfo(long lLoginID, int nSystemType, Object pSysInfoBuffer, int waittime) {
		if (login(lLoginID) == null) {
			return false;
		}
		if (nSystemType != FinalVar.ABILITY_DEVALL_INFO || !(pSysInfoBuffer instanceof SDK_DEV_ENABLE_INFO)) {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		((SDK_DEV_ENABLE_INFO) pSysInfoBuffer).IsFucEnable[FinalVar.EN_JSON_CONFIG] = 1;
		return true;
	}

	/**
	 * SDK_DEVSTATE_DSP: the encode capabilities of channel 0; SDK_DEVSTATE_WIRELESS_DEVICE: the
	 * wireless parts of an alarm box.
	 */
	public static boolean QueryDevState(long lLoginID, int nType, Object pBuf, int waittime) {
		Login login = login(lLoginID);
		if (login == null) {
			return false;
		}
		if (nType == FinalVar.SDK_DEVSTATE_WIRELESS_DEVICE && pBuf instanceof NET_WIRELESS_DEVICE_LIST && login.device != null) {
			NET_WIRELESS_DEVICE_LIST list = (NET_WIRELESS_DEVICE_LIST) pBuf;
			synchronized (login.device) {
				list.nRetCount = Math.min(login.device.wirelessDevices.size(), list.stuDevices.length);
				for (int i = 0; i < list.nRetCount; i++) {
					list.stuDevices[i] = login.device.wirelessDevices.get(i);
				}
			}
			return true;
		}
		if (nType != FinalVar.SDK_DEVSTATE_DSP || !(pBuf instanceof SDKDEV_DSP_ENCODECAP)) {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		String caps = getConfig(login, FinalVar.CFG_CMD_HDVR_DSP, 0);
		if (caps == null) {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		return parseInto(caps, pBuf);
	}

	/** Copies the config's JSON text (zero-terminated) into szOutBuffer. */
	public static boolean GetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer,
			int dwOutBufferSize, Integer error, int waittime) {
		Login login = login(lLoginID);
		if (login == null) {
			return false;
		}
		String json = getConfig(login, szCommand, nChannelID);
		if (json == null) {
			return fail(FinalVar.NET_ERROR_GETCFG);
		}
		return put(json, szOutBuffer, dwOutBufferSize);
	}

	/** Stores the config's JSON text (zero-terminated in szInBuffer) on the device. */
	public static boolean SetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szInBuffer,
			int dwInBufferLen, Integer error, Integer restart, int waittime) {
		Login login = login(lLoginID);
		if (login == null) {
			return false;
		}
		String json = text(szInBuffer, dwInBufferLen);
		try {
			if (!JsonParser.parseString(json).isJsonObject()) {
				return fail(FinalVar.NET_ERROR_SETCFG);
			}
		} catch (JsonSyntaxException e) {
			return fail(FinalVar.NET_ERROR_SETCFG);
		}
		try {
			if (login.link != null ? !login.link.setConfig(szCommand, nChannelID, json)
					: !login.device.setConfig(szCommand, nChannelID, json)) {
				return fail(FinalVar.NET_ERROR_SETCFG);
			}
		} catch (java.io.IOException e) {
			return fail(FinalVar.NET_ERROR_SETCFG);
		}
		return true;
	}

	/** Turns a config struct into the JSON text the device stores. */
	public static boolean PacketData(String szCommand, Object lpInBuffer, char[] szOutBuffer, int dwOutBufferSize) {
		if (!typeFits(szCommand, lpInBuffer)) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		return put(GSON.toJson(lpInBuffer), szOutBuffer, dwOutBufferSize);
	}

	/** Reads the JSON text of a config into its struct. */
	public static boolean ParseData(String szCommand, char[] szInBuffer, Object lpOutBuffer, Object reserved) {
		if (!typeFits(szCommand, lpOutBuffer) || szInBuffer == null) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		return parseInto(text(szInBuffer, szInBuffer.length), lpOutBuffer);
	}

	/**
	 * CTRLTYPE_CTRL_ARMED_EX: arms or disarms when the device password matches the login's;
	 * CTRLTYPE_CTRL_ACCESS_OPEN: opens the door of a door station.
	 */
	public static boolean ControlDevice(long lLoginID, int emType, Object param, int waittime) {
		Login login = local(lLoginID);
		if (login == null) {
			return false;
		}
		if (emType == FinalVar.CTRLTYPE_CTRL_ACCESS_OPEN && param instanceof NET_CTRL_ACCESS_OPEN) {
			synchronized (login.device) {
				login.device.doorOpenings.add(((NET_CTRL_ACCESS_OPEN) param).nChannelID);
			}
			return true;
		}
		if (emType != FinalVar.CTRLTYPE_CTRL_ARMED_EX || !(param instanceof CTRL_ARM_DISARM_PARAM_EX)) {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		CTRL_ARM_DISARM_PARAM_EX_IN in = ((CTRL_ARM_DISARM_PARAM_EX) param).stuIn;
		if (in == null || !login.device.password(login.user).equals(in.szDevPwd)) {
			return fail(FinalVar.NET_LOGIN_ERROR_PASSWORD);
		}
		CFG_COMMGLOBAL_INFO global = new CFG_COMMGLOBAL_INFO(0);
		String stored = login.device.getConfig(FinalVar.CFG_CMD_COMMGLOBAL, 0);
		if (stored != null && !parseInto(stored, global)) {
			return false;
		}
		global.bEnable = in.emState == 1;
		global.emCurrentScene = in.emSceneMode;
		login.device.setConfig(FinalVar.CFG_CMD_COMMGLOBAL, 0, GSON.toJson(global));
		return true;
	}

	/** Copies the device's file pInParam.pszFileName to the local file pInParam.pszFileDst. */
	public static boolean DownloadRemoteFile(long lLoginID, NET_IN_DOWNLOAD_REMOTE_FILE pInParam,
			NET_OUT_DOWNLOAD_REMOTE_FILE pOutParam, int nWaitTime) {
		Login login = local(lLoginID);
		if (login == null) {
			return false;
		}
		byte[] data;
		synchronized (login.device) {
			data = login.device.files.get(pInParam.pszFileName);
		}
		if (data == null) {
			return fail(FinalVar.NET_NO_RECORD_FOUND);
		}
		try {
			java.io.FileOutputStream out = new java.io.FileOutputStream(pInParam.pszFileDst);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (java.io.IOException e) {
			return fail(FinalVar.NET_ERROR);
		}
	}

	/** Reports every device once, on a thread of its own, until StopSearchDevices. */
	public static long StartSearchDevices(final CB_fSearchDevicesCB cbSearchDevices) {
		final long handle;
		synchronized (lock) {
			handle = nextHandle++;
			searches.add(handle);
		}
		new Thread("NetSDK search") {
			public void run() {
				for (StandInDevice device : StandInDevice.all()) {
					synchronized (lock) {
						if (!searches.contains(handle)) {
							return;
						}
					}
					DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
					copy(device.ip, info.szIP);
					copy(device.mac, info.szMac);
					copy(device.serialNo, info.szSerialNo);
					info.byInitStatus = (byte) (device.initialized ? 2 : 1);
					info.byPwdResetWay = (byte) device.pwdResetWay;
					cbSearchDevices.invoke(info);
				}
			}
		}.start();
		return handle;
	}

	public static boolean StopSearchDevices(long lSearchHandle) {
		synchronized (lock) {
			if (!searches.remove(lSearchHandle)) {
				return fail(FinalVar.NET_INVALID_HANDLE);
			}
			return true;
		}
	}

	private static void copy(String text, byte[] to) {
		byte[] bytes = text.getBytes(UTF8);
		System.arraycopy(bytes, 0, to, 0, Math.min(bytes.length, to.length));
	}

	private static String string(byte[] bytes) {
		int end = 0;
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, 0, end, UTF8).trim();
	}

	/** Gives the uninitialised device with the MAC of pInitAccountIn its first account. */
	public static boolean InitDevAccount(NET_IN_INIT_DEVICE_ACCOUNT pInitAccountIn,
			NET_OUT_INIT_DEVICE_ACCOUNT pInitAccountOut, int nWaitTime, String szLocalIp) {
		return initAccount(pInitAccountIn, null);
	}

	/** As InitDevAccount, for the device at szDeviceIP. */
	public static boolean InitDevAccountByIP(NET_IN_INIT_DEVICE_ACCOUNT pInitAccountIn,
			NET_OUT_INIT_DEVICE_ACCOUNT pInitAccountOut, int nWaitTime, String szLocalIp, String szDeviceIP) {
		return initAccount(pInitAccountIn, szDeviceIP);
	}

	/** The password rules of the device with the MAC of pIn (found as a search finds it). */
	public static boolean GetPwdSpecs(NET_IN_PWD_SPECI pIn, NET_OUT_PWD_SPECI pOut, int nWaitTime, String szLocalIp) {
		String mac = string(pIn.szMac);
		for (StandInDevice device : StandInDevice.all()) {
			if (device.mac.equalsIgnoreCase(mac)) {
				pOut.nMinPwdLen = 8;
				pOut.nMaxPwdLen = 32;
				pOut.nCombine = 2;
				copy(device.pwdCharList, pOut.szCharList);
				copy(device.pwdTypes, pOut.szType);
				return true;
			}
		}
		return fail(FinalVar.NET_NETWORK_ERROR);
	}

	private static boolean initAccount(NET_IN_INIT_DEVICE_ACCOUNT in, String ip) {
		String mac = string(in.szMac);
		for (StandInDevice device : StandInDevice.all()) {
			if (device.mac.equalsIgnoreCase(mac) && (ip == null || device.ip.equals(ip))) {
				synchronized (device) {
					if (device.initialized) {
						return fail(FinalVar.NET_ERROR_DEVICE_INITIALIZED);
					}
					device.accounts.clear();
					device.accounts.put(string(in.szUserName), string(in.szPwd));
					device.pwdResetWay = in.byPwdResetWay;
					device.initialized = true;
				}
				return true;
			}
		}
		return fail(FinalVar.NET_NETWORK_ERROR);
	}
}
