/*
 * Filled by IInfoProcessor: val holds the typed result and success holds the status.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_SysInfo {
	public Object val;
	public boolean success;
}
