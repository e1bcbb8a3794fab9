/*
 * Converts 16-bit PCM to G.711 A-law, one byte per sample, by finding the segment of each shifted
 * sample.
 */
package com.mm.android.audiorecord;

/** G.711 A-law: one byte per 16-bit sample. */
public class G711AEncode extends AudioEncode {
	private static final int[] SEG_END = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };

	@Override
	public int encode(byte[] src, int offset, int length, byte[] dst, int dstOffset) {
		int nSamples = length / 2;
		for (int i = 0; i < nSamples; i++) {
			// Low byte first; the short cast restores the sign, so the bytes 0x18, 0xFC give
			// -1000.
			int pcm = (short) ((src[offset + 2 * i] & 0xFF) | (src[offset + 2 * i + 1] << 8));
			dst[dstOffset + i] = linearToALaw(pcm);
		}
		return nSamples;
	}

	private static byte linearToALaw(int pcm) {
		int mask;
		pcm = pcm >> 3;
		if (pcm >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int seg = 0;
		// Example: 1000 shifts to 125, which passes 0x1F and 0x3F but not 0x7F, so seg is 2 and
		// the mantissa is (125>>2)&0x0F = 15, giving 0x2F before the mask.
		while (seg < 8 && pcm > SEG_END[seg]) {
			seg++;
		}
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		int aval = seg << 4;
		aval |= (seg < 2) ? (pcm >> 1) & 0x0F : (pcm >> seg) & 0x0F;
		return (byte) (aval ^ mask);
	}
}
