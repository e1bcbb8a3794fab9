/*
 * Wraps a streaming AudioTrack on the music stream that plays received PCM. init must run before
 * play and write; stop releases the track, and its cleared init flag makes later writes do
 * nothing.
 */
package com.mm.android.audiorecord;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class DHAudioTrack {

	private AudioTrack mAudioTrack;
	private boolean isInit = false;

	public void init(int sampleSize, int channelConfig, int audioFormat) {
		init(sampleSize, channelConfig, audioFormat, -1);
	}

	public void init(int sampleSize, int channelConfig, int audioFormat, int id) {
		// The buffer size comes from the caller's channel and encoding, but the track built below
		// is always mono 16-bit PCM at sampleSize Hz.
		int minBufSize = AudioTrack.getMinBufferSize(sampleSize, channelConfig, audioFormat);
		
		// An id of -1, the default from the three-argument overload, builds the track without a
		// session id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && id != -1) {
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleSize, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					minBufSize, AudioTrack.MODE_STREAM, id);
		} else {
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleSize, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					minBufSize, AudioTrack.MODE_STREAM);
		}
		isInit = true;
	}

	public boolean isInit() {
		return this.isInit;
	}

	public void play() {
		if (mAudioTrack != null) {
			mAudioTrack.play();
		}
	}

	public void stop() {
		// The flag is cleared first so that write skips the track once it has been released.
		isInit = false;
		mAudioTrack.stop();
		mAudioTrack.release();
	}

	public void write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
		if (isInit) {
			mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
		}
	}

}
