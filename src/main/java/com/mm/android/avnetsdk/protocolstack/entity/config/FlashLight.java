/*
 * Flash light settings with a weekly schedule; the constructor creates all 7 by 6 time sections,
 * so none is null.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * "FlashLight" config.
 */
public class FlashLight {
	public boolean enable;
	public int brightness;
	public TimeSection[][] stuTimeSect = new TimeSection[7][6];

	public FlashLight() {
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				stuTimeSect[i][j] = new TimeSection();
			}
		}
	}
}
