package com.mm.android.avplaysdk;

import com.mm.android.audiorecord.IVoiceIntercomListener;
import com.mm.android.audiorecord.VoiceIntercom;

public class AVPlaySDK {

	/// 成功
	public static final int AVPLAY_OK = 0;
	/// 未知错误
	public static final int AVPLAY_ERROR = -1;
	/// 系统错误
	public static final int AVPLAY_SYSTEM_ERROR = -2;
	/// 句柄无效
	public static final int AVPLAY_INVALID_HANDLE = -3;
	/// 非法参数
	public static final int AVPLAY_ILLEGAL_PARAM = -4;
	/// 分辨率不支持
	public static final int AVPLAY_RESOLUTION_UNSUPPORT = -5;
	/// 码流不支持
	public static final int AVPLAY_STREAM_UNSUPPORT = -6;
	/// 文件错误
	public static final int AVPLAY_FILE_ERROR = -7;
	/// 无SDCARD
	public static final int AVPLAY_NO_SDCARD = -8;
	/// 快照失败
	public static final int AVPLAY_SNAP_FAILED = -9;
	/// 解码库初始化失败
	public static final int AVPLAY_DECODER_INIT_FAILED = -10;
	/// 回放解码初始化失败
	public static final int AVPLAY_PLAYBACK_INIT_FAILED = -11;

	// 实时流方式
	public static final int AV_STREAM_MODE_REAL_TIME = 0;
	// 回放流方式
	public static final int AV_STREAM_MODE_PLAY_BACK = 1;
	
	
	// SDK版本号
	private static final String m_strSDKVersion = "1.00.0";

	// 打开文件时传给播放器的参数
	private static final int MAX_DELAY_TIME = 2000;
	
	/**
	 * This is a non-static inner class, so an instance needs an enclosing AVPlaySDK, e.g. new
	 * AVPlaySDK().new AV_FILE_HEADER().
	 */
	public class AV_FILE_HEADER {
		public byte[] fileHeadBuf = null;
		public int nOffset = 0;
		public int nHeadLen = 0;
	}
	
	/**
	 * Only these rates, sample sizes, mono and four encodings can be requested.
	 */
	public enum SAMPLE_PERSEC {
		SAMPLE_PERSEC_8000,
		SAMPLE_PERSEC_16000,
		SAMPLE_PERSEC_48000
	}
	
	public enum BIT_PERSAMPLE {
		BIT_PERSAMPLE_8,
		BIT_PERSAMPLE_16
	}
	
	public enum CHANNEL {
		CHANNEL_MONO
	}
	
	public enum AUDIO_ENC_TYPE {
		AET_PCM8,
		AET_PCM16,
		AET_G711A,
		AET_G711U
	}
		
	public static final boolean startup(String strSDLibName) {		
		// The name must contain a dot: with none, pos is -1 and substring throws. The suffix keeps
		// the dot, e.g. "libplay.so" passes ".so".
		int pos = strSDLibName.lastIndexOf(".");
		int nResult = AVPlayer.startup(strSDLibName,
				strSDLibName.substring(pos, strSDLibName.length()));
		// The result is stored even on success, so getLastError then reads AVPLAY_OK.
		AVErrorCenter.put(nResult);
		
		return (AVPLAY_OK == nResult) ? true : false;
	}
	
	public static final boolean cleanup() {
		return AVPlayer.cleanup();
	}
	
