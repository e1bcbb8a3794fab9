package com.mm.android.direct.gdmssphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION: tells its observer when the phone's
 * network changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	private WifiStateObserver observer;

	public interface WifiStateObserver {
		void onNetworkChanged();

		/** Messages about the network passed on to the screen. */
		void onNetworkMessage(Message msg);
	}

	public void setObserver(WifiStateObserver observer) {
		this.observer = observer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		WifiStateObserver current = observer;
		if (current != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			current.onNetworkChanged();
		}
	}
}
