/*
 * Stand-in for the GL thread of GLSurfaceView (under BasicGLSurfaceView), which cannot run without
 * EGL, as a Robolectric shadow (src/test/resources/robolectric.properties): requestRender draws one
 * frame through the view's renderer on the calling thread.
 */
package com.mm.android.avplaysdk.render;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLRenderThread extends ShadowGLSurfaceView {
	private GLSurfaceView.Renderer m_renderer = null;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		m_renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected void requestRender() {
		if (m_renderer != null) {
			m_renderer.onDrawFrame(null);
		}
	}
}
