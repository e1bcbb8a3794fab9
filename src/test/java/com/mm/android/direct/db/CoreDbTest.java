/*
 * Checks the device database through its manager singletons under Robolectric. setUp closes any
 * connection an earlier test left open and then replays the app's start sequence, so each test
 * begins from the seeded schema. addDevice stores a device, reads the id the database gave it and
 * only then creates its channels and alarm outputs under that id. The tests read rows back through
 * the managers, and a few write or query the shared database with raw SQL. tearDown closes the
 * helper again.
 */
package com.mm.android.direct.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mm.android.ddns.DDNSDevice;
import com.mm.android.ddns.DDNSHelper;
import com.mm.android.direct.gdmssphoneLite.UIUtility;
import com.mm.android.eventwatch.PushHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ddns.DDNSServer;

/** devicechannel.db: first start, devices with channels and alarm outputs, groups, push items, cloud devices. */
@RunWith(RobolectricTestRunner.class)
public class CoreDbTest {
	/**
	 * The Robolectric application; both the config parse and the database init need it.
	 */
	private Context context;

	/** What SplashActivity does on every start: config, then schema and seed, then close. */
	private void start() {
		// Runs in the same order as the app: the config is parsed before the database is opened,
		// created and seeded.
		UIUtility.parseConfigXml(context);
		DBHelper.instance().init(context);
		DBHelper.instance().open();
		DBHelper.instance().initDataBase(context);
		DBHelper.instance().close();
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Closes whatever connection the singleton still holds from an earlier test in this JVM
		// before start() opens its own.
		DBHelper.instance().close();
		start();
	}

	@After
	public void tearDown() {
		DBHelper.instance().close();
	}

	private int addDevice(String name, int channels) {
		Device device = new Device();
		device.setDeviceName(name);
		device.setIp("127.0.0.1");
		device.setPort("37777");
		device.setUserName("admin");
		device.setPassWord("admin");
		device.setChannelCount(channels);
		device.setUid(name + "-uid");
		DeviceManager.instance().addDevice(device);
		// The new row's id is taken from the "devices" sequence right after the insert. Any other
		// device insert between these two lines would give the channels below the wrong owner.
		int id = DBHelper.instance().getSequence("devices");
		ChannelManager.instance().insertChannelsByDid(id, channels, "Channel");
		// Twenty outputs named from the prefix, so the last one reads "Alarm out 20", as
		// newDeviceGetsTwentyAlarmOutputs checks.
		AlarmChannelManager.instance().insertAlarmChannelByDev(id, 20, "Alarm out");
		return id;
	}

	@Test
	public void firstStartSeedsDemoDeviceAndDefaultGroupOnce() {
		// This is a second start on top of the one in setUp. The checks below still expect one
		// device and one group, so seeding happens on the first start only.
		start();
		// read after SplashActivity closed the file: DBHelper reopens it
		List<Device> devices = DBHelper.instance().getAllDevice();
		assertEquals(1, devices.size());
		Device demo = DeviceManager.instance().getDeviceByID(devices.get(0).getId());
		assertEquals("Demo", demo.getDeviceName());
		assertEquals("127.0.0.1", demo.getIp());
		assertEquals(3, demo.getDeviceType());
		List<Channel> channels = ChannelManager.instance().getChannelsByDid(demo.getId());
		assertEquals(4, channels.size());
		// Channel numbers start at 0: the fourth channel has num 3, and its preview number is -1.
		assertEquals(3, channels.get(3).getNum());
		assertEquals(-1, channels.get(3).getPreviewNo());
		List<Group> groups = GroupManager.instance().getAllGroups();
		assertEquals(1, groups.size());
		assertEquals("Default", groups.get(0).getGroupName());
	}

