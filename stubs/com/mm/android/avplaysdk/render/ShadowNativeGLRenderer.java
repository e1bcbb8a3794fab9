/*
 * Stand-in for the native GLES helper behind NativeGLRenderer's native methods, as a Robolectric
 * shadow (src/test/resources/robolectric.properties). Each draw decodes the player's next frame
 * through DHPlayer; it keeps the zoom and move state and draws nothing, so the calls that only change
 * drawing (size, EPTZ, clean) have nothing to do.
 */
package com.mm.android.avplaysdk.render;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeGLRenderer.class)
public class ShadowNativeGLRenderer {
	private byte[] m_rgba = new byte[0];
	private int[] m_info = new int[3];
	private float m_scale = 1.0f;
	private float m_x = 0.0f;
	private float m_y = 0.0f;

	@Implementation
	protected long nativeNewGLESHelpObj() {
		return 1;
	}

	@Implementation
	protected void nativeInit(long pHelp, int nWidth, int nHeight) {
	}

	@Implementation
	protected void nativeDraw(long pHelp, long pAVPlayer, int nWidth, int nHeight, boolean bRender) {
		if (DHPlayer.decodeOneVideoFrame(pAVPlayer, m_rgba, m_info, bRender) < 0) {
			m_rgba = new byte[m_info[0] * m_info[1] * 4];
			DHPlayer.decodeOneVideoFrame(pAVPlayer, m_rgba, m_info, bRender);
		}
	}

	@Implementation
	protected void nativeTranslate(long pHelp, float x, float y) {
		m_x += x;
		m_y += y;
	}

	@Implementation
	protected void nativeScale(long pHelp, float scale) {
		m_scale *= scale;
	}

	@Implementation
	protected void nativeStartEPTZ(long pHelp) {
	}

	@Implementation
	protected void nativeStopEPTZ(long pHelp) {
	}

	@Implementation
	protected float nativeGetScale(long pHelp) {
		return m_scale;
	}

	@Implementation
	protected float nativeGetTranslateX(long pHelp) {
		return m_x;
	}

	@Implementation
	protected float nativeGetTranslateY(long pHelp) {
		return m_y;
	}

	@Implementation
	protected void nativeCleanScreen(long pHelp) {
	}

	@Implementation
	protected void nativeCleanYUV(long pHelp) {
	}

	@Implementation
	protected void nativeSetIdentity(long pHelp) {
		m_scale = 1.0f;
		m_x = 0.0f;
		m_y = 0.0f;
	}

	@Implementation
	protected void nativeDeleteGLESHelpObj(long pHelp) {
	}
}
