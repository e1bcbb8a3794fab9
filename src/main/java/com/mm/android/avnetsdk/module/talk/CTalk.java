/*
 * Runs a two-way audio talk session with a device: it asks the device to start talk, records
 * microphone audio and sends it out, and plays or forwards the audio that comes back. startTalk
 * picks the protocol path from the device's protocol_version. Below 6, requests go over the main
 * connection. From 6 up, a session and a sub-connection are set up, and outgoing data goes over
 * that sub-connection. m_playerState, guarded by m_stateLock, gates the data flow: startTalk sets
 * it to Playing as its last step, and stopTalk sets it to Stop before it tears anything down.
 */
package com.mm.android.avnetsdk.module.talk;

import com.mm.android.audiorecord.IVoiceIntercomListener;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.playback.PlayerState;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_OUT_Talk;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.protocolstack.AudioTalkDataRequest;
import com.mm.android.avnetsdk.protocolstack.AudioTalkDataSend;
import com.mm.android.avnetsdk.protocolstack.AudioTalkF4Request;
import com.mm.android.avnetsdk.protocolstack.AudioTalkRequest;
import com.mm.android.avnetsdk.protocolstack.AudioTalkResponse;
import com.mm.android.avnetsdk.protocolstack.SessionResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;

public class CTalk implements AV_HANDLE, IVoiceIntercomListener, IPlayListener {
    /**
     * Device the talk runs on; all protocol requests and outgoing voice data are pushed through
     * it.
     */
    private CDevice m_device = null;
    /**
     * Kept from startTalk so the callbacks and stopTalk can read its listeners, encode type and
     * channel; it stays null until startTalk is called.
     */
    private AV_IN_Talk m_inParam = null;
    private IPlayHandle m_hPlayHandle = null;
    /**
     * Stop means incoming audio is dropped and stopTalk does nothing; onData reads it under
     * m_stateLock.
     */
    private PlayerState m_playerState = PlayerState.Stop;
    private final Object m_stateLock = new Object();

    public CTalk(CDevice m_device) {
        this.m_device = m_device;
    }

    /**
     * Maps a bit depth to the player enum: 8 gives BIT_PERSAMPLE_8, and any other value (for
     * example 24) falls back to BIT_PERSAMPLE_16.
     */
    private AVPlaySDK.BIT_PERSAMPLE getBitPerSampleEnum(int m_nBitPersample) {
        AVPlaySDK.BIT_PERSAMPLE bitPerSample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_16;
        switch (m_nBitPersample) {
            case 8:
                bitPerSample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_8;
                break;

            case 16:
                bitPerSample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_16;
                break;

            default:
                bitPerSample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_16;
                break;
        }
        return bitPerSample;
    }

    /**
     * Maps the numeric encode type to the player enum: 1 gives PCM16, 2 gives G711A and 4 gives
     * G711U; any other code (for example 3) falls back to PCM16.
     */
    private AVPlaySDK.AUDIO_ENC_TYPE getEncodeType(int m_nEncodeType) {
        AVPlaySDK.AUDIO_ENC_TYPE encodeType = AVPlaySDK.AUDIO_ENC_TYPE.AET_PCM16;
        switch (m_nEncodeType) {
            case 1:
                encodeType = AVPlaySDK.AUDIO_ENC_TYPE.AET_PCM16;
                break;
            case 2:
                encodeType = AVPlaySDK.AUDIO_ENC_TYPE.AET_G711A;
                break;
            case 4:
                encodeType = AVPlaySDK.AUDIO_ENC_TYPE.AET_G711U;
                break;
            default:
                encodeType = AVPlaySDK.AUDIO_ENC_TYPE.AET_PCM16;
                break;
        }
        return encodeType;
    }

    /**
     * Only 8000, 16000 and 48000 have their own enum value; any other rate, such as 44100, keeps
     * the 8000 default.
     */
    private AVPlaySDK.SAMPLE_PERSEC getSamplePerSecondEnum(int m_nSamplePerSecond) {
        AVPlaySDK.SAMPLE_PERSEC samplePerSecond = AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_8000;
        if (8000 == m_nSamplePerSecond) {
            samplePerSecond = AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_8000;
        } else if (16000 == m_nSamplePerSecond) {
            samplePerSecond = AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_16000;
        } else if (48000 == m_nSamplePerSecond) {
            samplePerSecond = AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_48000;
        }
        return samplePerSecond;
    }

