/*
 * Captures microphone PCM on a background thread and hands each chunk to an IAudioRecordListener.
 * It also plays downlink audio through a DHAudioTrack that shares the recorder's audio session.
 * startAudioRecord opens the recorder, attaches the platform effects, starts the thread and sets
 * up a native echo handle and a byte queue. backAudioParam then opens the playback track, and
 * backAudioData feeds it. On releases before Honeycomb, downlink bytes go into the queue instead,
 * guarded by m_playByfferLock. stopAudioRecord stops the thread before it releases anything.
 */
package com.mm.android.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.CHANNEL;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.AudioRender;

import java.nio.ByteBuffer;

public class SoundRecord implements Runnable {

	public static final int ERR_NOERROR = 0;		//无错误
	public static final int ERR_NOT_SURRPORT = -1;	//设备不支持该采样率
	public static final int ERR_BUF_TOO_SMALL = -2;	//参数错误
	public static final int ERR_ORDER = -3;			//停止录音, 未开始
	
	/**
	 * Upper bound in bytes for each read in run, so each listener callback carries at most 512
	 * bytes.
	 */
	private static final int MAX_AUDIO_RECORD_LEN = 512;

	private int m_SamplesPerSecond;
	private int m_BitsPerSample;

	private AudioRecord m_audioRecord = null;
	private IAudioRecordListener m_audioListener = null;

	private byte[] m_audioBuffer = null;
	private ByteBuffer m_audioBufferStack = null;
	private ByteBuffer m_audioPlayByffer = null; //播放缓冲区
	/**
	 * Lock object held for every fill, drain and teardown of m_audioPlayByffer, so those steps do
	 * not interleave.
	 */
	private byte[] m_playByfferLock = new byte[1];

	private int m_BitsPerSampleRef;
	private int m_SamplesPerSecondRef = -1;

	// 线程：录制音频数据
	private Thread m_threadRecord = null;
	/**
	 * Volatile so the recording thread sees the request from stopAudioRecord and leaves its loop.
	 */
	private volatile boolean m_bStop = false;

	private int m_nMinBufSize = 0;
	/**
	 * Handle from DHPlayer.echoInit; -1 means no echo state is held, and stopAudioRecord then
	 * skips echoDeInit.
	 */
	private long m_echo_cancel = -1;
	private int RECORD_BUFFER_LEN = 2048; //播放缓冲区初始大小
	private AudioRender mAudioRender = null;
	private DHAudioTrack mDHAudioTrack;
	//回声消除参考信号
	private byte[] mSignalBuffer = null;
	
	
	 private NoiseSuppressor ns;
	 private AutomaticGainControl agc;
	 private AcousticEchoCanceler aec;
	 
	
	

