package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * One DDNS service entry.
 */
public class DDNSOption {
	public int id;
	public boolean enable;
	public String protocol;
	public String address;
	public int port;
	public String userName;
	public String password;
	public String hostName;
	public String alias;
	public int keepAlive;
	public DefaultHostName defaultHostName;

	/**
	 * The host name a "Private DDNS" server gives the device by default.
	 */
	public static class DefaultHostName {
		public boolean enable;
		public String hostName;
	}
}
