/*
 * Converts a schedule between a CONFIG_WORKSHEET and a 7×6 grid of TimeSection objects, in both
 * directions. binaryToTimeSection walks tsSchedule row by row and copies each TIMESECTION's enable
 * flag, start time and end time into a new TimeSection, clamping end hours past 23.
 * timeSectionToBinary copies the grid back into newly built WEEKSECTION and TIMESECTION objects
 * and stores the channel in iName. Neither method keeps any state between calls.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.classstruct.WEEKSECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import java.lang.reflect.Array;

//通道时间段和星期段配置的解析类
public class TimeSctionMangerParaser {
	
	/**
	 * The worksheet must have at least 7 tsSchedule rows with at least 6 timesection entries each,
	 * or an ArrayIndexOutOfBoundsException is thrown; any extra entries are ignored.
	 */
	public static TimeSection[][] binaryToTimeSection(CONFIG_WORKSHEET config_worksheet)
	{
		int[] mI = {7, 6};
		TimeSection timeSections[][] = (TimeSection[][])Array.newInstance(TimeSection.class, mI);
		
		for(int i = 0; i < 7; i++)
		{
			for(int j = 0; j < 6; j++)
			{
				timeSections[i][j] = new TimeSection();
				
				timeSections[i][j].nEnable = config_worksheet.tsSchedule[i].timesection[j].enable;
				timeSections[i][j].nBeginHour = config_worksheet.tsSchedule[i].timesection[j].startHour;
				timeSections[i][j].nBeginMinute = config_worksheet.tsSchedule[i].timesection[j].startMinute;
				timeSections[i][j].nBeginSecond =config_worksheet.tsSchedule[i].timesection[j].startSecond;
				// Any end hour above 23 becomes 23:59:59, whatever the stored minute and second
				// are; an end of 24:00:00 is returned as 23:59:59, while 23:30:00 is copied
				// unchanged.
				if(config_worksheet.tsSchedule[i].timesection[j].endHour > 23){
					timeSections[i][j].nEndHour = 23;
					timeSections[i][j].nEndMinute = 59;
					timeSections[i][j].nEndSecond = 59;
				} else {
					timeSections[i][j].nEndHour = config_worksheet.tsSchedule[i].timesection[j].endHour;
					timeSections[i][j].nEndMinute = config_worksheet.tsSchedule[i].timesection[j].endMinute;
					timeSections[i][j].nEndSecond = config_worksheet.tsSchedule[i].timesection[j].endSecond;
				}
			}
		}
		return timeSections;
	}
	
	public static CONFIG_WORKSHEET timeSectionToBinary(TimeSection[][] timeSections, int channel)
	{
		CONFIG_WORKSHEET config_worksheet = new CONFIG_WORKSHEET();
		
		config_worksheet.iName = channel;
		config_worksheet.tsSchedule = new WEEKSECTION[7];
		
		for(int i = 0; i < 7; i++)
		{
			WEEKSECTION weeksection = new WEEKSECTION();
			weeksection.timesection = new TIMESECTION[6];
			for(int j = 0; j < 6; j++)
			{
				weeksection.timesection[j] = new TIMESECTION();
				
				weeksection.timesection[j].enable = timeSections[i][j].nEnable;
				weeksection.timesection[j].startHour = timeSections[i][j].nBeginHour;
				weeksection.timesection[j].startMinute = timeSections[i][j].nBeginMinute;
				weeksection.timesection[j].startSecond = timeSections[i][j].nBeginSecond;
				// No clamping happens on this path, so an end hour above 23 in the grid is written
				// through as it is.
				weeksection.timesection[j].endHour = timeSections[i][j].nEndHour;
				weeksection.timesection[j].endMinute = timeSections[i][j].nEndMinute;
				weeksection.timesection[j].endSecond = timeSections[i][j].nEndSecond;
			}
			config_worksheet.tsSchedule[i] = weeksection;
		}
		return config_worksheet;
	}
}