	/**
	 * On Honeycomb and later the bytes go straight to the playback track, once backAudioParam has
	 * created it; on older releases they are appended to the play queue.
	 */
	public void backAudioData(byte[] buffer, int offset, int len) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (mDHAudioTrack != null) {
				mDHAudioTrack.write(buffer, offset, len);
			}
		} else {
			putEnchData(buffer, offset, len);
		}
	}

	/**
	 * On Jelly Bean and later this must follow a successful startAudioRecord, because it passes
	 * the recorder's session id to the track. Channel counts other than 1 or 2 and sample sizes
	 * other than 8 or 16 fall back to the platform defaults, which here only affect the track's
	 * buffer size.
	 */
	public void backAudioParam(int nchannels, int wBitsPerSample, int nSPS, AudioRender mAudioRender) {
		mDHAudioTrack = new DHAudioTrack();

		int nchannelsTemp = AudioFormat.CHANNEL_OUT_DEFAULT;
		if (nchannels == 1) {
			nchannelsTemp = AudioFormat.CHANNEL_OUT_MONO;
		} else if (nchannels == 2) {
			nchannelsTemp = AudioFormat.CHANNEL_OUT_STEREO;
		}

		int wBitsTemp = AudioFormat.ENCODING_DEFAULT;
		if (wBitsPerSample == 8) {
			wBitsTemp = AudioFormat.ENCODING_PCM_8BIT;
		} else if (wBitsPerSample == 16) {
			wBitsTemp = AudioFormat.ENCODING_PCM_16BIT;
		}

		int nSPSTemp = nSPS;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mDHAudioTrack.init(nSPSTemp, nchannelsTemp, wBitsTemp, m_audioRecord.getAudioSessionId());
		} else {
			mDHAudioTrack.init(nSPSTemp, nchannelsTemp, wBitsTemp);
		}
		mDHAudioTrack.play();
		m_BitsPerSampleRef = wBitsPerSample;
		m_SamplesPerSecondRef = nSPS;
		
		// Fetches the native echo reference buffer; at 16000 Hz it is stretched to twice its
		// length.
		mSignalBuffer = DHPlayer.echoGetSignalBuffer();
		// 16k采样率时，将参考信号的每个采样重复一次
		if(m_SamplesPerSecondRef == 16000) {
			// Each 2-byte sample is written twice, because sample i lands at 2*i and again at
			// 2*i+2: bytes a0 a1 b0 b1 become a0 a1 a0 a1 b0 b1 b0 b1.
			byte[] outBuffer = new byte[mSignalBuffer.length*2];
			for (int i = 0; i < mSignalBuffer.length; i+=2) {
				System.arraycopy(mSignalBuffer, i, outBuffer, 2*i, 2);
				System.arraycopy(mSignalBuffer, i, outBuffer, 2*i+2, 2);
			}
			mSignalBuffer = outBuffer;
		}

		this.mAudioRender = mAudioRender;
	}

	// 获取音频格式
	private int getAudioFormat(BIT_PERSAMPLE eBitsPerSample) {
		// Any size other than 8 or 16 bits leaves -1, which startAudioRecord treats as
		// unsupported.
		int nAudioFormat = -1;
		switch (eBitsPerSample) {
		case BIT_PERSAMPLE_8:
			nAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
			m_SamplesPerSecond = 8;
			break;

		case BIT_PERSAMPLE_16:
			nAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
			m_SamplesPerSecond = 16;
			break;
		}

		return nAudioFormat;
	}

	// 获取声道格式
	private int getChannel(CHANNEL eChannel) {
		// Only mono input is mapped; every other channel value returns -1.
		int nChannelConfig = -1;
		switch (eChannel) {
		case CHANNEL_MONO:
			nChannelConfig = AudioFormat.CHANNEL_IN_MONO;
			break;
		}

		return nChannelConfig;
	}

	// 获取采样率
	private int getSampleRate(SAMPLE_PERSEC ePersamplePersec) {
		// Rates not listed below return 0.
		int nSapmleRateInHz = 0;
		switch (ePersamplePersec) {
		case SAMPLE_PERSEC_8000:
			nSapmleRateInHz = 8000;
			m_BitsPerSample = 8000;
			break;

		case SAMPLE_PERSEC_16000:
			nSapmleRateInHz = 16000;
			m_BitsPerSample = 16000;
			break;

		case SAMPLE_PERSEC_48000:
			nSapmleRateInHz = 48000;
			m_BitsPerSample = 48000;
			break;
		}

		return nSapmleRateInHz;
	}

	public SoundRecord(IAudioRecordListener audioListener) {
		m_audioListener = audioListener;
	}

	private void audioTrackDate(byte[] buffer, int offset, int len) {
		if (mDHAudioTrack != null) {
			mDHAudioTrack.write(buffer, offset, len);
		}
	}

	// 获取播放缓冲区里的数据，剩余数据保留在缓冲区中
	private byte[] getEnchData(int nDataLen) {
		// Returns exactly nDataLen bytes from the front of the queue, or null when fewer are
		// stored. Either way the queue is left in write mode holding whatever was not taken.
		byte[] byEnchData = null; // 用于临时存储设备的播放音频
		if (null != m_audioPlayByffer) {
			synchronized (m_playByfferLock) {
				m_audioPlayByffer.flip();// 切换为读模式
				// Example: with 700 bytes stored and 512 asked for, 512 are returned and the other
				// 188 move to the front, leaving the position at 188.
				if (m_audioPlayByffer.limit() >= nDataLen) {// 缓冲区数据足够
					byEnchData = new byte[nDataLen];
					m_audioPlayByffer.get(byEnchData);

					// 数据剩余数据处理
					if (m_audioPlayByffer.remaining() > 0) {
						byte[] byLeftData = new byte[m_audioPlayByffer.remaining()];
						m_audioPlayByffer.get(byLeftData);// 剩下的数据
						m_audioPlayByffer.clear();
						m_audioPlayByffer.put(byLeftData);
					}

				} else {
					// With too little data, the bytes are read out and put back so the buffer
					// returns to write mode, and null is returned.
					byte[] byRemainData = new byte[m_audioPlayByffer.limit()];
					m_audioPlayByffer.get(byRemainData);
					m_audioPlayByffer.clear();
					m_audioPlayByffer.put(byRemainData);
				}
			}
		}
		return byEnchData;
	}

	/**
	 * 搜集播放的数据
	 */
	private void putEnchData(byte[] buffer, int offset, int len) {
		// Does nothing before startAudioRecord allocates the queue or after stopAudioRecord drops
		// it.
		if (null != m_audioPlayByffer) {
			synchronized (m_playByfferLock) {
				// The queue grows to exactly its stored bytes plus len: with 2000 of 2048 bytes
				// used and 512 arriving, it becomes 2512 bytes.
				if (m_audioPlayByffer.remaining() < len) {
					// 空间不足时扩容
					m_audioPlayByffer.flip();

					byte[] byRemainData = new byte[m_audioPlayByffer.limit()];
					m_audioPlayByffer.get(byRemainData);

					m_audioPlayByffer = ByteBuffer.allocate(byRemainData.length + len);
					m_audioPlayByffer.clear();
					m_audioPlayByffer.put(byRemainData);
				}
				m_audioPlayByffer.put(buffer, offset, len);
			}
		}
	}

	// 获取最小缓冲区
	public int getMinBufferSize(SAMPLE_PERSEC ePersamplePersec, BIT_PERSAMPLE eBitsPerSample, CHANNEL eChannel) {
		int nChannelConfig = getChannel(eChannel);
		int nAudioFormat = getAudioFormat(eBitsPerSample);
		int nSapmleRateInHz = getSampleRate(ePersamplePersec);

		// Also stores the size in m_nMinBufSize; startAudioRecord later recomputes it the same
		// way.
		m_nMinBufSize = AudioRecord.getMinBufferSize(nSapmleRateInHz, nChannelConfig, nAudioFormat);
		return m_nMinBufSize;
	}

	// 录音线程
	@Override
	public void run() {
		int nSize = 0;
		// Each pass reads up to 512 bytes into the shared m_audioBuffer. The listener must consume
		// or copy them before the next read overwrites them.
		while (!m_bStop) {
			// 读取录音数据
			nSize = m_audioRecord.read(m_audioBuffer, 0, MAX_AUDIO_RECORD_LEN);

			// Negative results, such as AudioRecord's invalid-operation (-3) and bad-value (-2)
			// codes, make the loop wait 5 ms instead of passing them to the listener.
			if (nSize < 0) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// 上传录音数据
				m_audioListener.onAudioRecord(m_audioBuffer, 0, nSize);
			}

		}
	}

	// 开启录音
	public int startAudioRecord(SAMPLE_PERSEC ePersamplePersec, BIT_PERSAMPLE eBitsPerSample, CHANNEL eChannel, int nSize) {
		int nRet = ERR_NOERROR;

		// Reset before the thread starts so that run does not exit at once after an earlier stop.
		m_bStop = false;
		int nChannelConfig;
		int nAudioFormat;
		int nSapmleRateInHz;

		// 获取采样率
		nSapmleRateInHz = getSampleRate(ePersamplePersec);

		// 获取声道格式
		nChannelConfig = getChannel(eChannel);

		// 获取音频格式
		nAudioFormat = getAudioFormat(eBitsPerSample);

		// Any mapping that returned -1 rejects the request before a recorder is created.
		if (-1 == nSapmleRateInHz || -1 == nChannelConfig || -1 == nAudioFormat) {
			// 参数类型不支持
			nRet = ERR_NOT_SURRPORT;
		} else {
			m_nMinBufSize = AudioRecord.getMinBufferSize(nSapmleRateInHz, nChannelConfig, nAudioFormat);
			// Buffer for the reads in run, sized to the platform minimum for this format.
			m_audioBuffer = new byte[m_nMinBufSize];

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Honeycomb and later record from the voice-communication source; older
					// releases use the voice-recognition source.
					m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 
								nSapmleRateInHz, nChannelConfig, nAudioFormat, m_nMinBufSize);
					
					// From API 16, echo cancellation and noise suppression are enabled, and gain
					// control is created but disabled. Each effect is attached only where the
					// device offers it.
					if (Build.VERSION.SDK_INT >= 16) {
						if (AcousticEchoCanceler.isAvailable()) {
							aec = AcousticEchoCanceler.create(m_audioRecord.getAudioSessionId());
							aec.setEnabled(true);
						}
						if (AutomaticGainControl.isAvailable()) {
							agc = AutomaticGainControl.create(m_audioRecord.getAudioSessionId());
							agc.setEnabled(false);
						}
						if (NoiseSuppressor.isAvailable()) {
							ns = NoiseSuppressor.create(m_audioRecord.getAudioSessionId());
							ns.setEnabled(true);
						}
					}
				} else {
					m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, nSapmleRateInHz, nChannelConfig, nAudioFormat, m_nMinBufSize);
				}
				
				// A recorder that the platform failed to set up is released and reported as
				// unsupported, and no thread is started.
				if (AudioRecord.STATE_INITIALIZED == m_audioRecord.getState()) {
					m_audioRecord.startRecording();

					// 开启录音线程
					m_threadRecord = new Thread(this);
					m_threadRecord.start();
					nRet = ERR_NOERROR;
				} else {
					// 释放录音
					m_audioRecord.release();
					m_audioRecord = null;

					nRet = ERR_NOT_SURRPORT;
				}
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				nRet = ERR_NOT_SURRPORT;
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
				if (null != m_audioRecord) {
					m_audioRecord.release();
					m_audioRecord = null;
				}
				nRet = ERR_NOT_SURRPORT;
			}
			// The 2048-byte play queue is set up even when the recorder failed to start; echo
			// state only when it started.
			if (ERR_NOERROR == nRet) {
				m_echo_cancel = DHPlayer.echoInit(5000);
			}
			m_audioPlayByffer = ByteBuffer.allocate(RECORD_BUFFER_LEN);// 播放缓冲区大小

		}

		return nRet;
	}

	// 停止录音
	public int stopAudioRecord() {
		int nRet = ERR_NOERROR;

		if (null == m_audioRecord) {
			// Calling stop without a running recorder returns ERR_ORDER and changes nothing.
			nRet = ERR_ORDER;
		} else {
			m_bStop = true;
			try {
				// Waits for run to leave its loop before the recorder is stopped and released, so
				// no read reaches a released recorder.
				m_threadRecord.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (mDHAudioTrack != null) {
				mDHAudioTrack.stop();
			}
			if (Build.VERSION.SDK_INT>=16) {
				if (aec != null) 	aec.release();
				if (agc != null) 	agc.release();
				if (ns != null) 	ns.release();
			}
			m_audioRecord.stop();
			m_audioRecord.release();
			m_audioRecord = null;
			m_audioBuffer = null;
			if (m_echo_cancel != -1) {
				DHPlayer.echoDeInit(m_echo_cancel);
				m_echo_cancel = -1;
			}

			if (null != m_audioPlayByffer) {
				// Dropping the queue under the lock means putEnchData and getEnchData see it
				// either whole or null.
				synchronized (m_playByfferLock) {
					m_audioPlayByffer.clear();
					m_audioPlayByffer = null;
				}
			}

			if (null != m_audioBufferStack) {
				synchronized (m_audioBufferStack) {
					m_audioBufferStack.clear();
					m_audioBufferStack = null;
				}
			}
		}

		return nRet;
	}
}
