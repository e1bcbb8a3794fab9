/*
 * Holds one device connection: a main TCP socket, per-channel sub-sockets, login details, device
 * info and a COperateData that matches replies to sent operations. Each operation is first
 * registered with the COperateData and then serialized onto a socket, either without waiting or
 * with a timed wait on the operation's wait event. The onDisconnect callback releases proxy ports,
 * closes every socket, tells the status listener and has COperateData notify active sessions.
 * clean does a similar teardown and also drops the credentials and the COperateData.
 */
package com.mm.android.avnetsdk.module.device;

import android.util.Log;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.CSequenceOperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.mm.android.tplayer.ITPListener;

import java.util.HashMap;
import java.util.Map;

public class CDevice implements ITPListener, AV_HANDLE {

    private CTcpSocket m_mainTcpSocket = new CTcpSocket();                      // 主连接
    /**
     * Sub-connections keyed by channel ID; every access synchronizes on this map, and each added
     * socket shares this device's COperateData.
     */
    private Map<Integer, CTcpSocket> m_subTcpSockets = new HashMap<Integer, CTcpSocket>();    // 子连接，按通道保存

    private COperateData m_operateData = new COperateData();

    private String m_strUsername = null;        // 用户名
    private String m_strPassword = null;        // 密码
    private String m_strDevIp = null;           // 设备地址
    private int m_nPort = 0;                   // 端口号

    private Afk_dvrdevice_info m_devInfo = null;  // 设备信息
    private int m_chnNameProVer = 0;

    private ConnectStatusListener m_connectStatusListener = null;
    private boolean m_bDisConnect = false;  // 是否断线

    private boolean m_bSupportSub = true;   // 是否支持子码流
    private int m_nRecordProto = -1;          //回放使用的协议类型

    /**
     * Maps a port to a local port as given to setM_PortMap; cleanP2PSource passes each local port
     * to the proxy client's delPort and then clears the map.
     */
    private Map<Integer, Integer> m_PortMap = new HashMap<Integer, Integer>();
    /**
     * Selects the proxy client cleanP2PSource uses: 1 or 2 pick that client type, any other value,
     * including the default -1, releases no ports.
     */
    private int m_p2pType = -1;
    private String m_deviceCode = null;


    /**
     * Zero-length array used only as a monitor, so registrations from pushOperate and
     * pushSubOperate into COperateData do not interleave.
     */
    private byte[] m_pushOperateLock = new byte[0];

    public CDevice() {
        // Both the main socket and COperateData point back to this device; COperateData reads the
        // device info from it while routing stream packets.
        m_mainTcpSocket.setDevice(this);

        m_mainTcpSocket.setOperateData(m_operateData);
        m_operateData.setDevice(this);

        m_bDisConnect = false;
    }

    /**
     * The port map is cleared even when no client was selected, so a second call finds nothing to
     * release.
     */
    private void cleanP2PSource() {
        DHProxyClient client = null;

        switch (m_p2pType) {
            case 1: {
                client = CManager.instance().getProxyClientByType(1).getProxyClient();
                break;
            }
            case 2: {
                client = CManager.instance().getProxyClientByType(2).getProxyClient();
                break;
            }
            default:
                break;
        }

        if (null != client) {
            for (Map.Entry<Integer, Integer> entry : m_PortMap.entrySet()) {
                client.delPort(entry.getValue());
            }
        }

        m_PortMap.clear();
    }

    /**
     * A later call for the same channel replaces the stored socket; the new socket is given the
     * shared COperateData so replies arriving on it are dispatched like main-connection replies.
     */
    public synchronized void addSubTcpSocket(int nChannelID, CTcpSocket pSubTcp) {
        // 添加到m_subTcpSockets
        synchronized (m_subTcpSockets) {

            m_subTcpSockets.put(nChannelID, pSubTcp);

        }


        //在CTcpSocket对象的private COperateData m_operateData用于处理数据，这里需要设置对应的m_operateData
        pSubTcp.setOperateData(getOperateData());
    }

    /**
     * Unlike onDisconnect, this neither calls the status listener nor COperateData.onDisConnect,
     * and it also drops the credentials and device info.
     */
    public void clean() {
        cleanP2PSource();

        m_mainTcpSocket.close();

        // 子连接清除
        cleanSubTcpSockets();

        // With this null, pushOperate and pushSubOperate skip registration, so later replies can
        // no longer be matched to any operation.
        m_operateData = null;

        m_strUsername = null;
        m_strPassword = null;
        m_strDevIp = null;

        m_devInfo = null;

        m_bDisConnect = true;
    }

    public void cleanSubTcpSockets() {
        synchronized (m_subTcpSockets) {
            for (CTcpSocket pTcpSocket : m_subTcpSockets.values()) {
                pTcpSocket.close();
            }

            m_subTcpSockets.clear();
        }
    }

