/*
 * Plays back a networked stream by passing each received chunk to a native index builder owned by
 * a DataSource, while a shared engine asks for more data. play must run first: it binds this
 * player and its source into a PlayGroup and registers it with the engine before base playback
 * starts. stop undoes that in reverse.
 */
package com.mm.android.avplaysdk;

import com.mm.android.avplaysdk.engine.EngineModel;
import com.mm.android.avplaysdk.engine.PlayGroup;
import com.mm.android.avplaysdk.indexer.DataSource;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

public class AVPlayBackPlayer extends AVPlayer {
    private DataSource m_netDataSource = null;
    private PlayGroup m_playGroup = null;

    public AVPlayBackPlayer(AVPlaySDK.AV_FILE_HEADER avFileHeader, IInputDataListener iInputDataListener) {
        m_netDataSource = new DataSource(iInputDataListener);
        m_playGroup = new PlayGroup();
    }

    @Override
    public boolean inputData(byte[] realData, int dataLen, int dataSN) {
        // The handle comes from the DataSource's Indexer, so this must not be called after stop
        // has destroyed that source.
        return DHPlayer.inputStream(m_netDataSource.getIndexer().getIndexer(), realData, dataLen, dataSN);
    }

    @Override
    public void onListInfo(int listNum) {
        // Ask the engine for more data once the play list runs low
        if (listNum <= 3) {
            EngineModel.instance().notifySendData(this);
        }
    }

    @Override
    public boolean play(IPlayView wndHandle, IPlayListener iPlayListener) {
        m_playGroup.setPlayer(this);
        m_playGroup.setDataSource(m_netDataSource);

        EngineModel.instance().addPlayGroup(m_playGroup);
        // The engine is started only after the group is added, so it already knows this player
        // when it begins.
        EngineModel.instance().start(ENGINE_MIN_THRESHOLD);

        return super.play(wndHandle, iPlayListener);
    }

    @Override
    public boolean setPlayPos(int pos) {
        // Both the native index list and the play list are emptied before seeking, so that data
        // queued for the old position is dropped.
        DHPlayer.clearIndexList(m_netDataSource.getIndexer().getIndexer());
        DHPlayer.clearPlayList(m_nativePlayer);

        return super.setPlayPos(pos);
    }

    @Override
    public boolean stop() {
        // The group is removed before the data source is destroyed, so the engine no longer holds
        // a group whose source is gone.
        EngineModel.instance().removePlayGroup(m_playGroup);
        m_netDataSource.destroy();

        return super.stop();
    }
}
