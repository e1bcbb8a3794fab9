/*
 * Stands in for the cloud storage providers behind the native cloud client (Dropbox, Kuaipan,
 * SkyDrive, Huawei): accounts per provider, and one in-memory drive of folders and files per
 * account. ShadowCloudClient answers CloudClient's native calls from it.
 */
package cloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CloudDrive {
	private static final Map<String, CloudDrive> drives = new TreeMap<String, CloudDrive>();
	private static final Map<String, String> passwords = new TreeMap<String, String>();

	/** Path to content; a folder maps to null. The root "/" always exists. */
	private final TreeMap<String, byte[]> entries = new TreeMap<String, byte[]>();
	private final List<String> shared = new ArrayList<String>();

	private CloudDrive() {
		entries.put("/", null);
	}

	private static String key(String provider, String user) {
		return provider + "/" + user;
	}

	/** Adds an account and returns its drive. */
	public static synchronized CloudDrive addAccount(String provider, String user, String password) {
		passwords.put(key(provider, user), password);
		CloudDrive drive = new CloudDrive();
		drives.put(key(provider, user), drive);
		return drive;
	}

	/** The account's drive when the password matches, else null. */
	public static synchronized CloudDrive login(String provider, String user, String password) {
		String stored = passwords.get(key(provider, user));
		return stored != null && stored.equals(password) ? drives.get(key(provider, user)) : null;
	}

	public static synchronized void clear() {
		drives.clear();
		passwords.clear();
	}

	/** Stores a file, creating its folders. */
	public synchronized void putFile(String path, byte[] content) {
		for (int i = path.indexOf('/', 1); i > 0; i = path.indexOf('/', i + 1)) {
			entries.put(path.substring(0, i), null);
		}
		entries.put(path, content);
	}

	public synchronized boolean exists(String path) {
		return entries.containsKey(path);
	}

	public synchronized byte[] read(String path) {
		return entries.get(path);
	}

	/** Removes a file or a folder with all it holds. */
	public synchronized boolean remove(String path) {
		if (!entries.containsKey(path) || path.equals("/")) {
			return false;
		}
		entries.subMap(path + "/", path + "/\uffff").clear();
		entries.remove(path);
		return true;
	}

	/** The paths directly inside a folder. */
	public synchronized List<String> list(String folder) {
		List<String> children = new ArrayList<String>();
		String prefix = folder.endsWith("/") ? folder : folder + "/";
		for (String path : entries.keySet()) {
			if (path.startsWith(prefix) && path.length() > prefix.length() && path.indexOf('/', prefix.length()) < 0) {
				children.add(path);
			}
		}
		return children;
	}

	/** Makes a share link for a file; null when there is no such file. */
	public synchronized String share(String path) {
		if (!entries.containsKey(path)) {
			return null;
		}
		shared.add(path);
		return "http://127.0.0.1/share/" + shared.size();
	}
}
