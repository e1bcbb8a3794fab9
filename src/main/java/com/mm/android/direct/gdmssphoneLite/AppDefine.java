package com.mm.android.direct.gdmssphoneLite;

/**
 * Values shared by the live view screens.
 */
public class AppDefine {
	/**
	 * What the centre of a live window shows: the idle icon, the refresh (retry) icon, the
	 * progress bar while a channel opens, or nothing while video plays.
	 */
	public enum CENTER_ICON_MODE {
		NORMAL, REFRASH, PROGRESSBAR, NONE
	}
}
