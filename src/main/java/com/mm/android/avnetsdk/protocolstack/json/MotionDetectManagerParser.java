/*
 * Converts motion detection settings between the config classes and binary structs, handing event
 * actions and time sections to EventHandlerManagerParaser. Both directions copy enable, level,
 * grid size and region rows field by field. The schedule is not kept per table: reading gives each
 * table its time sections from the one worksheet, and writing converts each table's sections into
 * the one weekSchedule object.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_MOTIONDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

/**
 * Converts between MotionDetect tables and binary CONFIG_MOTIONDETECT structs, one struct per
 * table and in the same order.
 */
public class MotionDetectManagerParser {
	/**
	 * 二进制数据结构转换为接口参数
	 */
	public static MotionDetect binaryToMotionDetect(CONFIG_MOTIONDETECT[] mdConfig, CONFIG_WORKSHEET workSheet, int channelId) {
		MotionDetect motionDetect = new MotionDetect();
		// An empty mdConfig gives zero tables; a null mdConfig or a null mRegion throws
		// NullPointerException.
		MotionDetectOption[] tables = new MotionDetectOption[mdConfig.length];
		for (int i = 0; i < mdConfig.length; i++) {
			MotionDetectOption table = new MotionDetectOption();
			// Only exactly 1 counts as enabled; any other value, such as 2, reads as off.
			table.enable = mdConfig[i].bEnable == 1;
			table.level = mdConfig[i].iLevel;
			table.row = mdConfig[i].iRow;
			table.col = mdConfig[i].iCol;
			table.region = new long[mdConfig[i].mRegion.length];
			for (int r = 0; r < table.region.length; r++) {
				// Masking keeps each row as its unsigned 32-bit value, e.g. -1 becomes 4294967295,
				// so a bit in column 31 does not make the long negative.
				table.region[r] = mdConfig[i].mRegion[r] & 0xFFFFFFFFL;
			}
			table.eventHandler = EventHandlerManagerParaser.binaryToEventHandler(mdConfig[i].hEvent, channelId);
			// Every table receives time sections read from the one shared workSheet.
			table.eventHandler.stuTimeSect = EventHandlerManagerParaser.binaryToTimeSection(workSheet);
			tables[i] = table;
		}
		motionDetect.tables = tables;
		return motionDetect;
	}

	/**
	 * 接口参数转换为二进制数据结构
	 */
	public static CONFIG_MOTIONDETECT[] motionDetectToBinary(MotionDetect motionDetect, CONFIG_WORKSHEET weekSchedule, int channelId) {
		int tableLen = motionDetect.tables.length;
		CONFIG_MOTIONDETECT[] mdConfig = new CONFIG_MOTIONDETECT[tableLen];
		for (int i = 0; i < tableLen; i++) {
			MotionDetectOption table = motionDetect.tables[i];
			CONFIG_MOTIONDETECT md = new CONFIG_MOTIONDETECT();
			md.bEnable = table.enable ? 1 : 0;
			md.iLevel = table.level;
			md.iRow = table.row;
			md.iCol = table.col;
			md.mRegion = new int[table.region.length];
			for (int r = 0; r < md.mRegion.length; r++) {
				// The cast keeps the low 32 bits, undoing the widening done when reading:
				// 4294967295 becomes -1 again, and any bits above 31 are dropped.
				md.mRegion[r] = (int) table.region[r];
			}
			EventHandler event = table.eventHandler;
			// The same channelId is passed for every table, not a per-table index.
			md.hEvent = EventHandlerManagerParaser.eventToBinary(event, channelId);
			// Every table is converted against the same weekSchedule.
			EventHandlerManagerParaser.timeSectionToBinary(weekSchedule, event.stuTimeSect, event.workSheet);
			mdConfig[i] = md;
		}
		return mdConfig;
	}
}
