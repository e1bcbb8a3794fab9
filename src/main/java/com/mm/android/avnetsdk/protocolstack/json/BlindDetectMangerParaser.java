/*
 * Converts blind-detection settings between the BlindDetect model and the binary
 * CONFIG_BLINDDETECT structure. The binary side holds exactly one table, so decoding wraps it in a
 * one-element array and encoding reads only tables[0]. Event handlers go through
 * EventHandlerManagerParaser, and the schedule travels through the separate CONFIG_WORKSHEET.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_BLINDDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;

public class BlindDetectMangerParaser {
	/**
	 * 二进制数据结构转换为接口参数
	 */
	public static BlindDetect binaryToBlindDetect(CONFIG_BLINDDETECT bdConfig, CONFIG_WORKSHEET workSheet, int channelId) {
		BlindDetect blindDetect = new BlindDetect();
		BlindDetectOption[] tables = new BlindDetectOption[1];
		BlindDetectOption table = new BlindDetectOption();
		table.enable = byteToBoolen(bdConfig.bEnable);
		table.level = bdConfig.iLevel;
		table.eventHandler = EventHandlerManagerParaser.binaryToEventHandler(bdConfig.hEvent, channelId);
		// The time sections are rebuilt from the worksheet, replacing the stuTimeSect that
		// binaryToEventHandler set.
		table.eventHandler.stuTimeSect = EventHandlerManagerParaser.binaryToTimeSection(workSheet);
		tables[0] = table;
		blindDetect.tables = tables;
		return blindDetect;
	}
	/**
	 * 接口参数转换为二进制数据结构
	 */
	public static CONFIG_BLINDDETECT blindDetectToBinary(BlindDetect blindDetect, CONFIG_WORKSHEET weekSchedule, int channelId) {
		CONFIG_BLINDDETECT bdConfig = new CONFIG_BLINDDETECT();
		// Only the first table is encoded. Extra tables are ignored, and an empty array throws.
		BlindDetectOption table = blindDetect.tables[0];
		bdConfig.bEnable = boolenToByte(table.enable);
		bdConfig.iLevel = table.level;
		bdConfig.hEvent = EventHandlerManagerParaser.eventToBinary(table.eventHandler, channelId);
		EventHandler event = table.eventHandler;
		// The schedule is written into the caller's weekSchedule rather than into bdConfig.
		EventHandlerManagerParaser.timeSectionToBinary(weekSchedule, event.stuTimeSect, event.workSheet);
		return bdConfig;
	}
	
	/**
	 * true maps to 1 and false maps to 0.
	 */
	private static byte boolenToByte(boolean enable) {
		byte result = 0;
		if (enable) {
			result = 1;
		}
		return result;
	}
	
	/**
	 * Only exactly 1 counts as enabled; any other byte value, such as 2, reads as false.
	 */
	private static boolean byteToBoolen(byte enable) {
		if (enable == 1) {
			return true;
		} else {
			return false;
		}
	}
}
