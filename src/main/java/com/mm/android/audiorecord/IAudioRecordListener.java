package com.mm.android.audiorecord;

/**
 * Receives the PCM samples SoundRecord reads from the microphone.
 */
public interface IAudioRecordListener {
	void onAudioRecord(byte[] data, int offset, int length);
}
