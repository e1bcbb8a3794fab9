/*
 * A single Object value that holds the config result.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_Config {
	public Object value;
}
