/*
 * Routes configuration, capability, talk-format and WLAN requests from a device handle to the
 * matching per-call helper object, and fills the connection parameters for a new session. Each
 * public AV_ entry casts the handle to CDevice, records AV_Illegal_Param for missing inputs or
 * AV_DEV_DISCONNECT for a disconnected device in CManager's last-error slot, and otherwise returns
 * the helper's boolean result. SetupSession asks devices with protocol version 6 or higher for a
 * session through a sequence operation. Depending on the device's P2P type, it then binds a local
 * port through a proxy client, reusing a port from the device's port map when that port's status
 * is 1. m_ChnNameProtocolVer is the only field declared here, and it is read and written only
 * through its getter and setter.
 */
package com.mm.android.avnetsdk.module.config;

import android.os.SystemClock;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.CSequenceOperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.AudioFormatRequest;
import com.mm.android.avnetsdk.protocolstack.AudioFormatResponse;
import com.mm.android.avnetsdk.protocolstack.SessionRequest;
import com.mm.android.avnetsdk.protocolstack.SessionResponse;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.ddns.ProxyClient;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.vveye.T2u;

import java.util.Locale;

public class CConfigFuncMdl extends CFuncMdl {

    /**
     * Starts at 0. No method in this class reads this value except the getter, so it only takes
     * effect where callers use it.
     */
    private int m_ChnNameProtocolVer = 0;

    public int getChnNameProtolcolVer() {
        return m_ChnNameProtocolVer;
    }
    
    public void setChnNameProtolcolVer(int protocolVer) {
        m_ChnNameProtocolVer = protocolVer;
    }
    
    /**
     * 
     * @param proxyClient
     * @param sn
     * @param port
     * @return 绑定成功的port   -1为失败
     */
    private int connectByDH(ProxyClient proxyClient, String sn, int port) {
        // Returns a port only when portStatus reports 1; every other outcome yields -1. There are
        // up to 10 attempts, and each one adds a fresh port and polls it up to 200 times at 100 ms
        // intervals, so the worst case is about 10 × 200 × 100 ms = 200 s.
        int iPort = -1;
        // Locale.US keeps the uppercasing of the device code independent of the default locale, so
        // the same serial is always sent.
        String SN = sn.toUpperCase(Locale.US);
        // Initialises the proxy client on first use; if it is not initialised and CManager cannot
        // initialise it, there is nothing to bind through.
        if(!proxyClient.isInit() && !CManager.instance().initDahuaProxy(proxyClient))
            return -1;

        DHProxyClient dhProxyClient = proxyClient.getProxyClient();

        // isOnline and isRegister persist across attempts, so once the status-2 checks pass they
        // are not repeated on later attempts.
        boolean isOnline = false;
        boolean isRegister = false;
        int iTimeOutPort = 200;
        int iTimeOut = 10;

        for (int i = 0; i < iTimeOut; i++) {
            iPort = dhProxyClient.addPort(SN, port, 0);
            portLoop:
            for (int index = 0; index < iTimeOutPort; index++) {
                // A negative status ends this attempt's polling early; the port is then deleted
                // and the next attempt adds a new one.
                int status = dhProxyClient.portStatus(iPort);
                if (status < 0) {
                    break;
                }
                switch (status) {
                // On status 1 the port is returned without deletion, and the caller then owns it.
                case 1:
                    return iPort;
                // For status 2, the client status must be 3 and the query for the serial must
                // return 1. Otherwise the port is deleted and the method gives up at once. If both
                // checks pass, polling stops and the attempt is restarted with a new port.
                case 2:
                    if (!isOnline) {
                        status = dhProxyClient.status();
                        if (status != 3) {
                            dhProxyClient.delPort(iPort);
                            return -1;
                        }
                        isOnline = true;
                    }
                    if (!isRegister) {
                        status = dhProxyClient.query(SN);
                        if (status != 1) {
                            dhProxyClient.delPort(iPort);
                            return -1;
                        }
                        isRegister = true;
                    }
                    // The label is needed because a plain break would only leave the switch, not
                    // the polling loop.
                    break portLoop;
                default:
                    // Any other status means the port is not settled yet, so the loop waits 100 ms
                    // and polls again.
                    SystemClock.sleep(100);
                    break;
                }
            }
            // Deleting the port on each unsuccessful attempt stops ports from piling up across the
            // 10 retries.
            dhProxyClient.delPort(iPort);
        }

        return -1;
    }

