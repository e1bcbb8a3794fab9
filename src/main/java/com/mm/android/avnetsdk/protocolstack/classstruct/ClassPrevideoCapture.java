package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * Front capture ability, system info type 32: the frame rate a resolution allows.
 */
public class ClassPrevideoCapture {
	public int iCifCaps;
	public int iFrameCaps;
}
