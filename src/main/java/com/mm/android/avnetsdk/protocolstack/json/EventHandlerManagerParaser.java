/*
 * Converts alarm event-linkage settings between the EventHandler and TimeSection objects and the
 * EVENT_HANDLER and CONFIG_WORKSHEET structs, in both directions. eventToBinary and
 * binaryToEventHandler copy field by field: they fold channel lists into 32-bit masks and back,
 * turn PTZ action strings into numeric codes and back, and turn booleans into 1/0.
 * timeSectionToBinary and binaryToTimeSection do the same for a weekly schedule of 7 days with 6
 * sections each. Every method is static and keeps no state. The private helpers serve both
 * directions, so the codes written on the way out are the ones read on the way in.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.EVENT_HANDLER;
import com.mm.android.avnetsdk.protocolstack.classstruct.PTZ_LINK;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.classstruct.WEEKSECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.PtzLink;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import java.util.ArrayList;
import java.util.List;

public class EventHandlerManagerParaser
{
    /**
     * Width of one channel bitmask. Channel numbers of 32 or more are dropped when encoding and
     * never produced when decoding.
     */
    private static final int CHANNEL_LEN = 32;
    private static final int N_SYS_CH = 16;
    /**
     * String forms of PTZ action codes 0 to 3, in that order. ptzLinkToBinary and toPTZ both map
     * through them.
     */
    private static final String PTZ_CONTROL_TYPE_NONE = "None";
    private static final String PTZ_CONTROL_TYPE_PRESET = "Preset";
    private static final String PTZ_CONTROL_TYPE_TOUR = "Tour";
    private static final String PTZ_CONTROL_TYPE_PATTEN = "Pattern";
    /**
     * Attachment names matching email_type 0 (video) and 1 (picture).
     */
    private static final String ATTACHMENT_TYPE_VIDEO = "video";
    private static final String ATTACHMENT_TYPE_PICTURE = "picture";
    
    /**
     * Builds a new EVENT_HANDLER from handler. Channel lists become masks through
     * channelsToBinary, booleans become 1/0 and the PTZ list is padded to 16 entries.
     * nChannelCount only affects the tour mask.
     */
    public static EVENT_HANDLER eventToBinary(EventHandler handler, int nChannelCount)
    {
        EVENT_HANDLER eventHandler = new EVENT_HANDLER();
        eventHandler.bRecordEn = boolenToBinary(handler.recordEnable);
        eventHandler.dwRecord = channelsToBinary(handler.recordChannels, CHANNEL_LEN);
        eventHandler.bTourEn = boolenToBinary(handler.tourEnable);
        eventHandler.iRecordLatch = handler.recordLatch;
        if (nChannelCount > CHANNEL_LEN)
        {
            eventHandler.dwTour = channelsToBinary(handler.tourChannels, CHANNEL_LEN);
            eventHandler.dwTour = channelsToBinary(handler.tourChannels, 2 * CHANNEL_LEN);
        }
        else
        {
            eventHandler.dwTour = channelsToBinary(handler.tourChannels, CHANNEL_LEN);
        }
        eventHandler.bSnapEn = boolenToBinary(handler.snapshotEnable);
        eventHandler.dwSnapShot = channelsToBinary(handler.snapshotChannels, CHANNEL_LEN);
        eventHandler.bAlarmOutEn = boolenToBinary(handler.alarmOutEnable);
        eventHandler.dwAlarmOut = channelsToBinary(handler.alarmOutChannels, CHANNEL_LEN);
        eventHandler.iAOLatch = handler.alarmOutLatch;
        eventHandler.bPtzEn = boolenToBinary(handler.ptzLinkEnable); 
        eventHandler.PtzLink = ptzLinkToBinary(handler.ptzLink);
        eventHandler.bTip = boolenToBinary(handler.tipEnable); 
        eventHandler.bMail = boolenToBinary(handler.mailEnable);
        eventHandler.bMessage = boolenToBinary(handler.messageEnable);
        eventHandler.bBeep = boolenToBinary(handler.beepEnable);
        eventHandler.bVoice = boolenToBinary(handler.voiceEnable);
        eventHandler.bFtp = handler.ftpEnable;
        eventHandler.dwWorkSheet = handler.workSheet; 
        eventHandler.bMatrixEn = boolenToBinary(handler.matrixEnable);
        eventHandler.dwMatrix = channelsToBinary(handler.matrixChannels, CHANNEL_LEN);
        eventHandler.bLog = boolenToBinary(handler.logEnable);
        eventHandler.iEventLatch = handler.dejitter;
        eventHandler.bMessagetoNet = handler.messagetoNet;
        eventHandler.wiAlarmOut = handler.wiAlarmOut;
        eventHandler.bMMSEn = boolenToByte(handler.mMSEnable);
        // The byte cast keeps only the low 8 bits, so a period of 200 is stored as -56.
        eventHandler.SnapshotPeriod = (byte)handler.snapshotPeriod;
        eventHandler.SnapshotTimes = (byte)handler.snapshotTimes;
        // Only the exact string "picture" gives 1. Null, "video" or any other text gives 0.
        if (ATTACHMENT_TYPE_PICTURE.equals(handler.attachmentType))
        {
            eventHandler.email_type = 1;
        }   
        else
        {
            eventHandler.email_type = 0;
        }
        // The same 8-bit truncation as the snapshot fields applies to the mail size and time
        // limits.
        eventHandler.email_max_length = (byte)handler.maxSize;
        eventHandler.email_max_time = (byte)handler.maxTimeLength;
        eventHandler.dReserved = handler.reserved;
        eventHandler.dReserved2 = handler.reserved2;
        return eventHandler;
    }
    
    /**
     * Writes into csWeek and returns that same object, replacing any schedule it held with fresh
     * arrays. tsSection must have at least 7 rows of at least 6 non-null entries, or the loop
     * throws.
     */
    public static CONFIG_WORKSHEET timeSectionToBinary(CONFIG_WORKSHEET csWeek, TimeSection[][] tsSection, int nName)
    {
        csWeek.iName = nName;
        csWeek.tsSchedule = new WEEKSECTION[7];
        for (int i = 0; i < 7; i++)
        {
            WEEKSECTION weekSection = new WEEKSECTION();
            weekSection.timesection = new TIMESECTION[6];
            for (int j = 0; j < 6; j++)
            {
                weekSection.timesection[j] = new TIMESECTION();
                weekSection.timesection[j].enable = tsSection[i][j].nEnable;
                weekSection.timesection[j].startHour = tsSection[i][j].nBeginHour;
                weekSection.timesection[j].startMinute = tsSection[i][j].nBeginMinute;
                weekSection.timesection[j].startSecond = tsSection[i][j].nBeginSecond;
                weekSection.timesection[j].endHour = tsSection[i][j].nEndHour;
                weekSection.timesection[j].endMinute = tsSection[i][j].nEndMinute;
                weekSection.timesection[j].endSecond = tsSection[i][j].nEndSecond;
            }
            csWeek.tsSchedule[i] = weekSection;
        }
        
        return csWeek;
    }
    
    /**
     * Inverse of eventToBinary. Each mask is expanded into a sorted list of channel numbers below
     * nChannelCount, and PTZ links are mapped back to strings through toPTZ.
     */
    public static EventHandler binaryToEventHandler(EVENT_HANDLER csEventhandler, int nChannelCount)
    {
        EventHandler eventHandler = new EventHandler();
        eventHandler.recordEnable = toBoolen(csEventhandler.bRecordEn);
        eventHandler.recordChannels = toChannels(0, csEventhandler.dwRecord, nChannelCount);
        eventHandler.recordLatch = csEventhandler.iRecordLatch;
        eventHandler.tourEnable = toBoolen(csEventhandler.bTourEn);
        // For counts above 32 both branches read only bits 0 to 31, because toChannels also stops
        // at CHANNEL_LEN.
        if (nChannelCount > CHANNEL_LEN)
        { 
            eventHandler.tourChannels = toChannels(0, csEventhandler.dwTour, CHANNEL_LEN);
        }
        else
        {
            eventHandler.tourChannels = toChannels(0, csEventhandler.dwTour, nChannelCount);
        }
        eventHandler.snapshotEnable = toBoolen(csEventhandler.bSnapEn);
        eventHandler.snapshotChannels = toChannels(0, csEventhandler.dwSnapShot, nChannelCount); 
        eventHandler.alarmOutEnable = toBoolen(csEventhandler.bAlarmOutEn); 
        eventHandler.alarmOutChannels = toChannels(0, csEventhandler.dwAlarmOut, nChannelCount); 
        eventHandler.alarmOutLatch = csEventhandler.iAOLatch;
        eventHandler.ptzLinkEnable = toBoolen(csEventhandler.bPtzEn); 
        eventHandler.ptzLink = toPTZ(csEventhandler.PtzLink);
        eventHandler.tipEnable = toBoolen(csEventhandler.bTip); 
        eventHandler.mailEnable = toBoolen(csEventhandler.bMail); 
        eventHandler.messageEnable = toBoolen(csEventhandler.bMessage); 
        eventHandler.beepEnable = toBoolen(csEventhandler.bBeep); 
        eventHandler.voiceEnable = toBoolen(csEventhandler.bVoice); 
        eventHandler.ftpEnable = csEventhandler.bFtp;
        eventHandler.workSheet = csEventhandler.dwWorkSheet; 
        eventHandler.matrixEnable = toBoolen(csEventhandler.bMatrixEn);
        eventHandler.matrixChannels = toChannels(0, csEventhandler.dwMatrix, nChannelCount);
        eventHandler.logEnable = toBoolen(csEventhandler.bLog); 
        eventHandler.dejitter = csEventhandler.iEventLatch;
        eventHandler.messagetoNet = csEventhandler.bMessagetoNet;
        eventHandler.wiAlarmOut = csEventhandler.wiAlarmOut;
        eventHandler.mMSEnable = toBoolen(csEventhandler.bMMSEn);
        eventHandler.snapshotPeriod = csEventhandler.SnapshotPeriod;
        eventHandler.snapshotTimes = csEventhandler.SnapshotTimes;
        eventHandler.attachmentType = toAttachmentType(csEventhandler.email_type);
        eventHandler.maxSize = csEventhandler.email_max_length;
        eventHandler.maxTimeLength = csEventhandler.email_max_time;
        eventHandler.reserved2 = csEventhandler.dReserved2;
        eventHandler.reserved = csEventhandler.dReserved;
        return eventHandler;        
    }
    
    /**
     * Expects tsSchedule to hold 7 days, each with at least 6 sections. Each returned TimeSection
     * is a new object.
     */
    public static TimeSection[][] binaryToTimeSection(CONFIG_WORKSHEET csWorksheet)
    {
        TimeSection[][] tsSection = new TimeSection[7][6];
        for (int i = 0; i < 7; i++)
        {
            for (int j = 0; j < 6; j++)
            {
                tsSection[i][j] = new TimeSection();
                tsSection[i][j].nEnable = csWorksheet.tsSchedule[i].timesection[j].enable;
                tsSection[i][j].nBeginHour = csWorksheet.tsSchedule[i].timesection[j].startHour;
                tsSection[i][j].nBeginMinute = csWorksheet.tsSchedule[i].timesection[j].startMinute;
                tsSection[i][j].nBeginSecond = csWorksheet.tsSchedule[i].timesection[j].startSecond;
                // End hours past 23 are clamped to the last second of the day
                if(csWorksheet.tsSchedule[i].timesection[j].endHour > 23)
                {                                          
                    tsSection[i][j].nEndHour = 23;
                    tsSection[i][j].nEndMinute = 59;
                    tsSection[i][j].nEndSecond = 59;
                }
                else
                {
                    tsSection[i][j].nEndHour = csWorksheet.tsSchedule[i].timesection[j].endHour;
                    tsSection[i][j].nEndMinute = csWorksheet.tsSchedule[i].timesection[j].endMinute;
                    tsSection[i][j].nEndSecond = csWorksheet.tsSchedule[i].timesection[j].endSecond;
                }
            }
        }       
        return tsSection;
    }

    private static int boolenToBinary(boolean value)
    {
        return value ? 1 : 0;
    }
    
    /**
     * Only exactly 1 reads as true, so 2 or -1 both become false.
     */
    private static boolean toBoolen(int value)
    {
        return value == 1 ? true : false;
    }
    
    private static byte boolenToByte(boolean value)
    {
        return value ? (byte)1 : (byte)0;
    }
    
    /**
     * Sets one bit per listed channel. For example {0, 2, 5} gives 1 | 4 | 32 = 37. A null or
     * empty list gives 0, and duplicates set the same bit twice with no effect. maxCh does not
     * change the result.
     */
    private static int channelsToBinary(int[] channels, int maxCh)
    {
        int value = 0;
        if ((null != channels) && (channels.length != 0))
        {           
            for (int i = 0; i < channels.length; ++i)
            {
                int index = channels[i];
                if (index < CHANNEL_LEN)
                {
                    // Index 31 sets the sign bit, so a mask containing channel 31 is a negative
                    // int.
                    value |= 1 << index; 
                }
            }
        }
        return value;
    }
    
    /**
     * Lists the set bits from start upward in ascending order, stopping at channelCount or 32,
     * whichever comes first. For example, mask 37 with channelCount 4 gives {0, 2}, because bit 5
     * lies past the count. No set bits gives an empty array, never null.
     */
    private static int[] toChannels(int start, int bitsValue, int channelCount)
    {
        List<Integer> channelList = new ArrayList<Integer>();
        int[] channels;
        for (int i = start; i < channelCount && i < CHANNEL_LEN; ++i)
        {
            if (((bitsValue >> i) & 0x01) == 1)
            {
                channelList.add(Integer.valueOf(i));
            }
        }
        
        if (channelList.size() <= 0)
        {
            channels = new int[0];
        }
        else
        {
            channels = new int[channelList.size()];
            for (int j = 0; j < channels.length; j++)
            {
                channels[j] = channelList.get(j).intValue();
            }
        }
        
        return channels;
    }
    
    /**
     * Always returns exactly 16 links. Entries past the input's length become type 0 with value 0,
     * and input entries beyond 16 are not copied. The input array itself must be non-null.
     */
    private static PTZ_LINK[] ptzLinkToBinary(PtzLink[] ptzlinkSet)
    {
        PTZ_LINK[] ptzLink = new PTZ_LINK[16];
        int count = ptzlinkSet.length;
        for (int i = 0; i < 16; i++)
        {
            PTZ_LINK link = new PTZ_LINK();
            if (i < count)
            {
                // The type string is matched exactly. An unrecognised string is stored as code 0
                // but keeps its param1 value.
                if (PTZ_CONTROL_TYPE_NONE.equals(ptzlinkSet[i].type))
                {
                    link.iType = 0;
                    link.iValue = ptzlinkSet[i].param1;
                }
                else if (PTZ_CONTROL_TYPE_PRESET.equals(ptzlinkSet[i].type))
                {
                    link.iType = 1;
                    link.iValue = ptzlinkSet[i].param1;
                }
                else if (PTZ_CONTROL_TYPE_TOUR.equals(ptzlinkSet[i].type))
                {
                    link.iType = 2;
                    link.iValue = ptzlinkSet[i].param1;
                }
                else if (PTZ_CONTROL_TYPE_PATTEN.equals(ptzlinkSet[i].type))
                {
                    link.iType = 3;
                    link.iValue = ptzlinkSet[i].param1;
                }
                else
                {
                    link.iType = 0;
                    link.iValue = ptzlinkSet[i].param1;
                }
            }
            else
            {
                link.iType = 0;
                link.iValue = 0;
            }
            ptzLink[i] = link;
        }
        return ptzLink;
    }
    
    /**
     * Returns one PtzLink per input entry, so the length follows the struct array (16 when it came
     * from ptzLinkToBinary). Codes outside 0 to 3 read back as "None".
     */
    private static PtzLink[] toPTZ(PTZ_LINK[] ptzLink)
    {
        int len = ptzLink.length;
        PtzLink[] ptzlinkSet = new PtzLink[len];
        for (int i = 0; i < len; i++)
        {
            ptzlinkSet[i] = new PtzLink();
            ptzlinkSet[i].param1 = ptzLink[i].iValue;
            switch (ptzLink[i].iType)
            {
                case 0:
                    ptzlinkSet[i].type = PTZ_CONTROL_TYPE_NONE;
                    break;
                case 1:
                    ptzlinkSet[i].type = PTZ_CONTROL_TYPE_PRESET;
                    break;
                case 2:
                    ptzlinkSet[i].type = PTZ_CONTROL_TYPE_TOUR;
                    break;
                case 3:
                    ptzlinkSet[i].type = PTZ_CONTROL_TYPE_PATTEN;
                    break;
                default:
                    ptzlinkSet[i].type = PTZ_CONTROL_TYPE_NONE;
                    break;
            }
        }
        return ptzlinkSet;
    }
    
    /**
     * Code 1 gives "picture". Code 0 and every other value give "video", mirroring eventToBinary,
     * where only "picture" encodes as 1.
     */
    private static String toAttachmentType(int emailType)
    {
        String type;
        switch (emailType)
        {
            case 0:
                type = ATTACHMENT_TYPE_VIDEO;
                break;
            case 1:
                type = ATTACHMENT_TYPE_PICTURE;
                break;
            default:
                type = ATTACHMENT_TYPE_VIDEO;
                break;
        }
        return type;
    }
}
