/*
 * Parses a user-authority list into per-category maps. The text body after the 32-byte header
 * holds "&&"-separated entries of the form "value:name", and the part before the first colon
 * becomes the integer value. Monitor and replay entries are keyed by channel in m_mapIntAuth.
 * Account, video, encode, record, alarm-config and alarm entries are keyed by name in
 * m_mapStrAuth. The constructor creates the monitor, replay and account maps; the other maps are
 * created on first use.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.HashMap;
import java.util.Map;

public class UAAuthListResponse implements IPDU
{
	/**
	 * Holds, for each of the two channel-based types, a map from channel index to authority value.
	 */
	public Map<AuthType, Map<Integer, Integer>> m_mapIntAuth = new HashMap<AuthType, Map<Integer, Integer>>();
	public Map<AuthType, Map<String, Integer>> m_mapStrAuth = new HashMap<AuthType, Map<String, Integer>>();
	
	public UAAuthListResponse()
	{
		// These three maps are created up front so Deserialize can call get on them without a null
		// check.
		m_mapIntAuth.put(AuthType.MONITOR, new HashMap<Integer, Integer>());
		m_mapIntAuth.put(AuthType.REPLAY, new HashMap<Integer, Integer>());
		m_mapStrAuth.put(AuthType.ACCOUNT, new HashMap<String, Integer>());
	}
	private static final String AUTH_FLAG_MONITOR = "Monitor";
	private static final String AUTH_FLAG_REPLAY = "Replay";
	private static final String AUTH_FLAG_ACCOUNT = "Account";
	private static final String AUTH_FLAG_VEDIOCONF = "VideoConfig";
	private static final String AUTH_FLAG_ENCODECONF = "EncodeConf";
	private static final String AUTH_FLAG_RECORDCONF = "RecordConf";
	private static final String AUTH_FLAG_ALARMCONF = "AlarmConf";
	private static final String AUTH_FLAG_ALARM = "Alarm";
	@Override
	public boolean Deserialize(byte[] pData)
	{
		try
		{
			// Decoded with the platform default charset. A null or too-short pData throws here and
			// is caught below, returning false.
			String content = new String(pData, 32, pData.length - 32);
		
			String[] strings = content.split("&&");
			for (String string: strings)
			{
				// The whole entry is matched by substring, and the first matching category wins,
				// so the order of the tests matters. "AlarmConf" is tested before "Alarm" because
				// every alarm-config entry also contains "Alarm". Entries matching no category are
				// ignored.
				if (string.contains(AUTH_FLAG_MONITOR))
				{
					String[] fields = string.split(":");
					// With an underscore, the number after it minus one becomes the key, so
					// "3:Monitor_02" gives key 1 and value 3. Without an underscore, the value
					// goes under key -1.
					if(string.contains("_"))
					{
						String[] field_ = fields[1].split("_");
						m_mapIntAuth.get(AuthType.MONITOR).put(Integer.parseInt(field_[1]) -1, Integer.parseInt(fields[0]));
					}else
					{
						m_mapIntAuth.get(AuthType.MONITOR).put(-1 , Integer.parseInt(fields[0]));
					}
				}else if (string.contains(AUTH_FLAG_REPLAY))
				{
					String[] fields = string.split(":");
					if(string.contains("_"))
					{
						String[] field_ = fields[1].split("_");
						m_mapIntAuth.get(AuthType.REPLAY).put(Integer.parseInt(field_[1]) -1 , Integer.parseInt(fields[0]));
					}else
					{
						m_mapIntAuth.get(AuthType.REPLAY).put(-1 , Integer.parseInt(fields[0]));
					}
				}else if (string.contains(AUTH_FLAG_ACCOUNT))
				{
					String[] fields = string.split(":");
					// The key is the text between the first and second colon, taken as-is; an
					// entry with no second piece throws.
					m_mapStrAuth.get(AuthType.ACCOUNT).put(fields[1], Integer.parseInt(fields[0]));
				}else if(string.contains(AUTH_FLAG_VEDIOCONF))
				{
					// Maps for the remaining categories are created only when a matching entry
					// first appears, so callers may find no map for them.
					if (!m_mapStrAuth.containsKey(AuthType.VIDEOCONF)) m_mapStrAuth.put(AuthType.VIDEOCONF, new HashMap<String, Integer>());
					String[] fields = string.split(":");
					m_mapStrAuth.get(AuthType.VIDEOCONF).put(fields[1], Integer.parseInt(fields[0]));
				}else if(string.contains(AUTH_FLAG_ENCODECONF))
				{
					if (!m_mapStrAuth.containsKey(AuthType.ENCODECONF)) m_mapStrAuth.put(AuthType.ENCODECONF, new HashMap<String, Integer>());
					String[] fields = string.split(":");
					m_mapStrAuth.get(AuthType.ENCODECONF).put(fields[1], Integer.parseInt(fields[0]));
				}else if(string.contains(AUTH_FLAG_RECORDCONF))
				{
					if (!m_mapStrAuth.containsKey(AuthType.RECORDCONF)) m_mapStrAuth.put(AuthType.RECORDCONF, new HashMap<String, Integer>());
					String[] fields = string.split(":");
					m_mapStrAuth.get(AuthType.RECORDCONF).put(fields[1], Integer.parseInt(fields[0]));
				}else if(string.contains(AUTH_FLAG_ALARMCONF))
				{
					if (!m_mapStrAuth.containsKey(AuthType.ALARMCONF)) m_mapStrAuth.put(AuthType.ALARMCONF, new HashMap<String, Integer>());
					String[] fields = string.split(":");
					m_mapStrAuth.get(AuthType.ALARMCONF).put(fields[1], Integer.parseInt(fields[0]));
				}else if(string.contains(AUTH_FLAG_ALARM))
				{
					if (!m_mapStrAuth.containsKey(AuthType.ALARM)) m_mapStrAuth.put(AuthType.ALARM, new HashMap<String, Integer>());
					String[] fields = string.split(":");
					m_mapStrAuth.get(AuthType.ALARM).put(fields[1], Integer.parseInt(fields[0]));
				}
			}
			
			return true;
		}
		catch (Exception e)
		{
			// Any parse failure, such as a non-numeric value or a missing piece, returns false.
			// Entries stored before the failure stay in the maps.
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
