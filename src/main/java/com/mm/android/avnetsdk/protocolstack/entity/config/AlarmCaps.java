/*
 * Two device abilities: PIR alarm and flash light.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class AlarmCaps {
	public boolean AlarmPir;
	public boolean Flash;
}
