package com.mm.android.avplaysdk.render;

/**
 * Callbacks of the native player: video info (2 unsupported stream, 3 new resolution, 4 new frame
 * rate), audio format and data, the raw stream while recording, the time of the frame shown, the
 * number of frames left in its play list, and lost frames.
 */
public interface IRenderListener {
	void onVideoInfo(int nInfoVersion, int nFrameRate, int nWidth, int nHeight, int nMaxFrameSize);

	void onAudioInfo(int nChannels, int nBitsPerSample, int nSamplesPerSecond, int nSamplesPerSecond2, int channelID);

	void onAudioData(byte[] audiodata, int offset, int length, int channelID);

	void onFrameData(byte[] framedata, int offset, int length);

	void onPlayPosition(int nTimeStamp);

	void onListInfo(int nListNum);

	void onLostFrame();
}
