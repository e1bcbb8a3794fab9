/*
 * Sends push and subscription configuration to a logged-in device through
 * INetSDK.TransmitInfoForWeb. setPushConfig copies the PushService fields into a request builder
 * chosen by type: 1 uses PushConfig.toSetConfigBytes, 2 uses ServiceConfig.toExtendedConfigBytes,
 * 3 uses PushConfig.toJPushConfigBytes. setSubscribeConfig sends a SubscribeRequest the same way.
 * Both pass a 10240-byte reply buffer with 10000 as the last argument, parse the reply into a
 * PushStateHolder, and return 0 on success or the SDK's last error.
 */
package com.mm.push.config;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.param.PushService;
import com.mm.param.PushStateHolder;
import com.mm.param.SubscribeInfo;

@SuppressLint("UseValueOf")
public class PushManager {
	private static PushManager mPushManager = null;
	/**
	 * Creates the instance lazily on the first call and returns the same one afterwards.
	 */
	public static PushManager getInstance()
	{
		if(null == mPushManager)
			mPushManager = new PushManager();
		return mPushManager;
	}
	public int setPushConfig(long lLoginID, PushService pushService){
		int iRet = 0;
		PushStateHolder holder = new PushStateHolder();
		byte[] jsonResult = new byte[10240];
		// Stays false for a type other than 1, 2 or 3, so nothing is sent and the method returns
		// the SDK's last error.
		boolean bRet = false;
		if(pushService.type == 1)
		{
			PushConfig pushconfig = new PushConfig();
			pushconfig.configName = pushService.configName;
			pushconfig.periodOfValidity = pushService.periodOfValidity;
			pushconfig.user = pushService.user;
			pushconfig.password = pushService.password;
			// The subscribes map is shared by reference with pushService, not copied.
			pushconfig.subscribes = pushService.subscribes;
			pushconfig.authServerAddr = pushService.authServerAddr;
			pushconfig.authServerPort = pushService.authServerPort;
			pushconfig.pushServerAddr = pushService.pushServerAddr;
			pushconfig.pushServerMainAddr = pushService.pushServerMainAddr;
			pushconfig.pushServerPort = pushService.pushServerPort;
			pushconfig.pushServerMainPort = pushService.pushServerMainPort;
			pushconfig.devName = pushService.devName;
			pushconfig.devId = pushService.devId;
			bRet = INetSDK.TransmitInfoForWeb(
					lLoginID,
					pushconfig.toSetConfigBytes(),
					jsonResult, 10000);
				
		}
		else if(pushService.type == 2)
		{
			ServiceConfig pushconfig = new ServiceConfig();
			pushconfig.subType = pushService.subType;
			pushconfig.configName = pushService.configName;
			pushconfig.periodOfValidity = pushService.periodOfValidity;
			pushconfig.user = pushService.user;
			pushconfig.password = pushService.password;
			pushconfig.subscribes = pushService.subscribes;
			pushconfig.authServerAddr = pushService.authServerAddr;
			pushconfig.authServerPort = pushService.authServerPort;
			pushconfig.pushServerAddr = pushService.pushServerAddr;
			pushconfig.pushServerMainAddr = pushService.pushServerMainAddr;
			pushconfig.pushServerPort = pushService.pushServerPort;
			pushconfig.pushServerMainPort = pushService.pushServerMainPort;
			pushconfig.devName = pushService.devName;
			pushconfig.devId = pushService.devId;
			pushconfig.gatewayType = pushService.gatewayType;
			pushconfig.serverSecret = pushService.serverSecret;
			bRet = INetSDK.TransmitInfoForWeb(
					lLoginID,
					pushconfig.toExtendedConfigBytes(),
					jsonResult, 10000);
		}
		else if(pushService.type == 3)
		{
			PushConfig pushconfig = new PushConfig();
			pushconfig.configName = pushService.configName;
			pushconfig.periodOfValidity = pushService.periodOfValidity;
			pushconfig.user = pushService.user;
			pushconfig.password = pushService.password;
			pushconfig.subscribes = pushService.subscribes;
			pushconfig.authServerAddr = pushService.authServerAddr;
			pushconfig.authServerPort = pushService.authServerPort;
			pushconfig.pushServerAddr = pushService.pushServerAddr;
			pushconfig.pushServerMainAddr = pushService.pushServerMainAddr;
			pushconfig.pushServerPort = pushService.pushServerPort;
			pushconfig.pushServerMainPort = pushService.pushServerMainPort;
			pushconfig.devName = pushService.devName;
			pushconfig.devId = pushService.devId;
			bRet = INetSDK.TransmitInfoForWeb(
					lLoginID,
					pushconfig.toJPushConfigBytes(),
					jsonResult, 10000);
		}
		// The reply buffer is parsed whether or not the send succeeded.
		holder.parse(jsonResult);
		if(!bRet){
			// The logged code is masked to its low 16 bits, e.g. 0x80000017 logs as 23, while the
			// value returned below is the full error.
			LogHelper.d("push", "\u7481\u3224\u69c4\u6fb6\u8fab\u89e6\u951b\u5c84\u654a\u7487\ue21c\u721c\u951b\ufffd"+(INetSDK.GetLastError() & 0xFFFF), null);
			iRet = INetSDK.GetLastError();
		}
		return iRet;
	}
	
	public int setSubscribeConfig(long lLoginID, SubscribeInfo subscribe){
		int iRet = 0;
		PushStateHolder holder = new PushStateHolder();
		SubscribeRequest request = new SubscribeRequest();
		byte[] jsonResult = new byte[10240];
		// The request takes items, id and name from the subscription and is sent with the same
		// buffer and return convention as setPushConfig.
		request.items=subscribe.items;
		request.id=subscribe.id;
		request.name=subscribe.name;
		boolean bRet = INetSDK.TransmitInfoForWeb(
				lLoginID,
				request.toBytes(),
				jsonResult, 10000);
		holder.parse(jsonResult);
		if(!bRet){
			iRet = INetSDK.GetLastError();
		}
		return iRet;
	}
}