    /**
     * Reports a lost connection (status false) to the caller's network listener; it does nothing
     * if startTalk was never called.
     */
    public void onDisConnect() {

        if (null == m_inParam) {
            return;
        }
        if (null != m_inParam.netWorkListener) {
            m_inParam.netWorkListener.onConnectStatus(this, false, m_device, null);
        }
    }

    /**
     * Passes the talk status on to the caller's talk status listener, if one was given.
     */
    public void onTalkStatusNotify(boolean status) {
        if (null == m_inParam) {
            return;
        }
        if (null != m_inParam.talkStatusListener) {
            m_inParam.talkStatusListener.onTalkStatusNotify(this, status, m_device, null);
        }
    }

    /**
     * Handles audio received from the device. While stopped it is dropped. Otherwise it goes to
     * the caller's dataListener when one is set, or else into the player stream opened by
     * startTalk. Holding m_stateLock keeps stopTalk from closing the stream during inputData.
     */
    public int onData(byte[] buffer, int offset, int length) {
        synchronized (m_stateLock) {
            if (m_playerState == PlayerState.Stop) {
                return 0;
            }
            if (m_inParam.dataListener != null) {
                m_inParam.dataListener.onData(this, buffer, offset, length, null, m_inParam.pUserParam);
            } else if (null != m_hPlayHandle) {
                AVPlaySDK.inputData(m_hPlayHandle, buffer, offset, length);
            }
        }

        return 0;
    }

    /**
     * Sub-connection ID, used only when protocol_version is 6 or higher; it stays -1 until
     * startTalk creates the sub-connection.
     */
    private int m_nConnectID = -1;

    /**
     * Called with captured microphone audio. Each buffer is wrapped in a send-only operation on
     * channel 0, using the session's encode type. It goes over the main connection below protocol
     * 6, or over the talk sub-connection otherwise.
     */
    @Override
    public void onVoiceData(byte[] m_audioBuf, int m_nBufOffset, int m_nBufLen) {
        int nProtocol_version = m_device.getDevInfo().protocol_version;
        AudioTalkDataSend AudioTalkDataSend = new AudioTalkDataSend();
        AudioTalkDataSend.m_audioBuf = m_audioBuf;
        AudioTalkDataSend.m_nBufLen = m_nBufLen;
        AudioTalkDataSend.m_nBufOffset = m_nBufOffset;
        AudioTalkDataSend.m_nChannel = 0;
        AudioTalkDataSend.m_nEncodeType = m_inParam.nEncodeType;

        COperate COperate = new COperate();
        COperate.setSendPDU(AudioTalkDataSend);

        if (nProtocol_version < 6) {
            if (m_device != null)
                m_device.pushOperate(COperate);
        } else {
            if (m_device != null)
                m_device.pushSubOperate(COperate, m_nConnectID);
        }
    }

    @Override
    public int onNotSupportStream(IPlayHandle arg0) {
        return 0;
    }

    @Override
    public int onLostFrame(IPlayHandle arg0) {
        return 0;
    }

    @Override
    public int onPlayPosition(IPlayHandle arg0, int arg1, int arg2, int arg3) {
        return 0;
    }

    /**
     * Only events flagged NotSupportAudioFormat are passed to the caller's playerEventListener;
     * all other play events are ignored.
     */
    @Override
    public int onPlayStatus(PlayEvent arg0) {
        if (arg0.NotSupportAudioFormat) {
            if (m_inParam != null && m_inParam.playerEventListener != null) {
                m_inParam.playerEventListener.onPlayEvent(this, arg0);
            }
        }
        return 0;
    }

    @Override
    public int onSolutionChanged(IPlayHandle arg0, int arg1, int arg2) {
        return 0;
    }

