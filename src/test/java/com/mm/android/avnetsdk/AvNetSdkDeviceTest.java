/*
 * Each test starts a fresh DvrDevice, logs in as admin, and afterwards logs out and stops it. The
 * tests cover system info, per-user permissions, password change, channel names, PTZ and alarm
 * outputs. Each test calls AVNetSDK and then checks the device's own fields (serial, disks,
 * accounts, channelNames, ptz, alarmOut), so it proves the request took effect on the device. PTZ
 * and alarm output changes are checked through DeviceFixture.eventually, which waits for the
 * device state rather than reading it once.
 */
package com.mm.android.avnetsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_IOControl;
import com.mm.android.avnetsdk.param.AV_IN_ModifyPW;
import com.mm.android.avnetsdk.param.AV_IN_OperateAccount;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_ModifyPW_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_OperateAccount;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.E_AccountType;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDiskState;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dvr.DvrDevice;

/** Device information, permissions, password, channel names, PTZ and alarm outputs through AVNetSDK. */
@RunWith(RobolectricTestRunner.class)
public class AvNetSdkDeviceTest {

	private DvrDevice device;
	private AV_HANDLE handle;

	@Before
	public void setUp() throws Exception {
		device = DeviceFixture.start();
		handle = DeviceFixture.login(device);
	}

	@After
	public void tearDown() {
		AVNetSDK.AV_Logout(handle);
		device.stop();
	}

	/**
	 * Takes the handle as an argument so the same check can run on a second login. The query
	 * itself must succeed; the answer is in bHasPermission.
	 */
	private boolean allowed(AV_HANDLE h, AuthType type, int channel) {
		AV_IN_QueryUserInfo in = new AV_IN_QueryUserInfo();
		in.authTpe = type;
		in.nChanneID = channel;
		AV_OUT_QueryUserInfo out = new AV_OUT_QueryUserInfo();
		assertTrue(AVNetSDK.AV_QuerryUserInfo(h, in, out));
		return out.bHasPermission;
	}

	/**
	 * checkPassword is set equal to the new password, so only the old password decides the
	 * outcome. The call is asserted true even for a wrong old password, because a rejection comes
	 * back in errorCode, not as a false return.
	 */
	private AV_ModifyPW_ErrorCode changePassword(String oldPassword, String newPassword) {
		AV_IN_ModifyPW pw = new AV_IN_ModifyPW();
		pw.oldPassword = oldPassword;
		pw.newPassword = newPassword;
		pw.checkPassword = newPassword;
		AV_IN_OperateAccount in = new AV_IN_OperateAccount();
		in.accountTpe = E_AccountType.MODIFY_PASSWORD;
		in.value = pw;
		AV_OUT_OperateAccount out = new AV_OUT_OperateAccount();
		assertTrue(AVNetSDK.AV_OperateAccount(handle, in, out));
		return out.errorCode;
	}

	@Test
	public void systemInfoGivesSerialAndDisks() {
		AV_IN_SysInfo in = new AV_IN_SysInfo();
		// The same out is reused: type 7 puts the serial in val, then type 2 replaces it with the
		// disk array.
		in.nType = 7;
		AV_OUT_SysInfo out = new AV_OUT_SysInfo();
		assertTrue(AVNetSDK.AV_QuerrySystemInfo(handle, in, out));
		assertEquals(device.serial, out.val);
		in.nType = 2;
		assertTrue(AVNetSDK.AV_QuerrySystemInfo(handle, in, out));
		ClassDevDiskState[] disks = (ClassDevDiskState[]) out.val;
		assertEquals(1, disks.length);
		assertEquals(device.disks.get(0).totalMb, disks[0].dwVolume);
		assertEquals(device.disks.get(0).freeMb, disks[0].dwFreeSpace);
	}

