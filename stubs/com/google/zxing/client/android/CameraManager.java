// Stand-in for the phone camera (a host) behind the modified ZXing Android client
// (com.google.zxing.client.android, not served): each preview frame is the picture in a file, read
// again for every frame, so a test or the user places the code to scan there. The file is named by
// the system property "zxing.camera.picture", by default camera.jpg on the external storage.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

public class CameraManager {
	private boolean open;
	private boolean torch;

	public CameraManager(Context context) {
	}

	private static File pictureFile() {
		String path = System.getProperty("zxing.camera.picture");
		return path != null ? new File(path) : new File(Environment.getExternalStorageDirectory(), "camera.jpg");
	}

	public synchronized void openDriver() {
		open = true;
	}

	public synchronized void closeDriver() {
		open = false;
		torch = false;
	}

	private synchronized boolean isOpen() {
		return open;
	}

	/**
	 * Sends the next frame (a Bitmap, or null when there is no picture) to the handler as message
	 * what, from a thread of its own.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (!isOpen()) {
			return;
		}
		new Thread("camera frame") {
			public void run() {
				File file = pictureFile();
				Bitmap frame = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
				handler.obtainMessage(what, frame).sendToTarget();
			}
		}.start();
	}

	/** Switches the torch on or off; true when it is on now. */
	public synchronized boolean flashHandler() {
		torch = open && !torch;
		return torch;
	}
}
