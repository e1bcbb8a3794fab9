/*
 * Runs pushes end to end for the first device in the database. setUp stores a VideoMotion
 * subscription row for its first channel, registers with C2DMessaging and runs the push service
 * once for the registration intent. Each push sends a message through PushServer to the
 * registration id. It then runs C2DMReceiver on the service intent this causes, which stores the
 * event in the pushMessage preferences. Tests open an event from the notification or from the
 * event list at menu row 8. They check the stored entries, their trailing read mark and the
 * PushEventsTabActivity that is started.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.mm.android.direct.c2dm.C2DMessaging;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.eventwatch.PushEventsTabActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import dvr.DvrDevice;
import push.PushServer;

/** Pushes through the push stand-in (their receipt is CorePushTest's): opened from the notification, the event list. */
@RunWith(RobolectricTestRunner.class)
public class LitePushEventsTest {
	private DvrDevice dvr;
	private ActivityController<MainActivity> main;
	private Application app;
	private Device demo;

	@Before
	public void setUp() throws Exception {
		dvr = DvrDevice.start(0);
		main = LiteApp.main(dvr);
		app = RuntimeEnvironment.getApplication();
		// External storage is made mounted, with 100000 blocks registered for it, before any push
		// is handled.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		demo = DBHelper.instance().getAllDevice().get(0);
		int channel = ChannelManager.instance().getChannelByDIDAndNum(demo.getId(), 0).getId();
		// the subscription DevicePushChannelActivity stores for motion on channel 1, shown as video
		DBHelper.instance().getDatabase().execSQL("INSERT INTO pushs(channelId,deviceId,type,uid,period,pushtype) VALUES(?,?,?,?,?,?)",
				new Object[] { channel, demo.getId(), "VideoMotion", demo.getUid(), Long.MAX_VALUE, 0 });
		C2DMessaging.register(app, "sender");
		// Registering makes the app start its push service. Running it here consumes that intent,
		// so the next started service is a push.
		runPushService();
	}

	@After
	public void tearDown() {
		dvr.stop();
	}

	/** The system runs the app's push service for the intent C2DMBroadcastReceiver hands it. */
	private void runPushService() throws Exception {
		// Robolectric only records service starts, so the helper waits for one and calls
		// onHandleIntent itself.
		MainMenuSteps.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(C2DMReceiver.class, intent).create().get().onHandleIntent(intent);
	}

	private void push(String time) throws Exception {
		// The message carries the device's uid and the VideoMotion type, matching the subscription
		// row stored in setUp.
		String msg = "NVR::" + demo.getUid() + "::0::VideoMotion::" + time;
		// The assert fails before the service is run if send returns false.
		assertTrue(PushServer.instance().send(C2DMessaging.getRegistrationId(app), Collections.singletonMap("msg", msg)));
		runPushService();
	}

	private SharedPreferences events() {
		return app.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
	}

	@Test
	public void notificationOpensTheEventAndMarksItReadInPlace() throws Exception {
		push("2024-05-06 07:08:09");
		push("2024-05-06 08:00:00");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's PendingIntent holds the intent to deliver, and it is given to
		// MainActivity as a new intent. Events sit under keys 0 and 1 in arrival order, with last
		// as the count of 2. Only entry 1, the second push, gets its trailing field set to 1,
		// while entry 0 keeps its stored text.
		main.newIntent(shadowOf(shadowOf(nm).getNotification(R.string.app_name).contentIntent).getSavedIntent());
		Intent event = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PushEventsTabActivity.class.getName(), event.getComponent().getClassName());
		assertTrue(events().getString("1", "").endsWith("::1"));
		assertTrue(events().getString("0", "").endsWith("VideoMotion::2024-05-06 07:08:09::1::0::0::0")); // untouched
		assertEquals(2, events().getInt("last", 0));
	}

	@Test
	public void eventListOpensMarksDeletesAndClears() throws Exception {
		push("2024-05-06 07:08:09");
		push("2024-05-06 08:00:00");
		View screen = MainMenuSteps.menu(main.get(), 8).getView();
		ListView list = (ListView) screen.findViewById(R.id.device_listview);
		int header = list.getHeaderViewsCount();
		assertEquals(2, list.getCount() - header);

		// The first row after the header is the newest event, key 1. Clicking it marks that entry
		// with a trailing 1, while the opened screen receives the same entry ending in 0.
		shadowOf(list).performItemClick(header); // the newest
		String read = events().getString("1", "");
		assertTrue(read.endsWith("::1"));
		Intent event = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PushEventsTabActivity.class.getName(), event.getComponent().getClassName());
		assertEquals(read.substring(0, read.length() - 1) + "0", event.getStringExtra("msg"));

		// Long-clicking the second row, the older event, and confirming removes key 0 and its row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(header + 1), header + 1, list.getItemIdAtPosition(header + 1));
		MainMenuSteps.ok();
		assertFalse(events().contains("0"));
		assertEquals(1, list.getCount() - header);

		// The title's right button clears every event after confirmation. The wait covers both the
		// preferences and the list emptying.
		screen.findViewById(R.id.title_right_image).performClick();
		MainMenuSteps.ok();
		MainMenuSteps.waitFor(() -> events().getAll().isEmpty() && list.getCount() == header);
	}
}
