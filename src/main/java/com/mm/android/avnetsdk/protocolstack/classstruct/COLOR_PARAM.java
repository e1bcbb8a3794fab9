/*
 * Holds the brightness, contrast, hue and saturation bytes of one colour setting.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class COLOR_PARAM {
	public byte Brightness;
	public byte Contrast;
	public byte Hue;
	public byte Saturation;
}
