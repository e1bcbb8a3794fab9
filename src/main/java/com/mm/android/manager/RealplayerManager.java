/*
 * Keeps a fixed table of 256 window slots, each holding the RealPlayer that plays one channel or
 * null, and routes per-window commands (record, snapshot, audio, zoom, pan, electronic PTZ, stream
 * type) to the player in that slot, returning false, -1 or null or doing nothing when the slot is
 * empty. Pages of windows are played and stopped as ranges of slots: with viewMode windows per
 * page, page p covers slots viewMode*p up to viewMode*(p+1)-1. Removed players are not dropped at
 * once but moved to deletePlayers with their needDelete flag set, and addPlayerItem and
 * initPlayerItems bring one back when its channel id is requested again. Every access to
 * deletePlayers in this class is wrapped in synchronized on that list, while players and
 * exsitPlayers are used without locking.
 */
package com.mm.android.manager;

import android.util.Log;
import android.view.View;

import com.mm.android.direct.db.Channel;
import com.mm.android.direct.gdmssphoneLite.UIUtility;

import java.util.ArrayList;
import java.util.List;

public class RealplayerManager {
    /**
     * Stream type forced onto every non-recording player when a page is shown in the 9- or
     * 16-window layout.
     */
    private static final int SUB_STREAM = 1;
    private static final int NINEMODE = 9;
    private static final int SIXTEENMODE = 16;
    /**
     * Both players and exsitPlayers are pre-filled to this size, so any slot from 0 to 255 can be
     * set, and the full scans below rely on it.
     */
    private static final int WINDOWSNUM = 256; //do not change this value
    /**
     * Created lazily by instance().
     */
    private static RealplayerManager realplayerManager;
    /**
     * Stays -1 until setTalkIndex is called; it is only stored and returned here.
     */
    private int talkIndex = -1;
    /**
     * Handed to each RealPlayer this class creates; players created before setEventListener is
     * called keep whatever listener they were given.
     */
    private IPlayerEventListenr playerEventListenr;

    public RealplayerManager() {
        initPlayer();
    }

    private ArrayList<RealPlayer> players = new ArrayList<RealPlayer>();
    /**
     * Scratch table used only inside initPlayerItems, indexed by position in the new item list and
     * emptied again before that method returns.
     */
    private ArrayList<RealPlayer> exsitPlayers = new ArrayList<RealPlayer>();
    /**
     * Players taken out of their slot and marked needDelete; they stay here until a matching
     * channel revives them or other code removes them.
     */
    private ArrayList<RealPlayer> deletePlayers = new ArrayList<RealPlayer>();

    /**
     * ArrayList.set throws unless the index already exists, so the null fill is what lets
     * addPlayerItem and initPlayerItems write any slot directly.
     */
    private void initPlayer() {
        for (int i = 0; i < WINDOWSNUM; i++) {
            players.add(null);
            exsitPlayers.add(null);
        }
    }

    /**
     * The static synchronized lock makes the lazy creation happen once across threads; the public
     * constructor still allows separate instances.
     */
    public synchronized static RealplayerManager instance() {
        if (realplayerManager == null) {
            realplayerManager = new RealplayerManager();
        }
        return realplayerManager;
    }

    /**
     * Reviving a pending player keeps its existing listener and state; only a new player gets
     * init() and the current listener. The item passed in is used just for its channel id when a
     * pending player matches.
     */
    public void addPlayerItem(PlayerItem item, int index) {
        Channel channel = item.getChannel();
        // reuse a player of the same channel that is still waiting for deletion
        synchronized (deletePlayers) {
            // Removing from the list inside this loop is fine because the method returns right
            // after.
            for (int i = 0; i < deletePlayers.size(); i++) {
                if (deletePlayers.get(i).getPlayerItem().getChannel().getId() == channel.getId()) {
                    RealPlayer player = deletePlayers.get(i);
                    player.setItemIndex(index);
                    player.setNeedDelete(false);
                    players.set(index, player);
                    deletePlayers.remove(i);
                    return;
                }
            }
        }
        RealPlayer player = new RealPlayer(item, index);
        player.init();
        player.setPlayerEventListenr(playerEventListenr);
        players.set(index, player);
    }

