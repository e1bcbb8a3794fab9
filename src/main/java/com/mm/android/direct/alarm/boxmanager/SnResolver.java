package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_WIRELESS_DEVICE_LIST;
import com.mm.Component.Login.LoginHandle;
import com.mm.common.util.SerialNumberFormatter;
import com.mm.device.AlarmBoxSource;
import com.mm.device.PartInfo;
import com.mm.device.PartManager;
import com.mm.logic.manager.config.ConfigManager;
import com.mm.params.ConfigQuery;
import com.mm.params.ConfigQueryResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serial numbers, scenes and parts of the alarm boxes. A box arms its alarm inputs by scene: the
 * scenes of its "CommGlobal" config are home (slot 0), outside (slot 1) and custom (slot 2), and
 * emCurrentScene names the active one (2 home, 1 outside, 8 custom) while bEnable is set.
 */
public class SnResolver {
	/** The broadcast AlarmActivity reloads its boxes on. */
	public static final String ACTION_UPDATE_ALARMBOX = "com.mm.android.direct.gdmssphone.updateAlarmbox";
	private static final int MAX_PARTS = 64;

	/**
	 * The scenes of a box, in the order of the scene slots of CFG_COMMGLOBAL_INFO.
	 */
	public enum Mode {
		HOME, OUTSIDE, CUSTOM
	}

	/**
	 * A serial number as the boxes are stored under: without blanks, in upper case.
	 */
	public static String resolve(String sn) {
		return sn == null ? "" : sn.trim().toUpperCase(Locale.US);
	}

	/**
	 * The serial number in a scanned code: the letters and digits after "SN:", or the whole code.
	 */
	public static String parseSerial(String code) {
		if (code == null) {
			return "";
		}
		int start = code.indexOf("SN:");
		if (start == -1) {
			return resolve(code);
		}
		start += 3;
		int end = start;
		while (end < code.length() && Character.isLetterOrDigit(code.charAt(end))) {
			end++;
		}
		return resolve(code.substring(start, end));
	}

	/**
	 * The scene that is armed, or null when the box is disarmed.
	 */
	private static Mode currentMode(CFG_COMMGLOBAL_INFO state) {
		if (!state.bEnable) {
			return null;
		}
		switch (state.emCurrentScene) {
		case 1:
			return Mode.OUTSIDE;
		case 8:
			return Mode.CUSTOM;
		default:
			return Mode.HOME;
		}
	}

	/**
	 * The scenes (Mode bits) that arm the alarm input.
	 */
	private static int sceneBits(CFG_COMMGLOBAL_INFO state, int alarmIn) {
		int bits = 0;
		for (Mode mode : Mode.values()) {
			CFG_SCENE_INFO scene = state.stuScense[mode.ordinal()];
			for (int i = 0; i < scene.nRetAlarmInChannelsCount; i++) {
				if (scene.pnAlarmInChannels[i] == alarmIn) {
					bits |= 1 << mode.ordinal();
				}
			}
		}
		return bits;
	}

	private static void applyState(CFG_COMMGLOBAL_INFO state, PartInfo part) {
		part.setScenes(sceneBits(state, part.getPartId()));
		Mode current = currentMode(state);
		part.setArmed(current != null && isArmedInMode(current, part));
	}

	/**
	 * Records in the box's stored parts the scenes they are armed in, and whether they are armed
	 * now.
	 */
	public static void applyStateInfo(CFG_COMMGLOBAL_INFO state, AlarmBoxSource box) {
		ArrayList<PartInfo> parts = PartManager.getInstance().getPartsBySn(box.getSn());
		for (PartInfo part : parts) {
			applyState(state, part);
		}
		PartManager.getInstance().saveParts(parts);
		box.setParts(parts);
	}

	/**
	 * The parts the box reports, with the scenes they are armed in; null when the login failed or
	 * the box does not answer. Parts already stored keep their names.
	 */
	public static ArrayList<PartInfo> loadParts(Context context, LoginHandle loginHandle, AlarmBoxSource box) {
		if (loginHandle == null || loginHandle.handle == 0) {
			return null;
		}
		NET_WIRELESS_DEVICE_LIST list = new NET_WIRELESS_DEVICE_LIST(MAX_PARTS);
		if (!INetSDK.QueryDevState(loginHandle.handle, FinalVar.SDK_DEVSTATE_WIRELESS_DEVICE, list, 5000)) {
			return null;
		}
		CFG_COMMGLOBAL_INFO state = new CFG_COMMGLOBAL_INFO(MAX_PARTS);
		ConfigQuery query = new ConfigQuery();
		query.channel = -1;
		query.name = FinalVar.CFG_CMD_COMMGLOBAL;
		ConfigQueryResult result = new ConfigQueryResult();
		result.data = state;
		boolean hasState = ConfigManager.getInstance().queryConfig(loginHandle.handle, query, result);
		Map<String, PartInfo> stored = PartManager.getInstance().getPartMapBySn(box.getSn());
		ArrayList<PartInfo> parts = new ArrayList<PartInfo>();
		for (int i = 0; i < list.nRetCount; i++) {
			PartInfo part = new PartInfo();
			part.setDeviceId(box.getId());
			part.setBoxSn(box.getSn());
			part.setSn(SerialNumberFormatter.format(list.stuDevices[i].szSerialNumber));
			part.setPartId(list.stuDevices[i].nAlarmIn);
			part.setType(list.stuDevices[i].emType);
			PartInfo old = stored.get(part.getSn());
			part.setName(old != null && old.getName() != null ? old.getName() : part.getSn());
			part.setOnline(list.stuDevices[i].emOnlineState == 2);
			part.setPowerOn(list.stuDevices[i].emPowerState == 2);
			if (hasState) {
				applyState(state, part);
			}
			parts.add(part);
		}
		return parts;
	}

	/**
	 * Whether the part is armed in the scene.
	 */
	public static boolean isArmedInMode(Mode mode, PartInfo part) {
		return (part.getScenes() & (1 << mode.ordinal())) != 0;
	}

	/**
	 * The preferences key the part states of a scene of the box are kept under.
	 */
	public static String getModeKey(AlarmBoxSource box, Mode mode) {
		return "boxMode_" + box.getSn() + "_" + mode.name();
	}

	/**
	 * Whether the scene of the box has been set up (BoxModeSettingActivity).
	 */
	public static boolean isModeSet(SharedPreferences preferences, AlarmBoxSource box, Mode mode) {
		return preferences.contains(getModeKey(box, mode));
	}

	/**
	 * The events an alarm box is subscribed to for push: its alarm inputs (an empty channel list
	 * stands for all of them).
	 */
	public static HashMap<String, ArrayList<Integer>> getPushEvents() {
		HashMap<String, ArrayList<Integer>> events = new HashMap<String, ArrayList<Integer>>();
		events.put("AlarmLocal", new ArrayList<Integer>());
		return events;
	}

	/**
	 * Tells the alarm screen that the stored boxes changed.
	 */
	public static void updateDeviceList(Context context) {
		context.sendBroadcast(new Intent(ACTION_UPDATE_ALARMBOX));
	}
}
