/*
 * Converts 16-bit PCM to G.711 mu-law, one byte per sample, after clipping and biasing each
 * magnitude.
 */
package com.mm.android.audiorecord;

/** G.711 mu-law: one byte per 16-bit sample. */
public class G711UEncode extends AudioEncode {
	private static final int BIAS = 0x84;
	private static final int CLIP = 8159;
	private static final int[] SEG_END = { 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF };

	@Override
	public int encode(byte[] src, int offset, int length, byte[] dst, int dstOffset) {
		int nSamples = length / 2;
		for (int i = 0; i < nSamples; i++) {
			int pcm = (short) ((src[offset + 2 * i] & 0xFF) | (src[offset + 2 * i + 1] << 8));
			dst[dstOffset + i] = linearToULaw(pcm);
		}
		return nSamples;
	}

	private static byte linearToULaw(int pcm) {
		int mask;
		pcm = pcm >> 2;
		if (pcm < 0) {
			pcm = -pcm;
			mask = 0x7F;
		} else {
			mask = 0xFF;
		}
		if (pcm > CLIP) {
			pcm = CLIP;
		}
		pcm += BIAS >> 2;
		int seg = 0;
		// Example: 1000 shifts to 250, and adding the bias of 33 gives 283, which passes 0x3F,
		// 0x7F and 0xFF but not 0x1FF, so seg is 3 and the mantissa is (283>>4)&0x0F = 1, giving
		// 0x31 before the mask.
		while (seg < 8 && pcm > SEG_END[seg]) {
			seg++;
		}
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		return (byte) (((seg << 4) | ((pcm >> (seg + 1)) & 0x0F)) ^ mask);
	}
}
