/*
 * Wraps a native player handle and drives its playback from Java. open creates the handle; play
 * attaches a view and listener, starts native playback and schedules a timer that asks the view to
 * render at the stream frame rate scaled by the speed setting; stop and close tear these down. The
 * native side calls back through the render-listener methods with audio format and samples, video
 * info, frame bytes, position and frame loss, which feed per-channel audio renderers, an optional
 * file recorder and the play listener. Play status, speed, frame-by-frame mode and the sound flag
 * are shared between the timer task, the callbacks and the public controls, and many controls do
 * nothing or fail while the handle is 0.
 */
package com.mm.android.avplaysdk;

import com.mm.android.audiorecord.VoiceIntercom;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.AudioRender;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.avplaysdk.render.BasicSurfaceView;
import com.mm.android.avplaysdk.render.IRenderListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AVPlayer implements IPlayHandle, IRenderListener {
    /**
     * Timer task that paces continuous rendering; changePlaySpeed creates a fresh one each time
     * the render period changes.
     */
    class RenderTimerTask extends TimerTask {
        RenderTimerTask() {
        }

        @Override
        public void run() {
            // Renders only while playing and not in frame-by-frame mode; in frame mode frames are
            // advanced by playOneFrame instead.
            if (m_ePlayStatus == PLAY_STATUS.PS_PLAY && !m_byFrame)
                m_playView.render();
        }
    }

    enum PLAY_STATUS {
        PS_INIT, PS_PLAY, PS_PAUSE, PS_STOP,
    }

    private static final String FILE_DIR_BASE = "/sdcard";
    /**
     * Speed bounds used by setPlaySpeed; with its steps of 2 the speed can only be -4, -2, 0, 2 or
     * 4.
     */
    private static final int MAX_RATE = 4;
    private static final int MIN_RATE = -4;
    protected int ENGINE_MIN_THRESHOLD = 5000;
    /**
     * Frame-by-frame mode and whether the caller asked for sound; together with the speed they
     * decide in controlAudio whether native sound actually plays.
     */
    private boolean m_byFrame, m_playSound;
    /**
     * One audio renderer per channel ID, created on the first valid onAudioInfo for that channel.
     */
    private Map<Integer, AudioRender> m_audioRender;
    private FileRecorder m_record;
    /**
     * Stream frame rate (default 25) and last known resolution; a width or height of 0 means no
     * resolution has been reported yet, which stop checks.
     */
    private int m_nFrameRate, m_nWidth, m_nHeight, m_nSpeed;
    /**
     * Native player handle; 0 means not opened or already closed, and most methods check it before
     * calling DHPlayer.
     */
    protected long m_nativePlayer = 0;
    protected IPlayListener m_playListener;
    private IPlayView m_playView;
    private PLAY_STATUS m_ePlayStatus;
    private RenderTimerTask m_task = null;
    private Timer m_timer = null;

    public AVPlayer() {
        m_timer = null;
        m_task = null;
        m_playView = null;
        m_playListener = null;
        m_ePlayStatus = PLAY_STATUS.PS_INIT;
        m_nFrameRate = 25;
        m_nWidth = 0;
        m_nHeight = 0;
        m_nSpeed = 0;
        m_audioRender = new HashMap<Integer, AudioRender>();
        m_record = null;
        m_byFrame = false;
        m_playSound = false;
    }

    /**
     * Replaces any running render timer with one whose period follows the frame rate and speed; a
     * negative speed divides the rate, a positive one multiplies it. With 25 fps: speed 0 gives
     * 1000/25 = 40 ms, speed -2 gives 12.5 fps so 80 ms, and speed 4 gives 100 fps so 10 ms.
     */
    private synchronized void changePlaySpeed(int nFramesPerSec) {
        if (m_task != null) {
            m_task.cancel();
        }
        if (m_timer != null) {
            m_timer.cancel();
        }
        // The old task and timer are cancelled first so only one timer ever drives render().
        m_task = new RenderTimerTask();
        m_timer = new Timer();

        float nRealFrames = 0;
        if (m_nSpeed < 0) { // 减慢
            nRealFrames = (float) nFramesPerSec / (-m_nSpeed);
            if (nRealFrames <= 0) { // 最少每秒一帧
                nRealFrames = 1;
            }
        } else if (m_nSpeed > 0) { // 加快
            nRealFrames = (float) (nFramesPerSec * m_nSpeed);
        } else { // 正常
            nRealFrames = nFramesPerSec;
        }

        // The integer cast truncates, e.g. 1000/12.5 = 80 exactly, but 1000/30 = 33.
        int nInterval = (int) (1000 / nRealFrames);

        m_timer.scheduleAtFixedRate(m_task, 0, nInterval);
    }

    /**
     * Single place that changes the status read by the timer task and playOneFrame.
     */
    private void changePlayStatus(PLAY_STATUS status) {
        synchronized (m_ePlayStatus) {
            this.m_ePlayStatus = status;
        }
    }

    /**
     * Releases the global native player resources set up by startup.
     */
    public static final boolean cleanup() {
        return DHPlayer.cleanup();
    }

    /**
     * Stops every per-channel renderer and returns true if at least one stop succeeded, so an
     * empty map gives false.
     */
    private boolean closeAllAudio() {
        boolean bRet = false;
        Iterator<AudioRender> itr = m_audioRender.values().iterator();
        while (itr.hasNext()) {
            AudioRender render = itr.next();
            if (render != null) {
                boolean result = render.stopSound();
                if (result) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    /**
     * Only acts after openAudio; native sound plays at normal speed outside frame-by-frame mode
     * and is stopped otherwise, because audio is not played while the video is slowed, sped up or
     * stepped.
     */
    private void controlAudio() {
        if (m_playSound) {
            if ((m_nSpeed == 0) && !m_byFrame) {
                DHPlayer.playSound(m_nativePlayer);
            } else {
                DHPlayer.stopSound(m_nativePlayer);
            }
        }
    }

    /**
     * Reached on a separate thread from onVideoInfo; stores the new rate and rebuilds the timer
     * only if one is running, so a rate reported before play or after stop is just kept for the
     * next play.
     */
    private void frameRateChanged(final int nFrameRate) {
        try {
            // A zero rate is ignored so the timer period is never computed from 0 frames per
            // second.
            if (nFrameRate != m_nFrameRate && nFrameRate != 0) {
                this.m_nFrameRate = nFrameRate;
                synchronized (this) {
                    if (m_timer != null) {
                        changePlaySpeed(m_nFrameRate);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the directory under the fixed base path if it is missing; returns true when it
     * already exists or was created.
     */
    private static boolean initPlaybackDir(String szDirName) {
        boolean bRet = true;

        String strPath = String.format(Locale.US, "%s/%s", FILE_DIR_BASE, szDirName);

        File destDir = new File(strPath);
        if (!destDir.exists()) {
            bRet = destDir.mkdirs();
        }
        return bRet;
    }

    /**
     * Notifies the listener only when the size actually differs, then stores it so repeated
     * reports of the same size are not forwarded.
     */
    private void resolutionChanged(int nWidth, int nHeight) {
        if (nWidth != m_nWidth || nHeight != m_nHeight) {
            if (m_playListener != null) {
                m_playListener.onSolutionChanged(this, nWidth, nHeight);
            }

            m_nWidth = nWidth;
            m_nHeight = nHeight;
        }
    }

    /**
     * Initialises the native library and maps its result to this API's codes: 0 stays 0, -1
     * becomes -10, -2 becomes -11, any other value becomes -1.
     */
    public static final int startup(String szPath, String szPlaybackDir) {
        int nRet = DHPlayer.startup(szPath, szPlaybackDir);
        if (nRet == 0) {
            nRet = 0;
        } else if (-1 == nRet) {
            nRet = -10;
        } else if (-2 == nRet) {
            nRet = -11;
        } else {
            nRet = -1;
        }

        // The playback directory is created even after a native failure; if creating it fails the
        // result is -1 regardless of the native code.
        boolean bRet = initPlaybackDir(szPlaybackDir);
        return bRet ? nRet : -1;
    }

    public void EnableImageScale(boolean bEnable) {
        if (0 != m_nativePlayer) {
            DHPlayer.setScaleImage(m_nativePlayer, bEnable);
        }
    }

    /**
     * Zeroing the handle makes later calls that check it skip the native layer instead of using a
     * destroyed player.
     */
    public void close() {
        m_playSound = false;
        if (0 != m_nativePlayer) {
            DHPlayer.destroyPlayer(m_nativePlayer);
            m_nativePlayer = 0;
            changePlayStatus(PLAY_STATUS.PS_INIT);
        }
    }

    /**
     * Stops both the Java renderers and the native sound; the result is true only if the native
     * stop succeeded and at least one renderer stopped.
     */
    public boolean closeAudio() {
        boolean bRet = closeAllAudio();
        bRet = DHPlayer.stopSound(m_nativePlayer) && bRet;
        m_playSound = false;
        return bRet;
    }

    public int decodeOneVideoFrame(byte[] videoframebuffer, int[] buffinfo, boolean binfo) {
        if (m_nativePlayer != 0) {
            return DHPlayer.decodeOneVideoFrame(m_nativePlayer, videoframebuffer, buffinfo, binfo);
        }

        return -1;
    }

    public void enableRender(boolean bEnable) {
        if (m_playView != null) {
            m_playView.enableRender(bEnable);
        }
    }

    public short getAudioVolume() {
        return (m_audioRender == null ? -1 : (short) 0);
    }

    public long getNativePlayer() {
        return m_nativePlayer;
    }

    public int getPlaySpeed() {
        return m_nSpeed;
    }

    /**
     * Forwards to the view's transform state; returns -1 when there is no view or it is neither
     * supported view type, as do getTranslateX and getTranslateY.
     */
    public float getScale() {
        if (null != m_playView) {
            if (m_playView instanceof BasicGLSurfaceView) {
                return ((BasicGLSurfaceView) m_playView).getScale();
            } else if (m_playView instanceof BasicSurfaceView) {
                return ((BasicSurfaceView) m_playView).getScale();
            }
        }

        return -1.0f;
    }

    public float getTranslateX() {
        if (null != m_playView) {
            if (m_playView instanceof BasicGLSurfaceView) {
                return ((BasicGLSurfaceView) m_playView).getTranslateX();
            } else if (m_playView instanceof BasicSurfaceView) {
                return ((BasicSurfaceView) m_playView).getTranslateX();
            }
        }

        return -1.0f;
    }

    public float getTranslateY() {
        if (null != m_playView) {
            if (m_playView instanceof BasicGLSurfaceView) {
                return ((BasicGLSurfaceView) m_playView).getTranslateY();
            } else if (m_playView instanceof BasicSurfaceView) {
                return ((BasicSurfaceView) m_playView).getTranslateY();
            }
        }

        return -1.0f;
    }

    /**
     * Base implementation always refuses data; AVRealTimePlayer overrides it to feed the native
     * player.
     */
    public boolean inputData(byte[] data, int offset, int length) {
        return false;
    }

    /**
     * Expects onAudioInfo to have created a renderer for this channel before any samples for it
     * arrive.
     */
    public void onAudioData(byte[] audiodata, int lenght, int type, int channelID) {
        m_audioRender.get(channelID).inputData(audiodata, lenght, type);
    }

    public void onAudioInfo(int nChannels, int nBitsPerSample, int nSamplesPerSecond, int nSamplesPerSecond2, int channelID) {
        System.out.println("nChannels = " + nChannels + ", nBitsPerSample = " + nBitsPerSample + ", nSamplesPerSecond = " + nSamplesPerSecond);
        // A -1 in channels, bits per sample or sample rate marks a format the device cannot play.
        if ((-1 != nChannels) && (-1 != nBitsPerSample) && (-1 != nSamplesPerSecond)) {
            if (!m_audioRender.containsKey(channelID)) {
                AudioRender render = new AudioRender();
                if (null == m_audioRender) {
                    return;
                }
                m_audioRender.put(channelID, render);
            }
            // An existing renderer is stopped and restarted so a format change on the same channel
            // takes effect.
            m_audioRender.get(channelID).stopSound();
            m_audioRender.get(channelID).playSound(nChannels, nBitsPerSample, nSamplesPerSecond);
            // Hands the active audio parameters and renderer for this channel to the voice
            // intercom singleton.
            VoiceIntercom.instance().backAudioParam(nChannels, nBitsPerSample, nSamplesPerSecond, m_audioRender.get(channelID));

        } else {// 设备不支持，回调
            // Unsupported format: all audio is stopped and a NotSupportAudioFormat event is sent,
            // but only when a listener is set.
            PlayEvent evt = new PlayEvent();
            evt.NotSupportAudioFormat = true;
            if (m_playListener != null) {
                if (null != m_audioRender) {
                    closeAllAudio();
                }
                m_playListener.onPlayStatus(evt);
            }
        }
    }

    /**
     * Frame bytes are written to the file only while a recording is open; a failed write with a
     * listener set reports SDCardFull and ends the recording, while without a listener the
     * recording continues.
     */
    public void onFrameData(byte[] framedata, int lenght, int length) {
        if (m_record != null && m_record.isRecording()) {
            if (!m_record.recordData(framedata, lenght, length) && m_playListener != null) {
                PlayEvent evt = new PlayEvent();
                evt.SDCardFull = true;
                m_playListener.onPlayStatus(evt);
                stopRecord();
            }
        }
    }

    public void onListInfo(final int listEmpty) {
    }

    public void onLostFrame() {
        if (m_playListener != null) {
            m_playListener.onLostFrame(this);
        }
    }

    public void onPlayPosition(int nTimeStamp) {
        if (m_playListener != null) {
            m_playListener.onPlayPosition(this, 0, 0, nTimeStamp);
        }
    }

    /**
     * Dispatches on the info version: 2 reports an unsupported stream, 3 a resolution change and 4
     * a frame-rate change; other versions are ignored.
     */
    public void onVideoInfo(int nInfoVersion, final int nFrameRate, int nWidth, int nHeight, int nMaxFrameSize) {
        switch (nInfoVersion) {
        case 2: // 不支持的码流
            if (m_playListener != null) {
                m_playListener.onNotSupportStream(this);
            }
            break;
        case 3: // 分辨率改变
            resolutionChanged(nWidth, nHeight);
            break;
        case 4: // 帧率改变
            // The frame-rate change runs on a new thread, so rebuilding the timer does not happen
            // inside this callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    frameRateChanged(nFrameRate);
                }
            }).start();
            break;
        default:
            break;
        }
    }

    /**
     * Creates the native player; a returned handle of 0 means failure and leaves the player
     * unopened.
     */
    public boolean open(int openType, boolean bHardWareDec) {
        boolean bRet = false;

        m_nativePlayer = DHPlayer.createPlayer(0, openType, bHardWareDec);
        if (0 != m_nativePlayer) {
            bRet = true;
            changePlayStatus(PLAY_STATUS.PS_INIT);
        }

        return bRet;
    }

    /**
     * Records the wish for sound even at non-normal speed or in frame mode, so controlAudio can
     * start it later when speed returns to 0 or frame mode ends.
     */
    public boolean openAudio() {
        boolean bRet = false;

        if (0 != m_nativePlayer) {
            m_playSound = true;
            if ((m_nSpeed == 0) && !m_byFrame) {
                bRet = DHPlayer.playSound(m_nativePlayer);
            }
        }

        return bRet;
    }

    /**
     * Only changes the status; the timer keeps running but the task skips rendering while paused.
     */
    public boolean pause(boolean bPause) {
        changePlayStatus(bPause ? PLAY_STATUS.PS_PAUSE : PLAY_STATUS.PS_PLAY);
        return true;
    }

    /**
     * Needs a successful open first. The listener and render callback are set before native play
     * starts so early callbacks reach them.
     */
    public boolean play(IPlayView playView, IPlayListener playListener) {
        boolean bRet = false;
        if (0 == m_nativePlayer) {
            return bRet;
        }
        m_playView = playView;
        m_playListener = playListener;
        DHPlayer.setRenderListener(m_nativePlayer, this);
        bRet = DHPlayer.play(m_nativePlayer, 1000);
        if (bRet) {
        	changePlayStatus(PLAY_STATUS.PS_PLAY);
        }

        // The view is started and the render timer scheduled whenever a view is given, even if
        // native play returned false.
        if (m_playView != null) {
            m_playView.setPlayer(this);
            m_playView.start();
            changePlaySpeed(m_nFrameRate);
        }

        return bRet;
    }

    /**
     * Steps one frame only in frame-by-frame mode while the status is PS_PLAY.
     */
    public void playOneFrame() {
        if ((m_ePlayStatus == PLAY_STATUS.PS_PLAY) && m_byFrame) {
            m_playView.render();
        }
    }

    public boolean resetPlayer() {
        boolean bRet = false;

        if (0 == m_nativePlayer) {
            return bRet;
        }

        DHPlayer.resetPlayer(m_nativePlayer);
        bRet = true;

        return bRet;
    }

    /**
     * Forwards the zoom to the view; views of other types ignore it, and setIdentity, translate
     * and the EPTZ methods follow the same pattern.
     */
    public void scale(float fScale) {
        if (null != m_playView) {
            if (m_playView instanceof BasicGLSurfaceView) {
                ((BasicGLSurfaceView) m_playView).scale(fScale);
            } else if (m_playView instanceof BasicSurfaceView) {
                ((BasicSurfaceView) m_playView).scale(fScale);
            }
        }
    }

    public boolean setAudioVolume(short nVolumeValue) {
        return m_audioRender == null ? false : true;
    }

    public void setIdentity() {
        if (null != m_playView) {
            if (m_playView instanceof BasicGLSurfaceView) {
                ((BasicGLSurfaceView) m_playView).setIdentity();
            } else if (m_playView instanceof BasicSurfaceView) {
                ((BasicSurfaceView) m_playView).setIdentity();
            }
        }
    }

    /**
     * Expects play to have set a non-null view, since the view is used directly; switching mode
     * also switches native sound on or off through controlAudio.
     */
    public void setPlayOneFrameMode(boolean bOneFrame) {
        m_byFrame = bOneFrame;
        controlAudio();
        m_playView.setFrameMode(bOneFrame);
    }

    public boolean setPlayPos(int nPos) {
        return true;
    }

    /**
     * An argument of -1 lowers the speed by 2, 0 resets it and 1 raises it by 2; other values keep
     * the speed and just reapply it. If the result leaves the -4..4 range it is clamped and false
     * is returned without touching audio or the timer, e.g. at 4 another +1 gives 6, stored as 4,
     * returning false.
     */
    public boolean setPlaySpeed(int nSpeed) {
        boolean bRet = false;
        switch (nSpeed) {
        case -1: // 减慢一档
            m_nSpeed -= 2;
            break;
        case 0: // 恢复正常
            m_nSpeed = 0;
            break;
        case 1: // 加快一档
            m_nSpeed += 2;
            break;
        default:
            break;
        }

        // 检测上下限
        if (m_nSpeed < AVPlayer.MIN_RATE) {
            m_nSpeed = AVPlayer.MIN_RATE;
            return bRet;
        } else if (m_nSpeed > AVPlayer.MAX_RATE) {
            m_nSpeed = AVPlayer.MAX_RATE;
            return bRet;
        }

        // 控制音频
        controlAudio();

        // 控制帧率
        changePlaySpeed(m_nFrameRate);

        bRet = true;
        return bRet;
    }

    /**
     * Only attempts the snapshot once a view has been attached through play.
     */
    public boolean snapPicture(String szFileName, int nType) {
        boolean bRet = false;

        if (null != m_playView) {
            bRet = DHPlayer.snapPicture(m_nativePlayer, szFileName, nType);
        }

        return bRet;
    }

    public void startEPTZ() {
        if (null != m_playView) {
            if (m_playView instanceof BasicGLSurfaceView) {
                ((BasicGLSurfaceView) m_playView).startEPTZ();
            } else if (m_playView instanceof BasicSurfaceView) {
                ((BasicSurfaceView) m_playView).startEPTZ();
            }
        }
    }

    /**
     * Reuses one recorder object; if the file cannot be opened, false is returned and native
     * recording is not started.
     */
    public boolean startRecord(String szPath) {
        boolean bRet = false;

        if (m_record == null) {
            m_record = new FileRecorder();
        }

        if (!m_record.openRecord(szPath)) {
            return bRet;
        }

        bRet = true;
        DHPlayer.startRecord(m_nativePlayer);

        return bRet;
    }

    /**
     * Stops playback while keeping the view's render-enable setting: it is saved, rendering is
     * turned off for the final pass in frame mode or when no resolution is known, the view gets
     * one last render, the timer is cancelled, native playback stops, and the saved setting is
     * restored. Returns true whenever a native player existed.
     */
    public boolean stop() {
        boolean bRet = false;
        m_playSound = false;
        if (0 != m_nativePlayer) {
            if (null != m_playView) {
                // Status is set to playing so the final render pass below is not suppressed.
                changePlayStatus(PLAY_STATUS.PS_PLAY);
                bRet = m_playView.getEnableRender();
                if (m_byFrame || m_nWidth == 0 || m_nHeight == 0) {
                    m_playView.enableRender(false);
                }
                m_playView.stop();

                // GL views are redrawn through requestRender, other views render directly.
                if (m_playView instanceof BasicGLSurfaceView) {
                    ((BasicGLSurfaceView) m_playView).requestRender();
                } else {
                    m_playView.render();
                }

                // Under the same lock as changePlaySpeed so a concurrent frame-rate change cannot
                // leave a timer running after stop.
                synchronized (this) {
                    if (m_task != null) {
                        m_task.cancel();
                        m_task = null;
                    }

                    if (m_timer != null) {
                        m_timer.cancel();
                        m_timer = null;
                    }
                }
            }

            DHPlayer.stop(m_nativePlayer);
            changePlayStatus(PLAY_STATUS.PS_STOP);

            // 恢复之前的渲染状态
            if (m_playView != null) {
                // bRet still holds the render state saved before stopping at this point; it is
                // overwritten with the method's result just after.
                m_playView.enableRender(bRet);
            }
            bRet = true;
        }

        return bRet;
    }

    public void stopEPTZ() {
        if (null != m_playView) {
            if (m_playView instanceof BasicGLSurfaceView) {
                ((BasicGLSurfaceView) m_playView).stopEPTZ();
            } else if (m_playView instanceof BasicSurfaceView) {
                ((BasicSurfaceView) m_playView).stopEPTZ();
            }
        }
    }

    /**
     * Stops native recording before closing the file, so onFrameData no longer writes once
     * isRecording turns false.
     */
    public void stopRecord() {
        if (m_record != null) {
            DHPlayer.stopRecord(m_nativePlayer);
            m_record.closeRecord();
        }
    }

    public void translate(float fX, float fY) {
        if (null != m_playView) {
            if (m_playView instanceof BasicGLSurfaceView) {
                ((BasicGLSurfaceView) m_playView).translate(fX, fY);
            } else if (m_playView instanceof BasicSurfaceView) {
                ((BasicSurfaceView) m_playView).translate(fX, fY);
            }
        }
    }
}
