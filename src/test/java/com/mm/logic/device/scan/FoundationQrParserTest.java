/*
 * Checks how DeviceQrParser sorts the entries of a JSON device list by index. It sorts them into
 * camera and alarm lists, refuses a list for another module, and handles text that is not a device
 * list. Each call goes through the singleton's parseDeviceList with the module the caller accepts.
 */
package com.mm.logic.device.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Device-list QR codes as CaptureActivity hands them to DeviceQrParser. */
public class FoundationQrParserTest {
	/**
	 * Four entries with indices 0 to 3: two of type 0, one of them with an empty address, one of
	 * type 2 and one of type 3, in module 0.
	 */
	private static final String LIST = "{\"module\":0,\"devices\":["
			+ "{\"type\":0,\"name\":\"Shop\",\"address\":\"10.0.0.2\",\"port\":37777},"
			+ "{\"type\":2,\"name\":\"Box\",\"address\":\"SN0001\"},"
			+ "{\"type\":0,\"name\":\"No address\",\"address\":\"\"},"
			+ "{\"type\":3,\"name\":\"Home\",\"address\":\"home.example\"}]}";

	/**
	 * The map is keyed by the parser's KEY constants, and each list holds entry indices.
	 */
	private static HashMap<Integer, List<Integer>> parse(String text, int module) {
		return DeviceQrParser.getInstance().parseDeviceList(text, module);
	}

	@Test
	public void sortsTheDevicesByKind() {
		// Entries 0 and 3 are cameras and entry 1 is an alarm; entry 2, with its empty address, is
		// in neither list.
		HashMap<Integer, List<Integer>> result = parse(LIST, 0);
		assertEquals(Arrays.asList(0, 3), result.get(DeviceQrParser.KEY_CAMERAS));
		assertEquals(Arrays.asList(1), result.get(DeviceQrParser.KEY_ALARMS));
	}

	@Test
	public void refusesAnotherModuleAndOtherText() {
		// A list for module 0 read as module 1 yields a map holding only the module error key.
		assertEquals(Collections.singleton(DeviceQrParser.KEY_MODULE_ERROR), parse(LIST, 1).keySet());
		// ANY_MODULE skips the module check, so the same two cameras are found.
		assertEquals(2, parse(LIST, DeviceQrParser.ANY_MODULE).get(DeviceQrParser.KEY_CAMERAS).size());
		// Text that is not a JSON list still yields both keys, each with an empty list.
		HashMap<Integer, List<Integer>> serial = parse("SN:ABC123", 0);
		assertTrue(serial.get(DeviceQrParser.KEY_CAMERAS).isEmpty() && serial.get(DeviceQrParser.KEY_ALARMS).isEmpty());
	}
}
