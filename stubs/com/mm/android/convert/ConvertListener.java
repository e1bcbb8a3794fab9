/*
 * Stand-in for the listener of the native DAV-to-MP4 converter (com.mm.android.convert):
 * progress in bytes of the current file, and errors (1 = disk full, 2 = this file failed).
 */
package com.mm.android.convert;

public abstract class ConvertListener {
	public abstract void notifyPosition(int curPos, int count);

	public abstract void notifyError(int code);
}
