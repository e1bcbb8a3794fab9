package com.mm.android.avplaysdk;

/**
 * Player callbacks: lost frames, an unsupported stream, the play position (start, end and current
 * time in seconds; start and end are 0 for a live stream), status events and a new resolution.
 */
public interface IPlayListener {
	int onLostFrame(IPlayHandle playHandle);

	int onNotSupportStream(IPlayHandle playHandle);

	int onPlayPosition(IPlayHandle playHandle, int nStart, int nEnd, int nCur);

	int onPlayStatus(PlayEvent playEvent);

	int onSolutionChanged(IPlayHandle playHandle, int nNewWidth, int nNewHeight);
}
