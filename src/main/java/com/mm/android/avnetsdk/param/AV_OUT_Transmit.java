/*
 * Reply content text of a transmit call, plus its success flag.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_Transmit {
	public String content;
	public boolean success;
}
