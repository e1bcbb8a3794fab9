package com.mm.android.avplaysdk;

/**
 * Status event of a player; the field that is set tells what happened.
 */
public class PlayEvent {
	/** Writing the recording failed (the card is full). */
	public boolean SDCardFull = false;
	/** The stream's audio format cannot be played. */
	public boolean NotSupportAudioFormat = false;
	/** The user has no right to this channel. */
	public boolean NoRight = false;
	/** Number of I-frames the file index holds, sent once a file is indexed. */
	public int IFrameListSize = 0;
}