    /**
     * Waits for T2u to report status 1, checking up to 5 times with 1 s sleeps in between. It then
     * requires the serial query to return 1, adds a port, and polls it until PortStatus is 1. On
     * success it returns the local port that AddPort gave back.
     */
    private int connectByVV(String sn, int nPort) {
        String SN = sn.toUpperCase(Locale.US);
        int iStatus = -1;
        int nRepCount = 5;
        for (int i = 0; i < nRepCount; i++) {
            iStatus = T2u.Status();
            if (iStatus == 1) {
                break;
            }
            // If the sleep is interrupted, the stack trace is printed and the loop carries on with
            // the next status check.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (iStatus != 1) {
            return -1;
        }

        iStatus = T2u.Query(SN);
        if (iStatus != 1) {
            return -1;
        }

        // Port 0 is passed to AddPort, and its positive return value is then used as the port to
        // poll.
        char port = 0;
        // The char cast keeps only the low 16 bits of nPort, which covers the full 0 to 65535 port
        // range.
        iStatus = T2u.AddPort(SN, (char) nPort, port);
        // A non-positive AddPort result is returned unchanged, so callers can receive 0 as well as
        // negative values.
        if (iStatus <= 0) {
            return iStatus;
        }

        port = (char) iStatus;
        // timeout runs from 1 to 20 with a 1 s sleep after each failed poll. After about 20 s the
        // port is deleted and -1 is returned.
        int timeout = 1;
        while (T2u.PortStatus(port) != 1) {
            if (timeout > 20) {
                T2u.DelPort(port);
                return -1;
            }
            timeout++;
            SystemClock.sleep(1000);
        }

        return iStatus;
    }

    private int getBindPort(CDevice user, Afk_connect_param_t connect_param, ProxyClient proxyClient) {
        // Reuses the port mapped to the server port when its status is 1; otherwise it binds a new
        // one through connectByDH. For example, server port 8000 mapped to 5000 with status 1
        // gives 5000. A newly bound port is not written back to the map here.
        int iBindPort = -1;
        if (user.getPortMap().containsKey(connect_param.nSevPort)) {
            int nPort = user.getPortMap().get(connect_param.nSevPort);
            if (proxyClient.getProxyClient().portStatus(nPort) != 1) {
                iBindPort = connectByDH(proxyClient, user.getDeviceCode(), connect_param.nSevPort);
            } else {
                iBindPort = nPort;
            }
        } else {
            iBindPort = connectByDH(proxyClient, user.getDeviceCode(), connect_param.nSevPort);
        }
        return iBindPort;
    }
    
	private IConfig getConfigObj(E_ConfigType emConfig) {
		// Returns null for any type not listed, and both callers then return false without setting
		// a last error.
		IConfig config = null;
		switch (emConfig) {
		case NORMAL_CFG:
			config = new CNormalConfig();
			break;
		case CHANNEL_NAME:
			config = new CChannelNameConfig();
			break;
		case MEDIA_CAPABILITY:
			config = new CMediaAbility();
			break;
        case SYS_CFG:
            config = new SysConfig();
            break;
        case MMS_CFG:
            config = new CSMSConfig();
            break;
		}
		return config;
	}
	
