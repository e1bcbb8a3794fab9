/*
 * Enable and type ints, a title and the mobile numbers to set.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_SMSConfig {
	public int enable;
	public int type;
	public String title;
	public String[] mobileNumbers;
}