    /**
     * Like stopRecord, snapShot, openAudio and closeAudio, returns false for an empty slot and
     * otherwise returns the player's own result.
     */
    public boolean startRecord(int index, String path) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return false;
        } else {
            return realPlayer.startRecord(path);
        }
    }

    public boolean stopRecord(int index) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return false;
        } else {
            return realPlayer.stopRecord();
        }
    }

    public boolean snapShot(int index, String path) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return false;
        } else {
            return realPlayer.snapShot(path);
        }
    }

    /**
     * Does nothing when UIUtility.checkIndex reports true, the slot is empty or no view is given;
     * otherwise the view is attached before play is requested.
     */
    public void playOneChannel(int index, View view) {
        if (UIUtility.checkIndex(index)) {
            return;
        }
        RealPlayer player = players.get(index);
        if (player == null || view == null) {
            return;
        }
        player.attachPlayView(view);
        player.requestPlay();
    }

    /**
     * The view is always released, but play is stopped only when the item is not recording, so a
     * recording channel keeps its stream after it leaves the screen.
     */
    public void stopOneChannel(int index) {
        RealPlayer player = players.get(index);
        if (player == null) {
            return;
        }
        if (player.isAttachView()) {
            Log.d("RealplayerManager", "start detach view:" + index);
            player.detachPlayView();
            Log.d("RealplayerManager", "end detach view:" + index);
        }
        if (!player.getPlayerItem().isRecording()) {
            player.requestStop();
        }
    }

    public boolean closeAudio(int index) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return false;
        } else {
            return realPlayer.closeAudio();
        }
    }

    public boolean openAudio(int index) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return false;
        } else {
            return realPlayer.openAudio();
        }
    }

    /**
     * Example: viewMode 4 and page 2 visit slots 8 to 11, which map to views 0 to 3 through
     * windowIndex % viewMode; slots whose view position is past the end of playerViews are
     * skipped.
     */
    public void startPlayPage(int viewMode, int page, final List<View> playerViews) {
        int maxNum = viewMode * (page + 1);
        int viewIndex = 0;
        for (int windowIndex = viewMode * page; windowIndex < maxNum; ++windowIndex) {
            viewIndex = windowIndex % viewMode;
            if (viewIndex < playerViews.size()) {
                RealPlayer player = players.get(windowIndex);
                if (player != null) {
                    // A recording player keeps its current stream type so the recording is not
                    // switched; otherwise the 9- and 16-window layouts use SUB_STREAM (1) and any
                    // other layout uses the channel's own stream type.
                    int setStreamType = 0;
                    if (player.getPlayerItem().isRecording()) {
                        setStreamType = player.getCurrentStreamType();
                    } else {
                        if (viewMode == SIXTEENMODE || viewMode == NINEMODE) {
                            setStreamType = SUB_STREAM;
                        } else {
                            setStreamType = player.getPlayerItem().getChannel().getStreamType();
                        }
                    }
                    player.setNewStreamType(setStreamType);
                    // The old view is detached first so playOneChannel attaches the new view and
                    // requests play with the newly chosen stream type.
                    if (player.isAttachView()) {
                        Log.d("RealplayerManager", "start detach view:" + windowIndex);
                        player.detachPlayView();
                        Log.d("RealplayerManager", "end detach view:" + windowIndex);
                    }
                    playOneChannel(windowIndex, playerViews.get(viewIndex));
                }
            }
        }


    }

    /**
     * Stopping ends at the first slot that UIUtility.checkIndex flags, so later slots on the same
     * page are left alone.
     */
    public void stopPlayPage(int viewMode, int page) {
        int maxNum = (page + 1) * viewMode;
        for (int windowIndex = viewMode * page; windowIndex < maxNum; ++windowIndex) {
            if (UIUtility.checkIndex(windowIndex)) {
                break;
            }
            stopOneChannel(windowIndex);
        }
    }

    public boolean isRecording(int index) {
        if (UIUtility.checkIndex(index)) {
            return false;
        }
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return false;
        }
        return realPlayer.getPlayerItem().isRecording();
    }

    /**
     * The recording flag is cleared before stopOneChannel because that method skips requestStop
     * for a recording item; without this the removed player could keep streaming.
     */
    public void removeOneChannel(int index) {
        RealPlayer player = players.get(index);
        if (player != null) {
            synchronized (deletePlayers) {
                deletePlayers.add(player);
                player.setNeedDelete(true);
                Log.d("RealplayerManager", "" + index);
            }
            player.getPlayerItem().setRecording(false);
            stopOneChannel(index);
            players.set(index, null);
        }
    }

    /**
     * Rebuilds the slots so slot i holds a player for items[i], reusing players by channel id.
     * Example: slots 0 and 1 hold channels A and B and items are [B, C]; B moves to slot 0 with
     * item index 0, C gets a new player in slot 1, and A is stopped and queued in deletePlayers.
     * The item list can hold at most 256 entries, since exsitPlayers is indexed by item position.
     */
    public void initPlayerItems(List<PlayerItem> items) {
        int size = items.size();
        for (int i = 0; i < size; ++i) {
            PlayerItem item = items.get(i);
            Channel channel = item.getChannel();
            // Only the first slot holding the channel is taken, because of the break.
            for (int j = 0; j < WINDOWSNUM; ++j) {
                if (players.get(j) == null) {
                    continue;
                }
                Channel exsitChannel = players.get(j).getPlayerItem()
                        .getChannel();
                if (channel.getId() == exsitChannel.getId()) {
                    RealPlayer player = players.get(j);
                    // The player is moving to another slot, so its view is released here and a new
                    // one is attached when a page is played.
                    if (player.isAttachView()) {
                        player.detachPlayView();
                    }
                    player.setItemIndex(i);
                    exsitPlayers.set(i, player);
                    break;
                }
            }
        }

        // bring back players of requested channels that are waiting for deletion
        synchronized (deletePlayers) {
            // Revived players are collected in temp and removed after the loop, since removing
            // during the loop would shift the indexes still being read.
            ArrayList<RealPlayer> temp = new ArrayList<RealPlayer>();
            int maxNum = deletePlayers.size();
            for (int j = 0; j < maxNum; ++j) {
                Channel tempChannel = deletePlayers.get(j).getPlayerItem()
                        .getChannel();
                for (int k = 0; k < size; ++k) {
                    Channel channel = items.get(k).getChannel();
                    if (tempChannel.getId() == channel.getId()) {
                        RealPlayer player = deletePlayers.get(j);
                        player.setItemIndex(k);
                        exsitPlayers.set(k, player);
                        player.setNeedDelete(false);
                        temp.add(player);
                        Log.d("RealplayerManager"
                                , ""
                                        + player
                                        .getPlayerItem().getChannel()
                                        .getNum());
                    }
                }
            }
            deletePlayers.removeAll(temp);
        }

        // A slotted player counts as kept only if the same object sits in exsitPlayers; any other
        // player is retired: queued for deletion, its recording stopped, its view detached and
        // play stopped.
        for (int i = 0; i < WINDOWSNUM; ++i) {
            boolean isExsit = false;
            RealPlayer player = players.get(i);
            if (player == null) {
                continue;
            }
            for (int j = 0; j < WINDOWSNUM; ++j) {
                if (player == exsitPlayers.get(j)) {
                    isExsit = true;
                    break;
                }
            }
            if (!isExsit) {
                synchronized (deletePlayers) {
                    players.set(i, null);
                    Log.d("RealplayerManager"
                            , "" + i);
                    player.setNeedDelete(true);
                    deletePlayers.add(player);
                }
                if (player.getPlayerItem().isRecording()) {
                    player.getPlayerItem().setRecording(false);
                    player.stopRecord();
                }
                if (player.isAttachView()) {
                    player.detachPlayView();
                }
                player.requestStop();
            }
        }

        // Slots 0 to size-1 get the matched or revived player, or else a new player for that item
        // with the current listener.
        for (int i = 0; i < size; ++i) {
            RealPlayer player = exsitPlayers.get(i);
            if (player != null) {
                players.set(i, player);
                Log.d("RealplayerManager"
                        , "" + player.getPlayerItem().getChannel().getNum());
            } else {
                player = new RealPlayer(items.get(i), i);
                player.init();
                player.setPlayerEventListenr(playerEventListenr);
                players.set(i, player);
                Log.d("RealplayerManager"
                        , "" + player.getPlayerItem().getChannel().getNum());
            }
        }

        // Clearing exsitPlayers leaves it empty for the next call, and slots at or past the item
        // count are emptied.
        for (int i = 0; i < WINDOWSNUM; ++i) {
            exsitPlayers.set(i, null);
            if (i >= size) {
                players.set(i, null);
            }
        }
    }

    public void enableRender(int index, boolean enable) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return;
        }
        realPlayer.enableRender(enable);
    }

    public void setTalkIndex(int index) {
        talkIndex = index;
    }

    public int getTalkIndex() {
        return talkIndex;
    }

    public void scale(int index, float proportion) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return;
        }
        realPlayer.scale(proportion);
    }

    public void translate(int index, float dx, float dy) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return;
        }
        realPlayer.translate(dx, dy);
    }

    /**
     * Like getTranslateY and getScale, returns -1 when the slot is empty.
     */
    public float getTranslateX(int index) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return -1;
        }
        return realPlayer.getTranslateX();
    }

    public float getTranslateY(int index) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return -1;
        }
        return realPlayer.getTranslateY();
    }

    public float getScale(int index) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return -1;
        }
        return realPlayer.getScale();
    }

    public void setIdentity(int index) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return;
        }
        realPlayer.setIdentity();
    }

    public void enableImageScale(int index, boolean enable) {
        RealPlayer realPlayer = players.get(index);
        if (realPlayer == null) {
            return;
        }
        realPlayer.enableImageScale(enable);
    }

    public void startEPTZ(int currentWindow) {
        RealPlayer realPlayer = players.get(currentWindow);
        if (realPlayer == null) {
            return;
        }
        realPlayer.startEPTZ();
    }

    public void stopEPTZ(int currentWindow) {
        RealPlayer realPlayer = players.get(currentWindow);
        if (realPlayer == null) {
            return;
        }
        realPlayer.stopEPTZ();
    }

    /**
     * Scans from slot 255 downward and returns the highest occupied index plus one, so gaps count:
     * slots 0 and 5 occupied gives 6, and no players gives 0.
     */
    public int getWindowsNum() {
        int maxNum = 0;
        for (int i = (WINDOWSNUM - 1); i >= 0; --i) {
            if (players.get(i) != null) {
                maxNum = i + 1;
                break;
            }
        }

        return maxNum;
    }

    /**
     * Returns -1 when UIUtility.checkIndex reports true or the slot is empty, otherwise the
     * channel's getdId value.
     */
    public int getDeviceID(int index) {
        if (UIUtility.checkIndex(index)) {
            return -1;
        }

        if (players.get(index) == null) {
            return -1;
        } else {
            return players.get(index).getPlayerItem().getChannel().getdId();
        }
    }

    public PlayerItem getPlayerItem(int index) {
        if (UIUtility.checkIndex(index)) {
            return null;
        }

        if (players.get(index) == null) {
            return null;
        } else {
            return players.get(index).getPlayerItem();
        }
    }

    public void setEventListener(IPlayerEventListenr playerEventListenr) {
        this.playerEventListenr = playerEventListenr;
    }

    /**
     * Empty slots are ignored by removeOneChannel, so afterwards every player that was in a slot
     * is in deletePlayers.
     */
    public void removeAllPlayers() {
        for (int i = 0; i < WINDOWSNUM; ++i) {
            removeOneChannel(i);
        }
    }

    /**
     * Returns the live list, the same object this class locks on when changing it.
     */
    public ArrayList<RealPlayer> getDeletePlayers() {
        return deletePlayers;
    }

    /**
     * Later synchronized blocks lock the new list object, not the one replaced.
     */
    public void setDeletePlayers(ArrayList<RealPlayer> deletePlayers) {
        this.deletePlayers = deletePlayers;
    }

    public RealPlayer getRealPlayer(int windowIndex) {
        return UIUtility.checkIndex(windowIndex) ? null : players.get(windowIndex);
    }

    /**
     * The player's own view is reattached after the detach, so play restarts in the same view with
     * the new stream type.
     */
    public void changeOneChannelType(int index, int streamType) {
        RealPlayer realPlayer = players.get(index);

        if (realPlayer != null) {
            realPlayer.setNewStreamType(streamType);
            if (realPlayer.isAttachView()) {
                Log.d("RealplayerManager", "start detach view:" + index);
                realPlayer.detachPlayView();
                Log.d("RealplayerManager", "end detach view:" + index);
            }
            realPlayer.attachPlayView(realPlayer.getPlayView());
            realPlayer.requestPlay();
        }
    }

    /**
     * Players in slots come first, then those waiting for deletion; only the pending list is read
     * under its lock.
     */
    public List<RealPlayer> getRealPlayersByDeviceId(int deviceId) {
        List<RealPlayer> realPlayers = new ArrayList<>();
        for (RealPlayer player : players) {
            if (player == null) {
                continue;
            }

            if (player.getPlayerItem().getChannel().getdId() == deviceId) {
                realPlayers.add(player);
            }
        }

        synchronized (deletePlayers) {
            for (RealPlayer player : deletePlayers) {
                if (player == null) {
                    continue;
                }

                if (player.getPlayerItem().getChannel().getdId() == deviceId) {
                    realPlayers.add(player);
                }
            }
        }

        return realPlayers;
    }
}
