package com.mm.android.audiorecord;

/**
 * Encodes 16-bit little-endian PCM samples into dst from dstOffset; returns the number of bytes
 * written.
 */
public abstract class AudioEncode {
	public abstract int encode(byte[] src, int offset, int length, byte[] dst, int dstOffset);
}
