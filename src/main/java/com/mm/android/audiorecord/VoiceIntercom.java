/*
 * Runs a single voice-talk session. Each chunk captured by SoundRecord is G.711-encoded or passed
 * through as raw PCM, given an 8-byte header and handed to an IVoiceIntercomListener. start fixes
 * the codec and sample rate, sizes the shared packet buffer and starts recording; stop tears the
 * session down. Downlink audio and its format are passed on to the recorder for playback, and are
 * dropped when no session is active.
 */
package com.mm.android.audiorecord;

import com.mm.android.avplaysdk.AVPlaySDK.AUDIO_ENC_TYPE;
import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.CHANNEL;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;
import com.mm.android.avplaysdk.render.AudioRender;

/** 语音对讲 得到音频数据，进行编码加包头然后发送 */
public class VoiceIntercom implements IAudioRecordListener {
	// 单例
	private static VoiceIntercom m_voiceIntercom = null;
	/**
	 * Monitor used in instance() so the single instance is created once.
	 */
	private static byte[] m_voiceIntercomLock = new byte[0];

	private IVoiceIntercomListener m_voiceIntercomListner = null;

	private AudioEncode m_audioEncoder = null;
	private SoundRecord m_soundRecorder = null;

	private static final int AUDIO_HEAD_LEN = 8;
	/**
	 * Packet buffer reused for every callback, with the header in bytes 0 to 7 and the payload
	 * after it. start sizes it to the recorder's minimum buffer plus the header.
	 */
	private byte[] m_audioData = null;
	private AUDIO_ENC_TYPE m_eAudioEncType = AUDIO_ENC_TYPE.AET_PCM16;
	private SAMPLE_PERSEC m_audioSamplePerSec = SAMPLE_PERSEC.SAMPLE_PERSEC_8000;

	private VoiceIntercom() {

	}

	// 获取语音编码
	private AudioEncode getAudioEncoder(AUDIO_ENC_TYPE eAudioType) {
		// G711A and G711U get an encoder and every other type returns null; start then accepts
		// only PCM16 or PCM8, as raw pass-through.
		AudioEncode audioEncoder = null;

		switch (eAudioType) {
		case AET_G711A:
			audioEncoder = new G711AEncode();
			break;

		case AET_G711U:
			audioEncoder = new G711UEncode();
			break;

		// 由于PCM编码有AudioRecord本身提供了，所以不需要编码器
		}

		return audioEncoder;

	}

	// 单例一个入口
	public static VoiceIntercom instance() {
		// Checks for null again under the lock, so two first callers still build only one
		// instance.
		if (null == m_voiceIntercom) {
			synchronized (m_voiceIntercomLock) {
				if (null == m_voiceIntercom) {
					m_voiceIntercom = new VoiceIntercom();
				}
			}
		}
		return m_voiceIntercom;

	}

	// 打包语音数据包头
	private int packetAudioHead(int nPayLoadLen) {

		// 头标志
		m_audioData[0] = 0x00;
		// Bytes 0 to 3 form a fixed marker. Byte 4 codes the encoding and byte 5 the sample rate;
		// values not listed fall back to the PCM16 and 8000 Hz codes.
		m_audioData[1] = 0x00;
		m_audioData[2] = 0x01;
		m_audioData[3] = (byte) 0xF0;

		// 编码类型
		switch (m_eAudioEncType) {
		case AET_G711A:
			m_audioData[4] = 0x0e;
			break;
		case AET_G711U:
			m_audioData[4] = 0x0a;
			break;

		case AET_PCM8:
			m_audioData[4] = 0x07;
			break;

		case AET_PCM16:
			m_audioData[4] = 0x0c;
			break;

		default:
			m_audioData[4] = 0x0c;
			break;
		}

		// 采样率
		switch (m_audioSamplePerSec) {
		case SAMPLE_PERSEC_8000:
			m_audioData[5] = 0x02;
			break;

		case SAMPLE_PERSEC_16000:
			m_audioData[5] = 0x04;
			break;

		case SAMPLE_PERSEC_48000:
			m_audioData[5] = 0x09;
			break;

		default:
			m_audioData[5] = 0x02;
			break;
		}

		// 数据长度
		m_audioData[6] = (byte) (nPayLoadLen & 0xff);
		// The payload length is stored low byte first in bytes 6 and 7, so only lengths up to
		// 65535 fit; 512 is written as 0x00 then 0x02.
		m_audioData[7] = (byte) ((nPayLoadLen >> 8) & 0xff);

		return AUDIO_HEAD_LEN;
	}

