/*
 * Holds the Indexer that a player reads from, created when the object is built, and forwards
 * remaining-time notifications from the engine to the listener given at construction; subclasses
 * override notifyInputData.
 */
package com.mm.android.avplaysdk.indexer;

import com.mm.android.avplaysdk.IInputDataListener;

public class DataSource {
	protected Indexer m_indexPlay = null;
	private IInputDataListener m_inputDataListener = null;
	public DataSource() {
		init();
	}
	
	public DataSource(IInputDataListener inputDataListener) {
		m_inputDataListener = inputDataListener;
		init();
	}
	
	private void init() {
		m_indexPlay = new Indexer();
	}
	
	public void destroy() {
		m_indexPlay.destroy();
	}
	
	public Indexer getIndexer() {
		return m_indexPlay;
	}
	
	public void notifyInputData(int nRemianTime) {
		m_inputDataListener.notifyInputData(nRemianTime);;
	}
}