	@Test
	public void deviceIsAddedEditedAndDeletedWithItsChannels() {
		int id = addDevice("Garage", 2);
		Device device = DeviceManager.instance().getDeviceByID(id);
		device.setDeviceName("Gate");
		DeviceManager.instance().updateDevice(device);
		// Three names on a two-channel device add a third channel, and the device's channel count
		// follows, as the checks below show.
		ChannelManager.instance().updateChannelNames(id, new String[] { "Door", "Yard", "Road" });

		assertEquals("Gate", DeviceManager.instance().getDeviceByUID("Garage-uid").getDeviceName());
		assertEquals(3, DeviceManager.instance().getDeviceByID(id).getChannelCount());
		// Num 2 is the third channel, the one renamed "Road".
		Channel road = ChannelManager.instance().getChannelByDIDAndNum(id, 2);
		assertEquals("Road", road.getName());
		assertEquals(id, DeviceManager.instance().getDeviceByChannelID(road.getId()).getId());
		assertTrue(DeviceManager.instance().isDevExist("127.0.0.1", "37777"));

		// Deleting the device takes its channel rows with it, which the last check proves.
		DeviceManager.instance().delDeviceById(id);
		assertNull(DeviceManager.instance().getDeviceByID(id));
		assertTrue(ChannelManager.instance().getChannelsByDid(id).isEmpty());
	}

	@Test
	public void newDeviceGetsTwentyAlarmOutputs() {
		int id = addDevice("Shop", 1);
		android.database.Cursor cursor = DBHelper.instance().getDatabase()
				.rawQuery("SELECT name,state FROM alarmchannel WHERE did = ? ORDER BY num", new String[] { String.valueOf(id) });
		assertEquals(20, cursor.getCount());
		cursor.moveToLast();
		assertEquals("Alarm out 20", cursor.getString(0));
		cursor.close();
	}

	@Test
	public void groupKeepsItsChannelsAndDropsDeletedOnes() {
		int id = addDevice("Office", 3);
		List<Channel> channels = ChannelManager.instance().getChannelsByDid(id);
		Group group = new Group();
		group.setGroupName("Doors");
		// The third channel goes in before the first, and the read-back below expects the ids in
		// that same order. The empty values come back filled with the channels' stored names.
		group.getChannelMap().put(channels.get(2).getId(), "");
		group.getChannelMap().put(channels.get(0).getId(), "");
		GroupManager.instance().addGroup(group);
		// Index 1, because index 0 is the seeded "Default" group.
		Group stored = GroupManager.instance().getAllGroups().get(1);
		stored.setGroupName("Entrances");
		GroupManager.instance().updateGroup(stored);

		Group read = GroupManager.instance().getGroupById(stored.getGroupId());
		assertEquals("Entrances", read.getGroupName());
		assertEquals(Arrays.asList(channels.get(2).getId(), channels.get(0).getId()), read.getChannelIds());
		// Channel names are the prefix plus a two-digit number counted from 1, so the third
		// channel under "Channel" is "Channel 03".
		assertEquals("Channel 03", read.getChannelMap().get(channels.get(2).getId()));

		// A single name shrinks the device to one channel. The group then keeps only the first
		// channel's id, so channels that are deleted also drop out of groups.
		ChannelManager.instance().updateChannelNames(id, new String[] { "Only" });
		assertEquals(Arrays.asList(channels.get(0).getId()), GroupManager.instance().getGroupById(stored.getGroupId()).getChannelIds());
	}

