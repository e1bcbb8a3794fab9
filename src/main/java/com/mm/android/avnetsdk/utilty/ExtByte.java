package com.mm.android.avnetsdk.utilty;

/**
 * Little-endian reads and writes of protocol integers inside a byte array.
 */
public class ExtByte {

	/**
	 * Writes the low 32 bits of value at buf[off..off+3], low byte first.
	 */
	public static void DWORD(byte[] buf, int off, int value) {
		buf[off] = (byte) value;
		buf[off + 1] = (byte) (value >> 8);
		buf[off + 2] = (byte) (value >> 16);
		buf[off + 3] = (byte) (value >> 24);
	}

	/**
	 * Writes the low 16 bits of value at buf[off..off+1], low byte first.
	 */
	public static void SHORT(byte[] buf, int off, int value) {
		buf[off] = (byte) value;
		buf[off + 1] = (byte) (value >> 8);
	}

	/**
	 * Reads the 32-bit int stored at buf[off..off+3], low byte first.
	 */
	public static int DINT(byte[] buf, int off) {
		return (buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8) | ((buf[off + 2] & 0xFF) << 16)
				| ((buf[off + 3] & 0xFF) << 24);
	}

	public static int FourBytesToInt(byte[] buf, int off) {
		return DINT(buf, off);
	}
}
