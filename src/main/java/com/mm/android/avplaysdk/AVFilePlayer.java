/*
 * Plays a local file by pairing a FileDataSource with a PlayGroup registered in the shared
 * EngineModel singleton. play registers the group before starting the source and unregisters it if
 * that start fails. stop reverses this: it stops the source, unregisters, destroys the source,
 * then runs the base stop.
 */
package com.mm.android.avplaysdk;

import com.mm.android.avplaysdk.engine.EngineModel;
import com.mm.android.avplaysdk.engine.PlayGroup;
import com.mm.android.avplaysdk.indexer.FileDataSource;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

public class AVFilePlayer extends AVPlayer {

	private FileDataSource m_fileDataSource = null;
	/**
	 * 回放组
	 */
	private PlayGroup m_playGroup = null;
	
	public AVFilePlayer(String strFileName) {
		m_fileDataSource = new FileDataSource(strFileName);
		m_playGroup = new PlayGroup();
	}
	
	@Override
	public void onListInfo(int nType) {
		// Types of 3 or less make the engine send data for this player again.
		if (nType <= 3) {
			//重新输入数据
			EngineModel.instance().notifySendData(this);
		}
	}

	@Override
	public void onPlayPosition(int nPosition) {
		//回调播放位置，当前时间
		m_playListener.onPlayPosition(this, m_fileDataSource.getStartTime(), m_fileDataSource.getEndTime(), nPosition);
	}
	
	@Override
	public boolean play(IPlayView playWnd, IPlayListener playListener) {
				
		//加入组
		m_playGroup.setPlayer(this);
		m_playGroup.setDataSource(m_fileDataSource);
		
		EngineModel.instance().addPlayGroup(m_playGroup);
		//start
		m_fileDataSource.setPlayListener(playListener);
		// If start fails, the group is unregistered so the engine keeps no stale entry.
		if (!m_fileDataSource.start()) {
			EngineModel.instance().removePlayGroup(m_playGroup);
			return false;
		}
		
		EngineModel.instance().start(ENGINE_MIN_THRESHOLD);

		return super.play(playWnd, playListener);
	}

	@Override
	public boolean setPlayPos(int nPercent) {

		// Queued play and index entries are cleared before the data source moves to nPercent.
		DHPlayer.clearPlayList(m_nativePlayer);
		DHPlayer.clearIndexList(m_fileDataSource.getIndexer().getIndexer());
		
		//设置播放位置
		m_fileDataSource.setPlayPos(nPercent);

		return super.setPlayPos(nPercent);
	}
	
	@Override
	public boolean stop() {
		m_fileDataSource.stop();
		m_fileDataSource.setPlayListener(null);
		EngineModel.instance().removePlayGroup(m_playGroup);
		m_fileDataSource.destroy();

		return super.stop();
	}
}
