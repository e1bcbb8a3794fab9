/*
 * Three player states: stopped, playing and paused.
 */
package com.mm.android.avnetsdk.module.playback;

public enum PlayerState {
	Stop,
	Playing,
	Pause
}
