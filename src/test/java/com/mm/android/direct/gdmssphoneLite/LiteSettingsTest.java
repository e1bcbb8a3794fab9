/*
 * Checks the local settings page of the main menu: choices and the PTZ step in "dss_config", the
 * app password in "dss_password" and its check in DialogActivity, the white-list POST, and the
 * input rules of DialogActivity's types. setUp starts a DvrDevice, boots MainActivity through
 * LiteApp.main and opens menu item 9, so each test begins on the settings page. tearDown stops the
 * device and clears the whitelist.url property, which only the white-list test sets.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.db.AlarmChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dvr.DvrDevice;

/** Local settings (menu 9) with the PTZ step, app password and white list; the input dialog. */
@RunWith(RobolectricTestRunner.class)
public class LiteSettingsTest {
	private DvrDevice dvr;
	/**
	 * Kept as a controller so a test can pause and resume the main screen to make it show stored
	 * values again.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		dvr = DvrDevice.start(0);
		main = LiteApp.main(dvr);
		MainMenuSteps.menu(main.get(), 9);
	}

	@After
	public void tearDown() {
		dvr.stop();
		System.clearProperty("whitelist.url");
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences prefs(String name) {
		return main.get().getSharedPreferences(name, 0);
	}

	private TextView text(Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	@Test
	public void choicesAndThePtzStepAreStored() throws Exception {
		main.get().findViewById(R.id.setting_capture_mode).performClick();
		// Item 2 of the capture-mode list is stored as 2 and shown as "5 in a row".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, prefs("dss_config").getInt("captureMode", 0));
		assertEquals("5 in a row", text(main.get(), R.id.setting_capture_mode_value).getText().toString());

		main.get().findViewById(R.id.setting_ptz).performClick();
		PTZSettingActivity ptz = MainMenuSteps.next(main.get(), PTZSettingActivity.class);
		SeekBar seek = (SeekBar) ptz.findViewById(R.id.seek);
		seek.setProgress(0); // no step 0: it snaps to 1
		assertEquals("1", text(ptz, R.id.progress).getText().toString());
		seek.setProgress(7);
		// No touch happens in the test, so the stop-tracking callback, which a drag would end
		// with, is called by hand.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// The main screen shows the stored step once it resumes.
		main.pause().resume();
		assertEquals(7, prefs("dss_config").getInt("ptz", 0));
		assertEquals("7", text(main.get(), R.id.setting_ptz_value).getText().toString());
	}

	@Test
	public void appPasswordIsSetThenCheckedByTheDialog() throws Exception {
		main.get().findViewById(R.id.setting_password_protect).performClick();
		PassWordSettingActivity setting = MainMenuSteps.next(main.get(), PassWordSettingActivity.class);
		// The toggle switches protection on; the first save uses a confirm entry that does not
		// match, and nothing is stored.
		setting.findViewById(R.id.toggleButton1).performClick();
		((EditText) setting.findViewById(R.id.new_password_edit)).setText("1234");
		((EditText) setting.findViewById(R.id.password_confirm_edit)).setText("1243");
		setting.findViewById(R.id.password_save).performClick();
		// Worked case: 1234 against 1243 stores no password; with both at 1234 the password is
		// stored and isOpen becomes 1.
		assertNull(prefs("dss_password").getString("password", null));
		((EditText) setting.findViewById(R.id.password_confirm_edit)).setText("1234");
		setting.findViewById(R.id.password_save).performClick();
		assertEquals("1234", prefs("dss_password").getString("password", null));
		assertEquals(1, prefs("dss_password").getInt("isOpen", 0));

		// Type 1 compares the entry with the password extra; a wrong one keeps the dialog open,
		// the right one ends it with RESULT_OK and hands pushMsg back.
		DialogActivity gate = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("type", 1)
				.putExtra("password", "1234").putExtra("pushMsg", "m")).setup().get();
		EditText input = (EditText) gate.findViewById(R.id.enter_password_edit);
		input.setText("4321");
		gate.findViewById(R.id.group_confirm).performClick();
		assertFalse(gate.isFinishing());
		input.setText("1234");
		gate.findViewById(R.id.group_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
		assertEquals("m", shadowOf(gate).getResultIntent().getStringExtra("pushMsg"));
	}

	@Test
	public void whiteListIsPostedToTheConfiguredHost() throws Exception {
		// The handler runs on the server's thread while the test reads on its own, so the method
		// is passed through an AtomicReference.
		final AtomicReference<String> method = new AtomicReference<String>();
		// Port 0 lets the OS pick a free port; getAddress().getPort() gives the one it picked.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file/fileDownload.action", exchange -> {
			method.set(exchange.getRequestMethod());
			// A length of -1 sends the response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// Points the app's white-list request at this local server.
		System.setProperty("whitelist.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/file/fileDownload.action");
		main.get().findViewById(R.id.setting_white).performClick();
		MainMenuSteps.waitFor(() -> method.get() != null);
		assertEquals("POST", method.get());
		server.stop(0);

		main.get().findViewById(R.id.setting_white).performClick(); // nobody answers now
		MainMenuSteps.waitFor(() -> main.get().getString(R.string.common_msg_connect_timeout).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void inputDialogChecksWhatItIsGiven() throws Exception {
		DialogActivity group = dialog(new Intent().putExtra("type", DialogActivity.ADD_GROUP));
		// Worked cases: blank spaces and the existing "Default" group both give an error, while
		// "Garden" passes and is returned as groupName.
		assertNotNull(confirm(group, "  "));
		assertNotNull(confirm(group, "Default")); // the group config.xml makes
		assertNull(confirm(group, "Garden"));
		MainMenuSteps.waitFor(() -> group.isFinishing());
		assertEquals("Garden", shadowOf(group).getResultIntent().getStringExtra("groupName"));

		// The first stored device gets two alarm outputs, so type 2 has output 1 to rename in the
		// alarmchannel table.
		int did = DBHelper.instance().getAllDevice().get(0).getId();
		AlarmChannelManager.instance().insertAlarmChannelByDev(did, 2, "Alarm out");
		DialogActivity alarm = dialog(new Intent().putExtra("type", 2).putExtra("deviceId", did).putExtra("num", 1));
		assertNull(confirm(alarm, "Gate"));
		Cursor c = DBHelper.instance().getDatabase().rawQuery("SELECT name FROM alarmchannel WHERE did = ? AND num = 1",
				new String[] { String.valueOf(did) });
		assertTrue(c.moveToFirst());
		assertEquals("Gate", c.getString(0));
		c.close();

		DialogActivity preset = dialog(new Intent().putExtra("type", 4));
		// Worked case for type 4: 128 is refused and 127 is accepted and returned as "point".
		assertNotNull(confirm(preset, "128"));
		assertNull(confirm(preset, "127"));
		assertEquals(127, shadowOf(preset).getResultIntent().getIntExtra("point", 0));
	}

	private static DialogActivity dialog(Intent intent) {
		return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
	}

	/** Enters the text and confirms; returns the error the field shows, or null. */
	private static CharSequence confirm(DialogActivity dialog, String text) {
		// The old error is cleared first, so only an error from this entry is returned.
		EditText name = (EditText) dialog.findViewById(R.id.groupname_edit);
		name.setError(null);
		name.setText(text);
		dialog.findViewById(R.id.group_confirm).performClick();
		return name.getError();
	}
}
