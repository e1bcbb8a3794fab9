package com.mm.android.avplaysdk;

/**
 * The player's last error code, as AVPlaySDK.getLastError reads it.
 */
public class AVErrorCenter {
	private static volatile int m_nLastError = AVPlaySDK.AVPLAY_OK;

	public static void put(int nError) {
		m_nLastError = nError;
	}

	public static int get() {
		return m_nLastError;
	}
}
