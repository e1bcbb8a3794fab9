package com.mm.android.avnetsdk.utilty;

/**
 * Hands out the sequence / transaction ids that match a reply to its request.
 */
public class SequenceHelper {
	private static int s_nSequence = 0;

	public static synchronized int getNextID() {
		s_nSequence++;
		if (s_nSequence <= 0) {
			s_nSequence = 1;
		}
		return s_nSequence;
	}
}
