package com.mm.logic.task.push;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.company.NetSDK.INetSDK;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.Component.Login.LoginHandle;
import com.mm.data.DeviceInfo;
import com.mm.logic.device.login.ConnectionManager;

/**
 * Asks a device through the device SDK for the alarm boxes wired to it: its "ExAlarmBox" config,
 * one entry per box port. The callback gets 0 and, per enabled box, its port with its count of
 * alarm inputs, or the SDK error and an empty list.
 */
public class PushTask extends AsyncTask<String, Void, Integer> {
	public interface Callback {
		void onResult(int result, SparseArray<Integer> alarmBoxes);
	}

	private static final String CFG_CMD_EXALARMBOX = "ExAlarmBox";
	private final DeviceInfo device;
	private final Callback callback;
	private final SparseArray<Integer> alarmBoxes = new SparseArray<Integer>();

	public PushTask(DeviceInfo device, Callback callback) {
		this.device = device;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle loginHandle = ConnectionManager.getInstance().login(device);
		if (loginHandle.handle == 0) {
			return loginHandle.errorCode;
		}
		char[] buffer = new char[32 * 1024];
		if (!INetSDK.GetNewDevConfig(loginHandle.handle, CFG_CMD_EXALARMBOX, -1, buffer, buffer.length, null, 5000)) {
			return INetSDK.GetLastError();
		}
		int end = 0;
		while (end < buffer.length && buffer[end] != 0) {
			end++;
		}
		try {
			JsonElement config = JsonParser.parseString(new String(buffer, 0, end));
			JsonArray boxes = config.isJsonArray() ? config.getAsJsonArray()
					: config.getAsJsonObject().getAsJsonArray("AlarmBoxes");
			for (int port = 0; port < boxes.size(); port++) {
				JsonObject box = boxes.get(port).getAsJsonObject();
				if (box.has("Enable") && box.get("Enable").getAsBoolean()) {
					alarmBoxes.put(port, box.get("AlarmInCount").getAsInt());
				}
			}
		} catch (RuntimeException e) {
			return -1;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		callback.onResult(result, alarmBoxes);
	}
}
