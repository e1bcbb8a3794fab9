/*
 * Tests LoginHandleManager against a DVR started on a local port by DeviceFixture. The device row
 * built in setUp points at that port. Handles are taken with getLoginHandle and released with
 * logout calls. The login and disconnect listeners are registered on the singleton, so tearDown
 * must log out and unregister them before the next test.
 */
package com.mm.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.DeviceFixture;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import dvr.DvrDevice;

/** Shared login handles of LoginHandleManager against the stand-in DVR. */
@RunWith(RobolectricTestRunner.class)
public class CoreLoginHandleTest {
	/**
	 * The device being logged into; a test may replace it with one listening on another port.
	 */
	private DvrDevice dvr;
	/**
	 * The stored device, re-read after the insert so its database id is set.
	 */
	private Device device;

	@Before
	public void setUp() throws Exception {
		dvr = DeviceFixture.start();
		DBHelper.instance().close();
		DBHelper.instance().init(RuntimeEnvironment.getApplication());
		DBHelper.instance().open();
		DBHelper.instance().initDataBase(RuntimeEnvironment.getApplication());
		device = new Device();
		device.setDeviceName("Yard");
		device.setIp("127.0.0.1");
		device.setPort(String.valueOf(dvr.getPort()));
		device.setUserName("admin");
		device.setPassWord("admin");
		device.setChannelCount(2);
		device.setUid("yard");
		DeviceManager.instance().addDevice(device);
		// Re-read by uid so the object used by the tests carries the database id.
		device = DeviceManager.instance().getDeviceByUID("yard");
		// Only two channels are stored, so the test can see them replaced by the four the device
		// reports.
		ChannelManager.instance().insertChannelsByDid(device.getId(), 2, "Channel");
		// as SplashActivity registers it
		LoginHandleManager.instance().setLoginHandleStateChangeListener(LoginHandleStateChangeProcessor.instance());
	}

	@After
	public void tearDown() {
		// Logs out before stopping the DVR, so no handle outlives its device into the next test.
		LoginHandleManager.instance().logoutAllDevice();
		// The manager is a singleton, so listeners left registered here would also receive the
		// next test's events.
		LoginHandleManager.instance().unRegisterLoginEvent();
		LoginHandleManager.instance().unRegisterDisconnectEvent();
		dvr.stop();
		DBHelper.instance().close();
	}

	/**
	 * Retries for up to 500 polls at 20 ms, about ten seconds, then asserts once more so a timeout
	 * fails the test.
	 */
	private static void eventually(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500 && !cond.call(); i++) {
			Thread.sleep(20);
		}
		assertTrue(cond.call());
	}

	@Test
	public void oneSharedHandleUpdatesTheChannelsAndIsLoggedOut() throws Exception {
		final AtomicInteger results = new AtomicInteger();
		LoginHandleManager.instance().registerLoginEvent(new ILoginResultListener() {
			public void onLoginResult(boolean success, Device d, AV_OUT_Login out) {
				// Success adds 1 and failure adds 100, so a total of 1 means exactly one
				// successful login and no failures.
				results.addAndGet(success ? 1 : 100);
			}
		});
		// Both calls must share one handle and one device login; the count records two users of
		// that login.
		LoginHandle first = LoginHandleManager.instance().getLoginHandle(device);
		LoginHandle second = LoginHandleManager.instance().getLoginHandle(device);
		assertNotNull(first.getHandle());
		assertSame(first, second);
		assertEquals(2, first.getCount());
		assertEquals(1, results.get());
		assertEquals(1, dvr.loggedIn());
		// the device's own channel names and count replace the stored ones
		eventually(new Callable<Boolean>() {
			public Boolean call() {
				return ChannelManager.instance().getChannelsByDid(device.getId()).size() == 4;
			}
		});
		// Channel number 3 now carries the device's own name, with no space, unlike the locally
		// stored pattern.
		assertEquals("Channel04", ChannelManager.instance().getChannelByDIDAndNum(device.getId(), 3).getName());

		LoginHandleManager.instance().logoutAllDevice();
		eventually(new Callable<Boolean>() {
			public Boolean call() {
				return dvr.loggedIn() == 0;
			}
		});
		// Logging out clears the shared handle object that both callers were given.
		assertNull(first.getHandle());
	}

	@Test
	public void afterALostLinkTheDeviceIsLoggedInAgain() throws Exception {
		// Holds the id of the device whose link dropped without reconnecting; -1 means no event
		// yet.
		final AtomicInteger lostDevice = new AtomicInteger(-1);
		LoginHandleManager.instance().registerDisconnectEvent(new DisconnectEventListener() {
			public void onDisConnect(AV_HANDLE h, boolean reconnect, String ip, int error, int deviceId) {
				if (!reconnect) {
					lostDevice.set(deviceId);
				}
			}
		});
		// the device on a port below the ephemeral range, which no client socket of this run can hold when it comes back
		dvr.stop();
		DvrDevice moved = null;
		// Tries ports upwards from 27000 until one binds, skipping any already taken.
		for (int port = 27000; moved == null; port++) {
			try {
				moved = DvrDevice.start(port);
			} catch (java.net.BindException taken) {
			}
		}
		dvr = moved;
		final int port = dvr.getPort();
		// The in-memory device object now points at the new port.
		device.setPort(String.valueOf(port));
		// The first login on the new port; this handle is kept to show that the next login returns
		// a different one.
		AV_HANDLE old = LoginHandleManager.instance().getLoginHandle(device).getHandle();
		dvr.stop();
		// Stopping the DVR breaks the link, and the disconnect callback must report this device
		// with reconnect false.
		eventually(new Callable<Boolean>() {
			public Boolean call() {
				return lostDevice.get() == device.getId();
			}
		});
		// what the live view does when it is told
		LoginHandleManager.instance().logoutDeviceById(device.getId());
		// A new device takes over the same port, so the next login reaches the same address.
		dvr = new DvrDevice(4, 2, 2);
		dvr.listen(port);

		// Logging out by id dropped the dead handle, so this call makes a fresh login.
		AV_HANDLE again = LoginHandleManager.instance().getLoginHandle(device).getHandle();
		assertNotNull(again);
		assertNotSame(old, again);
		assertEquals(1, dvr.loggedIn());
	}

	@Test
	public void aFailedLoginIsNotRetriedWithinTwoSeconds() throws Exception {
		// The wrong password makes the first login fail and records its failure time.
		device.setPassWord("wrong");
		LoginHandle handle = LoginHandleManager.instance().getLoginHandle(device);
		assertNull(handle.getHandle());
		assertFalse(handle.isOnLine());
		device.setPassWord("admin");
		// Even with the right password the call returns no handle, because the failure is less
		// than two seconds old.
		assertNull(LoginHandleManager.instance().getLoginHandle(device).getHandle());
		handle.setLoginFailedTime(handle.getLoginFailedTime() - 2000); // the failure is now two seconds old
		// With the failure time moved back by 2000 ms, the call logs in again.
		assertNotNull(LoginHandleManager.instance().getLoginHandle(device).getHandle());
	}
}
