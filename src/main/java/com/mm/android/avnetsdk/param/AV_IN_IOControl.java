/*
 * An emType int plus a map from Integer keys to Integer states.
 */
package com.mm.android.avnetsdk.param;

import java.util.Map;

public class AV_IN_IOControl {
	public int emType;
	public Map<Integer, Integer> states;
}
