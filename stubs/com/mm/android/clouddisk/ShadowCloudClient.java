/*
 * Stand-in for the native cloud client library (libcloudClient) behind CloudClient's native
 * methods, as a Robolectric shadow (src/test/resources/robolectric.properties). Clients log in to
 * the in-memory CloudDrive of their provider and account; lists, downloads, thumbnails, shares and
 * removals are answered from that drive in the JSON shapes CloudClient's callers read.
 */
package com.mm.android.clouddisk;

import cloud.CloudDrive;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each client handle's user and password, and after a successful ClientLogin, the CloudDrive
 * that CloudDrive.login returned for that provider and account. A handle counts as logged in only
 * while it has such a drive, and ReleaseCloudClient drops both. Listings, downloads, thumbnails,
 * shares and removals read that drive. A listed entry with no readable content is a folder of
 * length 0. A download that starts past byte 0 appends the rest to the local file. Most failures
 * give false or null.
 */
@Implements(CloudClient.class)
public class ShadowCloudClient {
	private static final Map<Integer, String[]> clients = new HashMap<Integer, String[]>();
	private static final Map<Integer, CloudDrive> sessions = new HashMap<Integer, CloudDrive>();
	private static int nextHandle = 1;

	@Implementation
	protected static synchronized int InitCloudClientMdl() {
		return 1;
	}

	@Implementation
	protected static synchronized int CreateCloudClient(String user, String password) {
		int handle = nextHandle++;
		clients.put(handle, new String[] { user, password });
		return handle;
	}

	@Implementation
	protected static synchronized int ReleaseCloudClient(int clientHandle) {
		clients.remove(clientHandle);
		sessions.remove(clientHandle);
		return 0;
	}

	@Implementation
	protected static synchronized int ClientLogin(int clientHandle, String provider) {
		String[] account = clients.get(clientHandle);
		CloudDrive drive = account == null ? null : CloudDrive.login(provider, account[0], account[1]);
		if (drive == null) {
			return 0;
		}
		sessions.put(clientHandle, drive);
		return 1;
	}

	@Implementation
	protected static synchronized int IsTokenValid(int clientHandle) {
		return sessions.containsKey(clientHandle) ? 1 : 0;
	}

	@Implementation
	protected static synchronized String GetInfo(int clientHandle) {
		String[] account = clients.get(clientHandle);
		if (!sessions.containsKey(clientHandle)) {
			return "null\n";
		}
		return "{\"User\":\"" + account[0] + "\"}";
	}

	@Implementation
	protected static synchronized boolean setBackupInfo(int clientHandle, boolean uploadEnable, String username, String platform,
			String appVersion, String serviceName, boolean encrypt, String serverHost, int serverPort) {
		return clients.containsKey(clientHandle);
	}

	@Implementation
	protected static String list(int clientHandle, byte[] path, int length) {
		CloudDrive drive = sessions.get(clientHandle);
		try {
			String folder = new String(path, 0, length, "UTF-8");
			JSONArray list = new JSONArray();
			if (drive != null) {
				for (String child : drive.list(folder)) {
					byte[] content = drive.read(child);
					list.put(new JSONObject().put("Path", child).put("IsDir", content == null)
							.put("Length", content == null ? 0 : content.length));
				}
			}
			return new JSONObject().put("list", list).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes the remote file from byte start on (appending to what is there when start > 0). */
	@Implementation
	protected static boolean startDownload(int clientHandle, String fileId, String localPath, double start, double end,
			Object newLoadProc) {
		CloudDrive drive = sessions.get(clientHandle);
		byte[] content = drive == null ? null : drive.read(fileId);
		if (content == null) {
			return false;
		}
		int from = (int) Math.min(start, content.length);
		try {
			FileOutputStream out = new FileOutputStream(localPath, from > 0);
			out.write(content, from, content.length - from);
			out.close();
		} catch (IOException e) {
			return false;
		}
		if (newLoadProc instanceof DownloadCallback) {
			((DownloadCallback) newLoadProc).onDownload(content.length - from);
		}
		return true;
	}

	@Implementation
	protected static boolean stopDownload(int clientHandle, String fileId) {
		return sessions.containsKey(clientHandle);
	}

	@Implementation
	protected static boolean remove(int clientHandle, String fileId) {
		CloudDrive drive = sessions.get(clientHandle);
		return drive != null && drive.remove(fileId);
	}

	/** fileId is the request {"Path","Locale","ShortUrl"}; the answer is {"Url"}. */
	@Implementation
	protected static String shareFile(int clientHandle, String fileId) {
		CloudDrive drive = sessions.get(clientHandle);
		try {
			String url = drive == null ? null : drive.share(new JSONObject(fileId).getString("Path"));
			return url == null ? null : new JSONObject().put("Url", url).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** fileId is the request {"Path","Quality","Height","Width"}; the picture itself is written. */
	@Implementation
	protected static boolean getThumbnail(int clientHandle, String fileId, String localPath, int iSize) {
		CloudDrive drive = sessions.get(clientHandle);
		try {
			byte[] content = drive == null ? null : drive.read(new JSONObject(fileId).getString("Path"));
			if (content == null) {
				return false;
			}
			FileOutputStream out = new FileOutputStream(localPath);
			out.write(content);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
