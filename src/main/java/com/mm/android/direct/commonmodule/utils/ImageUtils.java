package com.mm.android.direct.commonmodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Picture helpers.
 */
public class ImageUtils {
	private static final String[] IMAGE_EXTENSIONS = { ".jpg", ".jpeg", ".png", ".bmp", ".gif" };

	/**
	 * Adds the bitmap to the phone's picture gallery; false when it could not be stored.
	 */
	public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
		String title = "IMG_" + System.currentTimeMillis();
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title) != null;
	}

	/**
	 * True for a file name with a picture extension, in any case.
	 */
	public static boolean isImageFile(String name) {
		String lower = name.toLowerCase(Locale.US);
		for (String extension : IMAGE_EXTENSIONS) {
			if (lower.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