	// 下行数据
	public void backAudioData(byte[] buffer, int offset, int len) {
		if (m_soundRecorder != null) {
			m_soundRecorder.backAudioData(buffer, offset, len);
		}
	}

	public void backAudioParam(int nchannels, int wBitsPerSample, int nSPS,
			AudioRender mAudioRender) {
		if (m_soundRecorder != null) {
			m_soundRecorder.backAudioParam(nchannels, wBitsPerSample, nSPS,
					mAudioRender);
		}
	}

	// 是否已经开启语音对讲
	public boolean isRecord() {
		// True from a successful start until a successful stop, since those are where
		// m_soundRecorder is set and cleared.
		if (null != m_soundRecorder) {
			return true;
		}

		return false;
	}

	// 录音回调
	@Override
	public void onAudioRecord(byte[] bsEncoderData, int nOffSet, int nLen) {
		int nPacketLen = 0;
		int nPayLoadLen = 0;

		// Chunks that arrive while no listener is set are discarded.
		if (null != m_voiceIntercomListner) {
			// Encoded output is written into m_audioData at offset 8, and the returned count
			// becomes the payload length.
			if (null != m_audioEncoder) {
				// 编码数据
				nPayLoadLen = m_audioEncoder.encode(bsEncoderData, nOffSet,
						nLen, m_audioData, AUDIO_HEAD_LEN);
			} else {
				// 不需要编码，直接提交数据
				if (AUDIO_ENC_TYPE.AET_PCM16 == m_eAudioEncType || AUDIO_ENC_TYPE.AET_PCM8 == m_eAudioEncType) {
					System.arraycopy(bsEncoderData, nOffSet, m_audioData,
							AUDIO_HEAD_LEN, nLen);
					nPayLoadLen = nLen;
				}
			}

			// 打包数据包头
			int nHeaderLen = packetAudioHead(nPayLoadLen);

			// 总长度
			nPacketLen = nHeaderLen + nPayLoadLen;

			// 发包
			m_voiceIntercomListner.onVoiceData(m_audioData, nOffSet, nPacketLen);
		}

	}

	// 开启语音数据：各参数根据实际情况选取即可，（语音编码器目前支持g711a、g711u）
	public boolean start(IVoiceIntercomListener voiceIntercomListner,
			SAMPLE_PERSEC ePersamplePersec, BIT_PERSAMPLE eBitsPerSample,
			CHANNEL eChannel, AUDIO_ENC_TYPE eAudioEncType) {
		boolean bRet = false;

		m_voiceIntercomListner = voiceIntercomListner;

		// 获取语音编码器
		m_audioEncoder = getAudioEncoder(eAudioEncType);

		// An unsupported encoding returns false without creating a recorder.
		if (null != m_audioEncoder
				|| AUDIO_ENC_TYPE.AET_PCM16 == eAudioEncType
				|| AUDIO_ENC_TYPE.AET_PCM8 == eAudioEncType) {
			m_eAudioEncType = eAudioEncType;
			m_audioSamplePerSec = ePersamplePersec;

			// 录音机
			m_soundRecorder = new SoundRecord(this);
			if (null == m_soundRecorder) {
				m_audioEncoder = null;
			} else {
				// 获取录音缓冲区中最小数据
				int nMinBuffer = m_soundRecorder.getMinBufferSize(
						ePersamplePersec, eBitsPerSample, eChannel);

				// 数据缓冲区
				m_audioData = new byte[nMinBuffer + AUDIO_HEAD_LEN];

				// 开启录音
				int nRet = m_soundRecorder.startAudioRecord(ePersamplePersec,
						eBitsPerSample, eChannel, nMinBuffer);
				// On any recorder error the session fields are cleared, so isRecord stays false.
				if (0 != nRet) {
					m_audioEncoder = null;
					m_soundRecorder = null;
				} else {
					bRet = true;
				}
			}
		}

		return bRet;
	}

	// 结束语音发语
	public boolean stop() {
		boolean bRet = false;
		if (null != m_soundRecorder) {
			// 停止录音设备
			int nRet = m_soundRecorder.stopAudioRecord();
			// If the recorder reports an error, the session state is kept and false is returned.
			if (0 == nRet) {
				m_audioEncoder = null;
				m_soundRecorder = null;
				m_audioData = null;

				bRet = true;
			}
		}

		return bRet;
	}
}
