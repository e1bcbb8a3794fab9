package com.mm.logic.task;

import android.os.AsyncTask;
import android.os.Message;

import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.company.NetSDK.NET_WIRELESS_DEVICE_LIST;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.logic.device.login.ConnectionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the wireless parts of an alarm box: logs in and asks the box for them off the main thread,
 * and tells the callback on the main thread.
 */
public class BoxInfoTask extends AsyncTask<String, Void, List<NET_WIRELESS_DEVICE_INFO>> {
	private static final int MAX_PARTS = 64;
	private final DeviceInfo box;
	private final Callback callback;
	private int error;

	public interface Callback {
		/** The task started (argument 0). */
		void onTaskStart(int type);

		/** error 0 and the parts with their count, or the SDK error, count 0 and null. */
		void onTaskResult(int error, int count, List<NET_WIRELESS_DEVICE_INFO> parts);

		/** Messages the task passes on while it runs. */
		void onMessage(Message message);
	}

	public BoxInfoTask(DeviceInfo box, Callback callback) {
		this.box = box;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onTaskStart(0);
	}

	@Override
	protected List<NET_WIRELESS_DEVICE_INFO> doInBackground(String... params) {
		LoginHandle loginHandle = ConnectionManager.getInstance().login(box);
		if (loginHandle.handle == 0) {
			error = loginHandle.errorCode;
			return null;
		}
		NET_WIRELESS_DEVICE_LIST list = new NET_WIRELESS_DEVICE_LIST(MAX_PARTS);
		if (!INetSDK.QueryDevState(loginHandle.handle, FinalVar.SDK_DEVSTATE_WIRELESS_DEVICE, list, 5000)) {
			error = INetSDK.GetLastError();
			return null;
		}
		return new ArrayList<NET_WIRELESS_DEVICE_INFO>(Arrays.asList(list.stuDevices).subList(0, list.nRetCount));
	}

	@Override
	protected void onPostExecute(List<NET_WIRELESS_DEVICE_INFO> parts) {
		callback.onTaskResult(parts == null ? error : 0, parts == null ? 0 : parts.size(), parts);
	}
}
