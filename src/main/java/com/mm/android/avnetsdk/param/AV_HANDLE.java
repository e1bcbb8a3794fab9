package com.mm.android.avnetsdk.param;

/**
 * Opaque handle of the SDK: a logged-in device, a live view, a playback, a talk, a capture or a
 * GPS subscription. Callers hand it back to the AVNetSDK call that works on it.
 */
public interface AV_HANDLE {
}
