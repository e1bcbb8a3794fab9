package com.mm.core.task.alarm;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.data.DeviceInfo;
import com.mm.logic.device.login.ConnectionManager;

/**
 * Reads the configuration of one alarm input of a device (what the alarm records) through the
 * device SDK. The listener gets 0 and the configuration, or the SDK error and null.
 */
public class AlarmInfoTask extends AsyncTask<Void, Void, Integer> {
	public interface AlarmInfoTaskListener {
		void onAlarmInfoResult(int iError, CFG_ALARMIN_INFO cfgEventHandler);
	}

	private final DeviceInfo device;
	private final int channel;
	private final AlarmInfoTaskListener listener;
	private final CFG_ALARMIN_INFO info = new CFG_ALARMIN_INFO();

	public AlarmInfoTask(DeviceInfo device, int channel, AlarmInfoTaskListener listener) {
		this.device = device;
		this.channel = channel;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		LoginHandle loginHandle = ConnectionManager.getInstance().login(device);
		if (loginHandle.handle == 0) {
			return loginHandle.errorCode;
		}
		char[] buffer = new char[10 * 1024];
		if (!INetSDK.GetNewDevConfig(loginHandle.handle, FinalVar.CFG_CMD_ALARMINPUT, channel, buffer, buffer.length,
				null, 5000)
				|| !INetSDK.ParseData(FinalVar.CFG_CMD_ALARMINPUT, buffer, info, null)) {
			return INetSDK.GetLastError();
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer error) {
		listener.onAlarmInfoResult(error, error == 0 ? info : null);
	}
}