    /**
     * Same steps as pushAsSequenceOperate, but synchronized on the device, so two calls never
     * overlap; with a nonzero wait time the device lock is held for the whole wait.
     */
    public synchronized int flashLightAsSequenceOperate(IPDU pSendPDU, IPDU pRecvPDU, int nSequence, int nWaitTime) {
        // 创建操作对象
        CSequenceOperate sequenceOperate = new CSequenceOperate();
        sequenceOperate.setSequenceID(nSequence);
        sequenceOperate.setSendPDU(pSendPDU);
        sequenceOperate.setRecvPDU(pRecvPDU);

        // 添加到协议处理器集合中

        return pushOperate(sequenceOperate, nWaitTime);
    }

    public int getChnCfgProVersion() {
        return m_chnNameProVer;
    }

    public Afk_dvrdevice_info getDevInfo() {
        return m_devInfo;
    }

    public String getDevIp() {
        return m_strDevIp;
    }

    public int getDevPort() {
        return m_nPort;
    }

    public String getDeviceCode() {
        return m_deviceCode;
    }

    /**
     * Only dit_recordprotocol_type is handled, returning the value stored by setInfo, which is -1
     * until set; any other type also gives -1.
     */
    public int getInfo(Afk_dvrdevice_info.afk_device_info_type infoType) {
        int nRet = -1;
        switch (infoType) {

            case dit_recordprotocol_type: {
                nRet = m_nRecordProto;
            }
            break;
            default:
                break;
        }

        return nRet;
    }

    public CTcpSocket getMainSocket() {
        return m_mainTcpSocket;
    }

    public COperateData getOperateData() {
        return m_operateData;
    }

    public int getP2PType() {
        return m_p2pType;
    }

    public String getPassword() {
        return m_strPassword;
    }

    public Map<Integer, Integer> getPortMap() {
        return m_PortMap;
    }

    /**
     * Returns null when no socket is registered for the channel.
     */
    public synchronized CTcpSocket getSubTcpSocket(int nChannelID) {
        CTcpSocket pTcpSocket = null;

        synchronized (m_subTcpSockets) {
            if (m_subTcpSockets.containsKey(nChannelID)) {
                pTcpSocket = m_subTcpSockets.get(nChannelID);
            }
        }

        return pTcpSocket;
    }

    public boolean getSupportSub() {
        return m_bSupportSub;
    }

    public String getUsername() {
        return m_strUsername;
    }

    public void heartbeat() {
        // 主连接发送心跳，子连接不需要
        if (null != m_mainTcpSocket) {
            m_mainTcpSocket.heartbeat();
        }
    }

    public boolean isDisConnect() {
        return m_bDisConnect;
    }

    @Override
    public int onData(int msgClass, byte[] pData, int nDataLen) {
        return 0;
    }

    /**
     * Teardown runs at most once: the flag is set first, so a repeated callback returns at once.
     * COperateData and credentials are kept, the listener is told the device at m_strDevIp:m_nPort
     * is no longer connected, and COperateData notifies its realplay, playback and talk sessions.
     */
    @Override
    public int onDisconnect(int msgClass) {
        Log.d("CDevice", "onDisconnect");
        if (!m_bDisConnect) {
            m_bDisConnect = true;
            // 断线，需要清除p2p数据源
            cleanP2PSource();

            // 主连接
            m_mainTcpSocket.close();

            // 子连接
            synchronized (m_subTcpSockets) {
                // Sockets are closed but stay in the map, so getSubTcpSocket still returns them
                // until removeSubTcpSocket or cleanSubTcpSockets runs.
                for (Integer pKey : m_subTcpSockets.keySet()) {
                    m_subTcpSockets.get(pKey).close();
                }
            }

            if (null != m_connectStatusListener) {
                m_connectStatusListener.onConnectStatus(this, false, m_strDevIp, m_nPort, null);
            }

            if (null != m_operateData) {
                m_operateData.onDisConnect();
            }
        }
        return 0;
    }

    @Override
    public int onReconnect(int msgClass) {
        return 0;
    }

    @Override
    public int onSendDataAck(int msgClass, int nFlag) {
        return 0;
    }

    /**
     * The reply is matched by nSequence in COperateData's sequence map; nWaitTime 0 returns right
     * after sending, otherwise the caller blocks up to nWaitTime milliseconds, e.g. 3000 waits at
     * most three seconds.
     */
    public int pushAsSequenceOperate(IPDU pSendPDU, IPDU pRecvPDU, int nSequence, int nWaitTime) {
        // 创建操作对象
        CSequenceOperate sequenceOperate = new CSequenceOperate();
        sequenceOperate.setSequenceID(nSequence);
        sequenceOperate.setSendPDU(pSendPDU);
        sequenceOperate.setRecvPDU(pRecvPDU);

        // 添加到协议处理器集合中，推送数据
        return pushOperate(sequenceOperate, nWaitTime);
    }

