package com.mm.android.avplaysdk;

/**
 * A view the player draws into (BasicSurfaceView or BasicGLSurfaceView); play() hands it the
 * player, and the render timer calls render() once per frame.
 */
public interface IPlayView {
	boolean init(IViewListener viewListener);

	void uninit();

	void render();

	void enableRender(boolean bEnable);

	boolean getEnableRender();

	void setFrameMode(boolean singleFrame);

	void setPlayer(AVPlayer avPlayer);

	boolean start();

	boolean stop();
}
