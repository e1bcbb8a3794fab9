/*
 * Drives the SDK's login path against a DvrDevice that DeviceFixture starts for each test and
 * reaches over the loopback address. Each test stops the device in tearDown. The tests check the
 * device summary from a digest login, login with the device's digest flag off, the refusal codes
 * for an unknown user, a wrong password and a locked account, the offline callback when the device
 * goes away, and that AV_Cleanup leaves AV_SDKInit false until AV_Startup runs again. Logout is
 * checked through the device's count of logged-in sessions, which changes on the device's own
 * threads and so is polled.
 */
package com.mm.android.avnetsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.ConnectStatusListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dvr.DvrDevice;

/** Start-up, log in (digest and plain), refusals, log out, link loss and clean-up through AVNetSDK. */
@RunWith(RobolectricTestRunner.class)
public class AvNetSdkLoginTest {

	private DvrDevice device;

	@Before
	public void setUp() throws Exception {
		device = DeviceFixture.start();
	}

	@After
	public void tearDown() {
		device.stop();
	}

	/**
	 * Logs in expecting a null handle and returns the error code the SDK wrote into the out
	 * struct, so each refusal is checked with one assertion.
	 */
	private AV_Login_ErrorCode refused(String user, String password) {
		AV_OUT_Login out = new AV_OUT_Login();
		assertNull(DeviceFixture.login(device, user, password, out, null));
		return out.emErrorCode;
	}

	@Test
	public void digestLoginReportsTheDeviceAndLogoutEndsTheSession() throws Exception {
		AV_OUT_Login out = new AV_OUT_Login();
		AV_HANDLE handle = DeviceFixture.login(device, "admin", "admin", out, null);
		assertNotNull(handle);
		assertEquals(AV_Login_ErrorCode.AV_Login_OK, out.emErrorCode);
		assertEquals(4, out.nChannelCount);
		assertEquals(2, out.nAlarmInCount);
		assertEquals(2, out.nAlarmOutCount);
		assertEquals("NVR", out.strDeviceType);
		// The device counts exactly one session for this login.
		assertEquals(1, device.loggedIn());

		AVNetSDK.AV_Logout(handle);
		// The device drops the session on its own thread, so the count is polled for up to five
		// seconds rather than read once.
		assertTrue(DeviceFixture.eventually(() -> device.loggedIn() == 0));
	}

	@Test
	public void plainLoginIsSentAfterTheProbeIsRefused() {
		// With digest turned off on the device, the handle must still be non-null, so login has to
		// succeed without digest.
		device.digest = false;
		AV_HANDLE handle = DeviceFixture.login(device);
		assertNotNull(handle);
		AVNetSDK.AV_Logout(handle);
	}

	@Test
	public void wrongPasswordUnknownUserAndLockedAccountAreRefused() {
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_UserName, refused("nobody", "admin"));
		// LOCK_AFTER wrong passwords each report a password error. After that many, even the right
		// password for "user" is refused as locked.
		for (int i = 0; i < DvrDevice.LOCK_AFTER; i++) {
			assertEquals(AV_Login_ErrorCode.AV_Login_Error_Password, refused("user", "wrong"));
		}
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Locked, refused("user", "user"));
		// None of the refused attempts leaves a session open on the device.
		assertEquals(0, device.loggedIn());
	}

	@Test
	public void lostLinkIsReportedToTheListener() throws Exception {
		final CountDownLatch offline = new CountDownLatch(1);
		AV_HANDLE handle = DeviceFixture.login(device, "admin", "admin", new AV_OUT_Login(), new ConnectStatusListener() {
			@Override
			public int onConnectStatus(AV_HANDLE hLoginID, boolean bOnline, String strDevIp, int nDevPort, Object pUserParam) {
				if (!bOnline) {
					offline.countDown();
				}
				return 0;
			}
		});
		assertNotNull(handle);
		// Stopping the device drops the link. The listener counts down only on an offline report,
		// and the five-second wait fails the test if none arrives.
		device.stop();
		assertTrue(offline.await(5, TimeUnit.SECONDS));
		AVNetSDK.AV_Logout(handle);
	}

	@Test
	public void cleanupStopsTheSdkUntilTheNextStartup() {
		AVNetSDK.AV_Cleanup();
		// After cleanup the SDK reports itself uninitialised, and a login with valid credentials
		// fails with the connect error rather than a credential error.
		assertFalse(AVNetSDK.AV_SDKInit());
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, refused("admin", "admin"));
		// The SDK state is static and shared by later tests, so it is started again with the same
		// package name DeviceFixture uses, and a login proves it works.
		AVNetSDK.AV_Startup("com.mm.android.direct.gdmssphoneLite");
		assertTrue(AVNetSDK.AV_SDKInit());
		AVNetSDK.AV_Logout(DeviceFixture.login(device));
	}
}
