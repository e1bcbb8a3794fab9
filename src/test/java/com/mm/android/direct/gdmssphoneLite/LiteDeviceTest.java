/*
 * Tests the device screens against a local DVR that each test starts: adding a device by IP, the
 * device list with delete, disk state and the e-map channel pick. Devices go straight into the
 * database through ScreenFixture.addDevice with the DVR's port, and screens are built directly
 * from intents instead of through the launcher. tearDown stops the DVR and closes the database so
 * the next test does not find a connection left open. Asynchronous screens are awaited with
 * ScreenFixture.waitFor, and main-looper work after the delete is run by idling the looper by
 * hand.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dvr.DvrDevice;

/** Device jobs: add a device, the device list, disk state, the e-map channel pick. */
@RunWith(RobolectricTestRunner.class)
public class LiteDeviceTest {

	/**
	 * A fresh DVR for each test; its port is read with getPort.
	 */
	private DvrDevice device;

	@Before
	public void setUp() throws Exception {
		device = DvrDevice.start(0);
		ScreenFixture.init();
	}

	@After
	public void tearDown() {
		device.stop();
		DBHelper.instance().close();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void addDeviceStoresItWithChannelsAndAlarmOutputs() {
		DeviceDetailActivity add = Robolectric.buildActivity(DeviceDetailActivity.class,
				new Intent().putExtra("type", "add")).setup().get();
		add.findViewById(R.id.register_mode_row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // IP
		type(add, R.id.device_edit_name, "Shop");
		type(add, R.id.device_edit_address, "127.0.0.1");
		type(add, R.id.device_edit_port, String.valueOf(device.getPort()));
		// The title-bar button saves the device and finishes synchronously, so the checks follow
		// without a wait.
		add.findViewById(R.id.title_right_image).performClick();

		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Device stored = DeviceManager.instance().getAllDevice().get(0);
		assertEquals("Shop", stored.getDeviceName());
		assertEquals("127.0.0.1", stored.getIp());
		assertEquals(String.valueOf(device.getPort()), stored.getPort());
		// Type 3 for an IP-added device, the same type the seeded Demo device has.
		assertEquals(3, stored.getDeviceType());
		// The device is stored with one channel and twenty alarm outputs.
		assertEquals(1, ChannelManager.instance().getChannelsByDid(stored.getId()).size());
		android.database.Cursor outputs = DBHelper.instance().getDatabase().rawQuery(
				"SELECT id FROM alarmchannel WHERE did = ?", new String[] { String.valueOf(stored.getId()) });
		assertEquals(20, outputs.getCount());
		outputs.close();
	}

	@Test
	public void deviceListShowsTheDevicesAndDeletesOne() {
		ScreenFixture.addDevice("Shop", device.getPort());
		int office = ScreenFixture.addDevice("Office", device.getPort());
		FragmentActivity host = ScreenFixture.deviceManager();
		ListView list = (ListView) host.findViewById(R.id.device_listview);
		assertEquals(2, list.getAdapter().getCount() - 1); // after the pull-to-refresh header

		// Position 2 is Office: the header is at 0, then Shop at 1 and Office at 2, in the order
		// they were added.
		shadowOf(list).performItemClick(2); // Office
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.devicemanager_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the confirmation posted to the main looper before the checks read the
		// database and the adapter.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		List<Device> left = DeviceManager.instance().getAllDevice();
		assertEquals(1, left.size());
		assertEquals("Shop", left.get(0).getDeviceName());
		// Office's channels are deleted along with the device.
		assertTrue(ChannelManager.instance().getChannelsByDid(office).isEmpty());
		assertEquals(1, list.getAdapter().getCount() - 1);
	}

	@Test
	public void diskStateListsTheDisksOfTheDevice() throws Exception {
		ScreenFixture.addDevice("Shop", device.getPort());
		final DiskStateActivity disks = Robolectric.buildActivity(DiskStateActivity.class,
				ScreenFixture.deviceMenu(1, R.id.devicemanager_disk)).setup().get();
		final LinearLayout rows = (LinearLayout) disks.findViewById(R.id.disk_layout_parent);
		// The disk row appears only after the device answers, hence the wait; the DVR reports a
		// single disk.
		assertTrue(ScreenFixture.waitFor(() -> rows.getChildCount() == 1));
		assertEquals("1863.02 G", ((TextView) rows.findViewById(R.id.disk_item_total_value)).getText().toString());
		assertEquals("1369.65 G", ((TextView) rows.findViewById(R.id.disk_item_free_value)).getText().toString());
		// The status text is entry 1 of the hdd_report_disk_status array.
		assertEquals(disks.getResources().getStringArray(R.array.hdd_report_disk_status)[1],
				((TextView) rows.findViewById(R.id.disk_item_status_value)).getText().toString());
	}

	@Test
	public void emapReturnsTheChannelTapped() throws Exception {
		int id = ScreenFixture.addDevice("Shop", device.getPort());
		int channel = ChannelManager.instance().getChannelsByDid(id).get(1).getId();
		File map = new File(Environment.getExternalStorageDirectory(), "map.png");
		// A blank 400×300 PNG on external storage serves as the map image.
		ImageIO.write(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", map);
		// The desc holds two entries separated by "::", each starting with a channel id. The
		// second names an id no stored channel has, so only the first gets a view on the map.
		Intent intent = new Intent().putExtra("path", map.getPath()).putExtra("desc", channel + ",0.1,0.2::9999,0,0")
				.putExtra("type", EMapShowActivity.TYPE_ONE).putIntegerArrayListExtra("openlist", new ArrayList<Integer>());
		ActivityController<EMapShowActivity> controller = Robolectric.buildActivity(EMapShowActivity.class, intent).setup();
		final EMapShowActivity emap = controller.get();
		final android.view.ViewGroup root = (android.view.ViewGroup) emap.findViewById(R.id.emap_show_root);
		assertTrue(ScreenFixture.waitFor(() -> root.getChildCount() == 2)); // the map and the one known channel

		// Tapping the channel's view finishes the screen with RESULT_OK and puts the channel's id
		// first in the "ids" list.
		root.getChildAt(1).performClick();
		assertTrue(emap.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(emap).getResultCode());
		assertEquals(channel, (int) shadowOf(emap).getResultIntent().getIntegerArrayListExtra("ids").get(0));
	}
}
