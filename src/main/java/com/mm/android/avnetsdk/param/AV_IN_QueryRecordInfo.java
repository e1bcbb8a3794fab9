/*
 * Channel, record type, sub-type, and the start and end AV_Time of a search.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_QueryRecordInfo {
	public int nChannelID;
	public int nRecordType;
	public int nSubType;
	public AV_Time stuStartTime;
	public AV_Time stuEndTime;
}
