package com.mm.android.avplaysdk;

import android.view.SurfaceView;

/**
 * Notices from a play view to its screen; message 1 means the view ran out of memory.
 */
public interface IViewListener {
	void onViewMessage(int msg, SurfaceView view, int param);
}
