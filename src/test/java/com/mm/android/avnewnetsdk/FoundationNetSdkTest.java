/*
 * Drives AVNewNetSDK's login and encode-config calls, and the login and encode screens built on
 * them, against a DvrDevice started fresh for each test. Tests log in by address and port, then
 * read or write encode settings through AV_GetChannelConfig, AV_SetNewDevConfig and
 * AV_GetNewDevConfig. They check both the SDK's output and the device's own stored config. Login
 * failures are read back through INetSDK.GetLastError. tearDown calls INetSDK.Cleanup before
 * stopping the device.
 */
package com.mm.android.avnewnetsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.google.gson.JsonObject;
import com.mm.android.avnewnetsdk.activity.AVNewNetSDKActivity;
import com.mm.android.avnewnetsdk.activity.EncodeConfigActivity;
import com.mm.android.direct.gdmssphoneLite.R;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dvr.DvrDevice;

/**
 * Login and encode config through AVNewNetSDK, as ChannelConfigActivity calls them: the NetSDK stand-in
 * reaches the stand-in DVR at the address and port.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationNetSdkTest {

	private DvrDevice device;

	@Before
	public void setUp() throws Exception {
		// Started with port 0; the port actually used is always read back with getPort.
		device = DvrDevice.start(0);
	}

	@After
	public void tearDown() {
		INetSDK.Cleanup();
		device.stop();
	}

	/**
	 * Returns AV_Login's handle, where 0 means the login failed and the reason is left for
	 * INetSDK.GetLastError.
	 */
	private static long login(int port, String user, String password) {
		AV_IN_Login in = new AV_IN_Login();
		in.deviceType = 3;
		in.strDevIP = "127.0.0.1";
		in.nDevPort = port;
		in.strUsername = user;
		in.strPassword = password;
		return AVNewNetSDK.AV_Login(in, new AV_OUT_Login());
	}

	/**
	 * Reads one channel's encode config into a fresh CFG_ENCODE_INFO, which callers cast back from
	 * outData. The call itself must succeed.
	 */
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
	public void loginScreenLogsInByAddressAndOpensTheEncodeScreen() throws Exception {
		AVNewNetSDKActivity screen = Robolectric.buildActivity(AVNewNetSDKActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.login_ip)).setText("127.0.0.1");
		((EditText) screen.findViewById(R.id.login_port)).setText(String.valueOf(device.getPort()));
		((EditText) screen.findViewById(R.id.login_username)).setText("admin");
		((EditText) screen.findViewById(R.id.login_password)).setText("admin");
		screen.findViewById(R.id.login_device_type).performClick();
		AlertDialog types = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Picks item 3 of the device-type dialog so the login uses the typed address and port.
		types.getListView().performItemClick(null, 3, 3); // IP / domain
		screen.findViewById(R.id.login_button).performClick();
		Intent encode = shadowOf(screen).getNextStartedActivity();
		// A nonzero loginid extra shows the login succeeded before the encode screen is opened
		// with that intent.
		assertNotEquals(0, encode.getLongExtra("loginid", 0));
		// Only checks that a get-config click on the opened encode screen completes without
		// throwing.
		Robolectric.buildActivity(EncodeConfigActivity.class, encode).setup().get().findViewById(R.id.get_config).performClick();
	}

	@Test
	public void loginNeedsTheDeviceAndItsAccount() throws Exception {
		// A device started and stopped straight away leaves a port with nothing listening, so the
		// first login fails with a network error.
		DvrDevice gone = DvrDevice.start(0);
		gone.stop();
		assertEquals(0, login(gone.getPort(), "admin", "admin"));
		assertEquals(FinalVar.NET_NETWORK_ERROR, INetSDK.GetLastError());
		// An unknown user and a wrong password are told apart by distinct error codes, and only
		// the correct account yields a handle.
		assertEquals(0, login(device.getPort(), "nobody", "admin"));
		assertEquals(FinalVar.NET_LOGIN_ERROR_USER, INetSDK.GetLastError());
		assertEquals(0, login(device.getPort(), "admin", "wrong"));
		assertEquals(FinalVar.NET_LOGIN_ERROR_PASSWORD, INetSDK.GetLastError());
		assertNotEquals(0, login(device.getPort(), "admin", "admin"));
	}

	@Test
	public void encodeConfigSetThenGet() {
		long handle = login(device.getPort(), "admin", "admin");
		AV_IN_GetChannelConfig channelIn = new AV_IN_GetChannelConfig();
		channelIn.nChannelID = 1;
		AV_OUT_GetChannelConfig channel = new AV_OUT_GetChannelConfig();
		assertTrue(AVNewNetSDK.AV_GetChannelConfig(handle, channelIn, channel));
		// Capabilities are derived from the channel's encode config, its capability data and its
		// video standard.
		EncodeCapabilities caps = AVNewNetSDK.AV_GetEncodeCapabilities(channel.nEncode, channel.nEncodeCaps,
				new VideoStandar(channel.nVideoStandard));
		assertTrue(caps.mainFormat[0].VideoResolutionTypes.contains("720P"));
		assertTrue(caps.extraFormat[0].VideoResolutionTypes.contains("CIF"));
		assertTrue(caps.extraFormat[0].VideoCompressionTypes.contains("H.264"));

		CFG_ENCODE_INFO encode = channel.nEncode;
		assertEquals(1280, encode.stuMainStream[0].stuVideoFormat.nWidth);
		// Only the bit rate changes; the rest of the config read for channel 1 is sent back as it
		// was.
		encode.stuMainStream[0].stuVideoFormat.nBitRate = 1024;
		AV_IN_SetNewDevConfig set = new AV_IN_SetNewDevConfig();
		set.nCommand = FinalVar.CFG_CMD_ENCODE;
		set.nChannelID = 1;
		set.nCommandObject = encode;
		assertTrue(AVNewNetSDK.AV_SetNewDevConfig(handle, set, new AV_OUT_SetNewDevConfig()));

		assertEquals(1024, ((CFG_ENCODE_INFO) readEncode(handle, 1).outData).stuMainStream[0].stuVideoFormat.nBitRate);
		// Channel 0 still reports 2048, so the set changed channel 1 only.
		assertEquals(2048, ((CFG_ENCODE_INFO) readEncode(handle, 0).outData).stuMainStream[0].stuVideoFormat.nBitRate);
		// Reads the device's stored Encode table for channel 1 directly. This shows the new bit
		// rate reached the device and that Compression was left as it was.
		JsonObject video = device.config.get("Encode", 1).getAsJsonObject().getAsJsonArray("MainFormat").get(0)
				.getAsJsonObject().getAsJsonObject("Video");
		assertEquals(1024, video.get("BitRate").getAsInt());
		assertEquals("H.264", video.get("Compression").getAsString());
	}

	@Test
	public void refusedConfigReportsTheDeviceError() {
		long handle = login(device.getPort(), "admin", "admin");
		AV_IN_SetNewDevConfig set = new AV_IN_SetNewDevConfig();
		set.nCommand = FinalVar.CFG_CMD_ENCODE;
		// A set for channel 5 with an empty config is refused. The refusal arrives as a false
		// return with NET_ERROR_SETCFG in the output.
		set.nChannelID = 5;
		set.nCommandObject = new CFG_ENCODE_INFO();
		AV_OUT_SetNewDevConfig out = new AV_OUT_SetNewDevConfig();
		assertFalse(AVNewNetSDK.AV_SetNewDevConfig(handle, set, out));
		assertEquals(FinalVar.NET_ERROR_SETCFG, out.nErrorCode);

		// After logout the same handle is rejected with NET_INVALID_HANDLE.
		AVNewNetSDK.AV_Logout(handle);
		AV_IN_GetChannelConfig channelIn = new AV_IN_GetChannelConfig();
		AV_OUT_GetChannelConfig channel = new AV_OUT_GetChannelConfig();
		assertFalse(AVNewNetSDK.AV_GetChannelConfig(handle, channelIn, channel));
		assertEquals(FinalVar.NET_INVALID_HANDLE, channel.nErrorCode);
	}
}
