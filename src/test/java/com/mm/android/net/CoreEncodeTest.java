/*
 * Reads and writes a channel's encode configuration through EncodeManger on a handle logged in
 * directly with AVNetSDK. The read fills a SimpleEncodeAbility with the channel's choices and a
 * list of Encode entries. FreamSettingView then shows these on its wheels, and turning the frame
 * rate wheel edits the list it returns. Saving that list is checked by reading the channel back
 * from the device, and an untouched channel is read too, to show that only the edited one changed.
 */
package com.mm.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.mm.android.avnetsdk.DeviceFixture;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeOption;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.android.ui.widget.FreamSettingView;
import com.mm.android.ui.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dvr.DvrDevice;

/** A channel's encode settings read into the wheels of FreamSettingView and saved to the stand-in DVR. */
@RunWith(RobolectricTestRunner.class)
public class CoreEncodeTest {
	private DvrDevice dvr;
	private AV_HANDLE handle;

	@Before
	public void setUp() throws Exception {
		dvr = DeviceFixture.start(); // an NVR: Encode is read and written per channel, at index 0

		AV_IN_Login in = new AV_IN_Login();
		in.strDevIP = "127.0.0.1";
		in.nDevPort = dvr.getPort();
		in.strUsername = "admin";
		in.strPassword = "admin";
		// Device type 3 is the value this fixture is logged in with.
		in.deviceType = 3;
		// A null handle means the login failed, and every later call depends on it.
		handle = AVNetSDK.AV_Login(in, new AV_OUT_Login());
		assertNotNull(handle);
	}

	@After
	public void tearDown() {
		// Logs out before stopping the DVR so the session ends cleanly on both sides.
		AVNetSDK.AV_Logout(handle);
		dvr.stop();
	}

	/** The main stream of a channel as the device now holds it. */
	private EncodeOption stored(int channel) {
		// A new ability object is passed in only so the call can succeed; only the first main
		// stream of the read entries is returned.
		List<Encode> encodes = new ArrayList<Encode>();
		assertTrue(EncodeManger.getEncodeConfig(handle, channel, 0, new SimpleEncodeAbility(), encodes));
		return encodes.get(0).mainFormat[0];
	}

	@Test
	public void wheelsShowTheChannelAndItsEditIsSavedWithinTheCaps() {
		SimpleEncodeAbility ability = new SimpleEncodeAbility();
		List<Encode> encodes = new ArrayList<Encode>();
		// Reads channel 2, filling both the ability lists and the Encode entries the view will
		// show.
		assertTrue(EncodeManger.getEncodeConfig(handle, 2, 0, ability, encodes));
		assertEquals("1080P", ability.resolutions.get(0));
		// 25 frame rates are offered, so wheel items 0 to 24 map to 1 to 25 fps.
		assertEquals(25, ability.freamRate.size());

		View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fream_setting, null);
		FreamSettingView setting = new FreamSettingView(RuntimeEnvironment.getApplication(), handle, 2, 0, view);
		// The last argument is the channel passed again to setData.
		setting.setData(ability, encodes, 2);
		WheelView fps = (WheelView) view.findViewById(R.id.wheel_fream_rate);
		// Item 24 is the last entry, 25 fps.
		assertEquals(24, fps.getCurrentItem());
		assertEquals(11, ((WheelView) view.findViewById(R.id.wheel_bit_rate)).getCurrentItem()); // 2048

		// Scrolling back ten items moves from item 24 to item 14, which is 15 fps.
		fps.scroll(-10);
		EncodeOption edited = setting.getEncodes().get(0).mainFormat[0];
		assertEquals(15, edited.VideoFPS);
		// The GOP in the edited list changes with the frame rate, and at 15 fps it is 30.
		assertEquals(30, edited.VideoGOP);
		edited.VideoBitRate = 20000; // above the channel's 8192
		// The edited list, including the frame rate change and the bit rate over the cap, is
		// written back to channel 2.
		assertTrue(EncodeManger.setEncodeConfig(handle, 2, 0, setting.getEncodes()));

		assertEquals(15, stored(2).VideoFPS);
		// The value read back is held at the channel's 8192 cap, not the 20000 that was sent.
		assertEquals(8192, stored(2).VideoBitRate);
		// Channel 0 still holds 25 fps, so the save touched only channel 2.
		assertEquals(25, stored(0).VideoFPS);
	}
}
