package com.mm.android.direct.cctv.callback;

/**
 * Told about the time pickers of a playback search; PlaybackTimeRange holds one for its screen.
 */
public interface PickerCallback {
}
