package com.mm.android.clouddisk;

/**
 * Handed to CloudClient.startDownloadFile; the cloud client calls onDownload with each block of a
 * file it writes. It counts the bytes of the batch, starting from those already cached.
 */
public class DownloadCallback {
	protected long downloadedBytes;

	public DownloadCallback(long alreadyBytes) {
		downloadedBytes = alreadyBytes;
	}

	public void onDownload(long bytes) {
		downloadedBytes += bytes;
	}
}
