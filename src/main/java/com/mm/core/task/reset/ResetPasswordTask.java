package com.mm.core.task.reset;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the code scanned from a device's password reset page to the reset service, which mails
 * the device owner a security code. The service's address is the system property
 * "reset.server.url" (the local stand-in's by default). The listener gets 1 and the answer when
 * the service took the request, else 0 and the reason.
 */
public class ResetPasswordTask extends AsyncTask<Void, Void, Void> {
	public interface ResultListener {
		void onResetResult(int ret, String data);
	}

	private final ResultListener listener;
	private final String code;
	private final String app;
	private int ret;
	private String data;

	public ResetPasswordTask(ResultListener listener, String code, String app) {
		this.listener = listener;
		this.code = code;
		this.app = app;
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(System.getProperty("reset.server.url", "http://127.0.0.1:8091/resetpwd"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			byte[] body = ("code=" + URLEncoder.encode(code, "UTF-8") + "&app=" + URLEncoder.encode(app, "UTF-8"))
					.getBytes("UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) > 0) {
					answer.write(buffer, 0, n);
				}
				in.close();
			}
			ret = status == HttpURLConnection.HTTP_OK ? 1 : 0;
			data = status == HttpURLConnection.HTTP_OK ? answer.toString("UTF-8") : String.valueOf(status);
		} catch (Exception e) {
			ret = 0;
			data = e.getMessage();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.onResetResult(ret, data);
	}
}
