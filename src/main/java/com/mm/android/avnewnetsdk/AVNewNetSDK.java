/*
 * Gives callers one static facade. Login and logout go to the LoginManager singleton, while the
 * config reads, the config write and the encode-capability calculation go to the ConfigManager
 * singleton. Each result comes back unchanged, and the managers fill the out-parameters. The
 * handle from AV_Login is what every config call and AV_Logout take, so login comes first.
 */
package com.mm.android.avnewnetsdk;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnewnetsdk.entity.encodeconfig.EncodeCapabilities;
import com.mm.android.avnewnetsdk.entity.encodeconfig.VideoStandar;
import com.mm.android.avnewnetsdk.param.AV_IN_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_SetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_SetNewDevConfig;

/**
 * The calls of the NetSDK-based SDK: login through LoginManager, configs through ConfigManager.
 * A login handle of 0 means failure.
 */
public class AVNewNetSDK {

	/**
	 * The returned handle is the key that each later call passes back, and outParam is filled by
	 * the manager.
	 */
	public static long AV_Login(AV_IN_Login inParam, AV_OUT_Login outParam) {
		return LoginManager.instance().login(inParam, outParam);
	}

	public static boolean AV_Logout(long loginHandle) {
		return LoginManager.instance().logout(loginHandle);
	}

	/**
	 * The old form names a config by its NetSDK command number; the new forms below name it by a
	 * string such as "Encode".
	 */
	public static boolean AV_GetDevConfig(long loginHandle, AV_IN_GetDevConfig inParam, AV_OUT_GetDevConfig outParam) {
		return ConfigManager.instance().getDevConfig(loginHandle, inParam, outParam);
	}

	public static boolean AV_GetNewDevConfig(long loginHandle, AV_IN_GetNewDevConfig inParam, AV_OUT_GetNewDevConfig outParam) {
		return ConfigManager.instance().getNewDevConfig(loginHandle, inParam, outParam);
	}

	public static boolean AV_SetNewDevConfig(long loginHandle, AV_IN_SetNewDevConfig inParam, AV_OUT_SetNewDevConfig outParam) {
		return ConfigManager.instance().setNewDevConfig(loginHandle, inParam, outParam);
	}

	/**
	 * Gathers in one out-parameter the video standard, the encode config and the caps that
	 * AV_GetEncodeCapabilities takes as input.
	 */
	public static boolean AV_GetChannelConfig(long loginHandle, AV_IN_GetChannelConfig inParam, AV_OUT_GetChannelConfig outParam) {
		return ConfigManager.instance().getChannelConfig(loginHandle, inParam, outParam);
	}

	/**
	 * Capabilities of the channel's streams for its current encode settings; videoStandard may be
	 * updated.
	 */
	public static EncodeCapabilities AV_GetEncodeCapabilities(CFG_ENCODE_INFO encode, Object dspCaps, VideoStandar videoStandard) {
		// Pass the nEncode and nEncodeCaps from AV_GetChannelConfig here. The standard is wrapped
		// in VideoStandar so that the manager can write a changed value back into it.
		return ConfigManager.instance().calcEncodeCap(encode, dspCaps, videoStandard);
	}
}
