// Replacement for the decode callback of the modified ZXing Android client
// (com.google.zxing.client.android, not served): told of each code the scanner reads.
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface IHandleDecodeListener {
	/** barcode: the picture the code was read from; scaleFactor: its scale to the preview. */
	void handleDecode(Result result, Bitmap barcode, float scaleFactor);
}
