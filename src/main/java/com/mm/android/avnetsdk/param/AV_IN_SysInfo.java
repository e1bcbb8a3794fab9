/*
 * Type and sub-type bytes plus a value that some processors read.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_SysInfo {
	public byte nType;
	public byte nSubType;
	public Object value;
}
