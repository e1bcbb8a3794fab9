/*
 * Tests push subscription screens against a DvrDevice that ScreenFixture adds to the database as
 * Shop. The database helper is closed after each test. DevicePushChannelActivity is driven
 * directly to subscribe. DevicePushFragment, hosted by pushList in a bare FragmentActivity,
 * switches push on or off per device. Results come from pushs rows for the device id, counted by
 * pushRows, and from the push registrations the device keeps in its config.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.direct.c2dm.C2DMessaging;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.eventwatch.PushHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import dvr.DvrDevice;

/** Push jobs: push on and off per device (DevicePushFragment), type and channel subscription. */
@RunWith(RobolectricTestRunner.class)
public class LitePushSubscriptionTest {

	private DvrDevice device;
	private int id;

	@Before
	public void setUp() throws Exception {
		device = DvrDevice.start(0);
		ScreenFixture.init();
		// The returned id is the device's database id, used in the intents and for the pushs rows.
		id = ScreenFixture.addDevice("Shop", device.getPort());
	}

	@After
	public void tearDown() {
		device.stop();
		DBHelper.instance().close();
	}

	private int pushRows() {
		// Only the row count is used; the type column is selected just to run the query.
		Cursor c = DBHelper.instance().getDatabase().rawQuery("SELECT type FROM pushs WHERE deviceId = ?",
				new String[] { String.valueOf(id) });
		int n = c.getCount();
		c.close();
		return n;
	}

	private ListView pushList() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DevicePushFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// Idling the main looper lets the fragment fill its list before the list is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) host.findViewById(R.id.device_listview);
	}

	@Test
	public void subscribingRegistersWithThePushServiceAndTheDevice() throws Exception {
		DevicePushChannelActivity push = Robolectric.buildActivity(DevicePushChannelActivity.class,
				new Intent().putExtra("id", id).putExtra("name", "Shop").putExtra("uid", "Shop")
						.putExtra("alarmCount", 2)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		push.getListView().getChildAt(0).findViewById(R.id.change_item_icon).performClick(); // motion, all channels
		((EditText) push.findViewById(R.id.periodDay)).setText("7");
		// Confirming with a 7-day period asks the push service for a registration. The activity
		// finishes only after that answer has been handled.
		push.findViewById(R.id.title_right_image).performClick();

		// The push service's answer reaches the app's C2DMReceiver service, which the system runs.
		assertTrue(ScreenFixture.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Running C2DMReceiver on the started service intent delivers the registration id to the
		// app, which then completes the subscription.
		Robolectric.buildService(C2DMReceiver.class, registration).create().get().onHandleIntent(registration);

		assertTrue(ScreenFixture.waitFor(() -> push.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(push).getResultCode());
		// Subscribing motion on all channels of this device leaves 4 rows. The device also holds
		// the app's registration id.
		assertEquals(4, pushRows());
		assertNotNull(device.config.pushRegistration(C2DMessaging.getRegistrationId(push)));
	}

	@Test
	public void switchingPushOnOpensTheSubscriptionForTheDevice() throws Exception {
		ListView list = pushList();
		// Child 0 is the list header, so child 1 is the Shop row. With no subscription stored, its
		// icon opens the subscription screen.
		list.getChildAt(1).findViewById(R.id.device_push_icon).performClick(); // below the list header
		final FragmentActivity host = (FragmentActivity) list.getContext();
		assertTrue(ScreenFixture.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
		Intent subscription = shadowOf(host).getNextStartedActivity();
		assertEquals(DevicePushChannelActivity.class.getName(), subscription.getComponent().getClassName());
		assertEquals(id, subscription.getIntExtra("id", -1));
		// alarmCount is handed on as the device's own alarm input count.
		assertEquals(device.alarmIn.length, subscription.getIntExtra("alarmCount", -1));
	}

	@Test
	public void switchingPushOffStopsItOnTheDevice() throws Exception {
		// Push is first started on the device directly through the SDK, logged in as admin on the
		// local port, so that there is a registration to stop.
		AV_IN_Login in = new AV_IN_Login();
		in.strDevIP = "127.0.0.1";
		in.nDevPort = device.getPort();
		in.strUsername = "admin";
		in.strPassword = "admin";
		in.deviceType = 3;
		AV_HANDLE handle = AVNetSDK.AV_Login(in, new AV_OUT_Login());
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		map.put("VideoMotion", new ArrayList<Integer>(Arrays.asList(0)));
		assertTrue(PushHelper.instance().startPushAlarm(handle, "reg-1", 3600, map, "Shop", "Shop"));
		AVNetSDK.AV_Logout(handle);
		// The app's stored registration id is set to reg-1, the id used when push was started
		// above.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.c2dm", 0).edit()
				.putString("dm_registration", "reg-1").commit();
		int channel = com.mm.android.direct.db.ChannelManager.instance().getChannelsByDid(id).get(0).getId();
		// With a subscription row stored for the device, tapping its icon brings up a confirmation
		// dialog instead of the subscription screen.
		DBHelper.instance().getDatabase().execSQL("INSERT INTO pushs(channelId,deviceId,type,uid,period) VALUES(?,?,?,?,?)",
				new Object[] { channel, id, "VideoMotion", "Shop", System.currentTimeMillis() + 3600000 });

		ListView list = pushList();
		list.getChildAt(1).findViewById(R.id.device_push_icon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Waits until the rows are deleted and the latest dialog has closed, then checks that the
		// device no longer holds reg-1.
		assertTrue(ScreenFixture.waitFor(() -> pushRows() == 0 && !ShadowDialog.getLatestDialog().isShowing()));
		assertNull(device.config.pushRegistration("reg-1"));
	}
}
