/*
 * Buffers incoming PCM audio and plays it through an AudioTrack on a background thread. playSound
 * builds the track and starts a thread that runs run(). inputData gathers chunks in a smoothing
 * buffer and, once at least 4096 bytes are held, puts a copy on a queue that run drains into the
 * track until the stop flag is raised. stopSound raises the flag, waits for the thread and only
 * then releases the track.
 */
package com.mm.android.avplaysdk.render;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AudioRender implements Runnable {
	/**
	 * Volatile so the play thread sees a stop request set by stopSound without taking any lock.
	 */
	private volatile boolean m_bStop = false;
	private static final int MAX_SMOOTH_AUDIO_LEN = 4096;
	private static final int MAX_SMOOTH_BUF_LEN = 5120;
	/**
	 * Holds 10240 bytes and is flushed once 4096 are reached, so at most 4095 bytes stay unflushed
	 * and a chunk of up to 6145 bytes still fits on top of them.
	 */
	private byte[] m_smoothBuf = new byte[MAX_SMOOTH_BUF_LEN*2];
	private int m_nCurAudioLen = 0;
	private int m_nBufSize = 0;
	
	private AudioTrack m_audioTrack = null;
	/**
	 * Blocks waiting to be written; inputData, clearBuffer and run lock on this list itself while
	 * touching it.
	 */
	private List<byte[]>m_lstAudioData = new ArrayList<byte[]>();
	private Thread m_audioPlayThread;
	
	
	public void clearBuffer(){
		synchronized (m_lstAudioData) {
			m_lstAudioData.clear();
		}
	}
	
	public short getVolume() {
		return 0;
	}

	/**
	 * Returns -1 when no track exists (before playSound or after stopSound), otherwise 0. Example:
	 * chunks of 1600 bytes leave 3200 held after two; the third brings 4800, which reaches 4096,
	 * so one 4800-byte block is queued and the count resets to 0.
	 */
	public int inputData(byte[] audioData, int offsetInBytes, int sizeInBytes) {
		if(m_audioTrack==null)
			return -1;
		
		// stopSound drops this buffer, so the first input after a restart allocates it again.
		if(m_smoothBuf==null)
			m_smoothBuf = new byte[MAX_SMOOTH_BUF_LEN*2];
		System.arraycopy(audioData, offsetInBytes, m_smoothBuf, m_nCurAudioLen, sizeInBytes);
		m_nCurAudioLen += sizeInBytes;
		
		if(m_nCurAudioLen>=MAX_SMOOTH_AUDIO_LEN){
			byte[] smoothData = new byte[m_nCurAudioLen];
			System.arraycopy(m_smoothBuf, 0, smoothData, 0, m_nCurAudioLen);
			synchronized (m_lstAudioData) {
				// When more than five blocks are waiting, the whole backlog is discarded before
				// the new block is added, so the queue never holds more than six.
				if(m_lstAudioData.size()>5)
					m_lstAudioData.clear();
				m_lstAudioData.add(smoothData);
				m_nCurAudioLen = 0;
			}
		}
		return 0;
	}


	/**
	 * nSamplebyte is the bit depth and must be 8 or 16; any other value returns false before
	 * existing playback is touched. Channel counts other than 1 or 2 fall back to mono.
	 */
	public boolean playSound(int nChannel, int nSamplebyte, int nSampleRate) {
		int tempChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int tempBit = AudioFormat.ENCODING_PCM_16BIT;
		
		if(nChannel==1)
			tempChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else if(nChannel==2)
			tempChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		
		if(nSamplebyte==8)
			tempBit = AudioFormat.ENCODING_PCM_8BIT;
		else if(nSamplebyte==16)
			tempBit = AudioFormat.ENCODING_PCM_16BIT;
		else
			return false;

		// Any previous track is stopped and released, and its thread joined, before the new track
		// is built.
		stopSound();

		
		m_nBufSize = AudioTrack.getMinBufferSize(nSampleRate,
				tempChannel, tempBit);
		m_audioTrack = 
				new AudioTrack(AudioManager.STREAM_MUSIC,
						nSampleRate,
						tempChannel,
						tempBit,
						m_nBufSize, AudioTrack.MODE_STREAM);


		try{
		m_audioTrack.play();
        m_bStop = false;
		m_lstAudioData.clear();
		m_nCurAudioLen = 0;
        // stopSound sets the thread to null, so each start after a stop creates a fresh Thread,
        // since a Thread object can only be started once.
        if(m_audioPlayThread==null)
        	m_audioPlayThread = new Thread(this);
        m_audioPlayThread.start();
		}
		catch ( Exception e ) { 
			e.printStackTrace(); 
			return false;
		}
		return true;
	}

	public boolean setVolume(short nVolume) {
		return true;
	}


	/**
	 * Returns false when there is no track. Waits up to 4 seconds for the play thread to leave its
	 * loop and interrupts it if it is still alive, then stops and releases the track and empties
	 * the queue and smoothing state.
	 */
	public boolean stopSound() {
		if(m_audioTrack!=null){
			
			if(m_audioPlayThread!=null){		
				try {
					m_bStop = true;		
					m_audioPlayThread.join(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			}
			
			if(m_audioPlayThread!=null && m_audioPlayThread.isAlive()){
				m_audioPlayThread.interrupt();
				Log.d("stop", "m_audioPlayThread join failed so stop:");
			}
			
			m_audioPlayThread = null;

			try{
				m_audioTrack.stop();
				m_audioTrack.release();
				m_audioTrack = null;
				m_lstAudioData.clear();
				m_nCurAudioLen = 0;
				if(m_smoothBuf!=null)
					m_smoothBuf = null;
			}
			catch(Exception e){
				e.printStackTrace();
				m_bStop = true;
				m_audioTrack = null;
				m_lstAudioData.clear();
				return false;
			}

            System.gc();
			return true;

		}
		return false;
	}
	
	/**
	 * Under the lock, every queued block moves to a local list; the writes then happen outside the
	 * lock, so AudioTrack.write does not hold up inputData. An empty queue causes a 5 ms sleep
	 * before the next check.
	 */
	public void run(){
		List <byte[]> tmpLst = new ArrayList<byte[]>();
		while(!m_bStop){
			boolean bEmpty = false;
			
			synchronized (m_lstAudioData) {
				bEmpty = m_lstAudioData.size()==0;
				tmpLst.clear();
				for(byte[] lst : m_lstAudioData)
					tmpLst.add(lst);
				m_lstAudioData.clear();
			}
			
			if(bEmpty){
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			while(!m_bStop && tmpLst.size()!=0){
				byte[] audioData = tmpLst.get(0);
				tmpLst.remove(0);
				// Checked again before each write, so a stop request ends playback after at most
				// the block already being written.
				if(m_bStop)
					break;
				m_audioTrack.write(audioData, 0, audioData.length);
			}
		}
	}
}
