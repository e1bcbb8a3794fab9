/*
 * Process-wide singleton that owns one instance of every feature module plus the shared network
 * parameters, and drives the SDK lifecycle. startup launches a background thread that registers
 * two proxy clients under keys 1 and 2 and initialises each against a resolved relay host. It then
 * starts the native layer with TPObject.startup and a driver thread that runs run(), asking the
 * device module for heartbeats every two seconds. cleanup undoes this in order: T2u.Exit on its
 * own thread, the proxy clients, the native layer, then the driver thread. It also keeps the last
 * error code per calling thread, which modules set and callers read once.
 */
package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.module.accesscontrol.CAccessControlFuncMdl;
import com.mm.android.avnetsdk.module.alarmSubscibe.CAlarmSubscibeFuncMdl;
import com.mm.android.avnetsdk.module.capturePicture.CCaptureFuncMdl;
import com.mm.android.avnetsdk.module.config.CConfigFuncMdl;
import com.mm.android.avnetsdk.module.control.CControlFuncMdl;
import com.mm.android.avnetsdk.module.device.CDeviceFuncMdl;
import com.mm.android.avnetsdk.module.devicesearch.CDeviceSearchMdl;
import com.mm.android.avnetsdk.module.iocontrol.CIOControlFuncMdl;
import com.mm.android.avnetsdk.module.playback.CPlayBackFuncMdl;
import com.mm.android.avnetsdk.module.push.CPushFuncMdl;
import com.mm.android.avnetsdk.module.realplay.CRealPlayFuncMdl;
import com.mm.android.avnetsdk.module.remotedevice.CRemoteDeviceFuncMdl;
import com.mm.android.avnetsdk.module.sysOperation.CsysOperationFuncMdl;
import com.mm.android.avnetsdk.module.sysinfo.CSysInfoMdl;
import com.mm.android.avnetsdk.module.talk.CTalkFuncMdl;
import com.mm.android.avnetsdk.module.userinfo.CUserInfoFuncMdl;
import com.mm.android.avnetsdk.param.AV_IN_NetParam;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.ddns.ProxyClient;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.mm.android.tplayer.TPObject;
import com.vveye.T2u;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class CManager implements Runnable{
    
    private static final String P2P_SERVER_CHINA = "www.relay-cn.example";
    private static final String P2P_SERVER_OVERSEAS = "www.relay-intl.example";
    private static final String VV_SERVER = "www.relay-vv.example";
    
    /**
     * Created lazily by instance() and never reset, so a cleanup followed by startup reuses the
     * same object and the same module instances.
     */
    private static CManager m_instance = null;
    /**
     * Set only after startup fully succeeds and cleared at the end of cleanup; both methods check
     * it to ignore repeated calls.
     */
    private boolean m_bInit = false;
    /**
     * Error codes keyed by thread id; only the synchronized getLastError and setLastError touch
     * it, because HashMap itself is not thread-safe.
     */
    private HashMap<Long, Integer> m_lastErrorMap = new HashMap<Long, Integer>();
    /**
     * Volatile so the driver thread's loop sees the stop flag that cleanup writes from another
     * thread.
     */
    private volatile boolean m_bExit = false;
    /**
     * Nulled by cleanup so the next startup builds a fresh Thread, since a Java Thread cannot be
     * started twice.
     */
    private Thread m_driveThread = null;

    /**
     * Replaced wholesale by setNetWorkParam; the access-control module reads nWaitTime from it on
     * every call, so a replacement applies to later requests.
     */
    private AV_IN_NetParam m_netParam = new AV_IN_NetParam();
    
    private CRealPlayFuncMdl m_realplayMdl = new CRealPlayFuncMdl();
    private CPlayBackFuncMdl m_playbackMdl = new CPlayBackFuncMdl();
    private CTalkFuncMdl m_talkMdl = new CTalkFuncMdl();
    private CDeviceFuncMdl m_deviceMdl = new CDeviceFuncMdl();
    private CConfigFuncMdl m_configMdl = new CConfigFuncMdl();
    private CControlFuncMdl m_ctrlMdl = new CControlFuncMdl();
    private CPushFuncMdl m_pushMdl = new CPushFuncMdl();
    private CSysInfoMdl m_sysInfoMdl = new CSysInfoMdl();
    private CUserInfoFuncMdl m_userInfoMdl = new CUserInfoFuncMdl();
    private CIOControlFuncMdl m_ioConMdl = new CIOControlFuncMdl();
    private CAlarmSubscibeFuncMdl m_alarmMdl = new CAlarmSubscibeFuncMdl();
    private CCaptureFuncMdl m_captureMdl = new CCaptureFuncMdl();
    private LogicControler  logicControler = new LogicControler();
    private CDeviceSearchMdl m_deviceSearchMdl = new CDeviceSearchMdl();
    private CsysOperationFuncMdl m_sysCsysOperationFuncMdl = new CsysOperationFuncMdl();
	private CAccessControlFuncMdl m_accessControl = new CAccessControlFuncMdl();
	private CRemoteDeviceFuncMdl m_remoteDeviceMdl = new CRemoteDeviceFuncMdl();
    
    /**
     * Proxy clients keyed by type 1 and 2; a concurrent map because the init thread fills it while
     * other threads may look clients up or iterate it.
     */
    private Map<Integer, ProxyClient> mProxyClientMap = new ConcurrentHashMap<Integer, ProxyClient>();
    /**
     * The proxy-init thread from the latest startup; it is joined before any client is exited or
     * the map cleared.
     */
    private Thread m_proxyInitThread = null;
    
    /**
     * Synchronized so two threads making the first call cannot each build a manager.
     */
    public static synchronized CManager instance(){
        if (m_instance==null){
            m_instance = new CManager(); 
        }
        return m_instance;
    }
    
	/**
	 * Picks the relay host by client type (1 and any unknown type give the China host, 2 the
	 * overseas host), takes the first IPv4 address in resolver order and initialises the client's
	 * proxy on port 8800. Returns the init result and stores it with setInit; when no IPv4 address
	 * exists it returns false and leaves that flag unchanged.
	 */
	public boolean  initDahuaProxy(ProxyClient client){
        boolean ret = false;

        String server = P2P_SERVER_CHINA;
        int type = client.getType();
        try {
			switch(type){
			case 1:
				server = P2P_SERVER_CHINA;
		                break;
			case 2:
				server = P2P_SERVER_OVERSEAS;
		        break;
			}
			// An unresolvable name throws UnknownHostException. That is caught below, so the
			// method returns false and the client's init flag is left untouched.
			// The system property "p2p.server" replaces both relay hosts when it is set.
			InetAddress[] hosts = InetAddress.getAllByName(System.getProperty("p2p.server", server));
			InetAddress address = null;
			boolean isIP = false;
			for(int i=0;i<hosts.length;i++){
				if (hosts[i] instanceof Inet4Address) {
					address = hosts[i];
					isIP = true;
					break;
				}
			}
			
			// Without an IPv4 address the proxy is not initialised
			if (!isIP) {
				return ret;
			}
			// getHostAddress yields the numeric address text, so init receives an IP literal
			// rather than a host name.
			String finalServer = address.getHostAddress();
			ret =client.getProxyClient().init(finalServer, 8800, "PROXY_KEY_PLACEHOLDER");
			client.setInit(ret);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

        return ret;
    }
    
    /**
     * Blocks until the proxy-init thread finishes so no client is added to the map after teardown
     * clears it. Returns at once if no init thread was ever started; if interrupted it prints the
     * trace and returns without waiting further.
     */
    private void awaitProxyInit() {
        if (m_proxyInitThread == null) {
            return;
        }
        try {
            m_proxyInitThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void cleanup(){
        if (m_bInit){
            // T2u.Exit runs on its own thread so that, with the 3000 ms join below, it holds up
            // cleanup for at most three seconds.
            Thread exitThread = new Thread(){

				@Override
				public void run() {
					T2u.Exit();

				}
            	
            };
            exitThread.start();
            
            //+::P2P_EXIT
            awaitProxyInit();
            // Every registered client is exited before the map is cleared; afterwards
            // getProxyClientByType returns null for every type.
            Iterator<Entry<Integer, ProxyClient>> iter = mProxyClientMap.entrySet().iterator();
            while (iter.hasNext()) {
                ProxyClient client = mProxyClientMap.get(iter.next().getKey());
                client.getProxyClient().exit();
            }
            mProxyClientMap.clear(); 
            //-::P2P_EXIT
            
            TPObject.cleanup();
            // Set only after native cleanup; the driver loop sees it at its next check, up to one
            // 2000 ms sleep later, and the unbounded join waits for that.
            m_bExit = true;
            try {
                exitThread.join(3000);
                m_driveThread.join();
                m_driveThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                m_driveThread = null;
            }
            m_bInit = false;
        }
    }
    
    //获取接入控制模块
    public CAccessControlFuncMdl getAccessControlMdl() {
		return m_accessControl;
	}

    public CAlarmSubscibeFuncMdl getAlarmMdl() {
		return m_alarmMdl;
	}

	public CCaptureFuncMdl getCaptureMdl() {
        return m_captureMdl;
    }

    public CConfigFuncMdl getConfigMdl() {
        return m_configMdl;
    }

    public CControlFuncMdl getCtrlMdl() {
        return m_ctrlMdl;
    }

    public CDeviceFuncMdl getDeviceMdl() {
        return m_deviceMdl;
    }

    public CDeviceSearchMdl getDeviceSearchMdl() {
        return m_deviceSearchMdl;
    }

    public CIOControlFuncMdl getIOCtrMdl() {
		return m_ioConMdl;
	}

	public boolean getInit(){
        return m_bInit;
    }

    /**
     * Read-and-clear: returns the calling thread's last code and removes it, so a second call
     * gives 0, as does a thread that never set one. Example: setLastError(AV_DEV_DISCONNECT) then
     * getLastError() returns that code, and the next call returns 0.
     */
    public synchronized int getLastError(){
       Long tId = Thread.currentThread().getId();
       int error = 0;
       if (m_lastErrorMap.containsKey(tId)){
           error = m_lastErrorMap.get(tId);
           m_lastErrorMap.remove(tId);
       }
       
       return error;
    }

	public LogicControler getLogicControler() {
		return logicControler;
	}

	public AV_IN_NetParam getNetWorkParam(){
       return m_netParam;
    }
    
    public CPlayBackFuncMdl getPlaybakMdl() {
        return m_playbackMdl;
    }
    
    /**
     * Only keys 1 and 2 are ever stored, once the init thread has run; any other type, an earlier
     * call or a call after cleanup returns null.
     */
    public ProxyClient getProxyClientByType(int type) {
        return mProxyClientMap.get(type);
    }
    
    public CPushFuncMdl getPushMdl() {
        return m_pushMdl;
    }
    
    public CRealPlayFuncMdl getReaplayMdl(){
        return m_realplayMdl;
    }
    
    public CRemoteDeviceFuncMdl getRemoteDeviceFuncMdl() {
		return m_remoteDeviceMdl;
	}
    
    public CsysOperationFuncMdl getSysCsysOperationFuncMdl() {
		return m_sysCsysOperationFuncMdl;
	}
    
    public CSysInfoMdl getSysInfoMdl() {
		return m_sysInfoMdl;
	}
    
    public CTalkFuncMdl getTalkMdl(){
        return m_talkMdl;
    }
    
    public CUserInfoFuncMdl getUserInfoMdl() {
        return m_userInfoMdl;
    }
    
    
    
    /**
     * Driver loop: sleeps 2000 ms, then heartbeats every device through the device module, until
     * m_bExit is set; an interrupted sleep is printed and that round's heartbeat still runs.
     */
    @Override
    public void run() {
        while(!m_bExit){
            try { 
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            this.m_deviceMdl.allHeartBeat();
        }
        
    }

    /**
     * Overwrites any unread code for the calling thread, so only the most recent one survives.
     */
    public synchronized void setLastError(int error){
       m_lastErrorMap.put(Thread.currentThread().getId(), error);
    }

	public void setLogicControler(LogicControler logicControler) {
		this.logicControler = logicControler;
	}
	
	/**
	 * Always returns 0; stores the caller's object itself, so later edits to it are seen by the
	 * modules too.
	 */
	public int setNetWorkParam(AV_IN_NetParam param){
	    m_netParam = param;
	    return 0;
	}
    
    /**
     * Returns false without doing anything if already started.
     */
    public boolean startup(){
        if (m_bInit){
            return false;
        }
        
        //+::P2P_INIT
        m_proxyInitThread = new Thread(new Runnable(){

			@Override
			public void run() {
				ProxyClient client_dahua = new ProxyClient(1,new DHProxyClient());
	            mProxyClientMap.put(1, client_dahua);

	            ProxyClient client_easy4ip = new ProxyClient(2,new DHProxyClient());
	            mProxyClientMap.put(2, client_easy4ip);
	            
	            // Both clients are put in the map before their init, so a failed init still leaves
	            // the client registered with its init flag false or unset.
	            initDahuaProxy(client_dahua);
	            initDahuaProxy(client_easy4ip);
			}
            
        });
        m_proxyInitThread.start();

        //-::P2P_INIT
        
        int iRet = TPObject.startup(1);
        // On native startup failure: waits for the proxy thread, exits and drops both clients and
        // returns false, leaving m_bInit false and no driver thread running.
        if(iRet < 0){
            LogHelper.d("init", "----> 初始化网络库失败", new Throwable().getStackTrace()[0]);
            awaitProxyInit();
            for (ProxyClient client : mProxyClientMap.values()) {
                client.getProxyClient().exit();
            }
            mProxyClientMap.clear();
            return false;
        }
        else{
            LogHelper.d("init", "----> 初始化网络库成功", new Throwable().getStackTrace()[0]);
        }
        
        if (null == m_driveThread) {
            m_driveThread = new Thread(this);
        }
        
        // Reset because a previous cleanup left it true, which would make run() end after its
        // first heartbeat.
        m_bExit = false;
        m_driveThread.start();
        
        m_bInit = true;
        return true;
    }
    
    /**
     * Maps codes 1 to -1, 2 to AV_Illegal_Param, 3 to AV_CAN_NOT_SET_NOW and 4 to
     * AV_NO_PERMISSION; every other value, for example 0 or 7, gives -2.
     */
    public int translateErrorForF6(int error){
        int value = -2;
        
        switch(error){
        case 1:
            value = -1; 
            break;
            
        case 2:
            value = AVNetSDK.AV_Illegal_Param; 
            break;
            
        case 3:
            value = AVNetSDK.AV_CAN_NOT_SET_NOW;
            break;

        case 4:
            value = AVNetSDK.AV_NO_PERMISSION;
            break;
            
        default:
            value = -2;
            break;
        }
        
        return value;
    }
}
