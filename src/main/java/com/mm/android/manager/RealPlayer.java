/*
 * Drives live preview for one channel tile. It pairs a network stream (realPlayHandle, from
 * AVNetSDK) with a local decoder/render stream (m_hPlayHandle, from AVPlaySDK). requestPlay and
 * requestStop do not act directly: they queue open/close tasks, and onTask runs them one by one on
 * the task center's thread. onData copies network packets into the decoder only while a view is
 * attached and state is not CLOSED. Decoder and play callbacks are passed on to the
 * IPlayerEventListenr with the tile's itemIndex. init must run before attachPlayView, and
 * attachPlayView before detachPlayView.
 */
package com.mm.android.manager;

import android.util.Log;
import android.view.View;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_MediaInfo;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IAV_DataListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class RealPlayer implements IAV_NetWorkListener, ITaskReceiver, IAV_DataListener,
        IPlayListener, IAV_PlayerEventListener {

    /**
     * PLAYING is set while a connection is in progress, PLAYED once AV_RealPlay returns a handle,
     * and CLOSED after a failure or a close task; onData feeds the decoder only when the state is
     * not CLOSED.
     */
    public static enum State {
        PLAYING, PLAYED, CLOSED
    }

    private static final int IMAGEQUALITY = 100;

    /**
     * The stream values 0/1 go straight into AV_IN_RealPlay.nSubType; the task codes 0..3 are Task
     * types held in the tasks queue.
     */
    private static final int MAIN_STREAM = 0;
    private static final int SUB_STREAM = 1;
    private static final int OPEN_MAIN_STREAM = 0;
    private static final int CLOSE_MAIN_STREAM = 1;
    private static final int OPEN_SUB_STREAM = 2;
    private static final int CLOSE_SUB_STREAM = 3;

    /**
     * Set to newStreamType when a play request is queued, and again to the opened subtype after
     * AV_RealPlay succeeds; requestStop reads it to choose which close task to queue.
     */
    private int currentStreamType = SUB_STREAM; // 当前播放码流类型
    private int newStreamType = SUB_STREAM; // 预期的码流类型
    /**
     * Read by onTask; a player whose flag is set and which is in the manager's delete list has its
     * decoder stream closed and is removed from that list.
     */
    private boolean needDelete = false; // 是否需要把这个播放器删除了
    private boolean isAttachView = false; // 播放器是否已绑定播放视图
    /**
     * Static, so attach, detach and onData are serialized across every RealPlayer instance, not
     * just within one.
     */
    private static byte[] detachViewLock = new byte[0];

    private IPlayHandle m_hPlayHandle = null;
    private AV_HANDLE realPlayHandle;
    private IPlayerEventListenr playerEventListenr;
    private View playView;
    private int curPlayerTime = 0; // 记录播放时间
    /**
     * Scratch value for checkTaskList; -1 means no task of the requested type was found.
     */
    private int startRemoveIndex;
    private boolean isPlaying = false;
    public State state = State.CLOSED;
    private final Object stateLock = new Object();
    private boolean isWaitAllTaskFinished = false;
    private int itemIndex;
    /**
     * Pending tasks in FIFO order. The head stays in the list while onTask runs it and is removed
     * only afterwards, so a non-empty list means a drain loop is already active.
     */
    private ArrayList<Task> tasks = new ArrayList<Task>();
    private TaskProcessorCenter taskCenter = TaskProcessorCenter.instance();
    private PlayerItem playerItem;
    private DeviceManager deviceManager = DeviceManager.instance();

    public RealPlayer(PlayerItem item, int index) {
        super();
        playerItem = item;
        itemIndex = index;
        startRemoveIndex = -1;
    }

    /**
     * Queues newTaskType unless a task of that type is already queued; in that case every task
     * after it is dropped instead. Example: queue [OPEN_SUB, CLOSE_SUB] and a new OPEN_SUB give
     * [OPEN_SUB], which cancels the pending close. With four or more tasks queued, the request is
     * ignored.
     */
    private void checkTaskList(int newTaskType) {
        synchronized (tasks) {
            int j = tasks.size();
            if (j < 4) {
                for (int i = 0; i < j; i++) {
                    if (tasks.get(i).getType() == newTaskType) {
                        startRemoveIndex = i + 1;
                        break;
                    }
                }

                if (startRemoveIndex > 0) {
                    ArrayList<Task> tasksReadyToDelete = new ArrayList<Task>();
                    for (int i = startRemoveIndex; i < j; i++) {
                        tasksReadyToDelete.add(tasks.get(i));
                    }

                    tasks.removeAll(tasksReadyToDelete);
                    startRemoveIndex = -1;

                } else {
                    // Only the type matters to onTask, so the task carries no payload.
                    Task task = new Task(0, null);
                    task.setType(newTaskType);
                    tasks.add(task);
                }
            }
        }
    }

    /**
     * Hands this player to the task center as receiver; onTask then drains the queue until it is
     * empty.
     */
    private void requestProcessTask() {
        taskCenter.postTask(null, this);
    }

    /**
     * The view must implement IPlayView. If AVPlaySDK.play fails, the decoder stream is closed and
     * its handle dropped, so init must run again before this player can render.
     */
    public void attachPlayView(View view) {
        synchronized (detachViewLock) {
            playView = view;
            if (AVPlaySDK.play(m_hPlayHandle, (IPlayView)view, this)) {
                isAttachView = true;
                LogHelper.d("startRealPlay", itemIndex + "----" + view.toString(), new Throwable().getStackTrace()[0]);
                Log.d("RealplayerManager", itemIndex + "----" + view.toString());
            } else {
                LogHelper.d("startRealPlay", itemIndex + "----" + view.toString(), new Throwable().getStackTrace()[0]);
                AVPlaySDK.closeStream(m_hPlayHandle);
                m_hPlayHandle = null;
                isAttachView = false;
            }
        }
    }

    /**
     * 清除所有的任务队列
     */
    public void cleanTask() {
        synchronized (tasks) {
            tasks.clear();
        }
    }

    /**
     * 关闭音频
     */
    public boolean closeAudio() {
        return AVPlaySDK.closeAudio(m_hPlayHandle);
    }

    /**
     * playView must already have been set by attachPlayView, because it is dereferenced for
     * logging. Clearing isAttachView makes onData stop feeding the decoder.
     */
    public void detachPlayView() {
        synchronized (detachViewLock) {
            Boolean result = AVPlaySDK.stop(m_hPlayHandle);
            isAttachView = false;
            if (result) {
                Log.d("RealplayerManager", itemIndex + "----" + playView.toString());
            } else {
                Log.d("RealplayerManager", itemIndex + "----" + playView.toString());
            }
        }
    }

    public void enableImageScale(boolean isScale) {
        AVPlaySDK.EnableImageScale(m_hPlayHandle, isScale);
    }

    public void enableRender(boolean enable) {
        AVPlaySDK.enableRender(m_hPlayHandle, enable);
    }

    public int getCurPlayerTime() {
        return curPlayerTime;
    }

    public int getCurrentStreamType() {
        return currentStreamType;
    }

    public int getNewStreamType() {
        return newStreamType;
    }

    public View getPlayView() {
        return playView;
    }

    public IPlayerEventListenr getPlayerEventListenr() {
        return playerEventListenr;
    }

    public PlayerItem getPlayerItem() {
        return playerItem;
    }

    public AV_HANDLE getRealPlayHandle() {
        return realPlayHandle;
    }

    public float getScale() {
        return AVPlaySDK.getScale(m_hPlayHandle);
    }

    public float getTranslateX() {
        return AVPlaySDK.getTranslateX(m_hPlayHandle);
    }

    public float getTranslateY() {
        return AVPlaySDK.getTranslateY(m_hPlayHandle);
    }

    /**
     * Opens the decoder stream with no file source; a null handle is only logged, and later
     * AVPlaySDK calls then receive null.
     */
    public void init() {
        m_hPlayHandle = AVPlaySDK.openStream(null, 500, 0, false, null);
        if (null == m_hPlayHandle) {
            LogHelper.d("startRealPlay",
                    " \ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd",
                    new Throwable().getStackTrace()[0]);
        }
    }

    public boolean isAttachView() {
        synchronized (detachViewLock) {
            return isAttachView;
        }
    }

    public boolean isNeedDelete() {
        return needDelete;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public int onConnectStatus(AV_HANDLE arg0, boolean arg1, AV_HANDLE arg2, Object arg3) {
        return 0;
    }

    /**
     * Lock order is detachViewLock then stateLock, which matches the nesting in attachPlayView and
     * detachPlayView. The first 32 bytes of each packet are skipped. Example: length 1032 inputs
     * bytes 32..1031 (1000 bytes), and a packet of 32 bytes or fewer is dropped.
     */
    @Override
    public int onData(AV_HANDLE hPlayHandle, byte[] data, int type, int length,
            AV_MediaInfo mediaInfo, Object userData) {
        synchronized (detachViewLock) {
            if (isAttachView) {
                synchronized (stateLock) {
                    if (state != State.CLOSED && (length - 32) > 0) {
                        AVPlaySDK.inputData(m_hPlayHandle, data, 32, length - 32);
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public void onFrameLost(AV_HANDLE arg0) {

    }

    @Override
    public void onFrameRateChange(AV_HANDLE arg0, int arg1) {

    }

    @Override
    public int onLostFrame(IPlayHandle hPlayHandle) {
        return 0;
    }

    @Override
    public int onNotSupportStream(IPlayHandle hPlayHandle) {
        return 0;
    }

    @Override
    public void onNotSupportedEncode(AV_HANDLE arg0) {

    }

    @Override
    public void onPlayEvent(AV_HANDLE arg0, PlayEvent arg1) {

        if (playerEventListenr != null)
            playerEventListenr.onPlayStatus(arg1, itemIndex);
    }

    @Override
    public int onPlayPos(AV_HANDLE arg0, AV_PlayPosInfo arg1, Object arg2) {
        return 0;
    }

    @Override
    public int onPlayPosition(IPlayHandle hPlayHandle, int channel, int time, int timeStamp) {
        // Stores the stream timeStamp, not the time argument, as the value getCurPlayerTime
        // returns.
        curPlayerTime = timeStamp;
        if (playerEventListenr != null) {
            playerEventListenr.onPlayPosition(itemIndex, channel, time, timeStamp);
        }
        return 0;
    }

    @Override
    public int onPlayStatus(PlayEvent event) {
        if (playerEventListenr != null)
            playerEventListenr.onPlayStatus(event, itemIndex);
        return 0;
    }

    @Override
    public void onRecordInfo(Object arg0, AV_Time arg1, AV_Time arg2,
            List<RecordFileInfo> arg3) {

    }

    @Override
    public void onResolutionChange(AV_HANDLE arg0, int arg1, int arg2) {

    }

    /**
     * The first resolution report from the decoder is used as the signal that frames are arriving,
     * so isPlaying is set here. Apart from this call, only the public setPlaying sets it.
     */
    @Override
    public int onSolutionChanged(IPlayHandle handle, int width, int height) {
        if (playerEventListenr != null)
            playerEventListenr.onResolutionChange(itemIndex, width, height);
        setPlaying(true);
        return 0;
    }

    // 任务监听器
    @Override
    public void onTask(Task task) {
        // Drain loop. On each pass it peeks at the head task, checks for a pending teardown, runs
        // the task and removes it. It returns only after finding the queue empty.
        Task currentTask;
        while (true) {

            synchronized (tasks) {
                // Empty queue: the wait flag is cleared, and a player marked for deletion is
                // released here once all its work is done.
                if (tasks.size() == 0) {
                    synchronized (this) {
                        isWaitAllTaskFinished = false;
                    }
                    synchronized (RealplayerManager.instance().getDeletePlayers()) {
                        if (isNeedDelete() && RealplayerManager.instance().getDeletePlayers().contains(this)) {
                            unInit();
                            RealplayerManager.instance().getDeletePlayers()
                                    .remove(this);
                            Log.d("RealplayerManager", "" + itemIndex);
                        }
                    }
                    return;
                }
                // The head is only read here, not removed, so a requestPlay or requestStop made
                // while it runs sees a non-empty queue and does not post a second drain.
                currentTask = tasks.get(0);
            }

            synchronized (this) {
                // Set by waitAllTaskFinshed. The teardown takes the place of running currentTask.
                // If the player is not released, the flag is cleared and the loop continues, so
                // the same head task then runs on the next pass.
                if (isWaitAllTaskFinished) {
                    isWaitAllTaskFinished = false;
                    synchronized (RealplayerManager.instance().getDeletePlayers()) {
                        if (isNeedDelete() && RealplayerManager.instance().getDeletePlayers().contains(this)) {
                            unInit();
                            RealplayerManager.instance().getDeletePlayers()
                                    .remove(this);
                            // the closed player runs none of the tasks queued after the wait
                            cleanTask();
                            Log.d("RealplayerManager", "" + itemIndex);
                        }
                    }
                    continue;
                } else {
                    switch (currentTask.getType()) {
                    case OPEN_MAIN_STREAM:
                        // A failed open leaves no network stream for the view to show, so the
                        // decoder view is stopped.
                        startRealPlay(MAIN_STREAM);
                        if (realPlayHandle == null) {
                            if (isAttachView()) {
                                detachPlayView();
                            }
                        }
                        break;
                    case CLOSE_MAIN_STREAM:
                    case CLOSE_SUB_STREAM:
                        stopRealPlay();
                        // Setting CLOSED after stopping stops onData from feeding the decoder and
                        // lets a later requestPlay queue a fresh open.
                        synchronized (stateLock) {
                            state = State.CLOSED;
                        }
                        break;
                    case OPEN_SUB_STREAM:
                        startRealPlay(SUB_STREAM);
                        if (realPlayHandle == null) {
                            if (isAttachView()) {
                                detachPlayView();
                            }
                        }
                    default:
                        break;
                }

                }

            }

            // The isEmpty check guards against the queue having been cleared while the task ran,
            // for example by cleanTask.
            synchronized (tasks) {
                if (!tasks.isEmpty()) {
                    tasks.remove(0);
                }
            }
        }
    }

    /**
     * 打开音频
     */
    public boolean openAudio() {
        return AVPlaySDK.openAudio(m_hPlayHandle);
    }

    @Override
    public void playBackFinish(AV_HANDLE arg0) {

    }

    /**
     * If the requested stream is already open or opening, success is reported at once without
     * queuing, with a final argument of true. A change of stream first queues a close of the
     * current type, then an open.
     */
    public void requestPlay() {
        synchronized (stateLock) {
            if (state == State.PLAYING || state == State.PLAYED) {
                if (newStreamType == currentStreamType) {
                    Log.d("RealplayerManager", "" + itemIndex);
                    playerEventListenr.onPlayResult(true, itemIndex, playerItem.getChannel(), null,
                            true);
                    return;
                } else {
                    Log.d("RealplayerManager", itemIndex + "******************" + currentStreamType + "----->" + newStreamType);

                    // Runs before currentStreamType is overwritten below, so the close matches the
                    // stream that is actually open. Example: current 1 and new 0 queue
                    // CLOSE_SUB_STREAM then OPEN_MAIN_STREAM.
                    requestStop();
                }
            }
        }

        currentStreamType = newStreamType;

        int taskType = newStreamType == 0 ? OPEN_MAIN_STREAM : OPEN_SUB_STREAM;

        // Posting only when the queue is empty avoids starting a second drain while onTask is
        // already looping.
        synchronized (tasks) {
            if (tasks.size() == 0) {
                checkTaskList(taskType);
                requestProcessTask();
            } else {
                checkTaskList(taskType);
            }
        }

    }

    /**
     * The close type comes from currentStreamType, so a stream switch in requestPlay must call
     * this before updating that field.
     */
    public void requestStop() {
        int taskType = currentStreamType == 0 ? CLOSE_MAIN_STREAM : CLOSE_SUB_STREAM;
        synchronized (tasks) {
            if (tasks.size() == 0) {
                checkTaskList(taskType);
                requestProcessTask();
            } else {
                checkTaskList(taskType);
            }
        }

    }

    public void scale(float scale2) {
        AVPlaySDK.scale(m_hPlayHandle, scale2);
    }

    public void setCurrentStreamType(int currentStreamType) {
        this.currentStreamType = currentStreamType;
    }

    public void setEventListener(IPlayerEventListenr eventlistener) {
        this.playerEventListenr = eventlistener;
    }

    public void setIdentity() {
        AVPlaySDK.setIdentity(m_hPlayHandle);
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }

    public void setNewStreamType(int newStreamType) {
        this.newStreamType = newStreamType;
    }

    public void setPlayerEventListenr(IPlayerEventListenr playerEventListenr) {
        this.playerEventListenr = playerEventListenr;
    }

    public void setPlayerItem(PlayerItem playerItem) {
        this.playerItem = playerItem;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setRealPlayHandle(AV_HANDLE handle) {
        realPlayHandle = handle;
    }

    public boolean snapShot(String filePath) {
        return AVPlaySDK.snapPicture(m_hPlayHandle, filePath, IMAGEQUALITY);
    }

    public void startEPTZ() {
        AVPlaySDK.startEPTZ(m_hPlayHandle);
    }

    /**
     * Runs on the task thread. State becomes PLAYING first so that a concurrent requestPlay treats
     * the channel as already opening. playerEventListenr must be set, since it is called without a
     * null check.
     */
    public AV_HANDLE startRealPlay(int subtype) {
        synchronized (stateLock) {
            state = State.PLAYING;
        }
        Channel channel = playerItem.getChannel();
        Device device = deviceManager.getDeviceByID(channel.getdId());
        // 启动预览
        AV_IN_RealPlay in = new AV_IN_RealPlay();
        // 通道号：前端IPC无所谓的通道号，NVR,DVR有意义的通道号，
        in.nChannelID = channel.getNum() >= 0 ? channel.getNum() : -1;
        // 播放码流类型 0：主码流 1：子码流
        in.nSubType = subtype;
        in.playerEventListener = this;
        in.dataListener = this;
        in.netWorkListener = this;
        in.previewNo = channel.getPreviewNo();
        // A negative number n is mapped to -n-1. Example: -3 gives preview type 2, and 4 stays 4.
        in.previewType = channel.getNum() >= 0 ? channel.getNum() : -channel.getNum() - 1;

        Log.d("RealplayerManager", itemIndex + "");
        LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(device);
        AV_HANDLE handle = loginHandle.getHandle();
        // A null handle means the device login failed. The login handle is released and the
        // failure is reported with the login error code, unless the player is awaiting deletion.
        if (handle == null) {
            LogHelper.d("startRealPlay", loginHandle.getLoginResult().emErrorCode + "", new Throwable().getStackTrace()[0]);
            loginHandle.release();
            synchronized (stateLock) {
                state = State.CLOSED;
            }
            if (!isNeedDelete()) {
                playerEventListenr.onPlayResult(false, itemIndex, playerItem.getChannel(), loginHandle.getLoginResult().emErrorCode, false);
            }
            return null;
        } else {
            realPlayHandle = AVNetSDK.AV_RealPlay(handle, in, null);
            if (null != realPlayHandle) {
                synchronized (stateLock) {
                    // currentStreamType is updated under the same lock as state, so readers in
                    // requestPlay see the two change together.
                    state = State.PLAYED;
                    currentStreamType = subtype;
                }
                if (!isNeedDelete()) {
                    playerEventListenr.onPlayResult(true, itemIndex, playerItem.getChannel(), loginHandle.getLoginResult().emErrorCode, false);
                }
                Log.d("RealplayerManager", itemIndex + "");
            } else {
                loginHandle.release();
                synchronized (stateLock) {
                    state = State.CLOSED;
                }
                if (!isNeedDelete()) {
                    playerEventListenr.onPlayResult(false, itemIndex, playerItem.getChannel(), loginHandle.getLoginResult().emErrorCode, false);
                    Log.d("RealplayerManager", itemIndex + "" + loginHandle.getLoginResult().emErrorCode);
                }
            }
        }
        return realPlayHandle;
    }

    /**
     * Recording works on the network stream handle, so a stream must already be open. The item's
     * recording flag changes only on success.
     */
    public boolean startRecord(String filePath) {
        boolean success;
        AV_IN_StartRecord in = new AV_IN_StartRecord();
        in.filePath = filePath;
        AV_OUT_StartRecord out = new AV_OUT_StartRecord();
        success = AVNetSDK.AV_StartRecord(realPlayHandle, in, out);
        if (success) {
            getPlayerItem().setRecording(true);
        }
        return success;

    }

    public void stopEPTZ() {
        AVPlaySDK.stopEPTZ(m_hPlayHandle);
    }

    /**
     * A player that is already CLOSED returns true without calling the SDK. Otherwise the device's
     * login handle is released before the network stream stops. The state is not changed here;
     * onTask sets it.
     */
    public boolean stopRealPlay() {
        boolean success;
        synchronized (stateLock) {
            if (state == State.CLOSED) {
                Log.d("RealplayerManager", "" + itemIndex);
                return true;
            }
        }
        LoginHandleManager.instance().release(playerItem.getChannel().getdId());
        Log.d("RealplayerManager", "" + itemIndex);
        success = AVNetSDK.AV_StopRealPlay(realPlayHandle);
        if(success){
            Log.d("RealplayerManager", "" + itemIndex);
        }else{
            Log.d("RealplayerManager", "" + itemIndex);
        }
        return success;
    }

    /**
     * As with startRecord, the item's recording flag is cleared only when the SDK reports success.
     */
    public boolean stopRecord() {
        boolean success;
        success = AVNetSDK.AV_StopRecord(realPlayHandle);
        if (success) {
            getPlayerItem().setRecording(false);
        }
        return success;
    }

    public void translate(float deltaX, float deltaY) {
        AVPlaySDK.translate(m_hPlayHandle, deltaX, deltaY);
    }

    /**
     * Closes only the decoder stream; the network stream must be stopped separately through a
     * close task.
     */
    public void unInit() {
        AVPlaySDK.closeStream(m_hPlayHandle);
    }

    /**
     * This only raises a flag; the teardown itself happens in onTask, before the next queued task
     * would have run.
     */
    public void waitAllTaskFinshed() {
        Log.d("RealplayerManager", "");
        synchronized (this) {
            isWaitAllTaskFinished = true;
        }
    }

}
