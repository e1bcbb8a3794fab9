/*
 * Builds an I-frame list from entries that the native indexer reports through onAddOneIndex,
 * registered in the constructor, keeping them in arrival order. setPlayPos maps a time to a list
 * position, and getOneIndex returns the entry at that position and then advances it.
 */
package com.mm.android.avplaysdk.indexer;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.util.ArrayList;

public class PlayFileIndex extends Indexer implements IIndexListener {
	private ArrayList<IndexInfo> m_listIndexInfo = null;
	/**
	 * Cursor into m_listIndexInfo; it may exceed the list size after repeated getOneIndex calls.
	 */
	private int m_nIndexPos = 0;
	private byte[] m_indexPosLock = new byte[0];
	private int m_nEndTime = 0;
	
	public PlayFileIndex(String strFilePath) {
		super(strFilePath);
		m_listIndexInfo = new ArrayList<IndexInfo>();
		DHPlayer.setIndexListener(m_indexer, (IIndexListener)this);
		
	}
	
	public void cleanAll() {
		m_listIndexInfo.clear();
	}

	public int getEndTime() {
		return m_nEndTime;
	}
	
	public int getStartTime() {
		if(0 == m_listIndexInfo.size()) {
			return 0;
		}
		else {
			IndexInfo info = m_listIndexInfo.get(0);
			return info.nDateTime;
		} 
	}
	
	public IndexInfo getOneIndex() {
		IndexInfo info = null;
		synchronized (m_indexPosLock) {
			if(m_nIndexPos < m_listIndexInfo.size()) {
				info = m_listIndexInfo.get(m_nIndexPos);
			}
			
			// Advances even past the end, so every later call also returns null until setPlayPos
			// resets the cursor.
			m_nIndexPos ++;
		}
		return info;
	}
	
	public int getIndexCount() {
		return m_listIndexInfo.size();
	}
	
	@Override
	public boolean onAddOneIndex(IndexInfo info) {
		// The end time follows every reported entry, including those with a negative file
		// position, which are not stored.
		m_nEndTime = info.nDateTime;
		if(info.nFilePos >= 0) {
			return m_listIndexInfo.add(info);
		}
		else {
			return true;
		}
		
	}
	
	public boolean setPlayPos(int nPos) {
		int nLen = m_listIndexInfo.size();
		if(nPos <= getStartTime()) {
			synchronized (m_indexPosLock) {
				m_nIndexPos = 0;
				return true;
			}
		}
		else if(nPos < getEndTime()){
			// Example with times 100, 200, 300: 250 selects index 1; 200 matches the pair 100..200
			// first, so an exact entry time selects the earlier entry.
			for(int i = 0; i < nLen - 1; i++) {
				IndexInfo info = m_listIndexInfo.get(i);
				IndexInfo infoNext = m_listIndexInfo.get(i + 1);
				
				if(nPos >= info.nDateTime && nPos <= infoNext.nDateTime) {
					synchronized (m_indexPosLock) {
						m_nIndexPos = i;
						return true;
					}
				}
			}
			
			// Reached when no stored pair brackets nPos, for example when the end time came from
			// an unstored entry; the last entry is used, or 0 for an empty list.
			synchronized (m_indexPosLock) {
				m_nIndexPos = Math.max(nLen - 1, 0);
				return true;
			}
		}
		else {
			synchronized (m_indexPosLock) {
				m_nIndexPos = Math.max(nLen - 1, 0);
				return true;
			}
		}
	}
}
