/*
 * Connects a GLSurfaceView renderer to a native OpenGL ES helper that draws video from an
 * AVPlayer's native player. The constructor creates the helper and stores its handle in
 * m_nativeGLESHelp. Each other native call receives that handle and is skipped while it is 0,
 * which deleteGLESHelp sets after freeing the helper. The drawing callbacks, onlyDecode,
 * stopRender and deleteGLESHelp all lock on the renderer, so the helper cannot be freed while a
 * draw is in progress. Zoom, pan and EPTZ calls go straight to the helper.
 */
package com.mm.android.avplaysdk.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IViewListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NativeGLRenderer implements GLSurfaceView.Renderer {
	private AVPlayer mVideoPlayer = null;
	private boolean m_cleanScreen = false;
	private boolean m_bStop = false;

	private byte[] m_StopEvent = new byte[0];
	private int mRgb = GLES20.GL_RGBA;
	int[] videoInfo = new int[3];

	private IViewListener m_viewListener = null;
	private int m_nErrCode = -1;
	private boolean m_bRender = true;
	private SurfaceView m_surfaceView = null;
	private long m_nativeGLESHelp = 0;
	/**
	 * Passed as the frame size to nativeDraw and fixed at 352x288 here.
	 */
	private int m_nVideoWidth = 352;
	private int m_nVideoHeight = 288;

	public NativeGLRenderer(SurfaceView surfaceView) {
		m_surfaceView = surfaceView;
		m_nativeGLESHelp = nativeNewGLESHelpObj();
	}

	public native long nativeNewGLESHelpObj();
	public native void nativeInit(long pHelp, int nWidth, int nHeight);
	public native void nativeDraw(long pHelp, long pAVPlayer, int nWidth, int nHeight, boolean bRender);
	public native void nativeTranslate(long pHelp, float x, float y);
	public native void nativeScale(long pHelp, float scale);
	public native void nativeStartEPTZ(long pHelp);
	public native void nativeStopEPTZ(long pHelp);
	public native float nativeGetScale(long pHelp);
	public native float nativeGetTranslateX(long pHelp);
    public native float nativeGetTranslateY(long pHelp);
	public native void nativeCleanScreen(long pHelp);
	public native void nativeCleanYUV(long pHelp);
	public native void nativeSetIdentity(long pHelp);
	public native void nativeDeleteGLESHelpObj(long pHelp);

	/**
	 * Turns on the player's image scaling when either dimension in videoInfo exceeds 1024, as with
	 * 1920x1080.
	 */
	private void scale() {

		if ((videoInfo != null) && ((videoInfo[0] > 1024) || (videoInfo[1] > 1024))) {
			mVideoPlayer.EnableImageScale(true);
		}
	}

	public void clear() {
		m_cleanScreen = true;
	}

	public void deleteGLESHelp() {
		synchronized (this) {
			// Zeroing the handle under the lock turns every later guarded call into a no-op
			// instead of a call with a freed handle.
			if (m_nativeGLESHelp != 0) {
				nativeDeleteGLESHelpObj(m_nativeGLESHelp);
				m_nativeGLESHelp = 0;
			}
		}   
	}

	public void enableRender(boolean bEnable) {
		m_bRender = bEnable;
	}

	public float getScale() {
		if (m_nativeGLESHelp !=0){
			return nativeGetScale(m_nativeGLESHelp);
		}
		return -1.0f;
	}
	
	public float getTranslateX() {
		if (m_nativeGLESHelp !=0){
			return nativeGetTranslateX(m_nativeGLESHelp);
		}
		return -1.0f;
	}

	public float getTranslateY() {
		
		if (m_nativeGLESHelp!=0){
			return nativeGetTranslateY(m_nativeGLESHelp);
		}
		return -1.0f;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
        // A pending clear is applied before the stop check, so the clear requested by stopRender
        // still wipes the screen and YUV data on the next frame even though drawing then stops.
        synchronized(this){
            if (m_cleanScreen && m_nativeGLESHelp != 0){
                nativeCleanScreen(m_nativeGLESHelp);
                nativeCleanYUV(m_nativeGLESHelp);
                m_cleanScreen = false;
            }
            if (m_bStop)
                return;
            if (mVideoPlayer != null && m_bRender &&
                m_nativeGLESHelp != 0 && mVideoPlayer.getNativePlayer() != 0)
                nativeDraw(m_nativeGLESHelp, mVideoPlayer.getNativePlayer(), m_nVideoWidth, m_nVideoHeight, true);
        }
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		synchronized (this) {
            if (m_nativeGLESHelp != 0) {
                // Re-initialises the helper for the new surface size, then draws a frame straight
                // away unless rendering is stopped or no native player exists.
                nativeInit(m_nativeGLESHelp, width, height);
                if (mVideoPlayer != null && !m_bStop &&
                    m_nativeGLESHelp != 0 && mVideoPlayer.getNativePlayer() != 0) {
                    nativeDraw(m_nativeGLESHelp, mVideoPlayer.getNativePlayer(), m_nVideoWidth, m_nVideoHeight, true);
                }
            }
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}

	/**
	 * Uses the same guards as drawing, but nativeDraw receives a 0x0 size and bRender false.
	 */
	public void onlyDecode() {
		synchronized (this) {
			if (m_bStop || mVideoPlayer == null || m_nativeGLESHelp == 0 || mVideoPlayer.getNativePlayer() == 0)
				return;
			nativeDraw(m_nativeGLESHelp, mVideoPlayer.getNativePlayer(), 0, 0, false);
		}
	}

	public void scale(float scale) {
		if (m_nativeGLESHelp !=0){
			nativeScale(m_nativeGLESHelp, scale);
		}
				
	}

	public void setIdentity() {
		if (m_nativeGLESHelp !=0)
			nativeSetIdentity(m_nativeGLESHelp);
	}

	public void setPlayer(AVPlayer avPlayer) {
		mVideoPlayer = avPlayer;
	}

	public void setViewListener(IViewListener viewListener) {
		m_viewListener = viewListener;
	}

	public void startEPTZ() {

		if (m_nativeGLESHelp !=0)
			nativeStartEPTZ(m_nativeGLESHelp);
	}

	/**
	 * Also sets the clear flag, so the first onDrawFrame after a restart clears the screen and YUV
	 * data before it draws.
	 */
	public void startRender() {
		m_cleanScreen = true;
		m_bStop = false;
	}

	public void stopEPTZ() {
		if (m_nativeGLESHelp !=0)
			nativeStopEPTZ(m_nativeGLESHelp);
	}

	/**
	 * The lock makes any frame in progress finish before the flag changes; the clear it requests
	 * runs on the next onDrawFrame.
	 */
	public void stopRender() {
		synchronized (this) {
			m_bStop = true;
			clear();
		}
	}

	public void translate(float x, float y) {
		if (m_nativeGLESHelp !=0)
			nativeTranslate(m_nativeGLESHelp, x, y);
	}
}
