package com.mm.android.clouddisk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a cloud folder listing, as CloudClient.listFiles returns it:
 * {"list":[{"Path":"/dev/ch1","IsDir":true,"Length":123}]}.
 */
public class CloudEntry {
	public String path;
	public long size;
	public boolean directory;

	/**
	 * An empty list for null or unreadable JSON.
	 */
	public static List<CloudEntry> parseEntries(String json) {
		List<CloudEntry> entries = new ArrayList<CloudEntry>();
		if (json == null) {
			return entries;
		}
		try {
			JSONArray list = new JSONObject(json).optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				CloudEntry entry = new CloudEntry();
				entry.path = item.getString("Path");
				entry.directory = item.optBoolean("IsDir");
				entry.size = item.optLong("Length");
				entries.add(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entries;
	}
}