    /**
     * Returns true once recording, and local playback if needed, are running; on any failure it
     * returns false and records an error where the code sets one.
     */
    public boolean startTalk(AV_IN_Talk stInParam, AV_OUT_Talk stOutParam) {

        boolean bRet = true;

        // Stored first, so that stopTalk, reached through abortTalk, and the callbacks can use the
        // parameters even if setup fails part way.
        m_inParam = stInParam;
        int nProtocol_version = m_device.getDevInfo().protocol_version;
        if (nProtocol_version < 6) {

            AudioTalkRequest request = new AudioTalkRequest();
            request.m_nTransfer = stInParam.nTranfer;
            request.m_nChannelNum = stInParam.nChannelNum;
            request.m_bStart = true;
            request.m_nEncodeType = stInParam.nEncodeType;
            COperate COperate = new COperate(OpType.REQ_AUDIO_TALK);
            COperate.setSendPDU(request);
            AudioTalkResponse response = new AudioTalkResponse();
            COperate.setRecvPDU(response);
            // Waits up to the configured network wait time for the device's answer to the start
            // request.
            int nRet = m_device.pushOperate(COperate, CManager.instance()
                    .getNetWorkParam().nWaitTime);
            if (nRet < 0) {
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                return false;
            }
            // A delivered reply still fails the start if the device reports m_success false.
            if (nRet >= 0 && !((AudioTalkResponse) COperate.getRecvPDU()).m_success) {
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                return false;
            }
            // 新数据发送
            AudioTalkDataRequest AudioTalkDataRequest = new AudioTalkDataRequest();
            AudioTalkDataRequest.m_bStart = true;
            AudioTalkDataRequest.m_nChannelID = stInParam.nChannelID;
            AudioTalkDataRequest.m_nEncodeType = stInParam.nEncodeType;
            COperate TalkData = new COperate();
            TalkData.setSendPDU(AudioTalkDataRequest);

            // Pushed without a timeout, so only a negative push result counts as failure here.
            nRet = m_device.pushOperate(TalkData);
            if (nRet < 0) {
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                return false;
            }
        } else {
            Afk_connect_param_t stParam = new Afk_connect_param_t();
            stParam.nConnType = 0;
            stParam.nInterfaceType = 1;
            // SetupSession fills stParam, including the nConnectID that the sub-connection is
            // created with and that is stored next.
            if (!CManager.instance().getConfigMdl()
                    .SetupSession(m_device, stInParam.nChannelID, stParam)) {

                return false;
            }
            if (!CManager
                    .instance()
                    .getDeviceMdl()
                    .createOneSubConnect(m_device, stParam, stParam.nConnectID,
                            true, null))
                return false;
            m_nConnectID = stParam.nConnectID;
            // 生成唯一ID
            int nCommandID = SequenceHelper.getNextID();

            AudioTalkF4Request AudioTalkF4Request = new AudioTalkF4Request();
            AudioTalkF4Request.m_bStart = true;
            AudioTalkF4Request.m_nEncodeType = stInParam.nEncodeType;
            AudioTalkF4Request.mChannel = stInParam.nChannelID;
            AudioTalkF4Request.mConnectID = m_nConnectID;
            AudioTalkF4Request.mTransactionID = nCommandID;

            SessionResponse response = new SessionResponse();
            int nWaitTime = CManager.instance().getNetWorkParam().nWaitTime;
            // A nonzero return means the start command could not be sent or got no reply in time;
            // the sub-connection is then removed, so no socket is left open.
            if (0 != m_device.pushAsSequenceOperate(AudioTalkF4Request,
                    response, nCommandID, nWaitTime)) {
                m_device.removeSubTcpSocket(m_nConnectID);
                return false;
            }
            // 判断控制命令结果
            String szValue = response.mMap.get("FaultCode");
            // The device must answer with FaultCode "OK"; a missing key gives null, which fails
            // this check the same way.
            if (!"OK".equals(szValue)) {
                m_device.removeSubTcpSocket(m_nConnectID);
                return false;
            }
        }
        // Recording always uses 8000 Hz, 16-bit, mono, with only the encoding taken from the
        // caller. If recording cannot open, abortTalk undoes the device-side start.
        if (!AVPlaySDK.openAudioRecord(this, getSamplePerSecondEnum(8000),
                getBitPerSampleEnum(16), AVPlaySDK.CHANNEL.CHANNEL_MONO, getEncodeType(stInParam.nEncodeType))) {
            bRet = abortTalk();
            return bRet;
        }

        // Registers this talk with the device's operate data; stopTalk removes it again.
        m_device.getOperateData().setTalk(this);
        // Local playback is set up only when the caller did not supply a dataListener to take the
        // audio itself.
        if (null == m_inParam.dataListener) {
            m_hPlayHandle = AVPlaySDK.openStream(null, 500, 0, true, null);
            if (m_hPlayHandle == null)
                return abortTalk();
            // A stream that opened but cannot play is closed and cleared here, so stopTalk will
            // not close it a second time.
            if (!AVPlaySDK.play(m_hPlayHandle, null, this)) {
                AVPlaySDK.closeStream(m_hPlayHandle);
                m_hPlayHandle = null;
                return abortTalk();
            }
            AVPlaySDK.openAudio(m_hPlayHandle);
        }
        // Setting Playing as the last step means onData ignores incoming audio until setup has
        // finished.
        synchronized (m_stateLock) {
            m_playerState = PlayerState.Playing;
        }

        return bRet;
    }

