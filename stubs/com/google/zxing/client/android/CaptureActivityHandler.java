// Replacement for the scan loop of the modified ZXing Android client (com.google.zxing.client.android,
// not served), on the served zxing core: takes frames from the camera, decodes them on a thread of
// its own and tells the view's listener of the first code read; restartPreviewAndDecode scans again.
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Runs a scan loop on the main looper: a HandlerThread decodes each camera frame with
 * MultiFormatReader and posts back DECODED or FAILED. A failure, including a missing frame, shows
 * that frame and requests another after 300 ms. The first success shows the frame, calls the
 * view's listener and pauses the loop until restartPreviewAndDecode. After quitSynchronously,
 * messages and restarts are ignored.
 */
public class CaptureActivityHandler extends Handler {
	private static final int FRAME = 1;
	private static final int DECODED = 2;
	private static final int FAILED = 3;
	private static final int NEXT_FRAME = 4;
	/** Wait between frames while nothing is read. */
	private static final int FRAME_INTERVAL_MS = 300;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ZxingView view;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private State state;

	public CaptureActivityHandler(ZxingView view) {
		super(Looper.getMainLooper());
		this.view = view;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == FRAME) {
					decode((Bitmap) message.obj);
				}
			}
		};
		restartPreviewAndDecode();
	}

	private void decode(Bitmap frame) {
		Result result = null;
		if (frame != null) {
			int width = frame.getWidth();
			int height = frame.getHeight();
			int[] pixels = new int[width * height];
			frame.getPixels(pixels, 0, width, 0, 0, width, height);
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(width, height, pixels))));
			} catch (NotFoundException e) {
				result = null;
			} finally {
				reader.reset();
			}
		}
		if (result != null) {
			obtainMessage(DECODED, new Object[] { result, frame }).sendToTarget();
		} else {
			obtainMessage(FAILED, frame).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (state != State.PREVIEW) {
			return;
		}
		switch (message.what) {
		case DECODED:
			state = State.SUCCESS;
			Object[] decoded = (Object[]) message.obj;
			view.showFrame((Bitmap) decoded[1]);
			view.getDecodeListener().handleDecode((Result) decoded[0], (Bitmap) decoded[1], 1.0f);
			break;
		case FAILED:
			view.showFrame((Bitmap) message.obj);
			sendEmptyMessageDelayed(NEXT_FRAME, FRAME_INTERVAL_MS);
			break;
		case NEXT_FRAME:
			view.getCameraManager().requestPreviewFrame(decodeHandler, FRAME);
			break;
		}
	}

	/** Scans again, after a code was read. */
	public void restartPreviewAndDecode() {
		if (state == State.DONE) {
			return;
		}
		state = State.PREVIEW;
		removeMessages(NEXT_FRAME);
		view.getCameraManager().requestPreviewFrame(decodeHandler, FRAME);
	}

	/** Stops scanning for good. */
	public void quitSynchronously() {
		state = State.DONE;
		removeMessages(NEXT_FRAME);
		removeMessages(DECODED);
		removeMessages(FAILED);
		decodeThread.quit();
	}
}
