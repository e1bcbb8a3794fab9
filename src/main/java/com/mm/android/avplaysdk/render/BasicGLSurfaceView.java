/*
 * Connects a player to a GLSurfaceView that draws only when asked. render, start, stop and each
 * zoom or pan call mark the view dirty, and NativeGLRenderer does the decoding and drawing on the
 * GL thread. Both constructors build the renderer, so init, setPlayer and the zoom calls can reach
 * it at once. init refuses a null listener.
 */
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;

/**
 * GLSurfaceView the player draws into through NativeGLRenderer: render() asks for a frame, which the
 * renderer decodes and draws on the GL thread. Zoom, move and EPTZ go to the renderer.
 */
public class BasicGLSurfaceView extends GLSurfaceView implements IPlayView {
	private NativeGLRenderer m_renderer = null;
	private boolean m_bRender = true;

	public BasicGLSurfaceView(Context context) {
		super(context);
		initRenderer();
	}

	public BasicGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRenderer();
	}

	private void initRenderer() {
		// The GLES 2 context has to be chosen before setRenderer, and GLSurfaceView accepts
		// setRenderer only once per view.
		setEGLContextClientVersion(2);
		m_renderer = new NativeGLRenderer(this);
		setRenderer(m_renderer);
		// Drawing happens only on requestRender, so the player's render timer sets the frame rate
		// rather than a continuous GL loop.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public boolean init(IViewListener viewListener) {
		if (viewListener == null) {
			return false;
		}
		m_renderer.setViewListener(viewListener);
		return true;
	}

	@Override
	public void uninit() {
		m_renderer.deleteGLESHelp();
	}

	@Override
	public void render() {
		requestRender();
	}

	@Override
	public void enableRender(boolean bEnable) {
		// The flag is kept here as well, so getEnableRender answers without asking the renderer.
		m_bRender = bEnable;
		m_renderer.enableRender(bEnable);
	}

	@Override
	public boolean getEnableRender() {
		return m_bRender;
	}

	@Override
	public void setFrameMode(boolean singleFrame) {
	}

	@Override
	public void setPlayer(AVPlayer avPlayer) {
		m_renderer.setPlayer(avPlayer);
	}

	@Override
	public boolean start() {
		m_renderer.startRender();
		// Requests a pass so that the renderer acts on its new started state at once rather than
		// at the next frame.
		requestRender();
		return true;
	}

	@Override
	public boolean stop() {
		m_renderer.stopRender();
		// Requests one more pass so that the renderer applies its stopped state.
		requestRender();
		return true;
	}

	public float getScale() {
		return m_renderer.getScale();
	}

	public float getTranslateX() {
		return m_renderer.getTranslateX();
	}

	public float getTranslateY() {
		return m_renderer.getTranslateY();
	}

	public void scale(float scale) {
		m_renderer.scale(scale);
		// Redraws at once, so the new zoom shows without waiting for the next decoded frame.
		requestRender();
	}

	public void translate(float x, float y) {
		m_renderer.translate(x, y);
		requestRender();
	}

	public void setIdentity() {
		m_renderer.setIdentity();
		requestRender();
	}

	public void startEPTZ() {
		m_renderer.startEPTZ();
	}

	public void stopEPTZ() {
		m_renderer.stopEPTZ();
	}
}