    public boolean AV_GetAlarmCaps(AV_HANDLE pFuncHandle,
            AV_IN_AlarmCaps lpInAlarmCaps,
            AV_OUT_AlarmCaps lpOutAlarmCaps) {
        // lpOutAlarmCaps is not checked and is passed to the helper as it is.
        boolean bRet = false;
        CAlarmCapsConfig alarm = null;
        if (null == pFuncHandle || null == lpInAlarmCaps) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice) pFuncHandle;
            if (device.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                alarm = new CAlarmCapsConfig();
                bRet = alarm.getAlarmCaps(device, lpInAlarmCaps, lpOutAlarmCaps);
            }
        }
        return bRet;
    }
    
	public boolean AV_GetConfigCaps(AV_HANDLE pFuncHandle,
			AV_IN_ConfigCaps lpInConfigCaps, AV_OUT_ConfigCaps lpOutConfigCaps) {
		// encodeArray must also be non-null, or the call fails as an illegal parameter before the
		// device is checked.
		boolean bRet = false;
		CEncodeConfig iEncodeConfig = null;
        if(null == pFuncHandle || null == lpInConfigCaps || null == lpInConfigCaps.encodeArray) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice) pFuncHandle;
            if (device.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                iEncodeConfig = new CEncodeConfig();
                bRet = iEncodeConfig.getConfigCaps(device, lpInConfigCaps, lpOutConfigCaps);
            }
        }
		return bRet;
	}
	
	public boolean AV_GetDeviceConfig(AV_HANDLE pFuncHandle,
			AV_IN_Config lpInConfig, AV_OUT_Config lpOutConfig) {
		// A type outside the factory's cases gives a null helper, so the result is false while the
		// last error is left unchanged.
		boolean bRet = false;
		IConfig iConfig = null;
		
        if(null == pFuncHandle || null == lpInConfig || null == lpInConfig.type) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice) pFuncHandle;
            if (device.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                iConfig = getConfigObj(lpInConfig.type);
                if (null != iConfig) {
                    bRet = iConfig.getConfig(device, lpInConfig, lpOutConfig);
                }
            }
        }
		
		return bRet;
	}
	
    public boolean AV_GetMethodNames(AV_HANDLE pFuncHandle,
            AV_IN_NewConfig lpInNewConfig, AV_OUT_NewConfig lpOutNewConfig) {
        // Only the handle and input are checked; the output object goes to getMemberNames
        // unchecked.
        boolean bRet = false;
        if(null == pFuncHandle || null == lpInNewConfig) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice) pFuncHandle;
            if (device.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                bRet = new CF6Config().getMemberNames(device, lpInNewConfig, lpOutNewConfig);
            }
        }
        return bRet;
    }
    
    public boolean AV_GetNewDeviceConfig(AV_HANDLE pFuncHandle,
            AV_IN_NewConfig lpInNewConfig, AV_OUT_NewConfig lpOutNewConfig) {
        // strCfgName must be set because CNewConfig uses it to pick the configuration to read.
        boolean bRet = false;

        if (null == pFuncHandle || null == lpInNewConfig || null == lpInNewConfig.strCfgName) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice) pFuncHandle;
            if (device.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                bRet = new CNewConfig().getNewConfig(device, lpInNewConfig, lpOutNewConfig);
            }
        }
        return bRet;
    }

    public boolean AV_GetNewDeviceConfigEx(AV_HANDLE pFuncHandle, AV_IN_NewConfigEx lpInNewConfig,
            AV_OUT_NewConfigEx lpOutNewConfig) {
        // The helper is chosen by an exact, case-sensitive match on strCfgName. An unlisted name
        // matches no branch, so false is returned and no last error is set.
        boolean bRet = false;

        if (null == pFuncHandle || null == lpInNewConfig || null == lpInNewConfig.strCfgName) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice) pFuncHandle;
            if (device.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                if ("Encode".equals(lpInNewConfig.strCfgName)) {
                    bRet = new CEncodeConfig().getConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if ("DDNS".equals(lpInNewConfig.strCfgName)) {
                    bRet = new CDDNSConfig().getConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if ("MotionDetect".equals(lpInNewConfig.strCfgName)) {
                    bRet = new CMotionDetectConfig().getConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if ("Record".equals(lpInNewConfig.strCfgName)) {
                    bRet = new CRecordPlanConfig().getConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if ("BlindDetect".equals(lpInNewConfig.strCfgName)) {
                    bRet = new CBlindDetectConfig().getConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if ("Alarm".equals(lpInNewConfig.strCfgName)) {
                    bRet = new CAlarmConfig().getConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if("FlashLight".equals(lpInNewConfig.strCfgName)){
                    // FlashLight goes through the generic F6 path: a plain AV_IN_NewConfig carries
                    // the method string, name and channel. Whatever out.value holds is copied into
                    // retBuffer even when bRet is false.
                    AV_IN_NewConfig in = new AV_IN_NewConfig();
                    AV_OUT_NewConfig out = new AV_OUT_NewConfig();
                    in.strMethod = "configManager.getConfig";
                    in.strCfgName = lpInNewConfig.strCfgName;
                    in.nChannelID = lpInNewConfig.nChannelID;
                    bRet = new CF6Config().getF6Config(device, in, out);
                    lpOutNewConfig.retBuffer = out.value;
                } else if("StorageFailure".equals(lpInNewConfig.strCfgName)){
                    bRet = new CStorageFailureConfig().getConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if("StorageNotExist".equals(lpInNewConfig.strCfgName)){
                    bRet = new CStorageNotExist().getConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if("StorageLowSpace".equals(lpInNewConfig.strCfgName)){
                    bRet = new CStorageLowSpace().getConfig(device, lpInNewConfig, lpOutNewConfig);
                }
            }
        }
        return bRet;
    }
	
    public boolean AV_QueryTalkFormat(AV_HANDLE pFuncHandle, AV_IN_TalkFormat lpInTalkFormat,
            AV_OUT_TalkFormat lpOutTalkFormat) {
        // Unlike the other getters, this one also requires a non-null output, because results are
        // appended to its list.
        boolean bRet = false;

        if (null == pFuncHandle || null == lpInTalkFormat || null == lpOutTalkFormat) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice) pFuncHandle;
            if (device.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                // The request is sent with no fields set. pushOperate waits up to the network wait
                // time, and a non-negative return counts as success.
                AudioFormatRequest audioFormatRequest = new AudioFormatRequest();
                COperate mOperate = new COperate(OpType.REQ_SI_AUDIO_TALK_FORMAT);
                mOperate.setSendPDU(audioFormatRequest);
                mOperate.setRecvPDU(new AudioFormatResponse());
                int nRet = device.pushOperate(mOperate, CManager.instance().getNetWorkParam().nWaitTime);
                if (nRet >= 0) {
                    AudioFormatResponse audioFormatResponse = (AudioFormatResponse)mOperate.getRecvPDU();
                    int nTalkCount = audioFormatResponse.m_audioFormatCount;               
                    // The first m_audioFormatCount entries are appended, so entries already in
                    // lstAudioFormat are kept. A count of 0 adds nothing but still succeeds.
                    for(int i = 0; i < nTalkCount;i++){
                        lpOutTalkFormat.lstAudioFormat.add(audioFormatResponse.m_audioFormat[i]);
                    }
                }                
                if (nRet >= 0) {    
                    bRet = true;
                }
            }
        }
        return bRet;
    }
    
	public boolean AV_SetDeviceConfig(AV_HANDLE pFuncHandle,
			AV_IN_Config lpInConfig, AV_OUT_Config lpOutConfig) {
		// NORMAL_CFG and SYS_CFG may be set with a null value. Every other type needs both type
		// and value, so the empty branch just lets those two types through.
		boolean bRet = false;
		IConfig iConfig = null;
		if(null != pFuncHandle && null != lpInConfig
		        && ((E_ConfigType.NORMAL_CFG == lpInConfig.type) 
		        || (E_ConfigType.SYS_CFG == lpInConfig.type))){
		    
		} else {
		    if(null == pFuncHandle || null == lpInConfig || null == lpInConfig.type || null == lpInConfig.value){
	            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
	            return bRet;
	        }
		}
		CDevice device = (CDevice) pFuncHandle;
        if (device.isDisConnect()) {
            CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
        } else {
            iConfig = getConfigObj(lpInConfig.type);
            if (null != iConfig) {
                bRet = iConfig.setConfig(device, lpInConfig, lpOutConfig);
            }
        }
		return bRet;
	}
	
    public boolean AV_SetNewDeviceConfig(AV_HANDLE pFuncHandle,
            AV_IN_NewConfig lpInNewConfig, AV_OUT_NewConfig lpOutNewConfig) {
        // setBuffer is required as well as strCfgName, since it carries the data to write.
        boolean bRet = false;

        if (null == pFuncHandle || null == lpInNewConfig || null == lpInNewConfig.strCfgName ||
                null == lpInNewConfig.setBuffer) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice) pFuncHandle;
            if (device.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                bRet = new CNewConfig().setNewConfig(device, lpInNewConfig, lpOutNewConfig);
            }
        }
        return bRet;
    }

    public boolean AV_SetNewDeviceConfigEx(AV_HANDLE pFuncHandle, AV_IN_NewConfigEx lpInNewConfig,
            AV_OUT_NewConfigEx lpOutNewConfig) {
        // For DDNS, MotionDetect, Record, BlindDetect and Alarm, the setBuffer must also be an
        // instance of the matching entity class. Otherwise no branch runs and false is returned
        // with no last error. Encode, FlashLight and the storage names are dispatched on name
        // alone.
        boolean bRet = false;

        if (null == pFuncHandle || null == lpInNewConfig || null == lpInNewConfig.strCfgName ||
                null == lpInNewConfig.setBuffer) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice) pFuncHandle;
            if (device.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                if("Encode".equals(lpInNewConfig.strCfgName)) {
                    bRet = new CEncodeConfig().setConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if ("DDNS".equals(lpInNewConfig.strCfgName) 
                        && (lpInNewConfig.setBuffer instanceof DDNS)) {
                    bRet = new CDDNSConfig().setConfig(device, lpInNewConfig, lpOutNewConfig);
                }  else if ("MotionDetect".equals(lpInNewConfig.strCfgName) 
                        && (lpInNewConfig.setBuffer instanceof MotionDetect)) {
                    bRet = new CMotionDetectConfig().setConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if ("Record".equals(lpInNewConfig.strCfgName) 
                        && (lpInNewConfig.setBuffer instanceof Record)) {
                    bRet = new CRecordPlanConfig().setConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if ("BlindDetect".equals(lpInNewConfig.strCfgName) 
                        && (lpInNewConfig.setBuffer instanceof BlindDetect)) {
                    bRet = new CBlindDetectConfig().setConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if ("Alarm".equals(lpInNewConfig.strCfgName) 
                        && (lpInNewConfig.setBuffer instanceof Alarm)) {
                    bRet = new CAlarmConfig().setConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if("FlashLight".equals(lpInNewConfig.strCfgName)){
                    // setBuffer is passed to the F6 helper as in.value. The local out is dropped,
                    // so lpOutNewConfig is not filled for FlashLight.
                    CF6Config f6config = new CF6Config();
                    AV_IN_NewConfig in = new AV_IN_NewConfig();
                    AV_OUT_NewConfig out = new AV_OUT_NewConfig();
                    in.strMethod = "configManager.getConfig";
                    in.strCfgName = lpInNewConfig.strCfgName;
                    in.nChannelID = lpInNewConfig.nChannelID;
                    in.value = lpInNewConfig.setBuffer;
                    bRet = f6config.setF6Config(device, in, out);
                } else if("StorageFailure".equals(lpInNewConfig.strCfgName)){
                    bRet = new CStorageFailureConfig().setConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if("StorageNotExist".equals(lpInNewConfig.strCfgName)){
                    bRet = new CStorageNotExist().setConfig(device, lpInNewConfig, lpOutNewConfig);
                } else if("StorageLowSpace".equals(lpInNewConfig.strCfgName)){
                    bRet = new CStorageLowSpace().setConfig(device, lpInNewConfig, lpOutNewConfig);
                }   
            }
        }
        return bRet;
    }
    
    public boolean AV_Transmit(AV_HANDLE pFuncHandle, AV_IN_Transmit lpInTransmit,
            AV_OUT_Transmit lppOutTransmit) {
        // Only the three exact WLAN method names are handled. Any other name returns false without
        // setting a last error.
        boolean bRet = false;

        if (null == pFuncHandle || null == lpInTransmit || null == lpInTransmit.methodName) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice) pFuncHandle;
            if (device.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                if (lpInTransmit.methodName.equals("WLAN_GET")) {// 获取配置
                    bRet = new CWLANConfig().getConfig(device, lpInTransmit, lppOutTransmit);
                } else if (lpInTransmit.methodName.equals("WLAN_SET")) {// 设置配置
                    bRet = new CWLANConfig().setConfig(device, lpInTransmit, lppOutTransmit);
                } else if (lpInTransmit.methodName.equals("WLAN_SEARCH")) {// 搜索
                    bRet = new CWLANConfig().search(device, lpInTransmit, lppOutTransmit);
                }
            }
        }
        return bRet;
    }

    /**
     * Fills connect_param for a new session and returns whether it can be used. Below protocol
     * version 6 it just copies the device's IP and port and the given nConnectID, with no network
     * request. From version 6 up, it sends a session request and uses the reply.
     */
    @SuppressWarnings("null")
    public boolean SetupSession(CDevice user, int nConnectID,
            Afk_connect_param_t connect_param) {
        if (user == null) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
        }

        if (user.getDevInfo().protocol_version >= 6) {
            int nPort = -1;
            SessionRequest sessionRequest = new SessionRequest();
            SessionResponse sessionResponse = new SessionResponse();
            CSequenceOperate recvPDU = new CSequenceOperate();
            recvPDU.setSRPDU(sessionRequest, sessionResponse);

            // The request's own sequence number becomes the operation's sequence ID, so the reply
            // can be matched to this request.
            long sessionID = sessionRequest.mSequence;
            recvPDU.setSequenceID(sessionID);
            int  nRet = user.pushOperate(recvPDU, CManager.instance().getNetWorkParam().nWaitTime);
            // Success needs both a zero return from pushOperate and FaultCode "OK" in the reply
            // map; anything else returns false.
            if (nRet == 0 && "OK".equals(sessionResponse.mMap.get("FaultCode"))) {

                // The IP and any reply Port are written before the P2P check, so a later false
                // return leaves connect_param partly filled. A Port that is not numeric makes
                // parseInt throw NumberFormatException, which is not caught here.
                connect_param.strSevIp = user.getDevIp();
                if (sessionResponse.mMap.get("Port") != null)
                    connect_param.nSevPort = Integer.parseInt(sessionResponse.mMap.get("Port"));
                
                // P2P type 1 binds through proxy client type 2, and type 2 through type 1. Type 0
                // fails. Any other type skips binding, and nPort stays -1.
                if(user.getP2PType() == 1) {
                    nPort = getBindPort(user, connect_param, CManager.instance().getProxyClientByType(2));
                } else if(user.getP2PType() == 2) {
                    nPort = getBindPort(user, connect_param, CManager.instance().getProxyClientByType(1));
                } else if(user.getP2PType() == 0) {
                    return false;
                }
                
                // A bound port replaces the server port, while strSevIp stays the device IP. For
                // example, reply Port 8000 with a bind result of 5000 gives 5000, and a result of
                // -1 leaves 8000.
                if (nPort > 0) connect_param.nSevPort = nPort;

                // When the reply has no ConnectionID, nConnectID keeps its earlier value. The
                // nConnectID argument is not used on this path.
                if (sessionResponse.mMap.get("ConnectionID") != null)
                    connect_param.nConnectID = Integer.parseInt(sessionResponse.mMap.get("ConnectionID"));
                
                // The device is attached as userdata so that later connection stages get the
                // CDevice back from the parameters.
                connect_param.userdata = user;
            } else {
                return false;
            }
        } else {
            // On this path the device's own port is used as it is, with no proxy binding.
            connect_param.strSevIp = user.getDevIp();
            connect_param.nSevPort = user.getDevPort();
            connect_param.nConnectID = nConnectID;
            connect_param.userdata = user;
        }
        return true;
    }

}
