/*
 * Runs a grid of live camera windows on top of BaseWindowManager. It turns channel records into
 * real-time camera objects, hands them to the window component to play, and passes window gestures
 * and player events on to a PreviewCallback listener. The constructor registers the instance as
 * the SDK's message callback and destroy removes it, so device and play-result messages arrive
 * through invoke. PTZ, door and capability calls get a login handle for each call and release it
 * through LoginManager afterwards. Instant playback swaps the selected window to a companion
 * playback camera and back, while saveState and restoreState keep the channel list and split count
 * in PreviewStateHolder.
 */
package com.mm.android.direct.cctv.preview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.base.BaseWindowManager;
import com.mm.android.direct.commonmodule.util.ClickUtil;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager2;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.PlaybackWindowState;
import com.mm.data.PreviewStateHolder;
import com.mm.logic.device.login.ConnectionManager;
import com.mm.logic.device.ptz.PtzManager;
import com.mm.protocol.PtzRequest;
import com.mm.protocol.PtzResult;
import com.mm.uc.IWindowComponent.FlashMode;
import com.mm.uc.IWindowListener.ControlType;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.ZoomType;
import com.mm.util.stream.StreamTypeMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LivePreviewManager extends BaseWindowManager implements CB_fMessageCallBack {
    /**
     * Handler that onPlayFinished posts its work to. It must be set through setCallbackHandler
     * before any play can finish.
     */
    private Handler callbackHandler;

    /**
     * Receives every relayed event. Each use checks for null because destroy clears it and a
     * caller may never set it.
     */
    private PreviewCallback listener;

    /**
     * While true, saveState returns without saving and the open control click is ignored.
     */
    private boolean stateLocked = false;

    /**
     * Set by an accepted open click and cleared only through setOpenPending, so further open
     * clicks are dropped until the caller resets it.
     */
    private boolean openPending = false;

    /**
     * True while the selected window shows instant playback instead of live video.
     * stopInstantPlayback does nothing unless this is set.
     */
    private boolean playbackActive = false;

    /**
     * Pool that runs the timed PTZ commands off the caller's thread. It is sized at three times
     * the maximum window count and shut down in destroy.
     */
    private ExecutorService executor = null;

    /**
     * Window tracked for instant playback, with -1 meaning none. Starting or stopping playback
     * resets it to -1; only setPlaybackWindow gives it another value.
     */
    private int playbackWindow = -1;

    /**
     * A margin of 16 density-independent units converted to pixels and truncated to int. For
     * example, a density of 1.5 gives 24 and a density of 2.0 gives 32.
     */
    public static final int CELL_MARGIN = (int) (16 * com.mm.android.direct.commonmodule.widget.ScreenInfo.density);

    /**
     * From this point on, every SDK device message is delivered to invoke on this instance, until
     * destroy unregisters it.
     */
    public LivePreviewManager() {
        executor = Executors.newFixedThreadPool(com.mm.android.direct.gdmssphone.AppConstants.maxWindowCount * 3);
        INetSDK.SetDVRMessCallBack(this);
    }

    /**
     * Builds the live camera for a channel, taking the login parameters from the owning device. If
     * the device cannot be found, the camera is returned with default fields and no login
     * parameters.
     */
    private DirectRTCamera buildCamera(ChannelInfo channelInfo) {
        DirectRTCamera camera = new DirectRTCamera();
        DeviceInfo device = DeviceManager.getInstance().getDeviceByChannelId(channelInfo.getId());
        if (device != null) {
            LogHelper.d("LivePreviewManager", "设备ID：" + device.getId(), null);
            camera.loginParam = ConnectionManager.getInstance().getLoginParam(device);
            // A negative channel number encodes a grouped channel: -n maps to base channel (n-1)
            // times the group size. Type 4 uses a group of 4 with stream type 7, and any other
            // type uses 16 with stream type 10. For example, -2 gives channel 4 for type 4 and
            // channel 16 otherwise.
            if (channelInfo.getChannelNumber() < 0) {
                if (channelInfo.getType() == 4) {
                    camera.streamType = 7;
                    camera.channel = ((-channelInfo.getChannelNumber()) - 1) * 4;
                } else {
                    camera.streamType = 10;
                    camera.channel = ((-channelInfo.getChannelNumber()) - 1) * 16;
                }
            } else {
                // Ordinary channels keep their number, and the stream type is mapped from the
                // device's stream setting.
                camera.channel = channelInfo.getChannelNumber();
                camera.streamType = StreamTypeMapper.toLiveStreamType(device.getStreamSetting());
            }
        }
        return camera;
    }

    /**
     * Parses the camera's deviceID string as an int, finds the device and asks ConnectionManager
     * for its handle. Returns null for a window without a camera. Callers release the handle by
     * its deviceId once they are done.
     */
    private LoginHandle getLoginHandle(int winIndex) {
        DirectBaseCamera camera = (DirectBaseCamera) windowComponent.getCamera(winIndex);
        if (camera == null) return null;
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(Integer.parseInt(camera.loginParam.deviceID));
        LoginHandle handle = ConnectionManager.getInstance().getLoginHandle(device);
        return handle;
    }

    /**
     * Sends access-open command 254 for the given target and channel, waiting up to 5000 ms.
     * Returns 0 on success. If no login handle was obtained it returns the login error code, and
     * if the control call fails it returns the SDK's last error.
     */
    public int openDoor(DeviceInfo device, String targetId, int channel) {
        LoginHandle loginHandle = ConnectionManager.getInstance().getLoginHandle(device);
        if (loginHandle.handle == 0) return loginHandle.errorCode;
        LogHelper.d("door", "开锁,targetID： " + targetId + ",channelNum:" + channel, null);
        NET_CTRL_ACCESS_OPEN msg = new NET_CTRL_ACCESS_OPEN();
        msg.nChannelID = channel;
        msg.szTargetID = targetId;
        boolean br = INetSDK.ControlDevice(loginHandle.handle, 254, msg, 5000);
        // The login reference is released whether the control call succeeded or not.
        LoginManager.instance().release(String.valueOf(device.getId()));
        if (br == true) {
            LogHelper.d("door", "开锁成功", null);
            return 0;
        }
        LogHelper.d("door", "开锁失败", null);
        return INetSDK.GetLastError();
    }

    @Override
    public void destroy() {
        // The listener is cleared first so callbacks arriving during teardown are not forwarded.
        // The executor then stops accepting PTZ tasks, and the SDK callback is unregistered.
        listener = null;
        executor.shutdown();
        INetSDK.SetDVRMessCallBack(null);
        super.destroy();
    }

    /**
     * Queues a short PTZ step on the executor and returns at once. The task sends the command with
     * stop false, sleeps 200 ms so the caller's thread is not blocked, then sends it again with
     * stop true. It does nothing if the window has no camera, its stream is not playing or no
     * handle is available.
     */
    public void sendPtzCommandAsync(final int windowIndex, final int ptzType, final byte param0, final byte param1) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                DirectBaseCamera camera = (DirectBaseCamera) windowComponent.getCamera(windowIndex);
                if (camera == null || windowComponent.isStreamPlayed(windowIndex) == false) return;
                LoginHandle loginHandle = getLoginHandle(windowIndex);
                if (loginHandle == null || loginHandle.handle == 0L) return;
                INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, ptzType, param0, param1, (byte) 0, false);
                try {
                    // If the sleep is interrupted, the trace is printed and the stop command is
                    // still sent.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, ptzType, param0, param1, (byte) 0, true);
                // The handle is released only after both commands; the early returns above never
                // obtained one to release.
                LoginManager.instance().release(loginHandle.deviceId);
            }
        };
        Future<?> result = executor.submit(r);
        LogHelper.i("LivePreviewManager", "executorService.submit ret:" + result, null);
    }

    /**
     * Synchronous single PTZ command, where the caller chooses the stop flag. It uses the same
     * guards and the same handle release as the async version.
     */
    public void sendPtzCommand(int winIndex, int ptzType, byte param0, byte param1, boolean stop) {
        DirectBaseCamera camera = (DirectBaseCamera) windowComponent.getCamera(winIndex);
        if (camera == null || windowComponent.isStreamPlayed(winIndex) == false) return;
        LoginHandle loginHandle = getLoginHandle(winIndex);
        if (loginHandle == null || loginHandle.handle == 0L) return;
        INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, ptzType, param0, param1, (byte) 0, stop);
        LoginManager.instance().release(loginHandle.deviceId);
    }

    /**
     * Checks only the cells on the current page: positions page*pageNum up to (page+1)*pageNum-1,
     * so page 1 with 4 cells checks positions 4 to 7. Each position is mapped to a window index.
     * Every window showing a camera of the given device gets message 105 with its index and a
     * text.
     */
    public void notifyDeviceDisconnected(int deviceId, Activity activity) {
        int page = windowComponent.getCurrentPage();
        int pageNum = windowComponent.getPageCellNumber();
        for (int i = page * pageNum; i < (page + 1) * pageNum; i++) {
            int winIndex = windowComponent.getWinIndex(i);
            DirectBaseCamera camera = (DirectBaseCamera) windowComponent.getCamera(winIndex);
            if (camera == null) continue;
            if (deviceId != Integer.parseInt(camera.loginParam.deviceID)) continue;
            ChannelInfo channelInfo = getChannelByWindow(winIndex);
            // If the channel no longer exists, the stream is left running and the text says the
            // channel does not exist.
            if (channelInfo == null) {
                Bundle b = new Bundle();
                b.putInt("num", winIndex);
                b.putString("textName", activity.getString(R.string.push_chn_not_exist));
                if (listener == null) continue;
                listener.onWindowMessage(105, b);
                continue;
            }

            // The stream is stopped before the disconnect text is built from the device and
            // channel names.
            windowComponent.stopAsync(winIndex);
            String name;
            int macIndex = channelInfo.getDeviceId();
            DeviceInfo device = DeviceManager.getInstance().getDeviceById(macIndex);
            name = device.getName() + "-" + channelInfo.getName();
            Bundle b = new Bundle();
            b.putInt("num", winIndex);
            b.putString("textName", activity.getString(R.string.dev_state_disconnected) + " - " + name);
            if (listener == null) continue;
            listener.onWindowMessage(105, b);
        }
    }

    /**
     * Does nothing unless instant playback is active. Otherwise it notifies the listener, clears
     * the flags and playback state, and, if isPlayLived is set, switches toWindowIndex back to its
     * live player and restarts it.
     */
    public void stopInstantPlayback(int toWindowIndex, boolean isPlayLived) {
        if (playbackActive == true) {
            LogHelper.d("playback", "关闭即时回放", null);
            if (listener != null) listener.onInstantPlaybackChanged(false, toWindowIndex);
            playbackActive = false;
            playbackWindow = -1;
            clearPlaybackState();
            if (isPlayLived) {
                windowComponent.switchPlayer(toWindowIndex, true);
                windowComponent.playAsync(toWindowIndex);
            }
        }
    }

    public void setCallbackHandler(Handler callbackThreadHandler) {
        callbackHandler = callbackThreadHandler;
    }

    /**
     * The callback is stored both in the base class and here, so base-handled events and events
     * relayed by this class reach the same listener.
     */
    public void setListener(PreviewCallback callback) {
        super.setListener(callback);
        this.listener = callback;
    }

    /**
     * The position in the list becomes the window index, so the ids go to windows 0 to n-1. An
     * unknown id leaves its window empty without shifting later ones. Instant playback is closed
     * first without a live restart, because the whole page is stopped, rebuilt and played again
     * here.
     */
    public void playCameras(List<Integer> windows) {
        stopInstantPlayback(playbackWindow, false);
        windowComponent.stopCurPageAsync();
        windowComponent.clearCameras(windows.size());
        for (int i = 0; i < windows.size(); i++) {
            ChannelInfo chn = ChannelManager2.getInstance().getChannelById(windows.get(i).intValue());
            if (chn == null) continue;
            DirectRTCamera camera = buildCamera(chn);
            windowComponent.addCamera(i, camera);
            // Each filled window gets a new TalkWindowItem under the key "winCell". getWindowCell
            // and isWindowFlagSet read it back.
            TalkWindowItem cell = new TalkWindowItem();
            windowComponent.addFlag(i, "winCell", cell);
        }
        windowComponent.playCurPageAsync();
        if (listener != null) listener.onCamerasChanged();
    }

    /**
     * Passing false re-enables the open control after an open click has been handled.
     */
    public void setOpenPending(boolean pending) {
        openPending = pending;
    }

    public boolean isPlaybackActive() {
        return playbackActive;
    }

    public int getPlaybackWindow() {
        return playbackWindow;
    }

    public void setPlaybackWindow(int playbackWindow) {
        this.playbackWindow = playbackWindow;
    }

    /**
     * With check set, an empty grid is not saved, so refreshing an empty grid keeps the earlier
     * layout. Channel ids are collected in the camera map's key iteration order. The first save
     * creates the stored state and later saves update it.
     */
    public void saveState(boolean check) {
        if (check && windowComponent.isCameraMapEmpty()) return;
        if (stateLocked == true) return;
        PlaybackWindowState state = new PlaybackWindowState();
        state.setSplitNumber(windowComponent.getPageCellNumber());
        List<Integer> channels = new ArrayList<Integer>();
        Map<Integer, Camera> cameras = windowComponent.getAllCameras();
        for (Integer index : cameras.keySet()) {
            ChannelInfo channel = getChannelByCamera((DirectBaseCamera) cameras.get(index));
            // Cameras whose channel can no longer be resolved are dropped. On restore, playCameras
            // places the remaining ids in windows 0, 1 and so on, so later channels move down.
            if (channel == null) continue;
            channels.add(Integer.valueOf(channel.getId()));
        }
        state.setChannelIds(channels);
        if (PreviewStateHolder.getInstance().getState() == null) PreviewStateHolder.getInstance().saveState(state);
        else PreviewStateHolder.getInstance().updateState(state);
    }

    /**
     * Adds and plays a single window without stopping the others. Returns false and changes
     * nothing when the channel id is unknown.
     */
    public boolean addCameraToWindow(int winIndex, int channelIndex) {
        ChannelInfo chn = ChannelManager2.getInstance().getChannelById(channelIndex);
        if (chn == null) return false;
        DirectRTCamera camera = buildCamera(chn);
        windowComponent.addCamera(winIndex, camera);
        TalkWindowItem cell = new TalkWindowItem();
        windowComponent.addFlag(winIndex, "winCell", cell);
        windowComponent.playAsync(winIndex);
        if (listener != null) listener.onCamerasChanged();
        return true;
    }

    /**
     * Asks for the "MPTZ" capability by the selected device's serial number. Returns 3 if it is
     * supported and 4 if not. It returns 5 when no window is selected with a device, or when the
     * query's error code is -7777.
     */
    public int getPtzCapability() {
        DeviceInfo device = getSelectedDevice();
        int rt = 5;
        if (device != null) {
            PtzRequest request = new PtzRequest();
            request.target = device.getSerialNumber();
            request.capability = new String("MPTZ");
            PtzResult result = new PtzResult();
            LoginHandle loginHandle = ConnectionManager.getInstance().getLoginHandle(device);
            long handle = loginHandle.handle;
            boolean isSupport = PtzManager.getInstance().queryCapability(handle, request, result);
            // A handle is released only when one was actually obtained.
            if (handle != 0L) LoginManager.instance().release(loginHandle.deviceId);
            if (result.errorCode != -7777) {
                if (isSupport) rt = 3; else rt = 4;
            }
        }
        return rt;
    }

    /**
     * Returns the item stored by playCameras or addCameraToWindow, or null for a window never
     * filled by them.
     */
    public TalkWindowItem getWindowCell(int index) {
        return (TalkWindowItem) windowComponent.getFlag(index, "winCell");
    }

    /**
     * Sets the NORMAL state and turns off toolbar buttons 2, 1 and 0. setWindowPlaying ties those
     * buttons to recording, the window item flag and zoom.
     */
    public void setWindowNormal(int index) {
        setWindowState(WindowState.NORMAL, index, null);
        windowComponent.stopToolbarBtnFlash(index, 2, FlashMode.Normal);
        windowComponent.stopToolbarBtnFlash(index, 1, FlashMode.Normal);
        windowComponent.stopToolbarBtnFlash(index, 0, FlashMode.Normal);
    }

    /**
     * Re-syncs the three toolbar indicators to the window's current state. Button 2 lights while
     * recording, button 1 while the item flag is active and button 0 while zoomed above 1.0.
     */
    public void setWindowPlaying(int index) {
        setWindowState(WindowState.PLAYING, index, null);
        if (windowComponent.isRecording(index)) windowComponent.startToolbarBtnFlash(index, 2, FlashMode.Normal);
        else windowComponent.stopToolbarBtnFlash(index, 2, FlashMode.Normal);
        if (isWindowFlagSet(index)) windowComponent.startToolbarBtnFlash(index, 1, FlashMode.Normal);
        else windowComponent.stopToolbarBtnFlash(index, 1, FlashMode.Normal);
        if (isWindowZoomed(index)) windowComponent.startToolbarBtnFlash(index, 0, FlashMode.Normal);
        else windowComponent.stopToolbarBtnFlash(index, 0, FlashMode.Normal);
    }

    /**
     * Same as setWindowNormal but with the PROGRESS state, so no indicator stays lit while a
     * stream is loading.
     */
    public void setWindowProgress(int index) {
        setWindowState(WindowState.PROGRESS, index, null);
        windowComponent.stopToolbarBtnFlash(index, 2, FlashMode.Normal);
        windowComponent.stopToolbarBtnFlash(index, 1, FlashMode.Normal);
        windowComponent.stopToolbarBtnFlash(index, 0, FlashMode.Normal);
    }

    /**
     * Same pattern for the REFRESH state.
     */
    public void setWindowRefresh(int index) {
        setWindowState(WindowState.REFRESH, index, null);
        windowComponent.stopToolbarBtnFlash(index, 2, FlashMode.Normal);
        windowComponent.stopToolbarBtnFlash(index, 1, FlashMode.Normal);
        windowComponent.stopToolbarBtnFlash(index, 0, FlashMode.Normal);
    }

    public void refresh() {
        // The layout is saved before the windows are refreshed, and an empty grid is skipped, so a
        // refresh never wipes the stored layout.
        this.saveState(true);
        super.refreshWindows();
        if (listener != null) listener.onRefreshed();
    }

    /**
     * Replays the saved layout only when the grid has no cameras. A saved state with no channels
     * sends onDeviceMessage(0L), and no saved state does nothing. Otherwise the split count is
     * restored before playCameras runs. A grid that already has cameras is just refreshed.
     */
    public void restoreState() {
        if (windowComponent.getAllCameras().size() == 0) {
            PlaybackWindowState state = PreviewStateHolder.getInstance().getState();
            if (state != null) {
                int perwinNum = state.getSplitNumber();
                List<Integer> ids = state.getChannelIds();
                if (ids.size() == 0) {
                    if (listener != null) listener.onDeviceMessage(0L);
                } else {
                    if (listener != null) listener.onRestoreSplit(perwinNum);
                    this.playCameras(ids);
                }
            }
        } else this.refresh();
    }

    @Override
    public void toggleAudio(int index) {
        if (windowComponent != null) {
            // All audio is closed first, so at most one window plays sound. Turning audio off
            // leaves every window silent, and turning it on plays only the given window.
            windowComponent.closeAllAudio();
            if (audioEnabled) audioEnabled = false;
            else {
                audioEnabled = true;
                windowComponent.playAudio(index);
            }
            if (listener != null) listener.onAudioStateChanged(audioEnabled);
        }
    }

    /**
     * SDK message hook. Codes 12291 and 12299 go to onDeviceMessage and onDeviceNotify with the
     * login id and return true. Code 12295 carries a DEV_PLAY_RESULT and is handled only for
     * windows on the current page. Every other code, and every 12295 path, returns false.
     */
    @Override
    public boolean invoke(int lCommand, long lLoginID, Object pStuEvent, String pchDVRIP, int nDVRPort) {
        LogHelper.d("door", "异常回调:" + lCommand, null);
        if (lCommand == 12291) {
            if (listener != null) listener.onDeviceMessage(lLoginID);
            return true;
        }
        if (lCommand == 12299) {
            if (listener != null) listener.onDeviceNotify(lLoginID);
            return true;
        }
        if (lCommand == 12295) {
            long playHandle = ((DEV_PLAY_RESULT) pStuEvent).lPlayHandle;
            int realWindowIndex = windowComponent.getWinIndexByPlayHandle(playHandle);
            int pos = windowComponent.getWinPosition(realWindowIndex);
            int first = windowComponent.getCurrentPage() * windowComponent.getPageCellNumber();
            int last = first + windowComponent.getPageCellNumber();
            // Position range of the current page. For example, page 1 with 4 cells accepts
            // positions 4 to 7.
            if (pos >= first && pos < last) {
                DirectBaseCamera camera = (DirectBaseCamera) windowComponent.getCamera(realWindowIndex);
                if (camera == null) return false;
                int macIndex = Integer.parseInt(camera.loginParam.deviceID);
                DeviceInfo macObj = DeviceManager.getInstance().getDeviceById(macIndex);
                if (macObj == null) return false;
                ChannelInfo chnObj = ChannelManager2.getInstance().getChannelByNumber(macIndex, camera.channel);
                if (chnObj == null) return false;
                Bundle bundle = new Bundle();
                bundle.putInt("num", realWindowIndex);
                bundle.putString("textName", macObj.getName() + "-" + chnObj.getName());
                // Result code 1 sends message -2147483269, code 20 sends nothing and any other
                // code sends 107. Each carries the window index and the device-channel name.
                if (((DEV_PLAY_RESULT) pStuEvent).dwResultCode == 1) {
                    if (listener != null) listener.onWindowMessage(-2147483269, bundle);
                } else if (((DEV_PLAY_RESULT) pStuEvent).dwResultCode != 20) if (listener != null) listener.onWindowMessage(107, bundle);
            }
        }
        return false;
    }

    public void stopAudio() {
        // Acts only when audio is on, so the listener is not told about a change that did not
        // happen.
        if (audioEnabled) {
            windowComponent.closeAllAudio();
            audioEnabled = false;
            if (listener != null) listener.onAudioStateChanged(audioEnabled);
        }
    }

    /**
     * Works on the selected window. If playback is active, it returns that window to live.
     * Otherwise it requires a playing stream and points a playback camera at the last
     * playbackTimeSeconds before the window's current time, then switches the player and plays.
     * For example, with a current time of 1000000 and 30 seconds, the range is 999970 to 1000000.
     */
    public void toggleInstantPlayback(int playbackTimeSeconds) {
        int winIndex = windowComponent.getSelectedWindowIndex();
        DirectBaseCamera camera = (DirectBaseCamera) windowComponent.getCamera(winIndex);
        if (camera == null) return;
        // A lit zoom indicator on button 0 is turned off before switching in either direction.
        if (isWindowZoomed(winIndex)) windowComponent.stopToolbarBtnFlash(winIndex, 0, FlashMode.Normal);
        if (playbackActive) {
            LogHelper.d("playback", "关闭即时回放，跳转到监视", null);
            stopInstantPlayback(winIndex, true);
        } else {
            if (windowComponent.isStreamPlayed(winIndex) == false) return;
            LogHelper.d("playback", "开始即时回放：", null);
            playbackActive = true;
            // Starting playback clears the tracked window; callers set it afterwards through
            // setPlaybackWindow.
            playbackWindow = -1;
            if (listener != null) listener.onInstantPlaybackChanged(true, winIndex);
            Camera camera1 = windowComponent.getBrotherCamera(winIndex);
            long now = windowComponent.getCurTime(winIndex);
            if (camera1 == null) {
                LogHelper.d("playback", "第一次即时回放，添加Brothercamera", null);
                DirectPBCamera directPBCamera = new DirectPBCamera();
                directPBCamera.loginParam = camera.loginParam;
                directPBCamera.channel = camera.channel;
                // The playback stream type is derived from the live camera's stream type each time
                // playback starts.
                directPBCamera.streamType = StreamTypeMapper.toPlaybackStreamType(camera.getStreamType());
                directPBCamera.beginTime = now - playbackTimeSeconds;
                directPBCamera.endTime = now;
                // The times are in seconds, so they are multiplied by 1000 for Date, which takes
                // milliseconds.
                Date beginTime = new Date((now - playbackTimeSeconds) * 1000);
                Date endTime = new Date(now * 1000);
                LogHelper.d("playback", "时间为：" + beginTime.toGMTString() + "----" + endTime.toGMTString(), null);
                // The playback camera is registered under the live index plus 10000, which
                // toRealWindowIndex later strips.
                windowComponent.addBrotherCamera(winIndex, 10000, directPBCamera);
            } else {
                LogHelper.d("playback", "即时回放，修改Brothercamera时间", null);
                // On later starts the existing playback camera is reused: only its time range and
                // stream type are rewritten, and it is registered again.
                DirectPBCamera directPBCamera = (DirectPBCamera) camera1;
                Time beginTime = new Time(windowComponent.getCurTime(winIndex) - playbackTimeSeconds);
                Time endTime = new Time(windowComponent.getCurTime(winIndex));
                directPBCamera.beginTime = windowComponent.getCurTime(winIndex) - playbackTimeSeconds;
                directPBCamera.endTime = windowComponent.getCurTime(winIndex);
                directPBCamera.streamType = StreamTypeMapper.toPlaybackStreamType(camera.getStreamType());
                LogHelper.d("playback", "时间为：" + beginTime.toString() + "----" + endTime.toString() + "-----码流：" + directPBCamera.streamType, null);
                windowComponent.addBrotherCamera(winIndex, 10000, directPBCamera);
            }
            windowComponent.switchPlayer(winIndex, true);
            windowComponent.playAsync(winIndex);
        }
    }

    public boolean isSelectedPlaying() {
        int winIndex = windowComponent.getSelectedWindowIndex();
        return windowComponent.isStreamPlayed(winIndex);
    }

    /**
     * A window counts as valid only if it has a resolvable channel whose type is not -1.
     */
    public boolean isSelectedValid() {
        ChannelInfo channelInfo = getSelectedChannel();
        if (channelInfo != null && channelInfo.getType() != -1) return true;
        else return false;
    }

    public boolean isWindowOnCurrentPage(int winIndex) {
        // The playback offset is stripped first. A window without a camera is never reported as on
        // the page.
        int realIndex = toRealWindowIndex(winIndex);
        if (windowComponent.getCamera(realIndex) == null) return false;
        int winPosition = windowComponent.getWinPosition(realIndex);
        int currentPage = windowComponent.getCurrentPage();
        int pageCellNumber = windowComponent.getPageCellNumber();
        if (winPosition >= currentPage * pageCellNumber && winPosition < (currentPage + 1) * pageCellNumber) return true;
        return false;
    }

    public void playAudioOnWindow(int winIndex) {
        // Moves audio to winIndex only while audio is on; when audio is off this does nothing.
        if (audioEnabled) {
            windowComponent.closeAllAudio();
            windowComponent.playAudio(winIndex);
        }
    }

    public boolean isSelectedRecording() {
        int winIndex = windowComponent.getSelectedWindowIndex();
        return windowComponent.isRecording(winIndex);
    }

    public DeviceInfo getSelectedDevice() {
        int winIndex = windowComponent.getSelectedWindowIndex();
        return getDeviceByWindow(winIndex);
    }

    public boolean isWindowFlagSet(int index) {
        TalkWindowItem item = getWindowCell(index);
        // Windows without an item report false.
        return item == null ? false : item.isActive();
    }

    public boolean isWindowZoomed(int index) {
        // The window counts as zoomed only when its scale is strictly above 1.0; exactly 1.0 does
        // not count.
        return windowComponent.getScale(index) > 1.0f;
    }

    @Override
    public void onControlClick(int index, ControlType ctrlType) {
        // Fast repeated taps are dropped before any control type is checked.
        if (ClickUtil.isFastDoubleClick()) return;
        if (ctrlType == ControlType.Control_Open) {
            if (!stateLocked && !openPending) {
                // Pending is set before the listener is notified, so repeated opens are ignored
                // until setOpenPending(false) is called.
                openPending = true;
                if (listener != null) listener.onOpenClick(index);
            }
        } else if (ctrlType == ControlType.Control_Reflash) {
            if (listener != null) listener.onRefreshClick(index);
        } else if (ctrlType == ControlType.Control_Help) {
            if (listener != null) listener.onHelpClick(index);
        }
    }

    @Override
    public void onEZoomEnd(int index) {
        super.onEZoomEnd(index);
    }

    @Override
    public void onEZooming(int index, float scale) {
        // The zoom indicator on button 0 is updated only while the selected window is playing. A
        // scale at or below 1 turns it off and anything above turns it on.
        if (isSelectedPlaying()) {
            if (scale <= 1) windowComponent.stopToolbarBtnFlash(index, 0, FlashMode.Normal);
            else windowComponent.startToolbarBtnFlash(index, 0, FlashMode.Normal);
        }
    }

    @Override
    public void onMaximineWindowSize(int index, int w, int h) {
        super.onMaximineWindowSize(index, w, h);
        if (listener != null) listener.onWindowMaximized(index, w, h);
    }

    @Override
    public void onMoveWindowBegin(int index) {
        super.onMoveWindowBegin(index);
        // The base class always sees the move. The listener is told only when the window holds a
        // camera.
        if (windowComponent.getCamera(index) != null) {
            if (listener != null) listener.onMoveWindowBegin(index);
        }
    }

    @Override
    public boolean onMoveWindowEnd(int index, float startX, float startY) {
        // Both paths return the base result; only the listener notification depends on a camera
        // being present.
        if (windowComponent.getCamera(index) == null) return super.onMoveWindowEnd(index, startX, startY);
        if (listener != null) listener.onMoveWindowEnd(index, startX, startY);
        return super.onMoveWindowEnd(index, startX, startY);
    }

    @Override
    public void onMovingWindow(int index, float startX, float startY) {
        super.onMovingWindow(index, startX, startY);
        if (windowComponent.getCamera(index) != null) {
            if (listener != null) listener.onMovingWindow(index, startX, startY);
        }
    }

    @Override
    public void onPTZZoomBegin(int index) {
        super.onPTZZoomBegin(index);
        if (listener != null) listener.onPtzZoomStarted(index);
    }

    @Override
    public void onPTZZoomEnd(int index, ZoomType type) {
        super.onPTZZoomEnd(index, type);
        if (listener != null) listener.onPtzZoomEnded(index, type);
    }

    @Override
    public void onPlayFinished(int winIndex) {
        super.onPlayFinished(winIndex);
        // The work is posted to callbackHandler so stopInstantPlayback runs on that handler's
        // thread. The index may carry the 10000 playback offset, so it is stripped before
        // switching back to live.
        callbackHandler.post(new Runnable() {

            @Override
            public void run() {
                int realIndex = toRealWindowIndex(winIndex);
                LogHelper.d("playback", "即时回放结束回调，跳转到监视", null);
                stopInstantPlayback(realIndex, true);
            }
        });
    }

    @Override
    public void onPlayerResult(int winIndex, int playResult, int type) {
        LogHelper.d("LivePreviewManager", "onPlayerResult:" + winIndex + ",type:" + type, null);
        // Forwarded without calling the base implementation.
        if (listener != null) listener.onPlayerResult(winIndex, playResult, type);
    }

    @Override
    public void onRecordStop(int winIndex, int result) {
        super.onRecordStop(winIndex, result);
        if (listener != null) listener.onRecordStop(winIndex, result);
    }

    @Override
    public void onResumeWindowSize(int index, int w, int h) {
        super.onResumeWindowSize(index, w, h);
        if (listener != null) listener.onWindowResumed(index, w, h);
    }

    @Override
    public void onSelectWinIndexChange(int oldWinIndex, int newWinIndex) {
        super.onSelectWinIndexChange(oldWinIndex, newWinIndex);
        if (listener != null) listener.onSelectWinIndexChange(oldWinIndex, newWinIndex);
    }

    @Override
    public void onSlippingBegin(Direction direction) {
        super.onSlippingBegin(direction);
        if (listener != null) listener.onSlideBegin(direction);
    }

    @Override
    public void onSlippingEnd(Direction direction) {
        super.onSlippingEnd(direction);
        if (listener != null) listener.onSlideEnd(direction);
    }

    @Override
    public void onSplitNumber(int splitNum, int beginNum, int linkLineNum, int linkColumnNum) {
        // Split changes go only to the listener; the base implementation is not called.
        if (listener != null) listener.onSplitChanged(splitNum, beginNum, linkLineNum, linkColumnNum);
    }

    @Override
    public void onSwapCell(int dstWinIndex, int srcWinIndex) {
        super.onSwapCell(dstWinIndex, srcWinIndex);
        if (listener != null) listener.onCellsSwapped(dstWinIndex, srcWinIndex);
    }

    @Override
    public boolean onWindowDBClick(int winIndex, int playResult) {
        // The listener's return value is passed back, and false is returned without a listener.
        if (listener != null) return listener.onWindowDoubleClick(winIndex, playResult);
        return false;
    }

    @Override
    public boolean onWindowLongPressBegin(int index, Direction direction) {
        // Same rule: the listener decides, and false is returned when there is none.
        if (listener != null) return listener.onWindowLongPress(index, direction);
        return false;
    }

    @Override
    public void onWindowSelected(int index) {
        super.onWindowSelected(index);
        if (listener != null) listener.onWindowSelected(index);
    }

    // Instant playback windows are added with an offset of 10000 to the live window index
    public int toRealWindowIndex(int index) {
        if (index >= 10000) return index - 10000; else return index;
    }

    /**
     * Returns null for a window without a camera. The camera's deviceID string is parsed as an int
     * to look up the device.
     */
    public DeviceInfo getDeviceByWindow(int winIndex) {
        DirectBaseCamera camera = (DirectBaseCamera) windowComponent.getCamera(winIndex);
        if (camera == null) return null;
        int macIndex = Integer.valueOf(camera.loginParam.deviceID);
        DeviceInfo macObj = DeviceManager.getInstance().getDeviceById(macIndex);
        return macObj;
    }
}
