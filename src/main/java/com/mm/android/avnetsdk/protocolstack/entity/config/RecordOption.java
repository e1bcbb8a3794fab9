/*
 * Record settings of one channel with a weekly schedule; the constructor fills all 7 by 6
 * sections, whose nEnable masks give the record types.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * Record plan of one channel.
 */
public class RecordOption {
	public int preRecord;
	public boolean redundancy;
	public boolean snapShot;
	public int stream;
	public TimeSection[][] stuTimeSect = new TimeSection[7][6];

	public RecordOption() {
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				stuTimeSect[i][j] = new TimeSection();
			}
		}
	}
}
