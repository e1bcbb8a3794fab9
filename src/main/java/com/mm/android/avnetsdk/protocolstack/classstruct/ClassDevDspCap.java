/*
 * Holds two DSP limits: the maximum encode power and channel count.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class ClassDevDspCap {
	public int MaxEncodePower;
	public int MaxSupportChannel;
}
