/*
 * Parses a user-account list reply into mMapAllUser, which maps each user name to its group
 * numbers.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UAUserAccountResponse implements IPDU
{
	public Map<String, List<Integer>> mMapAllUser = new HashMap<String, List<Integer>>();
	
	@Override
	public boolean Deserialize(byte[] pData)
	{
		Log.d("permission", "get UserAccount");
		try
		{
			String content = new String(pData, 32, pData.length - 32);
			// Entries are split on "&&" and fields on ":". The name is the second field and the
			// groups are the comma-separated fifth field. Entries with fewer than five fields
			// throw, making the whole call return false, and a repeated name keeps its last group
			// list.
			String[] accounts = content.split("&&");
			for (String account: accounts) {
				String[] fields = account.split(":");
				String name = fields[1];
				String[] groupArray = fields[4].split(",");
				List<Integer> groups = new LinkedList<Integer>();
				for (String group: groupArray) {
					// Each group piece is trimmed and parsed on its own, so " 1, 2,x" gives [1,
					// 2], with the bad piece skipped.
					try {
						groups.add(Integer.parseInt(group.trim()));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				mMapAllUser.put(name, groups);
			}
			return true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public byte[] Serialize()
	{
		return null;
	}
}
