/*
 * Runs the app from its launcher against a local DVR and a local DDNS server, adds a device on the
 * add screen and checks that Preview logs in and plays four live windows. setUp starts both
 * servers and points the app at the DDNS one through the ddns.server property. tearDown ends the
 * app session before stopping the DVR, then closes the DDNS server and clears the property. known
 * registers a DDNS record that carries the DVR's address and port, so a device found by domain or
 * serial resolves to it. addScreen and previewPlays are the shared first and last steps of each
 * test.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.mm.android.direct.cctv.devicemanager.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ddns.DDNSServer;
import dvr.DvrDevice;
import p2p.P2PRelay;

/** Devices added by domain (DDNS) and by serial number (P2P relay) log in with Preview and play. */
@RunWith(RobolectricTestRunner.class)
public class LiteAddDeviceLoginTest {
	/**
	 * Started on port 0; its real port is read with getPort wherever the app must reach it.
	 */
	private DvrDevice dvr;
	private DDNSServer ddns;
	/**
	 * Set by addScreen and read by content and previewPlays, so addScreen must run first.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		dvr = DvrDevice.start(0);
		ddns = new DDNSServer(0);
		System.setProperty("ddns.server", "127.0.0.1:" + ddns.getPort());
	}

	@After
	public void tearDown() throws Exception {
		LiteApp.end(dvr);
		ddns.close();
		System.clearProperty("ddns.server");
	}

	/** The DDNS service's record of the stand-in DVR. */
	private void known(String name, String domain, String serial) {
		DDNSServer.Device device = new DDNSServer.Device();
		device.devname = name;
		device.domainName = domain;
		device.devSequence = serial;
		// Loopback plus the DVR's port: a login through this record reaches the local DVR.
		device.ipAddress = "127.0.0.1";
		device.port = dvr.getPort();
		ddns.addDevice(device);
	}

	/** Launcher, menu "device manager", "+": the add screen. */
	private DeviceDetailActivity addScreen() throws Exception {
		main = LiteApp.main(dvr).get();
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.mainmenu_leftmenu);
		// Group 0, child 2 is packed and then turned into a flat position, because
		// performItemClick takes a flat list position.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
		// The fragment's view is used on the next line, so the wait lasts until the fragment is
		// both in place and resumed.
		LiteApp.waitFor(() -> content() instanceof DeviceManagerFragment && content().isResumed());
		content().getView().findViewById(R.id.title_right_image).performClick();
		return MainMenuSteps.next(main, DeviceDetailActivity.class);
	}

	private android.support.v4.app.Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
	}

	/** Preview: the device is saved and the live view plays its four channels. */
	private void previewPlays(DeviceDetailActivity add, String name) throws Exception {
		((EditText) add.findViewById(R.id.device_edit_name)).setText(name);
		add.findViewById(R.id.preview_btn).performClick();
		// Preview saves the device and finishes the add screen, which happens asynchronously.
		LiteApp.waitFor(() -> add.isFinishing());
		MainMenuSteps.back(main, add);
		LivePreviewFragment preview = LiteApp.preview(main);
		// mWindows is private, so it is read by reflection.
		Window_module_new[] windows = ReflectionHelpers.getField(preview, "mWindows");
		LiteApp.waitFor(() -> {
			for (int window = 0; window < 4; window++) {
				// Each of the first four windows must show a caption that starts with the device
				// name and a dash, and must be playing. The first window that fails returns false,
				// and waitFor polls again.
				if (!LiteApp.caption(preview, window).startsWith(name + "-") || !windows[window].isPlaying()) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void deviceAddedByItsDomainPlays() throws Exception {
		known("Shop", "shop", null);
		DeviceDetailActivity add = addScreen();
		add.findViewById(R.id.register_mode_row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Quick DDNS
		EditText address = (EditText) add.findViewById(R.id.device_edit_address);
		address.requestFocus(); // the suggested suffix, before which the name is typed
		// Inserting at position 0 puts the domain in front of the suffix the field suggested on
		// focus.
		address.getText().insert(0, "shop");
		previewPlays(add, "Shop");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void deviceAddedByItsScannedSerialNumberPlays() throws Exception {
		P2PRelay relay = P2PRelay.start();
		try {
			// The DVR registers this serial with the relay, and the DDNS record below carries the
			// same serial.
			dvr.register("4E05A1BPAZ3C2F9");
			known("Yard", "yard", "4E05A1BPAZ3C2F9");
			DeviceDetailActivity add = addScreen();
			((EditText) add.findViewById(R.id.device_edit_name)).setText("Nobody");
			((EditText) add.findViewById(R.id.device_edit_sn)).setText("0000NOSUCHSN");
			add.findViewById(R.id.preview_btn).performClick();
			String message = add.getString(R.string.login_timeout);
			LiteApp.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));

			// The camera content is the registered serial behind an "SN:" prefix.
			ScreenFixture.camera("SN:4E05A1BPAZ3C2F9");
			add.findViewById(R.id.scan_row).performClick();
			Intent scan = shadowOf(add).getNextStartedActivity();
			// The scan intent the add screen started is run as its own capture activity.
			// Robolectric does not deliver results between separately built activities, so
			// receiveResult hands the result back by hand.
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
			LiteApp.waitFor(() -> capture.isFinishing());
			shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
			previewPlays(add, "Yard");
		} finally {
			// The relay is stopped even when the test fails.
			relay.stop();
		}
	}
}
