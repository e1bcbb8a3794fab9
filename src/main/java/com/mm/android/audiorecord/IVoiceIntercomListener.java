package com.mm.android.audiorecord;

/**
 * Receives the talk packets VoiceIntercom makes from the microphone: an 8-byte header and the
 * encoded samples.
 */
public interface IVoiceIntercomListener {
	void onVoiceData(byte[] data, int offset, int length);
}
