/*
 * Drives MainActivity under Robolectric against a DvrDevice started fresh before each test and
 * handed to LiteApp.end afterwards. The tests reach the main screen by different routes.
 * LiteApp.main is used for the sliding menu and the exit dialog. A SplashActivity intent carries
 * push extras, and a shortcut intent must first pass a DialogActivity result gate. Checks read the
 * fragment returned by content, toasts and dialogs, the dss_password shared preferences, and the
 * device's live streams and login count.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import com.mm.android.direct.db.MemoryChannelManager;
import com.mm.android.eventwatch.PushEventsTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import dvr.DvrDevice;

/** The main screen: sliding menu, exit, push notification and home-screen shortcut entries. */
@RunWith(RobolectricTestRunner.class)
public class LiteMainTest {
	private DvrDevice dvr;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own device, and tearDown passes this same instance to LiteApp.end.
		dvr = DvrDevice.start(0);
	}

	@After
	public void tearDown() throws Exception {
		LiteApp.end(dvr);
	}

	private static Fragment content(MainActivity main) {
		// The fragment in main_content_fragment is the screen the menu last switched to.
		// findFragmentById returns null if nothing has been committed there yet.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
	}

	@Test
	public void menuSwitchesContentAndRefusesPlaybackWithoutSpace() throws Exception {
		MainActivity main = LiteApp.main(dvr).get();
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.mainmenu_leftmenu);
		// group 0 rows: preview, playback, device manager
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
		// A menu click switches content asynchronously, so the test polls until the device manager
		// fragment is in place.
		LiteApp.waitFor(() -> content(main) instanceof DeviceManagerFragment);
		// The menu is shown again and must have rows before getFlatListPosition can map group 0,
		// child 1 to a clickable position.
		main.getSlidMenu().showMenu(false);
		LiteApp.waitFor(() -> menu.getCount() > 0);
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		// Runs pending main-looper work so the playback click is handled before checking. The
		// content staying DeviceManagerFragment together with the sdcard-full toast shows that
		// playback was refused.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(main) instanceof DeviceManagerFragment);
		assertEquals(main.getString(R.string.common_msg_sdcard_full), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitConfirmedLogsOutAndSavesOpenChannels() throws Exception {
		MainActivity main = LiteApp.main(dvr).get();
		LivePreviewFragment preview = LiteApp.preview(main);
		LiteApp.openChannel(main, preview, 0, 0);
		LiteApp.waitFor(() -> dvr.liveStreams().containsKey(0));
		// The back key brings up a confirmation dialog, and its positive button starts the exit
		// path.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// If looper work calls System.exit, this SecurityManager turns it into a SecurityException
		// so the test JVM keeps running. checkPermission is left empty so every other check
		// passes.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			public void checkPermission(Permission perm) {
			}
		});
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException expected) {
		} finally {
			// Clearing the manager in finally restores normal exit handling even when idle throws
			// something other than the expected exception.
			System.setSecurityManager(null);
		}
		// After exit, the static instance is cleared and IsLogin is stored as false. The default
		// of true makes that check fail if the key were missing. The device then reports no
		// logins, and the memory channel list keeps the one channel opened on the preview.
		assertNull(MainActivity.instance);
		assertFalse(main.getSharedPreferences("dss_password", Context.MODE_PRIVATE).getBoolean("IsLogin", true));
		LiteApp.waitFor(() -> dvr.loggedIn() == 0);
		assertEquals(1, MemoryChannelManager.instance().getMemoryChannel().getChannelIds().size());
	}

	@Test
	public void pushNotificationOpensEventScreen() throws Exception {
		// LiteApp.splash yields the intent SplashActivity passes on. The push extras added to it
		// make MainActivity forward msg unchanged, and pushType as an int, to
		// PushEventsTabActivity.
		Intent intent = LiteApp.splash(Robolectric.buildActivity(SplashActivity.class));
		String msg = "Demo::1::0::VideoMotion::2024-01-01 10:00:00::0::2::key::0";
		intent.putExtra("type", true).putExtra("msg", msg).putExtra("pushType", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PushEventsTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(msg, next.getStringExtra("msg"));
		assertEquals(2, next.getIntExtra("pushType", -1));
	}

	@Test
	public void shortcutAsksPasswordThenOpensItsChannel() throws Exception {
		LiteApp.launch(dvr);
		// isOpen 1, a stored password and IsLogin false make MainActivity ask for the password
		// before it acts on the shortcut.
		RuntimeEnvironment.getApplication().getSharedPreferences("dss_password", Context.MODE_PRIVATE).edit()
				.putInt("isOpen", 1).putString("password", "1234").putBoolean("IsLogin", false).commit();
		Intent shortcut = new Intent().putExtra("VIP", true).putExtra("channelId", 3).putExtra("channelNum", 2)
				.putExtra("deviceName", "Demo").putExtra("channelName", "Channel 03");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
		ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DialogActivity.class.getName(), gate.intent.getComponent().getClassName());
		// Returning RESULT_OK as the DialogActivity result lets the shortcut go through. The
		// preview then opens channelNum 2, which shows up as a live stream on the device.
		shadowOf(main).receiveResult(gate.intent, Activity.RESULT_OK, new Intent());
		LiteApp.preview(main);
		LiteApp.waitFor(() -> dvr.liveStreams().containsKey(2));
	}
}
