/*
 * Tests the cloud-account screens against a local DDNS server. setUp seeds the server with one
 * account that holds a single device named Cloud, and passes the server's port to the app through
 * the ddns.server property. The login test fills the screen's fields itself. The password and
 * refresh tests pre-fill the "dss_config" shared preferences with saved account details, so those
 * screens start already logged in. Background work is awaited with ScreenFixture.waitFor, and
 * tearDown closes the server, clears the property and closes the database.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ddns.DDNSServer;

/** The cloud (DDNS) account: log in and import its devices, refresh from the device list, passwords. */
@RunWith(RobolectricTestRunner.class)
public class LiteDdnsTest {

	/**
	 * A fresh server for each test.
	 */
	private DDNSServer server;

	@Before
	public void setUp() throws Exception {
		server = new DDNSServer(0);
		System.setProperty("ddns.server", "127.0.0.1:" + server.getPort());
		server.addUser("me@example.com", "secret1");
		DDNSServer.Device cloud = new DDNSServer.Device();
		cloud.owner = "me@example.com";
		cloud.devname = "Cloud";
		cloud.domainName = "cloud";
		cloud.port = 37777;
		server.addDevice(cloud);
		ScreenFixture.init();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		System.clearProperty("ddns.server");
		// Closes the database so the next test does not find the singleton's connection still
		// open.
		DBHelper.instance().close();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void loginImportsTheAccountsDevices() throws Exception {
		final DDNSManagerActivity ddns = Robolectric.buildActivity(DDNSManagerActivity.class).setup().get();
		ddns.findViewById(R.id.ddns_server_row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Quick DDNS
		type(ddns, R.id.ddns_username, "me@example.com");
		type(ddns, R.id.ddns_password, "secret1");
		ddns.findViewById(R.id.ddns_login).performClick();

		// Login imports the devices in the background and then finishes with RESULT_OK, so the
		// test waits for finishing before it reads the database.
		assertTrue(ScreenFixture.waitFor(() -> ddns.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(ddns).getResultCode());
		List<Device> devices = DeviceManager.instance().getAllDevice();
		// The account's single device is the only one stored.
		assertEquals(1, devices.size());
		assertEquals("Cloud", devices.get(0).getDeviceName());
	}

	@Test
	public void passwordIsChangedAndAForgottenOneAskedFor() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit()
				.putString("ddnsName", "me@example.com").putString("ddnsPassword", "secret1").putInt("ddnsType", 1).commit();
		final DDNSManagerActivity ddns = Robolectric.buildActivity(DDNSManagerActivity.class,
				new Intent().putExtra("accountManger", true)).setup().get();
		ddns.findViewById(R.id.edit_password).performClick();
		type(ddns, R.id.old_password, "secret1");
		type(ddns, R.id.new_password, "secret2");
		type(ddns, R.id.confirm_password, "secret2");
		ddns.findViewById(R.id.edit).performClick();
		// Checked on the server, not in the UI: the wait lasts until the server holds the new
		// password.
		assertTrue(ScreenFixture.waitFor(() -> "secret2".equals(server.getPassword("me@example.com"))));

		ddns.findViewById(R.id.find_password).performClick();
		final String found = ddns.getString(R.string.ddns_find_pwd_success);
		// The forgotten-password request counts as answered once its success toast is the latest
		// one.
		assertTrue(ScreenFixture.waitFor(() -> found.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void deviceListRefreshImportsTheCloudDevices() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit()
				.putBoolean("ddnsAutoLogin", true).putString("ddnsName", "me@example.com")
				.putString("ddnsPassword", "secret1").putInt("ddnsType", 1).commit();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Hosted in a plain FragmentActivity. The commit is executed and the looper idled so the
		// fragment's views exist before findViewById.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceManagerFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) host.findViewById(R.id.device_listview);
		host.findViewById(R.id.refrash).performClick();
		assertTrue(ScreenFixture.waitFor(() -> list.getAdapter().getCount() == 2)); // header and the cloud device
		// The imported cloud device is the first device stored.
		assertEquals("Cloud", DeviceManager.instance().getAllDevice().get(0).getDeviceName());
	}
}
