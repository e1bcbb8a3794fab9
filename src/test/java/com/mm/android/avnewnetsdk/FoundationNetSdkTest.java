package com.mm.android.avnewnetsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.StandInDevice;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnewnetsdk.entity.encodeconfig.EncodeCapabilities;
import com.mm.android.avnewnetsdk.entity.encodeconfig.VideoStandar;
import com.mm.android.avnewnetsdk.param.AV_IN_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_SetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_SetNewDevConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login and encode config through AVNewNetSDK, as ChannelConfigActivity calls them, on the NetSDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoundationNetSdkTest {

	@After
	public void tearDown() {
		StandInDevice.clear();
		INetSDK.Cleanup();
	}

	private static long login(int port, String password) {
		AV_IN_Login in = new AV_IN_Login();
		in.deviceType = 3;
		in.strDevIP = "127.0.0.1";
		in.nDevPort = port;
		in.strUsername = "admin";
		in.strPassword = password;
		return AVNewNetSDK.AV_Login(in, new AV_OUT_Login());
	}

	private static AV_OUT_GetNewDevConfig readEncode(long handle, int channel) {
		AV_IN_GetNewDevConfig in = new AV_IN_GetNewDevConfig();
		in.nStrCommand = FinalVar.CFG_CMD_ENCODE;
		in.nChannelID = channel;
		AV_OUT_GetNewDevConfig out = new AV_OUT_GetNewDevConfig();
		out.outData = new CFG_ENCODE_INFO();
		assertTrue(AVNewNetSDK.AV_GetNewDevConfig(handle, in, out));
		return out;
	}

	@Test
	public void loginNeedsTheDeviceAndItsAccount() {
		StandInDevice.add("127.0.0.1", 37101, "admin", "admin", 4);
		assertEquals(0, login(37102, "admin"));
		assertEquals(FinalVar.NET_NETWORK_ERROR, INetSDK.GetLastError());
		assertEquals(0, login(37101, "wrong"));
		assertEquals(FinalVar.NET_LOGIN_ERROR_PASSWORD, INetSDK.GetLastError());
		assertNotEquals(0, login(37101, "admin"));
	}

	@Test
	public void encodeConfigSetThenGet() {
		StandInDevice device = StandInDevice.add("127.0.0.1", 37103, "admin", "admin", 4);
		long handle = login(37103, "admin");
		AV_IN_GetChannelConfig channelIn = new AV_IN_GetChannelConfig();
		channelIn.nChannelID = 1;
		AV_OUT_GetChannelConfig channel = new AV_OUT_GetChannelConfig();
		assertTrue(AVNewNetSDK.AV_GetChannelConfig(handle, channelIn, channel));
		EncodeCapabilities caps = AVNewNetSDK.AV_GetEncodeCapabilities(channel.nEncode, channel.nEncodeCaps,
				new VideoStandar(channel.nVideoStandard));
		assertTrue(caps.mainFormat[0].VideoResolutionTypes.contains("D1"));
		assertTrue(caps.extraFormat[0].VideoCompressionTypes.contains("H.264"));

		CFG_ENCODE_INFO encode = channel.nEncode;
		encode.stuMainStream[0].stuVideoFormat.nBitRate = 2048;
		AV_IN_SetNewDevConfig set = new AV_IN_SetNewDevConfig();
		set.nCommand = FinalVar.CFG_CMD_ENCODE;
		set.nChannelID = 1;
		set.nCommandObject = encode;
		assertTrue(AVNewNetSDK.AV_SetNewDevConfig(handle, set, new AV_OUT_SetNewDevConfig()));

		assertEquals(2048, ((CFG_ENCODE_INFO) readEncode(handle, 1).outData).stuMainStream[0].stuVideoFormat.nBitRate);
		assertEquals(1024, ((CFG_ENCODE_INFO) readEncode(handle, 0).outData).stuMainStream[0].stuVideoFormat.nBitRate);
		assertTrue(device.getConfig(FinalVar.CFG_CMD_ENCODE, 1).contains("\"nBitRate\":2048"));
	}

	@Test
	public void refusedConfigReportsTheDeviceError() {
		StandInDevice.add("127.0.0.1", 37104, "admin", "admin", 2);
		long handle = login(37104, "admin");
		AV_IN_SetNewDevConfig set = new AV_IN_SetNewDevConfig();
		set.nCommand = FinalVar.CFG_CMD_ENCODE;
		set.nChannelID = 5;
		set.nCommandObject = new CFG_ENCODE_INFO();
		AV_OUT_SetNewDevConfig out = new AV_OUT_SetNewDevConfig();
		assertFalse(AVNewNetSDK.AV_SetNewDevConfig(handle, set, out));
		assertEquals(FinalVar.NET_ERROR_SETCFG, out.nErrorCode);

		AVNewNetSDK.AV_Logout(handle);
		AV_IN_GetChannelConfig channelIn = new AV_IN_GetChannelConfig();
		AV_OUT_GetChannelConfig channel = new AV_OUT_GetChannelConfig();
		assertFalse(AVNewNetSDK.AV_GetChannelConfig(handle, channelIn, channel));
		assertEquals(FinalVar.NET_INVALID_HANDLE, channel.nErrorCode);
	}
}
