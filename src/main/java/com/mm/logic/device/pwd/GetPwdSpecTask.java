package com.mm.logic.device.pwd;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_PWD_SPECI;
import com.company.NetSDK.NET_OUT_PWD_SPECI;

import java.nio.charset.Charset;

/**
 * Asks the device with the MAC for its password rules off the main thread, and tells the listener
 * on the main thread.
 */
public class GetPwdSpecTask extends AsyncTask<String, Void, Integer> {
	public static final int SUCCESS = 20000;
	private final String mac;
	private final GetPwdSpecListener listener;
	private final NET_OUT_PWD_SPECI speci = new NET_OUT_PWD_SPECI();

	public GetPwdSpecTask(String mac, GetPwdSpecListener listener) {
		this.mac = mac;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		NET_IN_PWD_SPECI in = new NET_IN_PWD_SPECI();
		byte[] bytes = mac.getBytes(Charset.forName("UTF-8"));
		System.arraycopy(bytes, 0, in.szMac, 0, Math.min(bytes.length, in.szMac.length));
		return INetSDK.GetPwdSpecs(in, speci, 5000, null) ? SUCCESS : INetSDK.GetLastError();
	}

	@Override
	protected void onPostExecute(Integer code) {
		listener.onGetPwdSpec(code, speci);
	}
}
