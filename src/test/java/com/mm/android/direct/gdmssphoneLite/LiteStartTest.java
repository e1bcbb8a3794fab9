/*
 * Covers the start of the app from SplashActivity: a normal launch to the live view with the demo
 * device stored, the prompt when there is no network, and cancelling the password gate. Each test
 * gets a DvrDevice on a free port, and tearDown hands it to LiteApp.end.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import dvr.DvrDevice;

/** App start: splash, database with the demo device, network check, password gate, main screen. */
@RunWith(RobolectricTestRunner.class)
public class LiteStartTest {
	private DvrDevice dvr;

	@Before
	public void setUp() throws Exception {
		dvr = DvrDevice.start(0);
	}

	@After
	public void tearDown() throws Exception {
		LiteApp.end(dvr);
	}

	@Test
	public void launcherReachesLiveViewWithDemoDevice() throws Exception {
		MainActivity main = LiteApp.main(dvr).get();
		LivePreviewFragment preview = LiteApp.preview(main);
		assertNotNull(preview.getView().findViewById(R.id.screen_wall));
		List<Device> devices = DeviceManager.instance().getAllDevice();
		// The start stores exactly one device, the demo device named "Demo".
		assertEquals(1, devices.size());
		assertEquals("Demo", devices.get(0).getDeviceName());
		// IsLogin is set only once the start has got past the gate; the cancel test checks it
		// stays unset.
		assertTrue(main.getSharedPreferences("dss_password", Context.MODE_PRIVATE).getBoolean("IsLogin", false));
	}

	@Test
	public void withoutNetworkAsksThenGoesOn() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Types 0 and 1 are ConnectivityManager's mobile and Wi-Fi types, so both show as
		// disconnected.
		for (int type = 0; type < 2; type++) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		LiteApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The negative button goes on without a network instead of stopping, and the splash then
		// starts MainActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordGateCancelClosesApp() throws Exception {
		// commit() writes at once, so the splash reads the gate's settings when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("dss_password", Context.MODE_PRIVATE).edit()
				.putInt("isOpen", 1).putString("password", "1234").commit();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
		ShadowActivity shadow = shadowOf(splash.setup().get());
		// The peek waits without taking the start, so getNextStartedActivityForResult can still
		// take it after.
		LiteApp.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult gate = shadow.getNextStartedActivityForResult();
		assertEquals(DialogActivity.class.getName(), gate.intent.getComponent().getClassName());
		assertEquals("1234", gate.intent.getStringExtra("password"));
		// Cancelling the gate must close the splash and leave IsLogin unset.
		shadow.receiveResult(gate.intent, Activity.RESULT_CANCELED, null);
		assertTrue(splash.get().isFinishing());
		assertFalse(splash.get().getSharedPreferences("dss_password", Context.MODE_PRIVATE).getBoolean("IsLogin", false));
	}
}
