package com.mm.android.avplaysdk.indexer;

/**
 * Receives the I-frames the index builder finds.
 */
public interface IIndexListener {
	boolean onAddOneIndex(IndexInfo info);
}
