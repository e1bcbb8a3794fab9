/*
 * Turns login requests into INetSDK.LoginEx calls, first rewriting the target for devices found
 * through DDNSHelper. startup puts two ProxyClient entries into mProxyClientMap and initialises
 * them on a background thread. Devices of type 0 or 4 get a local relay port from connectByDH and
 * are reached through the loopback address, while types 1 and 2 take their port from the DDNS
 * record. After a successful login, filtrateDevice can reject the device, in which case login logs
 * out and returns 0. startup must run before a type 0 or 4 login, since mProxyClientMap stays
 * empty until then.
 */
package com.mm.android.avnewnetsdk;

import android.os.SystemClock;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.mm.android.avnetsdk.LogicControler;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnewnetsdk.param.AV_IN_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetDevConfig;
import com.mm.android.ddns.DDNSDevice;
import com.mm.android.ddns.DDNSHelper;
import com.mm.android.ddns.ProxyClient;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.vveye.T2u;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginManager {
    private static final String P2P_SERVER_CHINA = "p2p-cn.example";
    private static final String P2P_SERVER_OVERSEAS = "p2p-intl.example";
    private static final String VV_SERVER = "vv-cloud.example";
    
    private boolean mIsInit = false;
    private LogicControler mLogicControler = null;
    /**
     * Key 1 holds the client that initDahuaProxy points at P2P_SERVER_CHINA, and key 2 the client
     * it points at P2P_SERVER_OVERSEAS, chosen by each client's getType.
     */
    private Map<Integer, ProxyClient> mProxyClientMap = new ConcurrentHashMap<Integer, ProxyClient>();
    
    private static LoginManager mManager;
    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static LoginManager instance() {
        if (mManager == null) {
            mManager = new LoginManager();
        }

        return mManager;
    }
    
    /**
     * Reports whether startup has run, not whether either proxy client initialised successfully.
     */
    public boolean getInit() {
    	return mIsInit;
    }
    
    public void setLogicControler(LogicControler logicControler) {
    	this.mLogicControler = logicControler;
    }

    /**
     * Returns true only on the first call. mIsInit becomes true as soon as the thread starts,
     * before the clients in mProxyClientMap are initialised. Init failures there are left for
     * connectByDH to retry.
     */
    public boolean startup() {
    	if (!mIsInit) {
			final ProxyClient clientChina = new ProxyClient(1, new DHProxyClient());
			mProxyClientMap.put(1, clientChina);
			
			final ProxyClient clientOverseas = new ProxyClient(2, new DHProxyClient());
			mProxyClientMap.put(2, clientOverseas);
			
			// Both clients are initialised in turn on one thread, so the caller does not wait on
			// the DNS lookups.
			Thread initThread = new Thread(new Runnable() {
				@Override
				public void run() {
					initDahuaProxy(clientChina);
					initDahuaProxy(clientOverseas);
				}
			});
			initThread.start();
			
			mIsInit = true;
			return true;
		} else {
			return false;
		}
    }
    
    /*
     * 解析 P2P 服务器的 IPv4 地址并初始化 proxy
     */
    public boolean initDahuaProxy(ProxyClient proxyClient) {
    	boolean ret = false;
    	String ip = "203.0.113.10";
    	String domain = P2P_SERVER_CHINA;
    	
    	// A type other than 1 or 2 keeps the P2P_SERVER_CHINA default.
    	switch (proxyClient.getType()) {
		case 1:
			domain = P2P_SERVER_CHINA;
			break;
		case 2:
			domain = P2P_SERVER_OVERSEAS;
			break;
		}
		
    	try {
			// Only the first IPv4 address is used. A host with no IPv4 address returns false and
			// leaves the client's init flag untouched.
			// The system property "p2p.server" replaces both relay hosts when it is set.
			InetAddress[] x = InetAddress.getAllByName(System.getProperty("p2p.server", domain));
			boolean ipv4 = false;
			for (int i = 0; i < x.length; i++) {
				if (x[i] instanceof Inet4Address) { 
					ip = x[i].getHostAddress();
					ipv4 = true;
					break;
				}
			}
			if (!ipv4) {
				return false;
			}
			
			boolean init = proxyClient.getProxyClient().init(ip, 8800, "YOUR_PROXY_KEY");
			// The stored result lets connectByDH skip a second init once this succeeds.
			proxyClient.setInit(init);
			return init;
		} catch (UnknownHostException e) {
			// A lookup failure returns false and leaves the client's init flag as it was.
			e.printStackTrace();
		}
        return ret;
    }
    
    /**
     * Returns the SDK login handle, or 0 on failure. refOutParam must be non-null even when
     * refInParam is null, because the error is written into it.
     */
    public long login(AV_IN_Login refInParam, AV_OUT_Login refOutParam) {
        if(null == refInParam){
            refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
            return 0;
        }
        // Copied first, so a type without a case here keeps its own value and logs in with
        // strDevIP and nDevPort as given.
        refOutParam.nDeviceType = refInParam.deviceType;
        switch (refInParam.deviceType) {
		case 0:
		case 4:
			String ipAddr = "127.0.0.1";
			DDNSDevice ddnsDevice = DDNSHelper.getInstance().getDeviceBySequence(refInParam.deviceType, refInParam.strDevIP);
			if (ddnsDevice == null) {
				refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
				return 0;
			}
			
			int bindPort = 0;
			int p2pServerType = 0;
			// p2pType 1 uses client 2 and reports device type 0; p2pType 2 uses client 1 and
			// reports type 4. Any other non-zero p2pType leaves bindPort at 0 and fails with
			// AV_Login_Error_Connect.
			if (ddnsDevice.p2pType == 0) {
				refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
				return 0;
			}
			
			if (ddnsDevice.p2pType == 1) {
				ProxyClient proxyClient = mProxyClientMap.get(2);
				bindPort = connectByDH(proxyClient, ddnsDevice.devSequence, ddnsDevice.port);
				p2pServerType = 0;
			} else if (ddnsDevice.p2pType == 2) {
				ProxyClient proxyClient = mProxyClientMap.get(1);
				bindPort = connectByDH(proxyClient, ddnsDevice.devSequence, ddnsDevice.port);
				p2pServerType = 4;
			}
			
			if (bindPort > 0) {
				refInParam.strDevIP = ipAddr;
				refInParam.nDevPort = bindPort;
				refOutParam.nDeviceType = p2pServerType;
			} else {
				refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
				return 0;
			}
			break;
		case 1:
		case 2:
			DDNSDevice domainDevice = DDNSHelper.getInstance().getDeviceByDomainName(refInParam.strDevIP);
			if (domainDevice ==  null) {
				refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
				return 0;
			}
			refInParam.nDevPort = domainDevice.port;
			refOutParam.nDeviceType = refInParam.deviceType;
			break;
		}
        
        NET_DEVICEINFO deviceInfo = new NET_DEVICEINFO();
        Integer error = new Integer(0);
        long loginHandle = INetSDK.LoginEx(refInParam.strDevIP, refInParam.nDevPort, refInParam.strUsername, refInParam.strPassword, 20, null, deviceInfo, error);
        if (loginHandle != 0) {
        	// Filtering runs only after the login succeeds, so a rejected device is logged out
        	// again before 0 is returned.
        	boolean bFiltrate = filtrateDevice(loginHandle, deviceInfo);
            if (bFiltrate) {
            	refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Wrong_NoSupport;
                logout(loginHandle);
                return 0;
            }
        }
        
        return loginHandle;
    }
    
    public boolean logout(long loginHandle){
       return INetSDK.Logout(loginHandle);
    }
    
    /**
     * Returns the local relay port, or -1. It makes up to 10 attempts, and each adds a port and
     * polls it up to 200 times at 100 ms. In the worst case that is 10 × 200 × 100 ms = 200 s of
     * sleeping.
     */
    private int connectByDH(ProxyClient proxyClient, String deviceId, int port){
    	deviceId = deviceId.toUpperCase(Locale.US);
    	int localPort = -1;
    	
    	if (!proxyClient.isInit()) {
			boolean init = initDahuaProxy(proxyClient);
			if (!init) {
				return localPort;
			}
		}
		
		DHProxyClient dhProxyClient = proxyClient.getProxyClient();
		boolean isDeviceOnline = false;
		boolean isProxyClient = false;
		for (int nTry = 0; nTry < 10; ++nTry) {
			int tmpPort = dhProxyClient.addPort(deviceId, port, 0);
			for (int nStatus = 0; nStatus < 200; ++nStatus) {
				int state = dhProxyClient.portStatus(tmpPort);
				// A negative status ends this attempt; the port is deleted below and a new one is
				// added.
				if (state < 0) {
					break;
				}

				if (state == 1) {
					localPort = tmpPort;
					return localPort;
				} else if (state == 2) {
					if (!isProxyClient) {
						if (dhProxyClient.status() != 3) {
							dhProxyClient.delPort(tmpPort);
							localPort = -1;
							return localPort;
						} else {
							isProxyClient = true;
						}
					}

					if (!isDeviceOnline) {
						if (dhProxyClient.query(deviceId) != 1) {
							dhProxyClient.delPort(tmpPort);
							localPort = -1;
							return localPort;
						} else {
							isDeviceOnline = true;
						}
					}

					break;
				}
				SystemClock.sleep(100);
			}
			dhProxyClient.delPort(tmpPort);
		}
		
		localPort = -1;
        return localPort;
    }
    
    /**
     * Waits up to five tries, 1 s apart, for T2u.Status to return 1. It then queries the device,
     * adds a port and polls that port every second, deleting it and returning -1 after 20 failed
     * polls. If AddPort returns 0 or less, that value is returned unchanged.
     */
    private int connectByVV(String deviceId, int port){
        deviceId = deviceId.toUpperCase(Locale.US);
        int localPort = -1;
        int ret;
        int TIMEOUT = 1000;
        int TRYNUM = 5;
        ret = -1;
        int tmpPort;
        int test;
        for (int nTry = 0; nTry < TRYNUM; ++nTry) {
    		ret = T2u.Status();
            Log.d("VV", "ret = " + ret);
            if(ret == 1){
            	break;
            }
            try {
				Thread.sleep(TIMEOUT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        
        if (ret == 1 ) {
            ret = T2u.Query(deviceId);
            if(ret == 1){
                tmpPort = T2u.AddPort(deviceId, (char)port, (char)0);
                localPort = tmpPort;
                if(tmpPort > 0){
                    test = 1;
                    while(T2u.PortStatus((char)tmpPort) != 1) {
                        if(test>20){
                            T2u.DelPort((char)tmpPort);
                            return -1;
                        }
                        ++test;
                        SystemClock.sleep(1000);
                    }
                }
            }
        }
        return localPort;
    }
    
    /**
     * 判断是否过滤该设备
     * @param loginHandle 设备句柄
     * @param deviceInfo 设备信息
     * @return 是否过滤该设备
     */
    private boolean filtrateDevice(long loginHandle, NET_DEVICEINFO deviceInfo) {
        // Without a LogicControler, no device is filtered.
        if (mLogicControler == null) 
        	return false;

        String identifier = mLogicControler.identifier;
        /* 该标识的设备不做过滤 */
        if ("KL".equals(identifier)) {
        	return false;
        }
        
        /*获取设备配置*/
        AV_IN_GetDevConfig inParams = new AV_IN_GetDevConfig();
        inParams.nCommand = 1;
        inParams.nChannelID = 0;
        AV_OUT_GetDevConfig outParams = new AV_OUT_GetDevConfig();
        outParams.outData = new SDKDEV_SYSTEM_ATTR_CFG[1];
        outParams.outData[0] = new SDKDEV_SYSTEM_ATTR_CFG();
        // A failed configuration read does not reject the device.
        boolean nRet = AVNewNetSDK.AV_GetDevConfig(loginHandle, inParams, outParams);
        if (!nRet) {
  		  	return false;
        } 
        /* 判断设备信息，决定是否过滤该设备 */
        String devType = ((SDKDEV_SYSTEM_ATTR_CFG)outParams.outData[0]).szDevType.toString();

        if (devType == null)
        	return false;
        else if (devType.contains("DVR"))
        	return false;
        else if (devType.contains("NVR"))
        	return false;

        return false;
    }
}