	/**
	 * 开启音频输入
	 * 
	 * @param listener IVoiceIntercomListener，音频输入录音数据
	 * 
	 * @param ennSamplePersec
	 * 				SAMPLE_PERSEC_8000	8000 采集率
	 * 				SAMPLE_PERSEC_16000	16000 采集率
	 * 				SAMPLE_PERSEC_48000	48000 采集率
	 * 			
	 * @param ennBit BIT_PERSAMPLE 样本精度
	 * @param ennChannel CHANNEL 声道
	 * @param ennEncType AUDIO_ENC_TYPE 编码类型
	 * @return boolean true - 成功, false - 失败
	 */
	public static final boolean openAudioRecord(IVoiceIntercomListener  listener,
			SAMPLE_PERSEC ennSamplePersec, BIT_PERSAMPLE ennBit, 
			CHANNEL ennChannel, AUDIO_ENC_TYPE ennEncType) {
		
		// Only the listener is checked; null enum arguments go on to VoiceIntercom as they are.
		if (null == listener) {
			AVErrorCenter.put(AVPLAY_ILLEGAL_PARAM);
			return false;
		}
		
		return VoiceIntercom.instance().start(listener, ennSamplePersec, ennBit, 
				ennChannel, ennEncType);
		
	}
	
	/**
	 * 关闭音频输入
	 *
	 * @return boolean true - 成功, false - 失败
	 */
	public static final boolean closeAudioRecord() {
		return VoiceIntercom.instance().stop();
	}
	
	/**
	 * 开启/关闭渲染
	 * @param playHandle 句柄
	 * @param bEnable true or false
	 */
	public static final void enableRender(IPlayHandle playHandle,
			boolean bEnable) {
		// A null handle returns silently and leaves the error code as it was, as in scale,
		// translate, setIdentity, the EPTZ calls, EnableImageScale, closeFile, closeStream and
		// stopRecord.
		if (null == playHandle) {
			return;
		}
		
		((AVPlayer) playHandle).enableRender(bEnable);
	}
	
	/**
	 * 当前SDK版本
	 * @return 版本号
	 */
	public static final String getSDKVersion() {
		
		return m_strSDKVersion;
	}
	
	/**
	 * 打开流
	 * 
	 * @param header            流头信息
	 * @param nRockBuffCount    传给播放器open的参数
	 * @param nStreamType       AV_STREAM_MODE_REAL_TIME 或 AV_STREAM_MODE_PLAY_BACK
	 * @param secondstream
	 * @param decode            回放流时的数据输入监听，不能为空
	 * 
	 * @return Playback Handle
	 */
	public static final IPlayHandle openStream(AV_FILE_HEADER header, 
			int nRockBuffCount, int nStreamType, boolean secondstream,IInputDataListener decode) {
		// Playback mode needs a data listener; real-time mode accepts null.
		if ((AV_STREAM_MODE_PLAY_BACK == nStreamType) 
				&& (null == decode)) {
			AVErrorCenter.put(AVPLAY_ILLEGAL_PARAM);
			return null;
		}
		
		// An unknown nStreamType makes getAVPlayer return null, reported as a system error rather
		// than an illegal parameter.
		AVPlayer player = AVPlaySDK.getAVPlayer(header, nStreamType,decode);
		if (null == player) {
			AVErrorCenter.put(AVPLAY_SYSTEM_ERROR);
			return null;
		}
		
		if (!player.open(nRockBuffCount, secondstream)) {
			AVErrorCenter.put(AVPLAY_SYSTEM_ERROR);
			return null;
		}
		
		return player;
	}
	
	/**
	 * 传递数据，回放
	 * @param playHandle 回放句柄
	 * @param pData 数据
	 * @param nOffset 偏移
	 * @param nSize 数据大小
	 */
	public static final boolean inputData(IPlayHandle playHandle,
			byte[] pData, int nOffset, int nSize) {
		
		// A zero size is rejected; negative sizes and nOffset are passed on unchecked.
		if ((null == playHandle) || (null == pData) || (0 == nSize)) {
			AVErrorCenter.put(AVPLAY_ILLEGAL_PARAM);
			return false;
		}
		
		return ((AVPlayer) playHandle).inputData(pData, nOffset, nSize);
	}
	