    /**
     * Registration comes before the write, so a reply arriving quickly can already find its
     * operation. Returns the main socket's write result, which callers treat as success when 0, or
     * 0 when there is no main socket.
     */
    public int pushOperate(COperate pOperate) {
        int nRet = 0;

        synchronized (m_pushOperateLock) {
            if (null != m_operateData) {
                // 添加到协议处理器集合中
                m_operateData.addOperate(pOperate);
            }
        }

        if (null != m_mainTcpSocket) {
            // 推送数据
            nRet = m_mainTcpSocket.write(0, pOperate.getSendPDU().Serialize());
        }
        return nRet;
    }

    /**
     * Returns 0 only if the send returns 0 and, when waiting, the wait event's bSet is true
     * afterwards; a timeout or interrupt that leaves bSet false gives -1. The event's monitor is
     * held across send and wait, so any code synchronizing on that event can enter only once this
     * thread is waiting.
     */
    public int pushOperate(COperate pOperate, int nWaitTime) {
        int nRet = -1;

        // 不等待响应
        if (0 == nWaitTime) {
            if (0 == pushOperate(pOperate)) {
                nRet = 0;
            }
        } else {
            // 需要等待响应
            synchronized (pOperate.getWaitEvent()) {
                if (0 == pushOperate(pOperate)) {
                    // 阻塞等待
                    try {
                        pOperate.getWaitEvent().wait(nWaitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (pOperate.getWaitEvent().bSet) {
                        nRet = 0;
                    }
                }

            }
        }

        return nRet;
    }

    /**
     * Registers like pushOperate but writes on the sub-socket for nChannel; with no socket for
     * that channel nothing is sent, 0 is returned and the operation stays registered.
     */
    public int pushSubOperate(COperate pOperate, int nChannel) {
        synchronized (m_pushOperateLock) {
            if (null != m_operateData) {
                // 添加到协议处理器集合中
                m_operateData.addOperate(pOperate);
            }
        }

        int nRet = 0;

        CTcpSocket pSubTcp = null;
        synchronized (m_subTcpSockets) {
            pSubTcp = m_subTcpSockets.get(nChannel);
        }

        if (null != pSubTcp) {
            // 推送数据
            nRet = pSubTcp.write(0, pOperate.getSendPDU().Serialize());
        }

        return nRet;
    }

    /**
     * Closes the socket before removing it; an unknown channel is ignored.
     */
    public void removeSubTcpSocket(int nChannelID) {
        synchronized (m_subTcpSockets) {
            if (m_subTcpSockets.containsKey(nChannelID)) {
                m_subTcpSockets.get(nChannelID).close();
                m_subTcpSockets.remove(nChannelID);
            }
        }
    }

    public void setChnCfgProVersion(int proVer) {
        m_chnNameProVer = proVer;
    }

    public void setConnectStatusListener(ConnectStatusListener connectStatusListener) {
        m_connectStatusListener = connectStatusListener;
    }

    public void setDeviceCode(String code) {
        m_deviceCode = code;
    }

    /**
     * Only dit_recordprotocol_type is stored; other types are ignored.
     */
    public void setInfo(Afk_dvrdevice_info.afk_device_info_type infoType, int nValue) {

        switch (infoType) {

            case dit_recordprotocol_type: {
                m_nRecordProto = nValue;
            }
            break;
            default:
                break;
        }

    }

    /**
     * A repeated nPort replaces its earlier local port.
     */
    public void setM_PortMap(int nPort, int nLocalPort) {
        m_PortMap.put(nPort, nLocalPort);
    }

    /**
     * Unlike the constructor, this does not point the new socket at this device or at
     * COperateData.
     */
    public void setMainTcpSocket(CTcpSocket mainTcpSocket) {
        m_mainTcpSocket = mainTcpSocket;
    }

    /**
     * The listener receives call-state notifications that COperateData parses from F5 and F6
     * replies.
     */
    public void setNotifyListener(IAV_NotifyProcess notifyProcess) {
        m_operateData.setNotifyListener(this, notifyProcess);
    }

    public void setP2PType(int nType) {
        m_p2pType = nType;
    }

    public void setSupportSub(boolean bSupport) {
        m_bSupportSub = bSupport;
    }

    /**
     * The device info set here must be present before realplay or playback packets arrive, because
     * COperateData.processPacket reads its protocol_version and channelcount.
     */
    public void updateDeviceInfo(Afk_dvrdevice_info devInfo, String strDevIp, int nPort, String strUser, String strPsw) {
        m_devInfo = devInfo;
        m_strDevIp = strDevIp;
        m_nPort = nPort;
        m_strUsername = strUser;
        m_strPassword = strPsw;
    }
}
