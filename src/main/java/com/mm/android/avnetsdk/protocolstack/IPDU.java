package com.mm.android.avnetsdk.protocolstack;

/**
 * One protocol data unit: a 32-byte header followed by a body whose length is the LE int at
 * header[4..7]. Serialize builds the whole packet to send; Deserialize reads a whole received
 * packet, header included.
 */
public interface IPDU {
	byte[] Serialize();

	boolean Deserialize(byte[] data);
}
