/*
 * Drives remote configuration screens of a DvrDevice added as Shop. Each test opens
 * TeleConfigListActivity for it through open, taps a row path and works in the screen that opens.
 * period and days run the DateSettingActivity and WeekdayChooseActivity sub-screens and return
 * their results to the caller. alert waits for a showing dialog with a given message. Saved values
 * are checked in the device's Record and FlashLight config, read as per-day JSON time sections,
 * and in its admin account and the database. tearDown also clears the static
 * TeleConfigListActivity.DEVICE.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mm.android.direct.db.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dvr.DvrDevice;

/** Record plan, alarm light and device password, opened from the device's remote-config menu. */
@RunWith(RobolectricTestRunner.class)
public class LiteRecordPlanLightPasswordTest {
	private DvrDevice device;
	private int id;

	@Before
	public void setUp() throws Exception {
		device = DvrDevice.start(0);
		ScreenFixture.init();
		id = ScreenFixture.addDevice("Shop", device.getPort());
	}

	@After
	public void tearDown() {
		device.stop();
		// DEVICE is static, so it is reset between tests along with the device and database.
		TeleConfigListActivity.DEVICE = null;
		DBHelper.instance().close();
	}

	/** Opens the menu of the device, waits for its login, taps the rows and builds the screen they open. */
	private <T extends Activity> T open(Class<T> type, int... rows) throws Exception {
		TeleConfigListActivity menu = Robolectric.buildActivity(TeleConfigListActivity.class,
				ScreenFixture.deviceMenu(1, R.id.devicemanager_remote)).setup().get();
		// The menu logs in to the device behind a dialog, and rows are tapped only after it
		// closes.
		MainMenuSteps.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Rows are tapped in the given order, for example 3 then 4 for the record plan, and 1 then
		// 3 for the alarm light.
		for (int row : rows) {
			shadowOf(menu.getListView()).performItemClick(row);
		}
		T screen = MainMenuSteps.next(menu, type);
		// The opened screen loads its config behind another dialog. Waiting for it to close means
		// the values are shown before the test reads them.
		MainMenuSteps.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	private static void alert(Activity screen, int message) throws Exception {
		final String text = screen.getString(message);
		MainMenuSteps.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Matches the message text, so any alert with the same string counts. String.valueOf
			// turns a null message into "null" instead of throwing.
			return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
	}

	/** Opens the period editor of the screen, enters the times and hands the period back. */
	private static void period(Activity screen, int row, String begin, String end) {
		screen.findViewById(row).performClick();
		DateSettingActivity date = MainMenuSteps.next(screen, DateSettingActivity.class);
		((EditText) date.findViewById(R.id.date_setting_begin)).setText(begin);
		((EditText) date.findViewById(R.id.date_setting_end)).setText(end);
		date.findViewById(R.id.title_right_image).performClick();
		// MainMenuSteps.back returns the editor's result to the screen that opened it.
		MainMenuSteps.back(screen, date);
	}

	/** Opens the weekday chooser, taps the rows and confirms. */
	private static void days(Activity screen, int row, int... taps) {
		screen.findViewById(row).performClick();
		WeekdayChooseActivity chooser = MainMenuSteps.next(screen, WeekdayChooseActivity.class);
		for (int tap : taps) {
			shadowOf(chooser.getListView()).performItemClick(tap);
		}
		chooser.findViewById(R.id.title_right_image).performClick();
		MainMenuSteps.back(screen, chooser);
	}

	private JsonArray sections(JsonObject table, int day) {
		// TimeSection holds one array per weekday, with Sunday at index 0 and Monday at index 1,
		// as the copy checks show. Each entry is a string such as "3 08:00:00-18:30:00": a leading
		// number, then begin and end times.
		return table.getAsJsonArray("TimeSection").get(day).getAsJsonArray();
	}

	@Test
	public void recordPlanIsShownEditedAndSavedToTheDevice() throws Exception {
		RecordPlanConfigActivity plan = open(RecordPlanConfigActivity.class, 3, 4);
		assertEquals("Channel01", ((TextView) plan.findViewById(R.id.channel_choose_text)).getText().toString());
		RecordScheduleView view = (RecordScheduleView) plan.findViewById(R.id.record_plan_view);
		// The schedule view keeps seven days, keyed by short names such as Sun and Mon.
		assertEquals(7, view.mTimes.size());
		RecordTime sunday = view.mTimes.get("Sun").get(0);
		assertTrue(sunday.normalTime != null);
		assertNull(sunday.motionTime);

		plan.findViewById(R.id.title_right_image).performClick();
		RecordPlanSettingActivity setting = MainMenuSteps.next(plan, RecordPlanSettingActivity.class);
		// Choosing motion for the first period turns the saved leading number into 3 on Sunday and
		// Monday. Tuesday's untouched entry keeps 1.
		setting.findViewById(R.id.time1_motion).performClick();
		period(setting, R.id.detect_time1_layout, "08:00:00", "18:30:00");
		days(setting, R.id.detect_copy_layout, 1); // copy Sunday to Monday
		setting.findViewById(R.id.title_right_image).performClick();
		alert(setting, R.string.common_msg_save_cfg_success);
		JsonObject record = device.config.get("Record", 0).getAsJsonObject();
		assertEquals("3 08:00:00-18:30:00", sections(record, 0).get(0).getAsString());
		assertEquals("3 08:00:00-18:30:00", sections(record, 1).get(0).getAsString());
		assertTrue(sections(record, 2).get(0).getAsString().startsWith("1 00:00:00-")); // Tuesday as it was

		setting.findViewById(R.id.title_left_image).performClick(); // back: the plan shows the edit
		MainMenuSteps.back(plan, setting);
		assertTrue(view.mTimes.get("Mon").get(0).motionTime != null);
	}

	@Test
	public void alarmLightDaysAndTimeAreSavedToTheDevice() throws Exception {
		FlashlightConfigActivity light = open(FlashlightConfigActivity.class, 1, 3);
		// Tapping the enable row turns the light on, and Enable reads true after saving.
		light.findViewById(R.id.enable_layout).performClick();
		days(light, R.id.date_choose, 0); // all days were on: Sunday off
		period(light, R.id.time_choose, "20:00:00", "23:00:00");
		light.findViewById(R.id.title_right_image).performClick();
		MainMenuSteps.waitFor(() -> light.getString(R.string.common_msg_save_cfg_success).equals(ShadowToast.getTextOfLatestToast()));
		JsonObject flash = device.config.get("FlashLight", -1).getAsJsonObject();
		assertTrue(flash.get("Enable").getAsBoolean());
		// Sunday at index 0 now starts with 0 and Saturday at index 6 with 1, both carrying the
		// new 20:00:00-23:00:00 period.
		assertEquals("0 20:00:00-23:00:00", sections(flash, 0).get(0).getAsString());
		assertEquals("1 20:00:00-23:00:00", sections(flash, 6).get(0).getAsString());
	}

	@Test
	public void devicePasswordIsChangedOnTheDeviceAndStored() throws Exception {
		ModifyPasswordActivity modify = open(ModifyPasswordActivity.class, 4, 5);
		((EditText) modify.findViewById(R.id.password_old_text)).setText("admin");
		((EditText) modify.findViewById(R.id.password_new_text)).setText("abc123");
		((EditText) modify.findViewById(R.id.password_confirm_text)).setText("abc124");
		modify.findViewById(R.id.title_right_image).performClick(); // they differ: nothing sent
		// The device account keeps its old password after the mismatched confirmation.
		assertEquals("admin", device.accounts.get("admin").password);
		((EditText) modify.findViewById(R.id.password_confirm_text)).setText("abc123");
		modify.findViewById(R.id.title_right_image).performClick();
		alert(modify, R.string.common_msg_pwd_modify_success);
		assertEquals("abc123", device.accounts.get("admin").password);
		// A successful change reaches both the device's admin account and the device row in the
		// database.
		assertEquals("abc123", DBHelper.instance().getDeviceById(id).getPassWord());
	}

	@Test
	public void withoutTheDeviceLoginTheScreensSaySoAndClose() throws Exception {
		for (Class<? extends Activity> type : new Class[] { RecordPlanConfigActivity.class, FlashlightConfigActivity.class }) {
			// Built directly with only deviceId and no menu login, each screen shows the
			// disconnected alert and must finish once it is confirmed.
			Activity screen = Robolectric.buildActivity(type, new Intent().putExtra("deviceId", id)).setup().get();
			alert(screen, R.string.dev_state_disconnected);
			MainMenuSteps.ok();
			assertTrue(screen.isFinishing());
		}
		// After both screens, no dialog shown during the test may still be showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}
}
