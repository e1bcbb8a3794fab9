/*
 * Runs one live-video session for a single device channel. startRealPlay opens any sub-connection
 * it needs, queues a media start request and a forced I-frame request on the device, and opens a
 * player stream when a play view is given. Stream packets arrive through onData, which may append
 * them to a record file and then either feeds the player or passes them to the caller's data
 * listener. m_stateLock guards the player state and handle shared by onData and stopRealPlay, and
 * m_recordLock guards the record file. Player and network callbacks are passed on to the listeners
 * held in the start parameters.
 */
package com.mm.android.avnetsdk.module.realplay;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.device.CTcpSocket;
import com.mm.android.avnetsdk.module.playback.PlayerState;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.protocolstack.ForceIframeRequest;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.MediaRequest;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.tplayer.ITPListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class CRealPlay implements AV_HANDLE, IPlayListener, ITPListener {

	private CDevice m_device = null;
	private int m_nChannelID = -1;
	/**
	 * Stays -1 unless the device speaks protocol version 6 or later; it is then sent in every
	 * media request and names the sub socket to remove on stop.
	 */
	private int m_nConnectID = -1;
	private AV_IN_RealPlay m_realplayInParam = null;
	/**
	 * Stays null when no play view is given, so the audio, EPTZ and scale calls that check it do
	 * nothing in that case.
	 */
	private IPlayHandle m_hPlayHandle = null;
	/**
	 * Read by onData and written by start and stop under m_stateLock; onData drops packets while
	 * it is Stop.
	 */
	private PlayerState m_playerState ;
	/**
	 * The open record file, or null when not recording; onData writes to it and stopRecord closes
	 * it under m_recordLock.
	 */
	private FileOutputStream m_output;
	private final Object m_recordLock = new Object();
	private final Object m_stateLock = new Object();

	public CRealPlay(CDevice device, int nChannelID) {
		this.m_playerState = PlayerState.Stop;
		this.m_device = null;
		this.m_nChannelID = -1;
		this.m_nConnectID = -1;
		this.m_realplayInParam = null;
		this.m_hPlayHandle = null;
		this.m_output = null;
		this.m_device = device;
		this.m_nChannelID = nChannelID;
		// Registers this session with the device's operate data; stopRealPlay removes it again.
		this.m_device.getOperateData().addRealplay(this);
	}
	/**
	 * Creates, one level per recursive call, each directory named before a '/', below parent or
	 * the working directory. For "a/b/c.jpg" it makes "a", then "a/b"; the last call sees "c.jpg",
	 * has no '/', and creates nothing, so a final segment without a trailing '/' is never made.
	 * The result comes from the top level only, because the recursive results are not used.
	 */
	private boolean createFilePath(File parent, String filePath) {
		boolean bResult = false;
		int nIndex = filePath.indexOf("/");
		String strPath = null;
		if(-1 == nIndex) {
			bResult = false;
		}
		else {
			// A leading '/' is dropped before splitting, so "/x" becomes "x", which has no '/',
			// and the method returns false.
			if(0 == nIndex) {	
				filePath = filePath.substring(1, filePath.length()); 
				nIndex = filePath.indexOf("/");
				if(-1 == nIndex) {
					return false;
				}
			}
			strPath = filePath.substring(0, nIndex);
			File file = null;
			if(null == parent) {
				file = new File(strPath);
			}
			else {
				file = new File(parent.getPath()+ "/" + strPath); 
			}
			// 已经存在就不再创建了
			if(!file.exists()) { 
				boolean bCreated = file.mkdir();
				if(bCreated == false) {
					bResult = false;
				}
				else {
					// 继续创建子文件夹
					if(nIndex < (filePath.length() - 1)) {
						createFilePath(file, filePath.substring(nIndex + 1, filePath.length()));
					}
					bResult = true;
				}	
			}
			else {
				// 继续创建子文件夹
				if(nIndex < (filePath.length() - 1)) {
					createFilePath(file, filePath.substring(nIndex + 1, filePath.length()));
				}
				bResult = true;
			}
		}
		return bResult;
	}	

	public boolean closeAudio() {
		return m_hPlayHandle != null ? AVPlaySDK.closeAudio(m_hPlayHandle) : false;
	}

	/**
	 * Builds the start (bStart true) or stop request in one of three layouts chosen by protocol
	 * version and channel count.
	 */
	public IPDU createMediaRequestPDU(CDevice cDevice, AV_IN_RealPlay inParam ,boolean bStart) {		
		int protocolVersion = cDevice.getDevInfo().protocol_version;
		int channelcount = cDevice.getDevInfo().channelcount;
		IPDU pdu = null;

		if(protocolVersion < 6) {
			// Devices older than version 6 with more than 16 channels use layout 1, which names
			// one channel.
			if(channelcount > 16) {
				pdu = new MediaRequest(1, inParam.nChannelID, bStart ? 1 : 0, inParam.nChannelID, inParam.nSubType, inParam.previewNo, inParam.previewType);
			}
			else {
				// Older devices with up to 16 channels get per-channel arrays: channelcount 4,
				// channel 2, start, subtype 1 gives btChnnel {2,2,1,2} and btChnnelStatus
				// {0,0,1,0}. Only the target channel's entries differ from the fill values.
				byte[] btChnnel = new byte[channelcount];
				byte[] btChnnelStatus = new byte[channelcount];
				Arrays.fill(btChnnel, (byte)0);
				Arrays.fill(btChnnelStatus, (byte)0);
				for(int i = 0; i < channelcount; ++i) {
					btChnnel[i] = (byte)2;
					if(inParam.nChannelID == i) {
						btChnnel[i] = (byte)(bStart ? 1 : 0);
						btChnnelStatus[i] = (byte)inParam.nSubType;
					}
				}
				pdu =  new MediaRequest(0, btChnnel, btChnnelStatus, inParam.previewNo, inParam.previewType);
			}
		}
		else {
			// Version 6 and later include m_nConnectID, so it must be set before this is called. A
			// stop request sends preview number 0.
			int nPreviewNo = bStart ? inParam.previewNo : 0;
			pdu = new MediaRequest(2, inParam.nChannelID, bStart ? 1 : 0, m_nConnectID, inParam.nSubType, nPreviewNo, inParam.previewType);
		}

		return pdu;
	}

	public void enableImageScale(boolean bEnabled) {
		AVPlaySDK.EnableImageScale(m_hPlayHandle, bEnabled);
	}

	public void enableRender(boolean bEnabled) {
		AVPlaySDK.enableRender(m_hPlayHandle, bEnabled);
	}

	public int getChannelID() {
		return m_nChannelID;
	}

	public AV_IN_RealPlay getRealplayInParam() {
		return m_realplayInParam;
	}

	@Override
	public int onData(int nConnectID, byte[] streamData, int nLength) {
		return 0;
	}

	/**
	 * Packets carry a 32-byte stream header. The recorder and the player get the bytes after it,
	 * while the data listener gets the whole buffer from offset 0.
	 */
	public int onData(byte[] cBuffer, int nLength) {
		int nResult = 0;
		synchronized (m_recordLock) {
			if(m_output != null) {
				try {
					// 跳过32字节的码流头
					m_output.write(cBuffer, 32, nLength - 32);
				} catch (IOException e) {
					e.printStackTrace();
					// 容量不足
					if(m_realplayInParam != null  && m_realplayInParam.playerEventListener != null) {
						PlayEvent event = new PlayEvent();
						event.SDCardFull = true;
						m_realplayInParam.playerEventListener.onPlayEvent(this, event);
					}
					// Closes the file after a failed write, so later packets are not written to
					// it.
					stopRecord();		// 容量不足了就结束保存文件

				}
			}
		}
		
		// With no play view, packets go only to the data listener, and only while the session is
		// not stopped.
		if(null == m_realplayInParam.playView) {
			synchronized (m_stateLock) {
				if(m_playerState == PlayerState.Stop) {
					return nResult;
				}
			}
			
			if(m_realplayInParam.dataListener != null) {
				nResult = m_realplayInParam.dataListener.onData(this, cBuffer, 0, nLength, null, m_realplayInParam.objUserParam);
			}
		}
		else {
			synchronized(m_stateLock) {
				if(m_playerState != PlayerState.Stop) {
					// A packet of 32 bytes or less holds only the header and is not fed to the
					// player.
					if((nLength - 32) > 0) {
						AVPlaySDK.inputData(m_hPlayHandle, cBuffer, 32, nLength - 32);
					}
				}
			}
		}
		return nResult;
	}

	@Override
	public int onDisconnect(int nConnectID) {
		if(m_realplayInParam != null && m_realplayInParam.netWorkListener != null) {
			m_realplayInParam.netWorkListener.onConnectStatus(this, false, m_device, null);
		}
		return 0;
	}

	public void onHasNoRight() {
		if(m_realplayInParam != null && m_realplayInParam.playerEventListener != null) {
			PlayEvent playEvt = new PlayEvent();
			playEvt.NoRight = true;
			m_realplayInParam.playerEventListener.onPlayEvent(this, playEvt);
		}
	}

	@Override
	public int onLostFrame(IPlayHandle arg0) {
		if(m_realplayInParam != null && m_realplayInParam.playerEventListener != null) {
			m_realplayInParam.playerEventListener.onFrameLost(this);
		}
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle arg0) {
		if(m_realplayInParam != null && m_realplayInParam.playerEventListener != null) {
			m_realplayInParam.playerEventListener.onNotSupportedEncode(this);
		}
		return 0;
	}

	@Override
	public int onPlayPosition(IPlayHandle arg0, int arg1, int arg2, int arg3) {
		return 0;
	}

	@Override
	public int onPlayStatus(PlayEvent arg0) {
		return 0;
	}

	@Override
	public int onReconnect(int nConnectID) {
		return 0;
	}

	@Override
	public int onSendDataAck(int arg0, int arg1) {
		return 0;
	}

	@Override
	public int onSolutionChanged(IPlayHandle arg0, int nWidth, int nHeight) {
		if(m_realplayInParam != null && m_realplayInParam.playerEventListener != null) {
			m_realplayInParam.playerEventListener.onResolutionChange(this, nWidth, nHeight);
		}
		return 0;
	}

	public boolean openAudio() {
		return m_hPlayHandle != null ? AVPlaySDK.openAudio(m_hPlayHandle) : false;
	}

	public void scale(float zoom) {
		if(m_hPlayHandle != null) {
			AVPlaySDK.scale(m_hPlayHandle, zoom);
		}
	}

	public void setIdentity() {
		if(m_hPlayHandle != null) {
			AVPlaySDK.setIdentity(m_hPlayHandle);
		}
	}

	public boolean snapPicture(String fileName, int nSnapType) {
		createFilePath(null, fileName);
		return AVPlaySDK.snapPicture(m_hPlayHandle, fileName, nSnapType);
	}

	public void startEPTZ() {
		if(m_hPlayHandle != null) {
			AVPlaySDK.startEPTZ(m_hPlayHandle);
		}
	}
	public boolean startRealPlay(AV_IN_RealPlay inParam, AV_OUT_RealPlay outParam) {
		boolean bResult = false;
		LogHelper.d("startRealPlay", "监视输入参数信息：" + inParam.toString(), new Throwable().getStackTrace()[0]);
		LogHelper.d("startRealPlay", "----> 1：" , new Throwable().getStackTrace()[0]);
		m_realplayInParam = inParam;
		Afk_connect_param_t connect_param_t = new Afk_connect_param_t();
		connect_param_t.nConnType = 0;
		connect_param_t.nInterfaceType = 1;
		connect_param_t.nChannel = inParam.nChannelID;
		// SetupSession fills connect_param_t, including the server port and connection ID used
		// below; if it fails, start stops at once.
		boolean bSetCtrlResult = CManager.instance().getConfigMdl().SetupSession(m_device, inParam.nChannelID, connect_param_t);
		
		if (!bSetCtrlResult) {
			LogHelper.d("startRealPlay", "---->2： 动态获取设备IP端口失败" + inParam.nChannelID, new Throwable().getStackTrace()[0]);
			return bResult;
		}

		// A zero port from the session setup falls back to the device's own port.
		if (connect_param_t.nSevPort == 0) {
			connect_param_t.nSevPort = m_device.getDevPort();
		}
		int nChannelID = inParam.nChannelID;
		// Channel -1 is let through; otherwise the channel must lie in [0, channelcount), so with
		// 4 channels, 4 is rejected and sets AV_Illegal_Param.
		if(((nChannelID >= m_device.getDevInfo().channelcount) || (nChannelID < 0)) && nChannelID != -1) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bResult;
		}
		
		// For version 5 devices on this branch, an existing sub socket for the channel is reused
		// with this object as its listener; otherwise a new sub-connection is made.
		if((m_device.getDevInfo().protocol_version == 5) && (m_device.getDevInfo().IsQuickConfig == 1) && !m_device.getDevInfo().bAutoRegister) {	// 监视时需要建立媒体连接
			CTcpSocket tcpSocket = m_device.getSubTcpSocket(nChannelID);
			if(null == tcpSocket) {
				LogHelper.d("startRealPlay", "---->3：" + inParam.nChannelID, new Throwable().getStackTrace()[0]);
				boolean bIsAddr = m_device.getMainSocket().m_registerAck[9] == 8;
				boolean bConnected = CManager.instance().getDeviceMdl().createOneSubConnect(m_device, connect_param_t, nChannelID, bIsAddr, this);
				LogHelper.d("startRealPlay", "----> 3.1：" , new Throwable().getStackTrace()[0]);
				if(!bConnected) {
					LogHelper.d("startRealPlay", "---->:4：建立子连接失败", new Throwable().getStackTrace()[0]);
					return bResult;
				}
			}
			else {
				tcpSocket.setTpListener(this);
			}
		}
		
		if(m_device.getDevInfo().protocol_version >= 6) {
			LogHelper.d("startRealPlay", "----> 5：" , new Throwable().getStackTrace()[0]);
			// Version 6 and later always open a new sub-connection keyed by the connection ID from
			// the session setup.
			if(!CManager.instance().getDeviceMdl().createOneSubConnect(m_device, connect_param_t, connect_param_t.nConnectID, true, this)) {						// 建立子连接
				LogHelper.d("startRealPlay", "---->6： ", new Throwable().getStackTrace()[0]);
				return bResult;
			}
			m_realplayInParam = inParam;
			// Stored before the request is built, because the version 6 layout includes it.
			m_nConnectID = connect_param_t.nConnectID;
		}
		// Changes the caller's inParam: devices without a sub stream are always asked for stream
		// type 0.
		if(!m_device.getSupportSub()) {		// 不支持子码流的设备的码流类型设为主码流
			inParam.nSubType = 0;
		}
		m_device.getOperateData().setDevice(m_device);
		IPDU pdu = createMediaRequestPDU(m_device, inParam, true);
		LogHelper.d("startRealPlay", "---->7： ", new Throwable().getStackTrace()[0]);
		COperate operate = new COperate();
		operate.setSendPDU(pdu);
		int nWrite = m_device.pushOperate(operate);
		if(nWrite < 0) {
			LogHelper.d("startRealPlay", "---->8： ", new Throwable().getStackTrace()[0]);
			// The start request was not queued, so only the sub socket is released and no stop
			// request is sent.
			releaseSubConnect(false);
			return bResult;
		}
		// 强制I帧
		COperate forceOperate = new COperate();
		IPDU forcePdu = new ForceIframeRequest(inParam.nChannelID);
		forceOperate.setSendPDU(forcePdu);
		// The result of the I-frame request is not checked; start goes on either way.
		m_device.pushOperate(forceOperate);
		
		
		// 如果有窗口则说明需要播放视频，否则就不用播放视频
		if(null !=  m_realplayInParam.playView) {
			// Once the start request is queued, any player failure below sends a stop request
			// through releaseSubConnect(true).
			m_hPlayHandle = AVPlaySDK.openStream(null, 500, 0, false, null);
			// 打开播放流失败
			if(null == m_hPlayHandle) {
				releaseSubConnect(true);
				return bResult;
			}
			if(!AVPlaySDK.play(m_hPlayHandle, m_realplayInParam.playView, this)) {
				AVPlaySDK.closeStream(m_hPlayHandle);
				m_hPlayHandle = null;
				releaseSubConnect(true);
				return bResult;
			}
		}
		// Set last, so onData forwards packets only after every earlier step has passed.
		synchronized (m_stateLock) {
			m_playerState = PlayerState.Playing;
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Pass true only after the start request was queued, so the device also gets a matching stop
	 * request. The sub socket is removed only for version 6 and later, the only path that stores
	 * m_nConnectID.
	 */
	private void releaseSubConnect(boolean bStarted) {
		if(bStarted) {
			COperate operate = new COperate();
			operate.setSendPDU(createMediaRequestPDU(m_device, m_realplayInParam, false));
			m_device.pushOperate(operate);
		}
		if(m_device.getDevInfo().protocol_version >= 6) {
			m_device.removeSubTcpSocket(m_nConnectID);
		}
	}

	/**
	 * Closes any open recording first, so at most one file is written at a time. filePath must
	 * contain '/'. The part up to and including the last '/' goes to createFilePath, and the file is opened
	 * only when that returns true.
	 */
	public boolean startRecord(AV_IN_StartRecord inParam, AV_OUT_StartRecord outParam) {
		boolean bResult = false;
		try {
			// Closes any open recording first, so only one file is written at a time.
			stopRecord();
			String fileName = inParam.filePath;
			// 创建文件路径
			if(createFilePath(null, fileName.substring(0, fileName.lastIndexOf('/') + 1))) {
				m_output = new FileOutputStream(fileName);
				bResult = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bResult;
	}

	public void stopEPTZ() {
		if(m_hPlayHandle != null) {
			AVPlaySDK.stopEPTZ(m_hPlayHandle);	
		}
	}

	public boolean stopRealPlay() {
		boolean bResult = false;
		// The do/while(false) block lets break skip the teardown when the session is already
		// stopped, and the method then returns false.
		do {
			// Recording is closed even when playback is already stopped.
			stopRecord();
			synchronized (m_stateLock) {
				if(PlayerState.Stop == m_playerState) {
					break;
				}
			}
			IPDU pdu = createMediaRequestPDU(m_device, m_realplayInParam, false);
			COperate operate = new COperate();
			operate.setSendPDU(pdu);
			m_device.pushOperate(operate);
			m_device.getOperateData().removeRealplay(this);

			if(m_device.getDevInfo().protocol_version >= 6) {
				m_device.removeSubTcpSocket(m_nConnectID);
			}
			if (m_realplayInParam.playView != null) {
				// The handle is closed under m_stateLock, so onData cannot feed it while it is
				// being closed.
				synchronized (m_stateLock) {

					AVPlaySDK.stop(m_hPlayHandle);
					AVPlaySDK.closeStream(m_hPlayHandle);
					m_hPlayHandle = null;
					m_playerState = PlayerState.Stop;
				}
			}
			m_playerState = PlayerState.Stop;
			bResult = true;
		} while (false);
		return bResult;
	}

	/**
	 * Returns true only when a file was open and closed without error; with no recording it
	 * returns false.
	 */
	public boolean stopRecord() {
		boolean bResult = false;
		synchronized (m_recordLock) {
			if(m_output != null) {
				try {
					m_output.close();
					m_output = null;
					bResult = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bResult;
	}

	public void translate(float distanceX, float distanceY) {
		if(m_hPlayHandle != null) {
			AVPlaySDK.translate(m_hPlayHandle, distanceX, distanceY);
		}
	}
}