	/**
	 * 打开文件
	 *
	 * @param strFileName       文件名
	 * @param secondstream
	 * 
	 * @return Playback Handle
	 */
	public static final IPlayHandle openFile(String strFileName, 
			boolean secondstream) {
		if (null == strFileName) {
			AVErrorCenter.put(AVPLAY_ILLEGAL_PARAM);
			return null;
		}
		
		// MAX_DELAY_TIME, 2000, fills the same open slot that openStream takes as nRockBuffCount.
		AVPlayer avplayer = new AVFilePlayer(strFileName);
		if (!avplayer.open(MAX_DELAY_TIME, secondstream)) {
			AVErrorCenter.put(AVPLAY_SYSTEM_ERROR);
			return null;
		}
		return avplayer;
	}
	
	/**
	 * closeFile and closeStream both just call AVPlayer.close, so either one closes either kind of
	 * handle.
	 */
	public static final void closeFile(IPlayHandle playHandle) {
		if (null == playHandle) {
			return;
		}
		
		((AVPlayer) playHandle).close();
	}
	
	/***
	 * close stream
	 * 
	 * @param playHandle
	 */
	public static final void closeStream(IPlayHandle playHandle) {
		if (null == playHandle) {
			return;
		}
		
		((AVPlayer) playHandle).close();
	}
	
	
	/**
	 * 开始播放
	 *
	 * @param playHandle      Playback Handle
	 * @param playWnd         播放窗口
	 * @param callback        播放回调
	 * @return boolean true - 成功, false - 失败
	 */	
	public static final boolean play(IPlayHandle playHandle, IPlayView playWnd,
			IPlayListener callback) {
		
		if (null == playHandle) {
			AVErrorCenter.put(AVPLAY_INVALID_HANDLE);
			return false;
		}
		
		// The handle must come from openStream or openFile; any other IPlayHandle fails the cast.
		return ((AVPlayer) playHandle).play(playWnd, callback);
	}
	
	/**
	 * 停止播放
	 *
	 * @param playHandle      Playback Handle
	 * @return true-成功，false-失败
	 */
	public static final boolean stop(IPlayHandle playHandle) {
		if (null == playHandle) {
			AVErrorCenter.put(AVPLAY_INVALID_HANDLE);
			return false;
		}

		return ((AVPlayer) playHandle).stop();
	}
	
	/**
	 * 设置播放位置  --适用于文件或回放
	 *
	 * @param playHandle         Playback Handle
	 * @param nPercentSize       播放位置
	 *
	 * @return boolean true - 成功, false - 失败
	 */
	public static final boolean setPlayPos(IPlayHandle playHandle, int nPercentSize) {
		// Only negatives are rejected; no upper bound is checked here.
		if ((null == playHandle) || nPercentSize < 0) {
			AVErrorCenter.put(AVPLAY_ILLEGAL_PARAM);
			return false;
		}
		
		return ((AVPlayer) playHandle).setPlayPos(nPercentSize);
	}
	
	/**
	 * 获得当前播放速度  --适用于回放
	 *
	 * @param playHandle      Playback Handle
	 * @return 播放速度，句柄为空时返回-1
	 */
	public static final int getPlaySpeed(IPlayHandle playHandle) {
		
		// A null handle reports an illegal parameter here, unlike the invalid-handle code used by
		// play, stop and pause.
		if ( null == playHandle ) {
			AVErrorCenter.put(AVPLAY_ILLEGAL_PARAM);
			return -1;
		}
		
		return ((AVPlayer) playHandle).getPlaySpeed();
	}
	
	/**
	 * 设置逐帧模式  --适用于回放、文件
	 *
	 * @param playHandle Handle
	 * @param bEnable true-开启，false-关闭
	 */
	public static final void setPlayOneFrameMode(IPlayHandle playHandle, boolean bEnable) {
		if ( null == playHandle ) {
			AVErrorCenter.put(AVPLAY_INVALID_HANDLE);
			return;
		}
		
		((AVPlayer)playHandle).setPlayOneFrameMode(bEnable);
	}
	
	/**
	 * 下一帧 --适用于回放、文件
	 *
	 * @param playHandle Handle
	 */
	public static final void playOneFrame(IPlayHandle playHandle) {
		if ( null == playHandle ) {
			AVErrorCenter.put(AVPLAY_INVALID_HANDLE);
			return;
		}
		
		((AVPlayer)playHandle).playOneFrame();
	}
	
