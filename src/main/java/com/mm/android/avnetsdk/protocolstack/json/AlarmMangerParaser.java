/*
 * Converts alarm settings between the Alarm object model and binary CONFIG_ALARM structures, one
 * structure per AlarmOption in the same order. Event handlers are converted by
 * EventHandlerManagerParaser, and the weekly schedule travels separately through the
 * CONFIG_WORKSHEET argument. Sensor types map between the strings "NC"/"NO" and the ints 0/1.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_ALARM;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;

public class AlarmMangerParaser {

	
	private static final String SENSORTYPE_NC = "NC";
	private static final String SENSORTYPE_NO = "NO";

	public static CONFIG_ALARM[] alarmToBinary(Alarm alarm, CONFIG_WORKSHEET weekSchedule, int channelId) {
		int tableLen = alarm.tables.length;
		CONFIG_ALARM[] ca = new CONFIG_ALARM[tableLen];
		for (int i = 0; i < tableLen; i++) {
			CONFIG_ALARM ca_table = new CONFIG_ALARM();
			AlarmOption table = alarm.tables[i];
			ca_table.bEnable = table.enable;
			ca_table.iSensorType = stringToInt(table.sensorType);
			EventHandler event = table.eventHandler;
			ca_table.hEvent = EventHandlerManagerParaser.eventToBinary(event, channelId);
			// Every table passes the same weekSchedule object together with its own time sections
			// and worksheet.
			EventHandlerManagerParaser.timeSectionToBinary(weekSchedule, event.stuTimeSect, event.workSheet);
			ca[i] = ca_table;
		}
		return ca;
		
	}

	public static Alarm binaryToAlarm(CONFIG_ALARM[] ca, CONFIG_WORKSHEET workSheet, int channelId) {
		Alarm alarm = new Alarm();
		int tableLen = ca.length;
		AlarmOption[] tables = new AlarmOption[tableLen];
		for (int i = 0; i < tableLen; i++) {
			AlarmOption table = new AlarmOption();
			CONFIG_ALARM ca_table = ca[i];
			table.enable = ca_table.bEnable;
			// Any code other than 1 decodes to "NC".
			table.sensorType = intToString(ca_table.iSensorType);
			table.eventHandler = EventHandlerManagerParaser.binaryToEventHandler(ca_table.hEvent, channelId);
			// The time sections of every option are built from the same workSheet, overwriting
			// what binaryToEventHandler left in stuTimeSect.
			table.eventHandler.stuTimeSect = EventHandlerManagerParaser.binaryToTimeSection(workSheet);
			tables[i] = table;
		}
		alarm.tables = tables;
		return alarm;
	}
	
	/**
	 * Unknown codes fall back to "NC", so 5 becomes "NC" just as 0 does.
	 */
	private static String intToString(int value) {
		String sensorType;
		switch (value) {
		case 0:
			sensorType = SENSORTYPE_NC;
			break;
		case 1:
			sensorType = SENSORTYPE_NO;
			break;

		default:
			sensorType = SENSORTYPE_NC;
			break;
		}
		return sensorType;
	}

	/**
	 * Anything other than "NO", including null or an unknown string, yields 0, the "NC" code.
	 * equals is called on the constant, so a null sensorType cannot throw.
	 */
	private static int stringToInt(String sensorType) {
		int result = 0;
		if (SENSORTYPE_NO.equals(sensorType)) {
			result = 1;
		} else if (SENSORTYPE_NC.equals(sensorType)) {
			result = 0;
		}
		
		return result;
	}
}