	@Test
	public void permissionsFollowTheUsersRights() {
		assertTrue(allowed(handle, AuthType.ACCOUNT, 0));
		// A second login as "user" may monitor channel 2 and replay, but may neither manage
		// accounts nor change encode config, which admin can.
		AV_HANDLE user = DeviceFixture.login(device, "user", "user", new AV_OUT_Login(), null);
		assertTrue(allowed(user, AuthType.MONITOR, 2));
		assertTrue(allowed(user, AuthType.REPLAY, 0));
		assertFalse(allowed(user, AuthType.ACCOUNT, 0));
		assertFalse(allowed(user, AuthType.ENCODECONF, 0));
		AVNetSDK.AV_Logout(user);
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() {
		// A wrong old password must leave the stored password at "admin"; only the right one
		// changes it to "secret".
		assertEquals(AV_ModifyPW_ErrorCode.AV_ModifyPW_Error_Password, changePassword("wrong", "secret"));
		assertEquals("admin", device.accounts.get("admin").password);
		assertEquals(AV_ModifyPW_ErrorCode.AV_ModifyPW_OK, changePassword("admin", "secret"));
		assertEquals("secret", device.accounts.get("admin").password);
	}

	@Test
	public void channelNamesAreReadAndWritten() {
		AV_IN_Config in = new AV_IN_Config();
		in.type = E_ConfigType.CHANNEL_NAME;
		AV_OUT_Config out = new AV_OUT_Config();
		assertTrue(AVNetSDK.AV_GetDeviceConfig(handle, in, out));
		assertArrayEquals(new String[] {"Channel01", "Channel02", "Channel03", "Channel04"}, (String[]) out.value);

		// The write replaces all four names in order, so "Yard" at index 1 lands on device channel
		// 1.
		in.value = new String[] {"Gate", "Yard", "Hall", "Roof"};
		assertTrue(AVNetSDK.AV_SetDeviceConfig(handle, in, out));
		assertEquals("Yard", device.channelNames.get(1));
	}

	@Test
	public void ptzMovesTheCameraOfTheChannelAndSetsPresets() throws Exception {
		AV_IN_PTZ in = new AV_IN_PTZ();
		in.nChannelID = 1;
		in.nType = 3; // right
		in.nParam2 = 5;
		assertTrue(AVNetSDK.AV_ControlPTZ(handle, in, new AV_OUT_PTZ()));
		// nChannelID 1 moves only ptz[1], to pan 5 from nParam2, while ptz[0] stays at 0.
		assertTrue(DeviceFixture.eventually(() -> device.ptz[1].pan == 5));
		assertEquals(0, device.ptz[0].pan);
		// For setting a preset, nParam2 is the preset number, here key 3.
		in.nType = 17; // set preset
		in.nParam2 = 3;
		assertTrue(AVNetSDK.AV_ControlPTZ(handle, in, new AV_OUT_PTZ()));
		assertTrue(DeviceFixture.eventually(() -> device.ptz[1].presets.containsKey(3)));
	}

	@Test
	public void alarmOutputsAreReadAndSwitched() throws Exception {
		AV_IN_QueryIOControlState query = new AV_IN_QueryIOControlState();
		query.emType = 2;
		AV_OUT_QueryIOControlState state = new AV_OUT_QueryIOControlState();
		assertTrue(AVNetSDK.AV_QueryIOControlState(handle, query, state));
		// The device has two alarm outputs, and output 1 starts in mode 0.
		assertEquals(2, state.maxAlarmChannelCout);
		assertEquals(Integer.valueOf(0), state.modes.get(1));

		AV_IN_IOControl control = new AV_IN_IOControl();
		control.emType = 2;
		control.states = new HashMap<Integer, Integer>();
		// Only output 1 is set to 1, so output 0 must stay off.
		control.states.put(1, 1);
		assertTrue(AVNetSDK.AV_IOControl(handle, control));
		assertTrue(DeviceFixture.eventually(() -> device.alarmOut[1]));
		assertFalse(device.alarmOut[0]);
	}
}