	/**
	 * 设置当前播放速度  --适用于回放
	 *
	 * @param playHandle         Handle
	 * @param nSpeed             播放速度，只接受-1、0、1
	 * @return true-成功，false-失败
	 */
	public static final boolean setPlaySpeed(IPlayHandle playHandle, int nSpeed) {
		// Speeds other than -1, 0 and 1 are refused before reaching the player.
		if ( (null == playHandle) || 
				( ( -1 != nSpeed ) && ( 0 != nSpeed ) && ( 1 != nSpeed ) ) ) {
			AVErrorCenter.put(AVPLAY_ILLEGAL_PARAM);
			return false;
		}
		
		return ((AVPlayer)playHandle).setPlaySpeed(nSpeed);
	}
	
	/**
	 * 暂停/继续播放  --适用于文件或回放
	 *
	 * @param playHandle           Handle
	 * @param bPause
	 * @return
	 */
	public static final boolean pause(IPlayHandle playHandle, boolean bPause) {
		if (null == playHandle) {
			AVErrorCenter.put(AVPLAY_INVALID_HANDLE);
			return false;
		}
		
		return ((AVPlayer) playHandle).pause(bPause);
	}
	
	private static final AVPlayer getAVPlayer(AV_FILE_HEADER header, 
			int nStreamType, IInputDataListener decode) {
		AVPlayer player = null;
		// Returns null for any type other than the two stream modes.
		switch(nStreamType) {
		case AV_STREAM_MODE_REAL_TIME :
			player = new AVRealTimePlayer(header);
			break;
		case AV_STREAM_MODE_PLAY_BACK :
			player = new AVPlayBackPlayer(header, decode);
			break;
		default:
			break;
		}
		return player;
	}

	/**
	 * 打开音频
	 *
	 * @return
	 */
	public static final boolean openAudio(IPlayHandle playHandle) {
		if (null == playHandle) {
			AVErrorCenter.put(AVPLAY_INVALID_HANDLE);
			return false;
		}
		
		return ((AVPlayer) playHandle).openAudio();
	}
	
	/**
	 * 关闭音频
	 *
	 *
	 * @return
	 */
	public static final boolean closeAudio(IPlayHandle playHandle) {
		if (null == playHandle) {
			AVErrorCenter.put(AVPLAY_INVALID_HANDLE);
			return false;
		}
		
		return ((AVPlayer) playHandle).closeAudio();
	}

	/**
	 * 设置音量  --适用于实时和回放
	 *
	 * @param wVolume            音量大小
	 *
	 * @return true-成功，false-失败
	 */
	public static final boolean setAudioVolume(IPlayHandle playHandle, short wVolume) {
		if (null == playHandle) {
			AVErrorCenter.put(AVPLAY_INVALID_HANDLE);
			return false;
		}
		
		return ((AVPlayer) playHandle).setAudioVolume(wVolume);
	}

	/**
	 * 获取音量  --适用于实时和回放
	 *
	 * @return
	 */
	public static final short getAudioVolume(IPlayHandle playHandle) {
		if (null == playHandle) {
			AVErrorCenter.put(AVPLAY_INVALID_HANDLE);
			// -1 marks a null handle, so callers must treat it as an error, not a volume.
			return -1;
		}
		
		return ((AVPlayer) playHandle).getAudioVolume();
	}

	/**
	 * 缩放   --适用于实时和回放
	 *
	 * @param playHandle
	 * @param fRatio
	 */
	public static void scale(IPlayHandle playHandle,
			float fRatio) {
		if (null == playHandle) {
			return;
		}
		
		((AVPlayer) playHandle).scale(fRatio);
	}

	/**
	 * 移动缩放后的画面   --适用于实时和回放
	 *
	 * @param playHandle Handle
	 * @param fTranslateX
	 * @param fTranslateY
	 */
	public static void translate(IPlayHandle playHandle,
			float fTranslateX, float fTranslateY) {
		if (null == playHandle) {
			return;
		}
		
		((AVPlayer) playHandle).translate(fTranslateX, fTranslateY);
	}

