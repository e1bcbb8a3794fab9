/*
 * Each test starts a fresh DvrDevice from DeviceFixture and logs in before it runs, then logs out
 * and stops the device after it. The get and set helpers pass a named config and channel through
 * AV_GetNewDeviceConfigEx and AV_SetNewDeviceConfigEx. The stored helper reads the device's own
 * JSON config directly, so a test sees what reached the device and not only what the SDK returned.
 * Most tests read a struct, change one field, write it back, then check that field on the device,
 * and sometimes check that another channel was left alone.
 */
package com.mm.android.avnetsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarm;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarmStop;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_PushAlarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.FlashLight;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dvr.DvrDevice;

/** Named configs (F6 JSON-RPC on the stand-in device), alarm caps and push registration through AVNetSDK. */
@RunWith(RobolectricTestRunner.class)
public class AvNetSdkConfigTest {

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
	 * Returns retBuffer untyped, so the caller casts it to the struct for that config. The failure
	 * message names the config that could not be read.
	 */
	private Object get(String name, int channel) {
		AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
		in.strCfgName = name;
		in.nChannelID = channel;
		AV_OUT_NewConfigEx out = new AV_OUT_NewConfigEx();
		assertTrue(name, AVNetSDK.AV_GetNewDeviceConfigEx(handle, in, out));
		return out.retBuffer;
	}

	/**
	 * Unlike get, the result is returned rather than asserted, so each test asserts the write
	 * itself.
	 */
	private boolean set(String name, int channel, Object value) {
		AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
		in.strCfgName = name;
		in.nChannelID = channel;
		in.setBuffer = value;
		return AVNetSDK.AV_SetNewDeviceConfigEx(handle, in, new AV_OUT_NewConfigEx());
	}

	/**
	 * Bypasses the SDK and looks the config up on the device by name and channel; getAsJsonObject
	 * throws if the stored value is not an object.
	 */
	private JsonObject stored(String name, int channel) {
		return device.config.get(name, channel).getAsJsonObject();
	}

	@Test
	public void encodeAndItsCapsAreReadAndEncodeIsWritten() {
		// The Encode config comes back as a list with one entry per stream set, hence the
		// unchecked cast.
		@SuppressWarnings("unchecked")
		List<Encode> encodes = (List<Encode>) get("Encode", 1);
		assertEquals(1280, encodes.get(0).mainFormat[0].VideoWidth);
		assertEquals(352, encodes.get(0).extraFormat[0].VideoWidth);

		// The caps query is given the encode list just read; channel 1's main format allows at
		// most 8192 bit rate.
		AV_IN_ConfigCaps in = new AV_IN_ConfigCaps();
		in.channelId = 1;
		in.encodeArray = encodes;
		AV_OUT_ConfigCaps caps = new AV_OUT_ConfigCaps();
		assertTrue(AVNetSDK.AV_GetConfigCaps(handle, in, caps));
		assertEquals(8192, caps.Capabilities.get(0).mainFormat[0].BitRateMax);

		// Only channel 1 is written with FPS 12, so channel 0 must still read 25.
		encodes.get(0).mainFormat[0].VideoFPS = 12;
		assertTrue(set("Encode", 1, encodes));
		assertEquals(12, stored("Encode", 1).getAsJsonArray("MainFormat").get(0).getAsJsonObject()
				.getAsJsonObject("Video").get("FPS").getAsInt());
		assertEquals(25, stored("Encode", 0).getAsJsonArray("MainFormat").get(0).getAsJsonObject()
				.getAsJsonObject("Video").get("FPS").getAsInt());
	}

	@Test
	public void motionAndBlindDetectAreSwitchedOn() {
		MotionDetect motion = (MotionDetect) get("MotionDetect", 2);
		assertFalse(motion.tables[0].enable);
		motion.tables[0].enable = true;
		assertTrue(set("MotionDetect", 2, motion));
		assertTrue(stored("MotionDetect", 2).get("Enable").getAsBoolean());

		BlindDetect blind = (BlindDetect) get("BlindDetect", 3);
		blind.tables[0].enable = true;
		blind.tables[0].level = 5;
		assertTrue(set("BlindDetect", 3, blind));
		assertEquals(5, stored("BlindDetect", 3).get("Level").getAsInt());
		assertTrue(stored("BlindDetect", 3).get("Enable").getAsBoolean());
		// Channel 2 was only read, so its blind detection stays off while channel 3 is on.
		assertFalse(stored("BlindDetect", 2).get("Enable").getAsBoolean());
	}

	@Test
	public void alarmInputsAndRecordPlanAreWritten() {
		// Channel -1 reads every alarm input at once; the two tables map by index, so enabling
		// tables[1] shows up as stored input 1.
		Alarm alarm = (Alarm) get("Alarm", -1);
		assertEquals(2, alarm.tables.length);
		alarm.tables[1].enable = true;
		assertTrue(set("Alarm", -1, alarm));
		assertTrue(stored("Alarm", 1).get("Enable").getAsBoolean());

		Record record = (Record) get("Record", 0);
		record.tables[0].preRecord = 9;
		assertTrue(set("Record", 0, record));
		assertEquals(9, stored("Record", 0).get("PreRecord").getAsInt());
	}

	@Test
	public void flashLightAndAlarmCapsAreRead() {
		FlashLight flash = (FlashLight) get("FlashLight", 0);
		assertEquals(50, flash.brightness);

		// An empty input is enough to ask the device for its alarm caps.
		AV_OUT_AlarmCaps caps = new AV_OUT_AlarmCaps();
		assertTrue(AVNetSDK.AV_GetAlarmCaps(handle, new AV_IN_AlarmCaps(), caps));
		assertTrue(caps.alarmCaps.AlarmPir);
		assertTrue(caps.alarmCaps.Flash);
	}

	@Test
	public void pushAlarmIsRegisteredAndCancelled() {
		// The registration is found on the device by strRegisterId; mapPushList subscribes
		// VideoMotion on channels 0 and 1. Stopping uses the same id in strRegisterID and must
		// remove the registration.
		AV_IN_PushAlarm in = new AV_IN_PushAlarm();
		in.nProtocolVersion = 1;
		in.strRegisterId = "reg-1";
		in.strDevID = "dev";
		in.strDevName = "Home";
		in.nPeriodOfValidity = 3600;
		in.mapPushList = new HashMap<String, ArrayList<Integer>>();
		in.mapPushList.put("VideoMotion", new ArrayList<Integer>(java.util.Arrays.asList(0, 1)));
		assertTrue(AVNetSDK.AV_StartPushAlarm(handle, in, new AV_OUT_PushAlarm()));
		assertNotNull(device.config.pushRegistration("reg-1"));

		AV_IN_PushAlarmStop stop = new AV_IN_PushAlarmStop();
		stop.strRegisterID = "reg-1";
		assertTrue(AVNetSDK.AV_StopPushAlarm(handle, stop));
		assertNull(device.config.pushRegistration("reg-1"));
	}
}
