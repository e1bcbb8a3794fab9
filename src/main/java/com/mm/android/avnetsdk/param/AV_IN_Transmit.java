/*
 * A method name and its content text, both passed as strings.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Transmit {
	public String methodName;
	public String methodContent;
}
