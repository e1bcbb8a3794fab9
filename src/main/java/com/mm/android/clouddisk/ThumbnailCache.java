package com.mm.android.clouddisk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thumbnails of cloud files, kept in memory by cloud path (the 100 most recent) and on disk.
 */
public class ThumbnailCache {
	private static final int MAX_ENTRIES = 100;
	private static ThumbnailCache instance;
	private final Map<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MAX_ENTRIES;
		}
	};

	public static synchronized ThumbnailCache getInstance() {
		if (instance == null) {
			instance = new ThumbnailCache();
		}
		return instance;
	}

	public synchronized Bitmap getBitmap(String name) {
		return bitmaps.get(name);
	}

	public synchronized void putBitmap(String name, Bitmap bitmap) {
		bitmaps.put(name, bitmap);
	}

	/**
	 * Scales the downloaded picture at filePath to width x height, writes it back there and keeps
	 * it under name. False when the file is not a picture or cannot be written.
	 */
	public boolean saveThumbnail(String name, String filePath, int width, int height) {
		Bitmap source = BitmapFactory.decodeFile(filePath);
		if (source == null) {
			return false;
		}
		Bitmap thumbnail = Bitmap.createScaledBitmap(source, width, height, true);
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			boolean written = thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			if (!written) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		putBitmap(name, thumbnail);
		return true;
	}
}
