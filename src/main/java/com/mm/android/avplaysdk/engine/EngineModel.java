/*
 * Keeps one shared native playback engine and a worker thread that moves data into players.
 * Callers register a PlayGroup for each player and post send requests. The worker takes each
 * request from a blocking queue and finds the player's group. It pushes data from the group's
 * indexer into the native player and reports the remaining time back to the data source. start
 * must run before requests can be served; stop posts an exit message, joins the worker, destroys
 * the engine and forgets all groups.
 */
package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class EngineModel {
	/**
	 * Zero-length array used only as the monitor for creating the singleton; together with the
	 * volatile instance field it gives double-checked locking in instance().
	 */
	private static byte[] m_engineLock = new byte[0];
	private static volatile EngineModel m_engineModel = null;
	/**
	 * Handle returned by DHPlayer.createEngine; 0 means no engine, which is how start detects
	 * failure and what stop restores after a successful destroy.
	 */
	private long m_nativeEngine = 0;
	private boolean m_bStop = false;
	
	/**
	 * Passed unchanged as the last argument of every DHPlayer.sendData call; being public, static
	 * and non-final, a change applies to all players from the next send.
	 */
	public static int SEND_DATA_MIN_THRESHOLD = 500;
	
	private Thread m_engineThread = null;
	private BlockingQueue<EngineMessage> m_msgBlockQueue = null;
	
	private LinkedList<PlayGroup> m_listPlayGroup = null;
	
	private boolean m_bInitilize = false;
	private byte[] m_initLock = new byte[0];
	
	private EngineModel() {
		m_msgBlockQueue = new LinkedBlockingQueue<EngineMessage>();
		m_listPlayGroup = new LinkedList<PlayGroup>();
	}
	
	public static EngineModel instance() {
		if (m_engineModel == null) {
			synchronized (m_engineLock) {
				if (m_engineModel == null) {
					m_engineModel = new EngineModel();
				}
			}
		}
		
		return m_engineModel;
	}
	
	enum MSG_TYPE {
		MSG_TYPE_SEND_DATA,
		MSG_TYPE_EXIT,
	}; 
	
	class EngineMessage {
		AVPlayer playerFrom = null;
		/**
		 * Defaults to EXIT, so a message whose type is never set ends the worker loop.
		 */
		MSG_TYPE eMsgType = MSG_TYPE.MSG_TYPE_EXIT;
	}
	
	private void notifyStop() {
		synchronized (m_msgBlockQueue) {
			EngineMessage msg = new EngineMessage();
			msg.playerFrom = null;
			msg.eMsgType = MSG_TYPE.MSG_TYPE_EXIT;
			m_msgBlockQueue.add(msg);;
		}
	}
	
	private void removeAllPlayGroup() {
		synchronized (m_listPlayGroup) {
			m_listPlayGroup.clear();
		}
	}
	
	private void removeEngineMsg(AVPlayer player) {
		synchronized (m_msgBlockQueue) {
			Iterator<EngineMessage> iter = m_msgBlockQueue.iterator();
			while(iter.hasNext()) {
				EngineMessage msg = iter.next();
				if(msg.playerFrom == player) {
					m_msgBlockQueue.remove(msg);
				}
			}
		}
	}
	
	public void addPlayGroup(PlayGroup group) {
		synchronized (m_listPlayGroup) {
			m_listPlayGroup.add(group);
		}
	}
	
	public void notifySendData(AVPlayer player) {
		synchronized (m_msgBlockQueue) {
			boolean bFind = false;
			if(null == (EngineMessage)m_msgBlockQueue.peek()) {
				bFind = false;
			}
			else{
				bFind = false;
				Iterator<EngineMessage> iter = m_msgBlockQueue.iterator();
				while(iter.hasNext()) {
					EngineMessage msg = iter.next();
					if(msg.playerFrom == player) {
						bFind = true;
						break;
					}
				}
			}
			
			// queue a send request only if this player has none pending
			if(!bFind) {
				EngineMessage msg = new EngineMessage();
				msg.playerFrom = player;
				msg.eMsgType = MSG_TYPE.MSG_TYPE_SEND_DATA;
				m_msgBlockQueue.add(msg);
			}
		}
	}
	
	public void removePlayGroup(PlayGroup group) {
		// Locks the player before the list, the same order the worker uses (player monitor, then
		// the list lock in getPlayGroup), so the two never wait on each other in reverse; holding
		// the player also waits out any send in progress for it.
		synchronized (group.getPlayer()) {
			synchronized (m_listPlayGroup) {
				m_listPlayGroup.remove(group);
			}
		}
	}
	
	public synchronized boolean start(long nMemberType) {
		synchronized (m_initLock) {
			// Repeated calls return true without creating another engine or thread.
			if(m_bInitilize) {
				return true;
			}
		}
		
		//init engine
		m_nativeEngine = DHPlayer.createEngine(nMemberType);
		if(0 == m_nativeEngine ) {
			return false;
		}

		m_bStop = false;
		m_engineThread = new Thread(new EngineThread(), "Engine Thread");
		m_engineThread.start();
		
		synchronized (m_initLock) {
			m_bInitilize = true;
		}
		
		return true;
	}
	
	public boolean stop() {
		// Returns false both after an earlier stop and when start never created the thread.
		if(m_bStop || null == m_engineThread) {
			return false;
		}
		
		m_bStop = true;
		// The exit message wakes the worker if it is blocked in take(); setting m_bStop first also
		// ends the loop at its next check.
		notifyStop();
		
		try {
			m_engineThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// The engine is destroyed only after join, so the worker can no longer be using the
		// handle.
		boolean bSuccess = DHPlayer.destroyEngine(m_nativeEngine);
		if(bSuccess) {
			m_nativeEngine = 0;
			synchronized (m_initLock) {
				m_bInitilize = false;
			}
		}
		else {
			return false;
		}
		
		removeAllPlayGroup();
		
		return true;
	}
	
	class EngineThread implements Runnable {
		private PlayGroup getPlayGroup(AVPlayer player) {
			PlayGroup foundGroup = null;
			synchronized (m_listPlayGroup) {
				Iterator<PlayGroup> iter = m_listPlayGroup.iterator(); 
				while(iter.hasNext()) {
					PlayGroup group = (PlayGroup)iter.next();
					if(group.getPlayer() == player) {
						foundGroup = group;
						break;
					}
				}
			}
			
			return foundGroup;
		}
		
		@Override
		public void run() {
			while(!m_bStop) {	
				EngineMessage msg = null;;
				try {
					msg = m_msgBlockQueue.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(msg.eMsgType == MSG_TYPE.MSG_TYPE_EXIT) {
					break;
				}
				else {
					int nRte = 0;
					PlayGroup group;
					synchronized (msg.playerFrom) {
						group = getPlayGroup(msg.playerFrom);
						if(null == group) {
							// The group was removed after the request was queued, so the message
							// is dropped.
							continue;
						}
						
						long nIndexPlay = group.getDataSource().getIndexer().getIndexer();
						nRte = DHPlayer.sendData(m_nativeEngine, nIndexPlay, group.getPlayer().getNativePlayer(), SEND_DATA_MIN_THRESHOLD);
						// A return of 1 passes the indexer's remaining time to the data source;
						// for a file source this wakes its reader thread.
						if(1 == nRte) {
							int nRemainTime = DHPlayer.getIndexRemainTime(nIndexPlay);
							group.getDataSource().notifyInputData(nRemainTime);
						}	
					}
					
					// A return of 2 discards every queued message for this player; this runs after
					// the player lock has been released.
					if(2 == nRte) {
						removeEngineMsg(group.getPlayer());
					}
				}
			}
		}
	}
}
