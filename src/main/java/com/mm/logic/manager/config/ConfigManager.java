package com.mm.logic.manager.config;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.logic.device.login.ConnectionManager;
import com.mm.params.ConfigQuery;
import com.mm.params.ConfigQueryResult;
import com.mm.params.ConfigSetRequest;
import com.mm.params.ConfigSetResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads and writes the configs of the alarm boxes and door stations through the device SDK (the
 * config's JSON text, turned into its struct and back).
 */
public class ConfigManager {
	private static final int BUFFER_SIZE = 32 * 1024;
	private static final int WAIT_TIME = 5000;
	private static ConfigManager instance;
	private final List<RuleListener> listeners = new CopyOnWriteArrayList<RuleListener>();

	/**
	 * Told the result of getConfig: error 0 and the filled-in struct, or the SDK error and null.
	 */
	public interface RuleListener {
		void onConfigResult(int error, int channel, Object data);
	}

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public void addRuleListener(RuleListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeRuleListener(RuleListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Logs in to the device and reads the config into out on a thread of its own; the listeners
	 * get the result on the main thread.
	 */
	public void getConfig(final DeviceInfo device, final int channel, final String name, final Object out) {
		new Thread("config " + name) {
			@Override
			public void run() {
				LoginHandle loginHandle = ConnectionManager.getInstance().login(device);
				int error = loginHandle.errorCode;
				Object found = null;
				if (loginHandle.handle != 0) {
					ConfigQuery query = new ConfigQuery();
					query.channel = channel;
					query.name = name;
					ConfigQueryResult result = new ConfigQueryResult();
					result.data = out;
					if (queryConfig(loginHandle.handle, query, result)) {
						error = 0;
						found = result.data;
					} else {
						error = INetSDK.GetLastError();
					}
				}
				final int code = error;
				final Object data = found;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (RuleListener listener : listeners) {
							listener.onConfigResult(code, channel, data);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Reads the config into result.data; false (INetSDK.GetLastError tells why) when it fails.
	 */
	public boolean queryConfig(long loginHandle, ConfigQuery query, ConfigQueryResult result) {
		char[] buffer = new char[BUFFER_SIZE];
		Integer error = 0;
		return INetSDK.GetNewDevConfig(loginHandle, query.name, query.channel, buffer, BUFFER_SIZE, error, WAIT_TIME)
				&& INetSDK.ParseData(query.name, buffer, result.data, null);
	}

	/**
	 * Writes request.data as the config; false (INetSDK.GetLastError tells why) when it fails.
	 */
	public boolean setConfig(long loginHandle, ConfigSetRequest request, ConfigSetResult result) {
		char[] buffer = new char[BUFFER_SIZE];
		Integer error = 0;
		Integer restart = 0;
		if (!INetSDK.PacketData(request.name, request.data, buffer, BUFFER_SIZE)
				|| !INetSDK.SetNewDevConfig(loginHandle, request.name, request.channel, buffer, BUFFER_SIZE, error,
						restart, WAIT_TIME)) {
			return false;
		}
		result.restart = restart != 0;
		return true;
	}
}
