/*
 * Path of the file to play, the IPlayView to draw on and an event listener.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.IPlayView;

public class AV_IN_PlayBackByFile {
	public String FilePath;
	public IPlayView playView;
	public IAV_PlayerEventListener playerEventListener;
}
