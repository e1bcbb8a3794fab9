package com.mm.android.avplaysdk;

/**
 * Handle of an opened stream or file, as openStream and openFile return it; it is the AVPlayer
 * itself.
 */
public interface IPlayHandle {
}
