/*
 * Streams a file into the player's indexer on its own thread, in two passes. The first pass feeds
 * the whole file to a PlayFileIndex, which yields the I-frame list, start and end times and a
 * count reported to the listener. The second pass reads from a shared file position into the play
 * indexer and blocks whenever the native side refuses data. It resumes when the engine calls
 * notifyInputData or when stop runs. setPlayPos moves that position to the file offset of the
 * chosen index entry.
 */
package com.mm.android.avplaysdk.indexer;

import com.mm.android.avplaysdk.AVErrorCenter;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Runnable body runs on its own thread, started by start.
 */
public class FileDataSource extends DataSource implements Runnable {	
	private Thread m_fileThread = null;
	private volatile boolean m_bStop = false;
	private String m_strFilePath = null;
	private RandomAccessFile m_fileInput = null;
	private PlayFileIndex m_indexIFrame = null;
	/**
	 * One 4096-byte buffer serves both passes; they run one after the other on the same thread.
	 */
	private byte[] m_data = new byte[4096];
	private byte[] m_inputDataEvent = new byte[1];
	private int m_nStartTime = 0;
	private int m_nEndTime = 0;
	private long m_nFilePos = 0;
	/**
	 * Guards m_nFilePos, which the reader thread advances and setPlayPos overwrites from the
	 * caller's thread.
	 */
	private byte[] m_filePosLock = new byte[1];
	
	private IPlayListener m_listener = null;
	
	public FileDataSource(String strFilePath) {
		m_strFilePath = strFilePath;
	}
	public boolean start() {
		m_bStop = false;
		
		try {
			m_fileInput = new RandomAccessFile(m_strFilePath, "r");
		} catch (FileNotFoundException e) {
			AVErrorCenter.put(-7);
			e.printStackTrace();
			return false;
		}
		
		m_indexIFrame = new PlayFileIndex(m_strFilePath);
		m_fileThread = new Thread(this);
		m_fileThread.start();
		
		return true;
	}
	
	public boolean stop() {
		// The flag is set before the null check so a reader that is still running sees it; the
		// notify then wakes a reader blocked in inputStream before join.
		m_bStop = true;
		
		if(m_fileThread == null) {
			return false;
		}
		try {
			synchronized (m_inputDataEvent) {
				m_inputDataEvent.notify();
			}
			
			m_fileThread.join();
			m_fileInput.close();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_fileThread = null;
		m_indexIFrame.cleanAll();
		
		return true;
	}
	
	private void createIndex() {
		while(!m_bStop) {
			try {
				int nRead = m_fileInput.read(m_data);
				if (-1 != nRead) {
					// Retries the same chunk every 10 ms until the native indexer accepts it, so
					// no bytes are skipped while building the index.
					while(!DHPlayer.inputStream(m_indexIFrame.getIndexer(), m_data, 0, nRead)) {
						Thread.sleep(10);
					}
				} 
				else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
	}
	
	private void inputStream() {
		long lFilePos = 0;
		try {
			m_fileInput.seek(0);
			// lFilePos holds the file length here and serves as the upper bound for m_nFilePos.
			lFilePos = m_fileInput.length();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		while(false == m_bStop)  {
			try {
				synchronized(m_filePosLock) {
					// Seeking on every pass makes a jump made by setPlayPos take effect on the
					// next read.
					m_fileInput.seek(m_nFilePos);
				}				
				
				int nRead = -1;
				nRead = m_fileInput.read(m_data, 0, m_data.length);
		
				if (nRead > 0) {
					synchronized (m_filePosLock) {
						m_nFilePos += nRead;
						// Example: length 10000, position 8192, read 1808 gives 10000, which the
						// cap leaves unchanged.
						if(m_nFilePos > lFilePos) {
							m_nFilePos = lFilePos;
						}
					}
					
					// wait until the engine consumes data when the indexer is full
					if(false == DHPlayer.inputStream(m_indexPlay.getIndexer(), m_data, 0, nRead)) {
						synchronized (m_inputDataEvent) {
							try {
								// Checked under the same monitor stop notifies on, so a stop that
								// already happened is not followed by a wait that nothing would
								// end.
								if(false == m_bStop)
								m_inputDataEvent.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				else {
					try {
						// At end of file the loop polls every 5 ms instead of exiting, so a later
						// setPlayPos can restart reading.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				

			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
	}
	
	@Override
	public void notifyInputData(int nRemianTime) {
		synchronized (m_inputDataEvent) {
			m_inputDataEvent.notify();
		}
	}
	
	@Override
	public void run() {
		createIndex();
		
		// These times stay 0 until the indexing pass has finished.
		m_nStartTime = m_indexIFrame.getStartTime();
		m_nEndTime = m_indexIFrame.getEndTime();
	
		if(m_listener != null) {
			PlayEvent evt = new PlayEvent();
			evt.IFrameListSize = m_indexIFrame.getIndexCount();
			m_listener.onPlayStatus(evt);
		}
		
		inputStream();
	}

	public void setPlayListener(IPlayListener listener) {
		m_listener = listener;
	}
	
	public int getStartTime() {
		return m_nStartTime;
	}
	
	public int getEndTime() {
		return m_nEndTime;
	}
	
	@Override
	public void destroy() {
		m_indexIFrame.destroy();
		super.destroy();
	}
	
	public boolean setPlayPos(int nPos) {
		boolean bSuccess = m_indexIFrame.setPlayPos(nPos);
		if(bSuccess) {
			// getOneIndex returns the entry at the cursor chosen by setPlayPos; it yields null,
			// and this method false, when the cursor is past the list.
			IndexInfo info = m_indexIFrame.getOneIndex();
			if(null != info) {
				synchronized (m_filePosLock) {
					m_nFilePos = info.nFilePos;
				}
			}
			else {
				bSuccess = false;
			}
		}
		
		return bSuccess;
	}
}
