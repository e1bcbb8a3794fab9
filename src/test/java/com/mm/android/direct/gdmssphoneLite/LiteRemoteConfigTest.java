/*
 * Drives the remote configuration screens under Robolectric against a DvrDevice on a free port,
 * then checks the device's own config JSON or relay state rather than only the UI. setUp starts
 * the device, prepares the app's DB through ScreenFixture and stores a device that points at that
 * port. tearDown stops it and clears the static session fields of TeleConfigListActivity, so no
 * test sees an earlier test's login. menu() opens the menu from the device manager and keeps its
 * controller for tests that stop it; tap() and saved() then walk its rows and wait for the save
 * message. Waits poll through ScreenFixture.waitFor, which runs the main looper, because screens
 * change only once the device has answered.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.google.gson.JsonObject;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.gdmssphone.DetectSettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import dvr.DvrDevice;

/**
 * Remote config jobs, each reached from the menu (TeleConfigListActivity, the device's remote entry in the device manager) as the user taps: alarm
 * linkage with its schedule, PIR, channel encode and name (NetSDK stand-in), alarm outputs.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteRemoteConfigTest {

	/**
	 * Started with port 0 and asked for its port afterwards, so the stored device points wherever
	 * it really listens; its config, accounts, alarmOut and flags are what the assertions read and
	 * set.
	 */
	private DvrDevice device;
	/**
	 * DB id of the stored device; screens opened directly get it as the "id" extra, and the menu
	 * passes it on as "deviceId".
	 */
	private int id;

	/**
	 * The order matters: the device must run before its port is read, and init must create the DB
	 * before addDevice writes to it.
	 */
	@Before
	public void setUp() throws Exception {
		device = DvrDevice.start(0);
		ScreenFixture.init();
		id = ScreenFixture.addDevice("Shop", device.getPort());
	}

	/**
	 * DEVICE and mChannelNames are static and outlive the activities, so they are nulled here;
	 * otherwise the next test could start with this test's session and names.
	 */
	@After
	public void tearDown() {
		device.stop();
		TeleConfigListActivity.DEVICE = null;
		TeleConfigListActivity.mChannelNames = null;
		INetSDK.Cleanup();
		DBHelper.instance().close();
	}

	/**
	 * Kept so that a test can pause, stop or destroy the menu later; each call of menu() replaces
	 * it.
	 */
	private ActivityController<TeleConfigListActivity> menuController;

	/** The menu of the device once its login is done. */
	private TeleConfigListActivity menu() throws Exception {
		// Row 1 of the device manager and its remote entry; deviceMenu fails if that entry is
		// hidden for the device.
		menuController = Robolectric.buildActivity(TeleConfigListActivity.class,
				ScreenFixture.deviceMenu(1, R.id.devicemanager_remote)).setup();
		// The login runs while a dialog shows, so the menu is only ready once that dialog is
		// hidden.
		assertTrue(ScreenFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return menuController.get();
	}

	/** Taps the rows at the positions in turn and returns the screen the last one starts. */
	private static Intent tap(TeleConfigListActivity menu, int... positions) {
		ListView list = menu.getListView();
		for (int position : positions) {
			shadowOf(list).performItemClick(position);
		}
		return shadowOf(menu).getNextStartedActivity();
	}

	/**
	 * The success text is read from the screen's resources so the check follows the app's own
	 * string; this returns false after 10 s instead of failing, so callers wrap it in assertTrue.
	 * String.valueOf turns a missing message into "null", which never matches.
	 */
	private static boolean saved(Activity screen) throws Exception {
		final String success = screen.getString(R.string.common_msg_save_cfg_success);
		return ScreenFixture.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && success.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
	}

	/**
	 * Alarm input N as the device holds it now, from the "Alarm" array of its config.
	 */
	private JsonObject alarmInput(int input) {
		return device.config.get("Alarm", input).getAsJsonObject();
	}

	@Test
	public void menuLogsInAndHidesWhatTheDeviceLacks() throws Exception {
		// With PIR and flash off the menu must leave out their rows: 5 rows with groups closed,
		// and the alarm group grows the list by one row only, 5 to 6.
		device.pirSupported = false;
		device.flashSupported = false;
		TeleConfigListActivity menu = menu();
		assertNotNull(TeleConfigListActivity.DEVICE);
		// The name comes from the device during the login, not from the DB's stored channel names.
		assertEquals("Channel01", TeleConfigListActivity.mChannelNames[0]);
		assertEquals(5, menu.getListAdapter().getCount());
		Intent alarm = tap(menu, 1, 2); // the alarm group now holds only the alarm linkage
		assertEquals(6, menu.getListAdapter().getCount());
		assertEquals(AlarmMotionActivity.class.getName(), alarm.getComponent().getClassName());
		assertEquals(id, alarm.getIntExtra("deviceId", -1));
	}

	@Test
	public void alarmLinkageWithItsScheduleIsSavedToTheDevice() throws Exception {
		// With PIR supported, the alarm group at row 1 has children at rows 2 to 4, and row 4 is
		// the alarm linkage.
		AlarmMotionActivity alarm = Robolectric.buildActivity(AlarmMotionActivity.class, tap(menu(), 1, 4)).setup().get();
		final TextView channel = (TextView) alarm.findViewById(R.id.alarm_channel);
		assertTrue(ScreenFixture.waitFor(() -> "Channel01".equals(channel.getText().toString())));
		// Switches the input on; the save later reads this as "Enable" true.
		alarm.findViewById(R.id.alarm_startup_layout).performClick();
		alarm.findViewById(R.id.alarm_detail_layout).performClick(); // "More" opens the linkage rows
		assertEquals(android.view.View.VISIBLE, alarm.findViewById(R.id.alarm_detail_parent).getVisibility());

		// The detect row opens DetectShowActivity, and its right title button opens
		// DetectSettingActivity; each result is handed back by hand below.
		alarm.findViewById(R.id.alarm_detect_layout).performClick();
		Intent showIntent = shadowOf(alarm).getNextStartedActivity();
		DetectShowActivity show = Robolectric.buildActivity(DetectShowActivity.class, showIntent).setup().get();
		show.findViewById(R.id.title_right_image).performClick();
		Intent settingIntent = shadowOf(show).getNextStartedActivity();
		DetectSettingActivity setting = Robolectric.buildActivity(DetectSettingActivity.class, settingIntent).setup().get();
		LinearLayout sections = (LinearLayout) setting.findViewById(R.id.detect_sections);
		// Each section row holds the check box at child 0, the begin time at child 1 and the end
		// time at child 2.
		EditText firstBegin = (EditText) ((LinearLayout) sections.getChildAt(0)).getChildAt(1);
		String stored = firstBegin.getText().toString();
		// An hour of 25 is out of range; after the day changes the field must still show what was
		// typed. Afterwards the old value is put back so the later save goes through.
		firstBegin.setText("25:00:00");
		((Spinner) setting.findViewById(R.id.detect_day)).setSelection(1);
		// Runs the spinner's selection callback, which Android posts to the main looper instead of
		// calling at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("25:00:00", firstBegin.getText().toString()); // the wrong entry stays to be mended
		firstBegin.setText(stored);
		// The second section is switched on and given 08:00 to 18:30; this is the one the
		// assertion below finds.
		LinearLayout second = (LinearLayout) sections.getChildAt(1);
		((CheckBox) second.getChildAt(0)).setChecked(true);
		((EditText) second.getChildAt(1)).setText("08:00:00");
		((EditText) second.getChildAt(2)).setText("18:30:00");
		setting.findViewById(R.id.title_right_image).performClick();
		// Activities built one by one get no results from each other, so each result goes back
		// with the intent that started that screen.
		shadowOf(show).receiveResult(settingIntent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		show.findViewById(R.id.title_left_image).performClick();
		shadowOf(alarm).receiveResult(showIntent, Activity.RESULT_OK, shadowOf(show).getResultIntent());

		// The title's right button saves; saved waits for the confirmation before the device's
		// config is read.
		alarm.findViewById(R.id.title_right_image).performClick();
		assertTrue(saved(alarm));
		JsonObject input = alarmInput(0);
		assertTrue(input.get("Enable").getAsBoolean());
		// Entry 1 of the first TimeSection row is the edited second section, written as a leading
		// 1 and then begin-end.
		assertEquals("1 08:00:00-18:30:00", input.getAsJsonObject("EventHandler").getAsJsonArray("TimeSection")
				.get(0).getAsJsonArray().get(1).getAsString());
	}

	@Test
	public void pirSwitchIsSavedToThePirInput() throws Exception {
		// The alarm group's first child is PIR when the device supports it.
		PIRConfigActivity pir = Robolectric.buildActivity(PIRConfigActivity.class, tap(menu(), 1, 2)).setup().get();
		assertTrue(ScreenFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		// Enable is switched on and record is switched off, which the saved EventHandler shows as
		// RecordEnable false.
		pir.findViewById(R.id.enable_layout).performClick();
		pir.findViewById(R.id.record_enable_layout).performClick();
		pir.findViewById(R.id.title_right_image).performClick();
		assertTrue(saved(pir));
		JsonObject input = alarmInput(0);
		assertTrue(input.get("Enable").getAsBoolean());
		assertFalse(input.getAsJsonObject("EventHandler").get("RecordEnable").getAsBoolean());
		// Input 1 stays off, so the PIR screen writes to input 0 only.
		assertFalse(alarmInput(1).get("Enable").getAsBoolean());
	}

	@Test
	public void channelNameAndBitRateAreSavedToTheDevice() throws Exception {
		// With the alarm group closed the next group sits at row 2 and its first child at row 3.
		ChannelConfigActivity config = Robolectric.buildActivity(ChannelConfigActivity.class, tap(menu(), 2, 3)).setup().get();
		final EditText name = (EditText) config.findViewById(R.id.channel_config_name);
		EditText bitRate = (EditText) config.findViewById(R.id.channel_bit_rate);
		// Both must hold: the loading dialog is gone and the name field has been filled from the
		// device.
		assertTrue(ScreenFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && name.length() > 0));
		assertEquals("Channel01", name.getText().toString());
		assertEquals("512", bitRate.getText().toString()); // the extra stream's
		bitRate.setText("768"); // CIF at 15 fps takes 112 to 640
		config.findViewById(R.id.title_right_image).performClick();
		// Worked case: 768 is above 640, so the field gets an error and nothing is saved; 384 lies
		// inside 112 to 640 and is saved.
		assertNotNull(bitRate.getError()); // out of the range, not sent
		name.setText("Gate");
		bitRate.setText("384");
		config.findViewById(R.id.title_right_image).performClick();
		assertTrue(saved(config));
		// The sub stream's rate is kept in ExtraFormat[0].Video.BitRate of channel 0's encode
		// config.
		assertEquals(384, device.config.get("Encode", 0).getAsJsonObject().getAsJsonArray("ExtraFormat").get(0)
				.getAsJsonObject().getAsJsonObject("Video").get("BitRate").getAsInt());
		// The main stream tab is found by its text; tapping it loads that stream's rate into the
		// same field.
		ArrayList<View> main = new ArrayList<View>();
		config.getWindow().getDecorView().findViewsWithText(main, "Main stream", View.FIND_VIEWS_WITH_TEXT);
		main.get(0).performClick();
		assertEquals("2048", bitRate.getText().toString()); // the main stream's
		// The selected tab's colour must differ from the unselected sub tab's.
		assertNotEquals(((ColorDrawable) main.get(0).getBackground().getCurrent()).getColor(),
				((ColorDrawable) config.findViewById(R.id.video_sub).getBackground().getCurrent()).getColor());
		// The old menu is destroyed first, so the next menu() does a new login and reads the names
		// again.
		menuController.pause().stop().destroy();
		menu(); // logs in again through com.mm.android.avnetsdk, which asks the device for its channel names
		assertEquals("Gate", TeleConfigListActivity.mChannelNames[0]);
	}

	@Test
	public void channelConfigWithAWrongPasswordShowsTheLoginMessage() throws Exception {
		// Only the device's account changes; the DB still holds admin/admin, so the login from the
		// screen is refused.
		device.accounts.get("admin").password = "changed";
		ChannelConfigActivity config = Robolectric.buildActivity(ChannelConfigActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		// A refused login shows the same connect-timeout message as a device that does not answer.
		final String message = config.getString(R.string.common_msg_connect_timeout);
		assertTrue(ScreenFixture.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}));
	}

	@Test
	public void channelConfigWithoutTheMenuSessionTakesTheStoredNames() throws Exception {
		// Opened by "id" alone, with no menu session, so the screen logs in by itself.
		ChannelConfigActivity config = Robolectric.buildActivity(ChannelConfigActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		assertTrue(ScreenFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertFalse(config.isFinishing());
		// Four entries, the channel count addDevice stored for the device.
		assertEquals(4, ((android.widget.Spinner) config.findViewById(R.id.spinner_channel)).getAdapter().getCount());
	}

	@Test
	public void alarmOutputSwitchDrivesTheDevice() throws Exception {
		AlarmOutActivity out = Robolectric.buildActivity(AlarmOutActivity.class, new Intent().putExtra("id", id)).setup().get();
		final ListView list = out.getListView();
		// Two rows, the two alarm outputs addDevice stored; the loading dialog must be gone as
		// well.
		assertTrue(ScreenFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getChildCount() == 2));
		assertFalse(device.alarmOut[1]);
		// Only output 1 is switched, so output 0 must stay off.
		list.getChildAt(1).findViewById(R.id.device_push_icon).performClick();
		assertTrue(ScreenFixture.waitFor(() -> device.alarmOut[1])); // the relay is switched on
		assertFalse(device.alarmOut[0]);
	}

	@Test
	public void lostLinkClosesTheConfigScreen() throws Exception {
		AlarmMotionActivity alarm = Robolectric.buildActivity(AlarmMotionActivity.class, tap(menu(), 1, 4)).setup().get();
		final TextView channel = (TextView) alarm.findViewById(R.id.alarm_channel);
		assertTrue(ScreenFixture.waitFor(() -> "Channel01".equals(channel.getText().toString())));
		// The menu is kept behind the alarm screen, as on a phone, so the lost link reaches it
		// while the alarm screen is in front.
		menuController.pause().stop(); // the menu is behind the screen it opened
		device.stop();
		assertTrue(ScreenFixture.waitFor(() -> menuController.get().isFinishing())); // it tells its screens and closes
		// The alarm screen then shows the disconnected message, and its OK button closes it.
		final String lost = alarm.getString(R.string.dev_state_disconnected);
		assertTrue(ScreenFixture.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && lost.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted, so the finish has happened before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarm.isFinishing());
	}
}
