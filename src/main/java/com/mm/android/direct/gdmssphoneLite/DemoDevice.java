package com.mm.android.direct.gdmssphoneLite;

/**
 * One demo device of raw/config, as UIUtility.parseConfigXml reads it. Every field is the element's
 * text; DBHelper parses channel, port and deviceType as numbers when it seeds the device.
 */
public class DemoDevice {
	public String name;
	public String address;
	public String port;
	public String userName;
	public String passWord;
	public String channel;
	public String deviceType;
}
