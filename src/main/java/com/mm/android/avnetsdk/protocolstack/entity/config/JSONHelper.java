/*
 * Converts an EventHandler to and from two JSON layouts of event-linkage settings. The flat
 * layout, read by deserializeEventHandler and written by serializeEventHandler, stores each
 * linkage as a count, a list of channel numbers and an ...Enable boolean. The F5 layout, read by
 * deserializeF5EventHandler and written by serializeF5EventHandler, stores each linkage as an
 * array of {"En":0|1} objects indexed by channel, plus integer ...En flags. Both layouts carry a
 * weekly schedule of time-section strings held in the entity's stuTimeSect grid, which the readers
 * fill in place rather than allocate, so the entity must arrive with that grid already sized.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; each method reads and writes only the JSON object and entity passed to it.
 */
public class JSONHelper {
    /**
     * Linear search that returns true on the first element equal to val. An empty array gives
     * false, and the array must be non-null because its length is read directly.
     * serializeF5EventHandler uses it to set each channel's En flag.
     */
    private boolean checkChannel(int array[], int val) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == val)
                return true;
        }
        return false;
    }

    /**
     * Reads the flat layout into entity, overwriting every field it touches. Missing scalars get
     * defaults: counts 1, latches and dejitter 0, booleans false. Missing or empty channel lists
     * become zero-length arrays, so callers get an array rather than null. A non-numeric channel
     * entry or a malformed "None" PtzLink throws JSONException. Time-section text that does not
     * match the expected shape can throw NumberFormatException, ClassCastException or
     * ArrayIndexOutOfBoundsException.
     */
    public void deserializeEventHandler(JSONObject json, EventHandler entity) throws JSONException {
        entity.alarmOut = json.optInt("AlarmOut", 1);
        // Channel lists are copied element by element with getInt, so one non-numeric entry aborts
        // the whole call. The same pattern repeats for the ExAlarmOut, Matrix, Record, Snapshot
        // and Tour channel lists.
        JSONArray al1 = json.optJSONArray("AlarmOutChannels");
        if (al1 != null) {
            int len = al1.length();
            if (len > 0) {
                entity.alarmOutChannels = new int[len];
                for (int i = 0; i < len; i++) {
                    entity.alarmOutChannels[i] = al1.getInt(i);
                }
            } else {
                entity.alarmOutChannels = new int[0];
            }
        } else {
            entity.alarmOutChannels = new int[0];
        }

        entity.alarmOutEnable = json.optBoolean("AlarmOutEnable");
        entity.alarmOutLatch = json.optInt("AlarmOutLatch", 0);
        entity.beepEnable = json.optBoolean("BeepEnable");
        entity.dejitter = json.optInt("Dejitter", 0);
        entity.exAlarmOut = json.optInt("ExAlarmOut", 1);
        JSONArray al2 = json.optJSONArray("ExAlarmOutChannels");
        if (al2 != null) {
            int len = al2.length();
            if (len > 0) {
                entity.exAlarmOutChannels = new int[len];
                for (int i = 0; i < len; i++) {
                    entity.exAlarmOutChannels[i] = al2.getInt(i);
                }
            } else {
                entity.exAlarmOutChannels = new int[0];
            }
        } else {
            entity.exAlarmOutChannels = new int[0];
        }
        entity.exAlarmOutEnable = json.optBoolean("ExAlarmOutEnable", false);
        // isNull is true both for a missing key and for an explicit JSON null. In either case
        // flashEnable is left null, which keeps "absent" distinct from false.
        if (json.isNull("FlashEnable")) {
            entity.flashEnable = null;
        } else {
            entity.flashEnable = json.optBoolean("FlashEnable", false);
        }

        entity.flashLatch = json.optInt("FlashLatch", 0);
        entity.logEnable = json.optBoolean("LogEnable");
        entity.mMSEnable = json.optBoolean("MMSEnable");
        entity.mailEnable = json.optBoolean("MailEnable");
        entity.matrix = json.optInt("Matrix", 1);

        JSONArray al3 = json.optJSONArray("MatrixChannels");
        if (al3 != null) {
            int len = al3.length();
            if (len > 0) {
                entity.matrixChannels = new int[len];
                for (int i = 0; i < len; i++) {
                    entity.matrixChannels[i] = al3.getInt(i);
                }
            } else {
                entity.matrixChannels = new int[0];
            }
        } else {
            entity.matrixChannels = new int[0];
        }
        entity.matrixEnable = json.optBoolean("MatrixEnable");
        entity.messageEnable = json.optBoolean("MessageEnable");

        // Each PtzLink entry is itself a positional array. A "None" entry has two items, type then
        // channel, and is read strictly with getString and getInt. Any other type has five items,
        // [type, param1, param2, param3, channel], read leniently with missing positions
        // defaulting to 0. For example, ["T", 3, 0, 0, 1] gives type T, param1 3 and channelNum 1.
        JSONArray ptzLinks = json.optJSONArray("PtzLink");
        if (ptzLinks != null) {
            int len = ptzLinks.length();
            // An empty JSON array gives a zero-length PtzLink array, the same result as a missing
            // key.
            entity.ptzLink = new PtzLink[len];
            for (int i = 0; i < len; i++) {
                JSONArray link = ptzLinks.getJSONArray(i);
                if (link.getString(0).equals("None")) {
                    entity.ptzLink[i] = new PtzLink();
                    entity.ptzLink[i].type = link.getString(0);
                    entity.ptzLink[i].channelNum = link.getInt(1);
                } else {
                    entity.ptzLink[i] = new PtzLink();
                    entity.ptzLink[i].type = link.optString(0, null);
                    entity.ptzLink[i].param1 = link.optInt(1, 0);
                    entity.ptzLink[i].param2 = link.optInt(2, 0);
                    entity.ptzLink[i].param3 = link.optInt(3, 0);
                    entity.ptzLink[i].channelNum = link.optInt(4, 0);
                }
            }
        } else {
            entity.ptzLink = new PtzLink[0];
        }

        entity.ptzLinkEnable = json.optBoolean("PtzLinkEnable", false);
        entity.record = json.optInt("Record", 1);

        JSONArray al4 = json.optJSONArray("RecordChannels");
        if (al4 != null) {
            int len = al4.length();
            if (len > 0) {
                entity.recordChannels = new int[len];
                for (int i = 0; i < len; i++) {
                    entity.recordChannels[i] = al4.getInt(i);
                }
            } else {
                entity.recordChannels = new int[0];
            }
        } else {
            entity.recordChannels = new int[0];
        }
        entity.recordEnable = json.optBoolean("RecordEnable");
        entity.recordLatch = json.optInt("RecordLatch", 0);
        entity.snapshot = json.optInt("Snapshot", 1);

        JSONArray al5 = json.optJSONArray("SnapshotChannels");
        if (al5 != null) {
            int len = al5.length();
            if (len > 0) {
                entity.snapshotChannels = new int[len];
                for (int i = 0; i < len; i++) {
                    entity.snapshotChannels[i] = al5.getInt(i);
                }
            } else {
                entity.snapshotChannels = new int[0];
            }
        } else {
            entity.snapshotChannels = new int[0];
        }
        entity.snapshotEnable = json.optBoolean("SnapshotEnable");

        // The schedule has up to 7 day rows of up to 6 section strings; extra rows or strings are
        // ignored. Cells the JSON does not supply keep whatever stuTimeSect already held, and
        // stuTimeSect must already be allocated with at least that many cells.
        JSONArray alTimeSectionArray = json.optJSONArray("TimeSection");
        if (alTimeSectionArray != null) {
            for (int i = 0; i < Math.min(7, alTimeSectionArray.length()); i++) {
                JSONArray alEachDayArray = (JSONArray) alTimeSectionArray.get(i);
                for (int j = 0; j < Math.min(6, alEachDayArray.length()); j++) {
                    String timeSectionString = (String) alEachDayArray.get(j);
                    TimeSection timeSection = new TimeSection();
                    // Each string has the form "<enable> <h:m:s>-<h:m:s>" and is split first on
                    // the space, then on the dash and colons. For example, "1 08:30:00-17:00:00"
                    // gives nEnable 1, begin 8:30:00 and end 17:00:00.
                    String[] sepOne = timeSectionString.split(" ");
                    timeSection.nEnable = Integer.valueOf(sepOne[0]);
                    String[] arrayTmp = (sepOne[1]).split("-");

                    String[] arrayBegin = arrayTmp[0].split(":");
                    String[] arrayEnd = arrayTmp[1].split(":");
                    timeSection.nBeginHour = Integer.valueOf(arrayBegin[0]);
                    timeSection.nBeginMinute = Integer.valueOf(arrayBegin[1]);
                    timeSection.nBeginSecond = Integer.valueOf(arrayBegin[2]);
                    // An end hour above 23 is clamped to 23:59:59, so "1 00:00:00-24:00:00" is
                    // stored as 0:00:00 to 23:59:59. The minute and second of such an end are
                    // never parsed.
                    if (Integer.valueOf(arrayEnd[0]) > 23) {
                        timeSection.nEndHour = 23;
                        timeSection.nEndMinute = 59;
                        timeSection.nEndSecond = 59;
                    } else {
                        timeSection.nEndHour = Integer.valueOf(arrayEnd[0]);
                        timeSection.nEndMinute = Integer.valueOf(arrayEnd[1]);
                        timeSection.nEndSecond = Integer.valueOf(arrayEnd[2]);
                    }
                    entity.stuTimeSect[i][j] = timeSection;
                }
            }
        }
        entity.tipEnable = json.optBoolean("TipEnable");
        entity.tour = json.optInt("Tour", 1);
        JSONArray al6 = json.optJSONArray("TourChannels");
        if (al6 != null) {
            int len = al6.length();
            if (len > 0) {
                entity.tourChannels = new int[len];
                for (int i = 0; i < len; i++) {
                    entity.tourChannels[i] = al6.getInt(i);
                }
            } else {
                entity.tourChannels = new int[0];
            }
        } else {
            entity.tourChannels = new int[0];
        }
        entity.tourEnable = json.optBoolean("TourEnable");
        entity.voiceEnable = json.optBoolean("VoiceEnable");
    }

    /**
     * Reads the F5 layout into entity. Unlike the flat reader, TimeSection and PtzLink are
     * required: getJSONArray throws JSONException if either is missing. The schedule has no 7×6
     * cap, so stuTimeSect must be at least as large as the incoming arrays. Fields this layout
     * lacks, such as flashEnable and the ExAlarmOut settings, are left untouched.
     */
    public void deserializeF5EventHandler(JSONObject json, EventHandler entity) throws JSONException {
        JSONArray alTimeSectionArray = json.getJSONArray("TimeSection");
        for (int i = 0; i < alTimeSectionArray.length(); i++) {
            JSONArray alEachDayArray = (JSONArray) alTimeSectionArray.get(i);
            for (int j = 0; j < alEachDayArray.length(); j++) {
                String timeSectionString = (String) alEachDayArray.get(j);
                TimeSection timeSection = new TimeSection();
                // Parses the same "<enable> <begin>-<end>" text, with the same end-hour clamp, as
                // the flat reader.
                String[] sepOne = timeSectionString.split(" ");
                timeSection.nEnable = Integer.valueOf(sepOne[0]);
                String[] arrayTmp = (sepOne[1]).split("-");

                String[] arrayBegin = arrayTmp[0].split(":");
                String[] arrayEnd = arrayTmp[1].split(":");
                timeSection.nBeginHour = Integer.valueOf(arrayBegin[0]);
                timeSection.nBeginMinute = Integer.valueOf(arrayBegin[1]);
                timeSection.nBeginSecond = Integer.valueOf(arrayBegin[2]);
                if (Integer.valueOf(arrayEnd[0]) > 23) {
                    timeSection.nEndHour = 23;
                    timeSection.nEndMinute = 59;
                    timeSection.nEndSecond = 59;
                } else {
                    timeSection.nEndHour = Integer.valueOf(arrayEnd[0]);
                    timeSection.nEndMinute = Integer.valueOf(arrayEnd[1]);
                    timeSection.nEndSecond = Integer.valueOf(arrayEnd[2]);
                }
                entity.stuTimeSect[i][j] = timeSection;
            }
        }
        // The index of each entry whose En is 1 becomes a channel number:
        // [{"En":1},{"En":0},{"En":1}] gives recordChannels {0, 2}. A missing Record array gives a
        // zero-length list. An entry that is not an object, or that lacks En, throws.
        JSONArray arr = json.optJSONArray("Record");
        // list is reused for every linkage and cleared before each one, so it only ever holds the
        // section being built.
        List<Integer> list = new ArrayList<Integer>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                if (arr.getJSONObject(i).getInt("En") == 1) {
                    list.add(i);
                }
            }
        }
        int num = list.size();
        entity.recordChannels = new int[num];
        for (int i = 0; i < num; i++) {
            entity.recordChannels[i] = list.get(i);
        }
        // An integer flag maps to true only when it is exactly 1; 0, 2 or a missing key all give
        // false.
        entity.recordEnable = json.optInt("RecordEn", 0) == 1 ? true : false;
        // When RecordLatch or AlarmOutLatch is absent, the default here is 10, not the 0 the flat
        // reader uses.
        entity.recordLatch = json.optInt("RecordLatch", 10);
        arr = json.optJSONArray("AlarmOut");
        list.clear();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // Only AlarmOut uses optJSONObject, so non-object entries are skipped but still
                // use up an index. With [{"En":1}, null, {"En":1}] the channels are {0, 2}.
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) {
                    if (obj.getInt("En") == 1) {
                        list.add(i);
                    }
                }
            }
        }

        num = list.size();
        entity.alarmOutChannels = new int[num];
        for (int i = 0; i < num; i++) {
            entity.alarmOutChannels[i] = list.get(i);
        }
        entity.alarmOutEnable = json.optInt("AlarmOutEn", 0) == 1 ? true : false;
        entity.alarmOutLatch = json.optInt("AlarmOutLatch", 10);
        // Only Type and Value are read from each PtzLink object, with Value stored in param1;
        // param2, param3 and channelNum are not set here.
        arr = json.getJSONArray("PtzLink");
        num = arr.length();
        entity.ptzLink = new PtzLink[num];
        for (int i = 0; i < num; i++) {
            JSONObject obj = arr.getJSONObject(i);
            entity.ptzLink[i] = new PtzLink();
            entity.ptzLink[i].type = obj.getString("Type");
            entity.ptzLink[i].param1 = obj.getInt("Value");
        }

        entity.ptzLinkEnable = json.optInt("PtzLinkEn", 0) == 1 ? true : false;
        arr = json.optJSONArray("Tour");
        list.clear();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                if (arr.getJSONObject(i).getInt("En") == 1) {
                    list.add(i);
                }
            }
        }

        num = list.size();
        entity.tourChannels = new int[num];
        for (int i = 0; i < num; i++) {
            entity.tourChannels[i] = list.get(i);
        }
        entity.tourEnable = json.optInt("TourEn", 0) == 1 ? true : false;
        arr = json.optJSONArray("Snapshot");
        list.clear();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                if (arr.getJSONObject(i).getInt("En") == 1) {
                    list.add(i);
                }
            }
        }

        num = list.size();
        entity.snapshotChannels = new int[num];
        for (int i = 0; i < num; i++) {
            entity.snapshotChannels[i] = list.get(i);
        }
        entity.snapshotEnable = json.optInt("SnapshotEn", 0) == 1 ? true : false;
        // SnapshotPeriod and SnapshotTimes exist only in this layout and default to 0.
        entity.snapshotPeriod = json.optInt("SnapshotPeriod", 0);
        entity.snapshotTimes = json.optInt("SnapshotTimes", 0);
        entity.tipEnable = json.optInt("TipEn", 0) == 1 ? true : false;
        entity.mailEnable = json.optInt("MailEn", 0) == 1 ? true : false;
        entity.messageEnable = json.optInt("MessageEn", 0) == 1 ? true : false;
        entity.beepEnable = json.optInt("BeepEn", 0) == 1 ? true : false;
        entity.voiceEnable = json.optInt("VoiceEn", 0) == 1 ? true : false;
        arr = json.optJSONArray("Matrix");
        list.clear();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                if (arr.getJSONObject(i).getInt("En") == 1) {
                    list.add(i);
                }
            }
        }

        num = list.size();
        entity.matrixChannels = new int[num];
        for (int i = 0; i < num; i++) {
            entity.matrixChannels[i] = list.get(i);
        }
        // matrix holds the number of Matrix entries, enabled or not; a three-item array with one
        // enabled gives 3. serializeF5EventHandler uses this count to decide how many En objects
        // to write back.
        entity.matrix = arr != null ? arr.length() : 0;
        entity.matrixEnable = json.optInt("MatrixEn", 0) == 1 ? true : false;
        // In this layout, EventLatch maps to dejitter, the field the flat layout reads from
        // Dejitter.
        entity.dejitter = json.optInt("EventLatch", 0);
        entity.logEnable = json.optInt("LogEn", 0) == 1 ? true : false;
        entity.mMSEnable = json.optInt("MMSEn", 0) == 1 ? true : false;
        // These three values are kept as raw integers rather than converted to booleans.
        entity.messagetoNet = json.optInt("MessageToNetEn", 0);
        entity.delay = json.optInt("Delay", 0);
        entity.onVideoMessageEn = json.optInt("OnVideoMessageEn", 0);
    }

    /**
     * Writes entity in the flat layout read by deserializeEventHandler, using the same key names.
     * Null channel arrays are written as empty JSON arrays, so a round trip turns null into a
     * zero-length array.
     */
    public void serializeEventHandler(JSONObject json, EventHandler entity) throws JSONException {
        json.put("AlarmOut", entity.alarmOut);
        JSONArray al1 = new JSONArray();
        if (entity.alarmOutChannels != null) {
            // put(i, value) places each channel at its own index, so the JSON keeps the order of
            // the entity's array.
            for (int i = 0, c = entity.alarmOutChannels.length; i < c; i++)
                al1.put(i, entity.alarmOutChannels[i]);
        }

        json.put("AlarmOutChannels", al1);
        json.put("AlarmOutEnable", entity.alarmOutEnable);
        json.put("AlarmOutLatch", entity.alarmOutLatch);
        json.put("BeepEnable", entity.beepEnable);
        json.put("Dejitter", entity.dejitter);
        json.put("ExAlarmOut", entity.exAlarmOut);
        JSONArray al2 = new JSONArray();
        if (entity.exAlarmOutChannels != null) {
            for (int i = 0, c = entity.exAlarmOutChannels.length; i < c; i++)
                al2.put(i, entity.exAlarmOutChannels[i]);
        }

        json.put("ExAlarmOutChannels", al2);
        json.put("ExAlarmOutEnable", entity.exAlarmOutEnable);
        // When flashEnable is null, org.json's put removes the key instead of storing a value.
        // deserializeEventHandler's isNull check then turns the missing key back into null.
        json.put("FlashEnable", entity.flashEnable);
        json.put("FlashLatch", entity.flashLatch);
        json.put("LogEnable", entity.logEnable);
        json.put("MMSEnable", entity.mMSEnable);
        json.put("MailEnable", entity.mailEnable);
        json.put("Matrix", entity.matrix);
        JSONArray al3 = new JSONArray();
        if (entity.matrixChannels != null) {
            for (int i = 0, c = entity.matrixChannels.length; i < c; i++)
                al3.put(i, entity.matrixChannels[i]);
        }

        json.put("MatrixChannels", al3);
        json.put("MatrixEnable", entity.matrixEnable);
        json.put("MessageEnable", entity.messageEnable);

        // PtzLink is left out entirely when ptzLink is null, and the reader treats that as an
        // empty list. A "None" link is written in the two-item form and any other link in the
        // five-item form. Each link's type must be non-null because equals is called on it.
        if (entity.ptzLink != null) {
            JSONArray ptzLinks = new JSONArray();
            for (int i = 0, c = entity.ptzLink.length; i < c; i++) {
                PtzLink link = entity.ptzLink[i];
                JSONArray linkArray = new JSONArray();
                if (link.type.equals("None")) {
                    linkArray.put(0, "None");
                    linkArray.put(1, link.channelNum);
                } else {
                    linkArray.put(0, link.type);
                    linkArray.put(1, link.param1);
                    linkArray.put(2, link.param2);
                    linkArray.put(3, link.param3);
                    linkArray.put(4, link.channelNum);
                }
                ptzLinks.put(linkArray);
            }
            json.put("PtzLink", ptzLinks);
        }

        json.put("PtzLinkEnable", entity.ptzLinkEnable);
        json.put("Record", entity.record);
        JSONArray al4 = new JSONArray();
        if (entity.recordChannels != null) {
            for (int i = 0, c = entity.recordChannels.length; i < c; i++)
                al4.put(i, entity.recordChannels[i]);
        }

        json.put("RecordChannels", al4);
        json.put("RecordEnable", entity.recordEnable);
        json.put("RecordLatch", entity.recordLatch);
        json.put("Snapshot", entity.snapshot);
        JSONArray al5 = new JSONArray();
        if (entity.snapshotChannels != null) {
            for (int i = 0, c = entity.snapshotChannels.length; i < c; i++)
                al5.put(i, entity.snapshotChannels[i]);
        }

        json.put("SnapshotChannels", al5);
        json.put("SnapshotEnable", entity.snapshotEnable);

        // Writes the full 7×6 grid, so every stuTimeSect cell must be non-null. The text comes
        // from TimeSection.toString and must match the "<enable> <begin>-<end>" form the readers
        // split apart, or the round trip breaks.
        if (entity.stuTimeSect != null) {
            JSONArray alTimeTarray = new JSONArray();
            for (int i = 0; i < 7; i++) {
                JSONArray alEachDayArray = new JSONArray();
                for (int j = 0; j < 6; j++) {
                    alEachDayArray.put(entity.stuTimeSect[i][j].toString());
                }
                alTimeTarray.put(alEachDayArray);
            }
            json.put("TimeSection", alTimeTarray);
        }
        json.put("TipEnable", entity.tipEnable);
        json.put("Tour", entity.tour);
        JSONArray al6 = new JSONArray();
        if (entity.tourChannels != null) {
            for (int i = 0, c = entity.tourChannels.length; i < c; i++)
                al6.put(i, entity.tourChannels[i]);
        }

        json.put("TourChannels", al6);
        json.put("TourEnable", entity.tourEnable);
        json.put("VoiceEnable", entity.voiceEnable);
    }

    /**
     * Writes entity in the F5 layout read by deserializeF5EventHandler. chanNum sets how many En
     * objects go into Record, Tour and Snapshot, and alarmOutCount sets how many go into AlarmOut;
     * channel numbers at or above these counts are dropped. The channel arrays and ptzLink must be
     * non-null, because checkChannel and the PtzLink loop read their lengths.
     */
    public void serializeF5EventHandler(JSONObject json, EventHandler entity, int chanNum, int alarmOutCount) throws JSONException {
        JSONArray alTimeSectionArray = new JSONArray();
        for (int i = 0; i < 7; i++) {
            JSONArray alEachDayArray = new JSONArray();
            for (int j = 0; j < 6; j++) {
                // Each grid cell is put as its TimeSection object, so stuTimeSect must hold at
                // least 7 rows of 6 cells.
                alEachDayArray.put(entity.stuTimeSect[i][j]);
            }
            alTimeSectionArray.put(alEachDayArray);
        }
        json.put("TimeSection", alTimeSectionArray);
        JSONArray arr = new JSONArray();
        // Expands the channel list into one flag per channel: chanNum 4 with recordChannels {0, 2}
        // gives [{"En":1},{"En":0},{"En":1},{"En":0}]. Each lookup is a linear scan, so the loop
        // costs chanNum times the list length.
        for (int i = 0; i < chanNum; i++) {
            JSONObject t = new JSONObject();
            if (checkChannel(entity.recordChannels, i)) {
                t.put("En", 1);
            } else {
                t.put("En", 0);
            }
            arr.put(t);
        }

        json.put("Record", arr);
        json.put("RecordEn", entity.recordEnable ? 1 : 0);
        json.put("RecordLatch", entity.recordLatch);
        arr = new JSONArray();
        // AlarmOut is sized by alarmOutCount, so alarmOutCount 2 with alarmOutChannels {1, 3}
        // writes [{"En":0},{"En":1}] and drops channel 3.
        for (int i = 0; i < alarmOutCount; i++) {
            JSONObject t = new JSONObject();
            if (checkChannel(entity.alarmOutChannels, i)) {
                t.put("En", 1);
            } else {
                t.put("En", 0);
            }
            arr.put(t);
        }

        json.put("AlarmOut", arr);
        json.put("AlarmOutEn", entity.alarmOutEnable ? 1 : 0);
        json.put("AlarmOutLatch", entity.alarmOutLatch);
        arr = new JSONArray();
        // Writes only each link's type and param1, as Type and Value, which are the only parts the
        // F5 reader restores.
        for (int i = 0; i < entity.ptzLink.length; i++) {
            JSONObject t = new JSONObject();
            t.put("Type", entity.ptzLink[i].type);
            t.put("Value", entity.ptzLink[i].param1);
            arr.put(t);
        }

        json.put("PtzLink", arr);
        json.put("PtzLinkEn", entity.ptzLinkEnable ? 1 : 0);
        arr = new JSONArray();
        for (int i = 0; i < chanNum; i++) {
            JSONObject t = new JSONObject();
            if (checkChannel(entity.tourChannels, i)) {
                t.put("En", 1);
            } else {
                t.put("En", 0);
            }
            arr.put(t);
        }

        json.put("Tour", arr);
        json.put("TourEn", entity.tourEnable ? 1 : 0);
        arr = new JSONArray();
        for (int i = 0; i < chanNum; i++) {
            JSONObject t = new JSONObject();
            if (checkChannel(entity.snapshotChannels, i)) {
                t.put("En", 1);
            } else {
                t.put("En", 0);
            }
            arr.put(t);
        }

        json.put("Snapshot", arr);
        json.put("SnapshotEn", entity.snapshotEnable ? 1 : 0);
        json.put("SnapshotPeriod", entity.snapshotPeriod);
        json.put("SnapshotTimes", entity.snapshotTimes);
        json.put("TipEn", entity.tipEnable ? 1 : 0);
        json.put("MailEn", entity.mailEnable ? 1 : 0);
        json.put("MessageEn", entity.messageEnable ? 1 : 0);
        json.put("BeepEn", entity.beepEnable ? 1 : 0);
        json.put("VoiceEn", entity.voiceEnable ? 1 : 0);
        // The Matrix array length comes from entity.matrix, which deserializeF5EventHandler set to
        // the incoming array length, so a read followed by a write keeps the same number of
        // entries. A matrix of 0 or less writes an empty array.
        int matrixCount = entity.matrix;
        arr = new JSONArray();
        for (int i = 0; i < matrixCount; i++) {
            JSONObject t = new JSONObject();
            if (checkChannel(entity.matrixChannels, i)) {
                t.put("En", 1);
            } else {
                t.put("En", 0);
            }
            arr.put(t);
        }

        json.put("Matrix", arr);
        json.put("MatrixEn", entity.matrixEnable ? 1 : 0);
        // dejitter goes back out under EventLatch, mirroring the F5 reader.
        json.put("EventLatch", entity.dejitter);
        json.put("LogEn", entity.logEnable ? 1 : 0);
        json.put("Delay", entity.delay);
        // Delay, OnVideoMessageEn and MessageToNetEn are written as their stored integers, not as
        // 0/1 conversions of booleans.
        json.put("OnVideoMessageEn", entity.onVideoMessageEn);
        json.put("MMSEn", entity.mMSEnable ? 1 : 0);
        json.put("MessageToNetEn", entity.messagetoNet);
    }
}
