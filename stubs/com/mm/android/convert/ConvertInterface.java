/*
 * Stand-in for the native DAV-to-MP4 converter (com.mm.android.convert, a JNI library that is not
 * here). It does not remux: it copies the .dav stream to <outDir>/<name>.mp4, reporting progress
 * and errors through the listener as the converter does. ConvertPause stops the copy under way.
 */
package com.mm.android.convert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConvertInterface {
	private volatile boolean paused;

	/** Blocks until the file is done, failed or paused. */
	public void ConvertDavToMp4(ConvertListener listener, String davPath, String outDir, String name) {
		paused = false;
		File dav = new File(davPath);
		if (!dav.isFile()) {
			listener.notifyError(2);
			return;
		}
		File mp4 = new File(outDir, name + ".mp4");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(dav);
			try {
				out = new FileOutputStream(mp4);
			} catch (IOException e) {
				listener.notifyError(1);
				return;
			}
			byte[] buffer = new byte[64 * 1024];
			int done = 0;
			int n;
			while (!paused && (n = in.read(buffer)) > 0) {
				try {
					out.write(buffer, 0, n);
				} catch (IOException e) {
					listener.notifyError(1);
					return;
				}
				done += n;
				listener.notifyPosition(0, done);
			}
		} catch (IOException e) {
			listener.notifyError(2);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				// nothing more to report
			}
		}
	}

	public void ConvertPause() {
		paused = true;
	}
}
