package com.mm.android.avnewnetsdk.entity.encodeconfig;

/**
 * The video standard of a device, 0 PAL or 1 NTSC, in an object so a call can hand it back.
 */
public class VideoStandar {
	public int videoStandar;

	public VideoStandar(int videoStandar) {
		this.videoStandar = videoStandar;
	}
}
