/*
 * Bundles a worker thread with its selector, selector lock and shared GlobalTplayerData; only the
 * data is set at construction.
 */
package com.mm.android.tplayer;

import java.nio.channels.Selector;

class ThreadInfo
{
	public Selector m_selector;
	public Object m_selectorLock;
	public Thread m_thread;
	public GlobalTplayerData m_gTplayerData;

	public ThreadInfo(GlobalTplayerData gl)
	{
		m_selector = null;
		m_thread = null;

		m_gTplayerData = gl;
	}

}