	@Test
	public void pushItemsGiveThePushMapByChannelNumber() {
		int id = addDevice("Hall", 3);
		assertFalse(PushManager.instance().hasRecord());
		List<Channel> channels = ChannelManager.instance().getChannelsByDid(id);
		// as DevicePushChannelActivity stores them
		String sql = "INSERT INTO pushs(channelId,deviceId,type,uid,period,pushtype) VALUES(?,?,?,?,?,?)";
		// The third channel (num 2) gets a VideoMotion item with pushtype 1, and the first channel
		// gets StorageFailure with pushtype 0.
		DBHelper.instance().getDatabase().execSQL(sql, new Object[] { channels.get(2).getId(), id, "VideoMotion", "Hall-uid", 0, 1 });
		DBHelper.instance().getDatabase().execSQL(sql, new Object[] { channels.get(0).getId(), id, "StorageFailure", "Hall-uid", 0, 0 });

		assertTrue(PushManager.instance().hasRecord());
		assertEquals(1, PushManager.instance().getPushItemByChannelIDAndType(channels.get(2).getId(), "VideoMotion").getPushType());
		assertNull(PushManager.instance().getPushItemByChannelIDAndType(channels.get(2).getId(), "VideoBlind"));
		// The map is keyed by event type and lists channel numbers, not row ids, so VideoMotion on
		// the third channel gives [2]. StorageFailure is present as a key but holds null.
		HashMap<String, ArrayList<Integer>> map = PushHelper.instance().getPushMap(id);
		assertEquals(Arrays.asList(2), map.get("VideoMotion"));
		assertTrue(map.containsKey("StorageFailure"));
		assertNull(map.get("StorageFailure"));
		assertEquals(2, map.size());
	}

	@Test
	public void liveWindowMemoryIsSavedAndReplaced() {
		MemoryChannelManager manager = MemoryChannelManager.instance();
		// No live-window memory row exists after the first start.
		assertNull(manager.getMemoryChannel());
		MemoryChannel memory = new MemoryChannel();
		memory.setSplite(4);
		memory.setChannelIds(Arrays.asList(7, 3));
		manager.addMemoryChannel(memory);
		// The same object is changed and handed to upDateMemoryChannel, which replaces the stored
		// split count and channel list with 9 and [5].
		memory.setSplite(9);
		memory.setChannelIds(Arrays.asList(5));
		manager.upDateMemoryChannel(memory);
		assertEquals(9, manager.getMemoryChannel().getSplite());
		assertEquals(Arrays.asList(5), manager.getMemoryChannel().getChannelIds());
	}

	@Test
	public void cloudDevicesOfADdnsAccountAreStored() throws Exception {
		// The server's port is read with getPort and passed to the DDNS helper through the
		// ddns.server system property.
		DDNSServer server = new DDNSServer(0);
		System.setProperty("ddns.server", "127.0.0.1:" + server.getPort());
		try {
			server.addUser("me@example.com", "secret");
			DDNSServer.Device d = new DDNSServer.Device();
			d.owner = "me@example.com";
			d.devname = "Cabin";
			d.domainName = "cabin";
			d.port = 37777;
			d.loginUserName = "admin";
			d.loginUserPassword = "pw";
			server.addDevice(d);

			List<DDNSDevice> list = new ArrayList<DDNSDevice>();
			// A wrong password returns 2 and the right one returns 0, and only the successful call
			// fills the list.
			assertEquals(2, DDNSHelper.getInstance().getDDNSDeviceList("me@example.com", "wrong", list, 2));
			assertEquals(0, DDNSHelper.getInstance().getDDNSDeviceList("me@example.com", "secret", list, 2));
			// A device's url is its domain name followed by the helper's fixed suffix.
			assertEquals("cabin" + DDNSHelper.DAHUASTR, list.get(0).url);
			// Stores the cloud device with two channels and the alarm outputs, named from the two
			// prefixes.
			DeviceManager.instance().insertCloudDevice(list.get(0), 2, "Channel", "Alarm out");

			// Index 1, because the seeded Demo device sits at index 0.
			Device stored = DeviceManager.instance().getAllDevice().get(1);
			assertEquals("Cabin", stored.getDeviceName());
			assertEquals("cabin" + DDNSHelper.DAHUASTR, stored.getIp());
			// Cloud devices are stored with type 2, while the seeded and IP-added devices have
			// type 3.
			assertEquals(2, stored.getDeviceType());
			assertEquals("Channel 01", ChannelManager.instance().getChannelsByDid(stored.getId()).get(0).getName());
		} finally {
			// Cleared and closed even when an assertion fails, so later tests don't reach this
			// server.
			System.clearProperty("ddns.server");
			server.close();
		}
	}
}
