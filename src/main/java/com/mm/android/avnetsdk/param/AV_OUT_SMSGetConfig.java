/*
 * Enable, type, title and receivers as read back from the SMS config.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_SMSGetConfig {
	public int enable;
	public int type;
	public String title;
	public String[] receivers;
}