	/**
	 * 得到缩放率  --适用于实时和回放
	 */
	public static float getScale(IPlayHandle playHandle) {
		
		// -1.0F marks a null handle, and no error code is set; the translate getters do the same.
		return (null == playHandle ) ? 
				-1.0F : ((AVPlayer) playHandle).getScale();
	}
	
	/**
	 * 得到缩放后X轴位置  --适用于实时和回放
	 */
	public static float getTranslateX(IPlayHandle playHandle) {

		return (null == playHandle ) ? 
				-1.0F : ((AVPlayer) playHandle).getTranslateX();
	}
	
	/**
	 * 得到缩放后Y轴位置  --适用于实时和回放
	 */
	public static float getTranslateY(IPlayHandle playHandle) {
		return (null == playHandle ) ? 
				-1.0F : ((AVPlayer) playHandle).getTranslateY();
	}
	
	/**
	 * 恢复  --适用于实时和回放
	 */
	public static void setIdentity(IPlayHandle playHandle) {
		if (null == playHandle) {
			return;
		}
		
		((AVPlayer) playHandle).setIdentity();
	}

	/**
	 * 开启电子放大   --适用于实时和回放
	 *
	 * @param playHandle Handle
	 */
	public static void startEPTZ(IPlayHandle playHandle) {
		if (null == playHandle) {
			return;
		}
		
		((AVPlayer) playHandle).startEPTZ();
	}

	/**
	 * 关闭电子放大   --适用于实时和回放
	 *
	 * @param playHandle Handle
	 */
	public static void stopEPTZ(IPlayHandle playHandle) {
		if (null == playHandle) {
			return;
		}
		
		((AVPlayer) playHandle).stopEPTZ();
	}
	
	/**
	 * 获取sdk错误码  --适用于实时和回放
	 *
	 * @return errorcode
	 */
	public static final int getLastError() {
		
		// Returns the last value put, which calls that return early without putting leave
		// unchanged.
		return AVErrorCenter.get();
	}
	
	/**
	 * 图像EnableImageScale
	 *
	 * @param bEnable
	 */
	public static final void EnableImageScale(IPlayHandle playHandle, boolean bEnable) {
		if (null == playHandle) {
			return;
		}
		
		((AVPlayer) playHandle).EnableImageScale(bEnable);
	}
	
	/**
	 * 图像抓拍   --适用于实时、文件和回放
	 *
	 * @param picFileName   文件全路径
	 * @param nFileType     抓拍的类型
	 *
	 * @return true-成功，false-失败
	 */
	public static final boolean snapPicture(IPlayHandle playHandle, String picFileName,
			int nFileType) {
		// nFileType only has to be non-negative here; the player decides what each value means.
		if ((null == playHandle) || 
				(null == picFileName) || (nFileType < 0)) {
			AVErrorCenter.put(AVPLAY_ILLEGAL_PARAM);
			return false;
		}
		
		return ((AVPlayer) playHandle).snapPicture(picFileName, nFileType);
	}

	/**
	 * 开启录像--适用于实时、文件和回放
	 *
	 * @param fileName
	 *            文件全路径
	 *
	 * @return true-成功，false-失败
	 */
	public static final boolean startRecord(IPlayHandle playHandle,
			String fileName) {
		if ((null == playHandle) || (null == fileName)) {
			AVErrorCenter.put(AVPLAY_ILLEGAL_PARAM);
			return false;
		}
		
		return ((AVPlayer) playHandle).startRecord(fileName);
	}

	/**
	 * 停止录像 --适用于实时和回放
	 *
	 * @param playHandle
	 */
	public static final void stopRecord(IPlayHandle playHandle) {
		if (null == playHandle) {
			return;
		}
		
		((AVPlayer) playHandle).stopRecord();
	}
}