    /**
     * Sets the state to Playing, because stopTalk returns at once while the state is Stop; this
     * lets a failed start run the full teardown. It always returns false, for the caller to pass
     * on.
     */
    private boolean abortTalk() {
        m_playerState = PlayerState.Playing;
        stopTalk();
        return false;
    }

    /**
     * Marking Stop first makes a second call return early and makes onData drop data. The local
     * audio is then released. Then the device is told to stop: below protocol 6, two requests are
     * sent without waiting; otherwise one stop command waits up to 2000 ms, its result is ignored,
     * and the sub-connection is removed.
     */
    public void stopTalk() {
        synchronized (m_stateLock) {
            if (PlayerState.Stop == m_playerState) {
                return;
            }
            m_playerState = PlayerState.Stop;
        }
        synchronized (m_stateLock) {
            AVPlaySDK.closeAudioRecord();
            // A player stream exists only when no dataListener was given and startTalk opened one.
            if (null == m_inParam.dataListener && null != m_hPlayHandle) {
                synchronized (m_stateLock) {
                    m_playerState = PlayerState.Stop;
                    AVPlaySDK.closeAudio(m_hPlayHandle);
                    // Stops decoding before the stream is closed.
                    AVPlaySDK.stop(m_hPlayHandle); // 加上该处停止解码
                    AVPlaySDK.closeStream(m_hPlayHandle);
                }
            }

        }

        int nProtocol_version = m_device.getDevInfo().protocol_version;
        if (nProtocol_version < 6) {
            AudioTalkRequest request = new AudioTalkRequest();
            request.m_bStart = false;
            request.m_nEncodeType = m_inParam.nEncodeType;
            COperate CoperateStart = new COperate();
            CoperateStart.setSendPDU(request);
            m_device.pushOperate(CoperateStart);

            // 新数据发送
            AudioTalkDataRequest dataRequest = new AudioTalkDataRequest();
            dataRequest.m_bStart = false;
            dataRequest.m_nChannelID = m_inParam.nChannelID;
            dataRequest.m_nEncodeType = m_inParam.nEncodeType;
            COperate CoperateStop = new COperate();
            CoperateStop.setSendPDU(dataRequest);
            m_device.pushOperate(CoperateStop);

        } else {
            // 生成唯一ID
            int nCommandID = SequenceHelper.getNextID();

            AudioTalkF4Request AudioTalkF4Request = new AudioTalkF4Request();
            AudioTalkF4Request.m_bStart = false;
            AudioTalkF4Request.m_nEncodeType = m_inParam.nEncodeType;
            AudioTalkF4Request.mChannel = m_inParam.nChannelID;
            AudioTalkF4Request.mConnectID = m_nConnectID;
            AudioTalkF4Request.mTransactionID = nCommandID;
            SessionResponse response = new SessionResponse();
            m_device.pushAsSequenceOperate(AudioTalkF4Request, response,
                    nCommandID, 2000);
            m_device.removeSubTcpSocket(m_nConnectID);
        }

        m_device.getOperateData().removeTalk();
    }

}
