// Replacement for the scanner view of the modified ZXing Android client (com.google.zxing.client.android,
// not served): shows the camera's frames and runs the scan loop (CaptureActivityHandler) between
// onResume and onPause of its activity. The camera is the stand-in CameraManager.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ZxingView extends FrameLayout {
	private final ImageView preview;
	private CameraManager cameraManager;
	private IHandleDecodeListener decodeListener;
	private CaptureActivityHandler captureHandler;

	public ZxingView(Context context) {
		this(context, null);
	}

	public ZxingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preview = new ImageView(context);
		preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void init(Activity activity, IHandleDecodeListener listener) {
		cameraManager = new CameraManager(activity);
		decodeListener = listener;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	IHandleDecodeListener getDecodeListener() {
		return decodeListener;
	}

	void showFrame(Bitmap frame) {
		preview.setImageBitmap(frame);
	}

	/** The running scan loop, or null when scanning has stopped. */
	public CaptureActivityHandler getCaptureHandler() {
		return captureHandler;
	}

	/** Replaces the scan loop; null stops scanning. */
	public void setCaptureHandler(CaptureActivityHandler handler) {
		if (captureHandler != null && captureHandler != handler) {
			captureHandler.quitSynchronously();
		}
		captureHandler = handler;
	}

	/** Opens the camera and starts scanning. */
	public void onResume() {
		cameraManager.openDriver();
		setCaptureHandler(new CaptureActivityHandler(this));
	}

	/** Stops scanning and closes the camera. */
	public void onPause() {
		setCaptureHandler(null);
		cameraManager.closeDriver();
	}

	public void onDestroy() {
		onPause();
	}
}
