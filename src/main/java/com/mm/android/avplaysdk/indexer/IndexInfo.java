package com.mm.android.avplaysdk.indexer;

/**
 * One I-frame of a file, as the index builder reports it: its time in seconds and its offset in
 * the file.
 */
public class IndexInfo {
	public int nDateTime = 0;
	public long nFilePos = 0;
}
