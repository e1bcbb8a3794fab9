/*
 * Holds, without setters, a name and its PAL and NTSC Resolution objects; the getters return the
 * references given to the constructor, and null arguments are stored as they are.
 */
package com.mm.android.avnetsdk.utilty;

/**
 * A named resolution with its PAL and NTSC sizes.
 */
public class DHResolution {
	private String mName;
	private Resolution mResolutionPAL;
	private Resolution mResolutionNTSC;

	public DHResolution(String name, Resolution pal, Resolution ntsc) {
		mName = name;
		mResolutionPAL = pal;
		mResolutionNTSC = ntsc;
	}

	public String getName() {
		return mName;
	}

	public Resolution getResolutionPAL() {
		return mResolutionPAL;
	}

	public Resolution getResolutionNTSC() {
		return mResolutionNTSC;
	}
}
