/*
 * Exercises the push path end to end inside Robolectric. A worker thread asks PushHelper for a
 * registration id and blocks, while the test thread runs each service intent the app starts
 * through C2DMReceiver until the id arrives. An alarm sent to that id is then run through
 * C2DMReceiver the same way. The test checks the stored message and the notification. A hand-built
 * alarm intent opens PushEventsTabActivity, and the test checks the playback arguments it derives.
 * setUp builds a fresh database holding one four-channel device and one subscription row, and each
 * test depends on it.
 */
package com.mm.android.eventwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;

import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.gdmssphoneLite.C2DMReceiver;
import com.mm.android.direct.gdmssphoneLite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import push.PushServer;

/** Push: a registration id from the stand-in push service, and an alarm it delivers shown by C2DMReceiver. */
@RunWith(RobolectricTestRunner.class)
public class CorePushTest {
	/**
	 * The Robolectric application, which supplies shared preferences, the notification service and
	 * the started-service queue.
	 */
	private Application app;
	/**
	 * Database id of the device; setUp reads it back after the insert because the database assigns
	 * it.
	 */
	private int deviceId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Closing before init makes each test start from a freshly initialised database rather
		// than the previous test's data.
		DBHelper.instance().close();
		DBHelper.instance().init(app);
		DBHelper.instance().open();
		DBHelper.instance().initDataBase(app);
		Device device = new Device();
		device.setDeviceName("Gate");
		device.setIp("127.0.0.1");
		device.setPort("37777");
		device.setUserName("admin");
		device.setPassWord("admin");
		device.setChannelCount(4);
		device.setUid("gate-uid");
		DeviceManager.instance().addDevice(device);
		// The id is looked up by uid because the Device object built above does not carry the id
		// the database gave it.
		deviceId = DeviceManager.instance().getDeviceByUID("gate-uid").getId();
		ChannelManager.instance().insertChannelsByDid(deviceId, 4, "Channel");
		// Channel number 1 is the second channel, the one the playback test expects to see named
		// "Channel 02".
		int channelId = ChannelManager.instance().getChannelByDIDAndNum(deviceId, 1).getId();
		// subscribed as DevicePushChannelActivity stores it: motion on channel 2, shown as video
		DBHelper.instance().getDatabase().execSQL("INSERT INTO pushs(channelId,deviceId,type,uid,period,pushtype) VALUES(?,?,?,?,?,?)",
				new Object[] { channelId, deviceId, "VideoMotion", "gate-uid", 0, 0 });
	}

	@After
	public void tearDown() {
		DBHelper.instance().close();
	}

	/** What Android does with the intents C2DMBroadcastReceiver passes on: runs C2DMReceiver with them. */
	private boolean runPushService() {
		// Idling the main looper first runs any queued broadcasts, so the service intents they
		// start are in the queue before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes and removes the oldest started service, so each call handles at most one intent.
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) {
			return false;
		}
		assertEquals(C2DMReceiver.class.getName(), intent.getComponent().getClassName());
		// onHandleIntent runs directly on the calling thread, so everything the service does has
		// finished by the time this returns.
		Robolectric.buildService(C2DMReceiver.class, intent).create().get().onHandleIntent(intent);
		return true;
	}

	private String register() throws Exception {
		// Carries the id out of the worker thread, because getRegisterID blocks that thread until
		// the registration reply has been handled.
		final AtomicReference<String> id = new AtomicReference<String>();
		Thread asking = new Thread() {
			public void run() {
				id.set(PushHelper.instance().getRegisterID(app));
			}
		};
		long start = System.currentTimeMillis();
		asking.start();
		// Waiting for the timed wait means the request has been sent and the reply can be
		// delivered; the reply service is only run after that point.
		while (asking.getState() != Thread.State.TIMED_WAITING) { // asked, and waiting for the id
			Thread.sleep(5);
		}
		// The registration reply may reach the queue after some delay, so the loop keeps polling
		// until one service intent has been run.
		while (!runPushService()) {
			Thread.sleep(10);
		}
		asking.join(9000);
		// join gives up after 9000 ms; finishing faster shows the worker was woken by the reply
		// rather than released by a timeout.
		assertTrue("woken by the registration", System.currentTimeMillis() - start < 9000);
		return id.get();
	}

	@Test
	public void registrationIdIsIssuedOnceAndKept() throws Exception {
		String id = register();
		assertNotNull(id);
		// The id must also be persisted in the preferences file that the registration code uses,
		// under dm_registration.
		assertEquals(id, app.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).getString("dm_registration", null));
		// A second call returns at once with the same id, with no service running in between, so
		// it is read back and not requested again.
		assertEquals(id, PushHelper.instance().getRegisterID(app)); // no second registration
	}

	@Test
	public void deliveredAlarmIsStoredAndNotified() throws Exception {
		String id = register();
		// The alarm names the device by its uid, and the field after the name is channel number 1.
		assertTrue(PushServer.instance().send(id, Collections.singletonMap("msg", "Gate::gate-uid::1::VideoMotion::2024-05-01 10:00:00")));
		assertTrue(runPushService());

		// The first stored message goes under key "0" in the pushMessage preferences.
		String stored = app.getSharedPreferences("pushMessage", Context.MODE_PRIVATE).getString("0", null);
		// The stored form carries the device's database id where the sent message had its uid, so
		// the receiver resolved the uid through the device table.
		assertTrue(stored, stored.startsWith("Gate::" + deviceId + "::1::VideoMotion::2024-05-01 10:00:00::"));
		assertTrue(stored.endsWith("::0::0::0")); // shown as video, first message
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// send returns false for an id that was never registered.
		assertFalse(PushServer.instance().send("unknown", Collections.singletonMap("msg", "x")));
	}

	@Test
	public void pushedEventOpensItsPlaybackWindow() {
		// The extras mimic a stored message, with channel number 1 of the device and push type 1.
		Intent intent = new Intent(app, PushEventsTabActivity.class)
				.putExtra("msg", "Gate::" + deviceId + "::1::VideoMotion::2024-05-01 10:00:00::1::1::0::0").putExtra("pushType", 1);
		PushEventsTabActivity screen = Robolectric.buildActivity(PushEventsTabActivity.class, intent).setup().get();
		// The fragment placed in fragment_content receives the playback parameters as its
		// arguments.
		Bundle args = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getArguments();
		assertEquals(ChannelManager.instance().getChannelByDIDAndNum(deviceId, 1).getId(), args.getInt("channelId"));
		assertEquals("Channel 02", args.getString("channelName"));
		// the event +- 30 s, the default push time
		assertEquals(59, args.getInt("startMinute"));
		// Worked example: the event at 10:00:00 minus 30 s gives 09:59:30, hence minute 59 and
		// second 30; plus 30 s gives 10:00:30, hence end hour 10 and second 30.
		assertEquals(30, args.getInt("startSecond"));
		assertEquals(10, args.getInt("endHour"));
		assertEquals(30, args.getInt("endSecond"));
		// The photo tab is the one selected for this message, and its background colour must
		// differ from the live tab's so the choice is visible.
		assertTrue(screen.findViewById(R.id.tag_photo).isSelected());
		assertNotEquals(((ColorDrawable) screen.findViewById(R.id.tag_photo).getBackground().getCurrent()).getColor(),
				((ColorDrawable) screen.findViewById(R.id.tag_live).getBackground().getCurrent()).getColor());
	}
}
