/*
 * Push alarm setup data: register id, validity period, developer account, a map from String to
 * Integer lists, an auth server and two push servers each with a port, and device, config and app
 * names.
 */
package com.mm.android.avnetsdk.param;

import java.util.ArrayList;
import java.util.HashMap;

public class AV_IN_PushAlarm {
	public int nProtocolVersion;		// 1 MobilePushNotification, 2 MobilePushNotificationCfg
	public String strRegisterId;
	public long nPeriodOfValidity;
	public String strDeveloperEmail;
	public String strDeveloperPassword;
	public HashMap<String, ArrayList<Integer>> mapPushList;
	public String strAuthServerAddress;
	public int nAuthServerPort;
	public String strPushServerAddress;
	public int nPushServerPort;
	public String strPushServerAddressMain;
	public int nPushServerPortMain;
	public String strDevName;
	public String strDevID;
	public String strConfigName;
	public String strAppID;
	public String strNoAnsweredNumbers;
}
