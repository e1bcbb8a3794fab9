package com.mm.android.avnetsdk.module.device;

import android.os.SystemClock;
import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.HeartBeatRequest;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.LoginRequest;
import com.mm.android.avnetsdk.protocolstack.LoginResponse;
import com.mm.android.avnetsdk.protocolstack.LogoutRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.SubConnRegRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevATTR;
import com.mm.android.avnetsdk.utilty.MD5Helper;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.ddns.DDNSDevice;
import com.mm.android.ddns.DDNSHelper;
import com.mm.android.ddns.ProxyClient;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.mm.android.tplayer.ITPListener;
import com.vveye.T2u;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 设备模块 处理设备的登录,登出,心跳等操作
 * 
 * @see {@link com.mm.android.avnetsdk.module.CFuncMdl}
 */
public class CDeviceFuncMdl extends CFuncMdl {

	/**
	 * Result code 13 from the first login request selects digest login; 14 selects the same digest
	 * login with upper-case hex digests.
	 */
	private static final int MD5ERRORCODE = 13;
	private static final int MD5ERRORCODE_EX = 14;
	/**
	 * Logged-in devices, shared across threads; every access locks on the list object itself, and
	 * logout acts only on devices found here.
	 */
	private List<CDevice> m_allDevice = new LinkedList<CDevice>();

	/**
	 * 增加设备到设备列表,同时进行数据子连接建立
	 * 
	 * @param handle
	 *            设备句柄
	 * @param inParam
	 *            登录输入参数
	 * @param loginOut
	 *            登录输出结构
	 * @param devInfo
	 *            设备信息结构
	 * @param response
	 *            登录响应PDU
	 * @return 是否成功
	 */
	private boolean addDevice(CDevice handle, AV_IN_Login inParam, AV_OUT_Login loginOut, Afk_dvrdevice_info devInfo,
			LoginResponse response) {
		/* 初始化数据 */
		AV_IN_SysInfo sysIn = new AV_IN_SysInfo();
		AV_OUT_SysInfo sysOut = new AV_OUT_SysInfo();
		ClassDevATTR devATTR;

		boolean success = true;
		/* 获取设备更详细的信息 */
		sysIn.nType = 1;
		// nType 1 requests device attributes; if the query fails or returns null, the alarm counts
		// from the login response are kept.
		if (CManager.instance().getSysInfoMdl().getSystemInfo(handle, sysIn, sysOut)) {
			devATTR = (ClassDevATTR) sysOut.val;
			if (devATTR != null) {
				devInfo.alarminputcount = devATTR.iAlarmInCaps;
				devInfo.alarmoutputcount = devATTR.iAlarmOutCaps;
			}
		}

		/* 更新设备信息 */
		handle.updateDeviceInfo(devInfo, inParam.strDevIP, inParam.nDevPort, inParam.strUsername, inParam.strPassword);
		/* 填充输出数据 */
		loginOut.nProtocolVersion = devInfo.protocol_version;
		loginOut.strDeviceType = devInfo.szDevType;
		// ispal true gives 0, false gives 1.
		loginOut.nVideoStandard = devInfo.ispal ? 0 : 1;
		loginOut.nChannelCount = devInfo.channelcount;
		// Digital channels are total minus analog, e.g. 16 channels with 4 analog gives 12.
		loginOut.nDigitalChnNum = devInfo.channelcount - devInfo.AnalogChnNum;
		loginOut.nAlarmInCount = devInfo.alarminputcount;
		loginOut.nAlarmOutCount = devInfo.alarmoutputcount;
		loginOut.isSupportPreview = devInfo.ispreview;
		/* 判断设备是否支持辅码流 */
		AV_IN_Config inConfig = new AV_IN_Config();
		AV_OUT_Config outConfig = new AV_OUT_Config();
		inConfig.type = E_ConfigType.MEDIA_CAPABILITY;
		CFG_MediaAbility mediaability = new CFG_MediaAbility();
		// If the capability query below fails, the sub-stream flag on the handle is left
		// unchanged.
		mediaability.nInfoType = -46;
		mediaability.nChannelID = 0x01;
		inConfig.value = mediaability;
		if (CManager.instance().getConfigMdl().AV_GetDeviceConfig(handle, inConfig, outConfig)) {
			int[] ExtraVideoInfo = new int[64];
			int nExtraInfo = NativeProtocolHelper.getExtStream((byte[]) outConfig.value, ExtraVideoInfo);
			// Bit value 2 of the returned mask marks the extra stream; e.g. a mask of 5 has it
			// clear, so sub-stream support is switched off.
			if ((nExtraInfo & 2) == 0) {
				handle.setSupportSub(false);
			}
		}

		/* 建立数据子连接 */
		if ((5 <= devInfo.protocol_version && devInfo.protocol_version < 6) && 0x02 != inParam.nSpecCap
				&& 0x06 != inParam.nSpecCap) {
			// For nSpecCap 3 or 4, or a quick-config response, only connection ID channelcount is
			// opened; otherwise IDs 0 through channelcount inclusive, e.g. 4 channels gives five
			// connections 0..4.
			int nStart = 0;
			if (3 == inParam.nSpecCap || 4 == inParam.nSpecCap || 1 == response.getM_isQuickConfig()) {
				nStart = devInfo.channelcount;
			}

			boolean bServerWait = false;

			// Result code 8 makes each sub-connection registration wait for the device's
			// acknowledgement.
			if (8 == response.getM_resultCode()) {
				bServerWait = true;
			}

			Afk_connect_param_t stuParam = new Afk_connect_param_t();
			stuParam.strSevIp = handle.getDevIp();
			stuParam.nSevPort = handle.getDevPort();
			// Stops at the first failed sub-connection: the device is cleaned, the error set to
			// Connect, and it is never added to the list.
			for (int i = nStart; i < devInfo.channelcount + 1; i++) {
				if (false == createOneSubConnect(handle, stuParam, i, bServerWait, null)) {
					LogHelper.d("login", "----> 建立子连接失败", (new Throwable()).getStackTrace()[0]);
					loginOut.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
					handle.clean();
					success = false;
					break;
				}
			}

		} else {
			// Protocol versions other than 5, or nSpecCap 2 or 6, skip sub-connection setup
			// entirely.
			LogHelper.d("login", new StringBuilder("----> 登录成功，protocol_version：").append(devInfo.protocol_version)
					.toString(), (new Throwable()).getStackTrace()[0]);
		}

		if (success) {
			/* 添加设备到设备列表 */
			addDeviceToList(handle);
		}
		return success;
	}

	/**
	 * 通过dh连接proxyService
	 * 
	 * @param deviceCode
	 * @return 端口句柄，失败返回-1
	 */
	private int connectByDH(ProxyClient fac, String deviceCode, int port) {
		// Ensures the proxy client is initialized, then makes up to 10 attempts, each adding a
		// port and polling its status up to 200 times at 100 ms intervals; every failure path
		// returns -1.
		int nPortHandle = -1;
		boolean bDiscover = false;
		boolean bQuery = false;
		deviceCode = deviceCode.toUpperCase(Locale.US);

		if (fac.isInit() || (!fac.isInit() && CManager.instance().initDahuaProxy(fac))) {
			DHProxyClient proxyClient = fac.getProxyClient();
			// 重试10次
			for (int i = 0; i < 10; i++) {
				nPortHandle = proxyClient.addPort(deviceCode, port, 0);
				for (int count = 0; count < 200; count++) {
					int status = 0;

					// A negative status abandons this attempt, 1 returns the handle, and anything
					// other than 2 sleeps 100 ms and polls again.
					status = proxyClient.portStatus(nPortHandle);
					if (status < 0) {
						break;
					} else if (status == 1) {
						/* 端口已连通 */
						return nPortHandle;
					} else if (status != 2) {
						SystemClock.sleep(100);
						continue;
					}
					/* 状态2时检查代理状态和设备查询结果，然后删除端口重试 */
					if (!bDiscover) {
						// The proxy status check runs until it first returns 3 and the device
						// query until it first returns 1; any other answer deletes the port and
						// fails at once, while a later status 2 after both passed just retries.
						status = proxyClient.status();
						if (3 == status) {
							bDiscover = true;
						} else {
							proxyClient.delPort(nPortHandle);
							return -1;
						}
					}
					if (!bQuery) {
						status = proxyClient.query(deviceCode);
						if (1 == status) {
							bQuery = true;
						} else {
							proxyClient.delPort(nPortHandle);
							return -1;
						}
					}
					break;
				}

				// Reached after a negative status, 200 polls without a result, or a status 2 with
				// both checks passed, so each attempt's port is removed before the next addPort.
				proxyClient.delPort(nPortHandle);
			}

		}
		return -1;
	}

	/**
	 * Waits up to about 5 seconds for T2u.Status() to report 1, queries the uppercased code, adds
	 * a port and polls its state; returns the port handle or -1, while a non-positive AddPort
	 * result is returned as is. Port and handle are passed as char, an unsigned 16-bit value.
	 */
	private int connectByVV(String deviceCode, int port) {

		int ret = -1;
		int nPortHandle = -1;

		deviceCode = deviceCode.toUpperCase(Locale.US);

		// 此处应该用状态为1，正常连接
		for (int i = 0; i < 5; i++) {
			ret = T2u.Status();
			Log.d("VV", "ret = " + ret);
			if (ret == 1) {
				break;
			}
			// An interrupt is only printed; the loop goes on to the next status check.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// 查询UID 此时应该返回1
		if (ret != 1) {
			return -1;
		}

		ret = T2u.Query(deviceCode);
		if (ret != 1) {
			return -1;
		}
		// 添加端口到发现库
		nPortHandle = T2u.AddPort(deviceCode, (char) port, (char) 0);
		if (nPortHandle <= 0) {
			return nPortHandle;
		}
		// 查询端口状态等待状态到1就可以连接，因此此处有一个等待过程，超过等待次数就需要放弃本次链接
		int nWaitCount = 1;
		// nWaitCount is tested before it is incremented, so the state is checked 21 times with 20
		// one-second sleeps before the port is deleted and -1 returned.
		do {
			int nState = T2u.PortStatus((char) nPortHandle);
			if (nState == 1) {
				break;
			}
			if (nWaitCount > 20) {
				T2u.DelPort((char) nPortHandle);
				return -1;
			}
			nWaitCount++;
			SystemClock.sleep(1000);
		} while (true);

		return nPortHandle;
	}

	/**
	 * 设备过滤器
	 * 
	 * @param handle
	 * @return 设备不被支持返回true，否则返回false
	 */
	private boolean filtrateDevice(AV_HANDLE handle) {
		// Returns true to reject. Only device types containing DVR or NVR are checked, and a local
		// identifier of "KL" accepts them all.
		CDevice client = (CDevice) handle;
		LogHelper.d("login", new StringBuilder("----> szDevType:").append(client.getDevInfo().szDevType).toString(),
				(new Throwable()).getStackTrace()[0]);
		if (client.getDevInfo().szDevType.contains("DVR") || client.getDevInfo().szDevType.contains("NVR")) {
			String mogoIdentifier = CManager.instance().getLogicControler().identifier;
			if ("KL".equals(mogoIdentifier)) {
				return false;
			}
			AV_IN_SysInfo inSysInfo = new AV_IN_SysInfo();
			AV_OUT_SysInfo outSysInfo = new AV_OUT_SysInfo();
			inSysInfo.nType = 8;
			// System info type 8 yields the device's identifier string; if this query fails the
			// device is accepted.
			if (CManager.instance().getSysInfoMdl().getSystemInfo(handle, inSysInfo, outSysInfo)) {
				String identifier = (String) outSysInfo.val;

				// A device identifier containing "KL" is always rejected; otherwise a local "DH"
				// or an isIdentifier not parsing to true accepts, and remaining cases accept only
				// when the device identifier contains the local one, e.g. local "AB" accepts "ABC"
				// and rejects "XYZ".
				if (identifier.contains("KL")) {
					return true;
				} else if ("DH".equals(mogoIdentifier)
						|| !Boolean.parseBoolean(CManager.instance().getLogicControler().isIdentifier)) {
					return false;
				} else if (!identifier.contains(mogoIdentifier)) {
					return true;
				}
			}
		} else {
			// IPC设备默认通过
			return false;
		}

		return false;
	}

	private void releasePortMap(int p2pType, int nPortHandle) {
		// p2pType 1 maps to proxy client type 2 and 2 to type 1, the same pairing login uses to
		// create the port; -1, used for non-P2P logins, does nothing.
		if (p2pType == 1) {
			CManager.instance().getProxyClientByType(2).getProxyClient().delPort(nPortHandle);
		} else if (p2pType == 2) {
			CManager.instance().getProxyClientByType(1).getProxyClient().delPort(nPortHandle);
		}
	}

	/**
	 * Returns null if the connect-and-authenticate step or addDevice fails; the filled response
	 * supplies the device info.
	 */
	private CDevice loginDevice(AV_IN_Login inParam, AV_OUT_Login loginOut) {
		LoginResponse response = new LoginResponse();
		/* 调用登录子方法 */
		CDevice client = loginDevice(inParam, loginOut, response);
		if (client == null) {
			/* 返回句柄为空,证明登录失败,直接返回 */
			return null;
		}
		Afk_dvrdevice_info devInfo = response.getM_stuDevInfo();
		devInfo.mBCloud = inParam.bCloudLogin;
		/* 调用添加设备到设备列表子方法 */
		client.updateDeviceInfo(devInfo, inParam.strDevIP, inParam.nDevPort, inParam.strUsername, inParam.strPassword);
		if (!addDevice(client, inParam, loginOut, devInfo, response)) {
			client = null;
		}

		return client;
	}

	/**
	 * 登录设备
	 * 
	 * @param inParam
	 * @param loginOut
	 * @param pRespons
	 * @return
	 */
	private CDevice loginDevice(AV_IN_Login inParam, AV_OUT_Login loginOut, LoginResponse pRespons) {
		// The main socket connect is retried up to nConntryNum times with timeout nConnTime. Every
		// later failure cleans the client, sets loginOut.emErrorCode and returns null.
		CDevice client = new CDevice();
		int nRetVal = 0;

		client.setConnectStatusListener(inParam.connStatusListener);

		for (int i = 0; i < CManager.instance().getNetWorkParam().nConntryNum; i++) {
			nRetVal = client.getMainSocket().connect(inParam.strDevIP, inParam.nDevPort,
					CManager.instance().getNetWorkParam().nConnTime);
			if (nRetVal == 0) {
				client.getMainSocket().setTpListener(client);
				LogHelper.d("login", new StringBuilder("Main Connect success ").append(i + 1).append(":")
						.append(CManager.instance().getNetWorkParam().nConntryNum).toString(), (new Throwable())
						.getStackTrace()[0]);
				break;
			} else {
				LogHelper.d("login", new StringBuilder("Main Connect failed ").append(i + 1).append(":")
						.append(CManager.instance().getNetWorkParam().nConntryNum).toString(), (new Throwable())
						.getStackTrace()[0]);
			}
		}

		if (nRetVal != 0) {
			LogHelper.d("login", "---->主连接失败", (new Throwable()).getStackTrace()[0]);
			loginOut.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
			client = null;
			return client;
		}
		LoginRequest reqPDU = new LoginRequest();
		// This one timestamp string is reused as the random value for every request of this login.
		String random = String.valueOf(System.currentTimeMillis());
		String prefixUsername = inParam.strUsername;
		// Only the first request truncates the username, e.g. "administrator" becomes "administ";
		// retries send the full name.
		if (prefixUsername.length() > 8) {
			prefixUsername = prefixUsername.substring(0, 8);
		}
		reqPDU.m_strOEM = CManager.instance().getLogicControler().oemString;
		reqPDU.setUsername(prefixUsername);
		reqPDU.setPassword("");
		reqPDU.setRandom(random);
		reqPDU.m_encryptType = 1;
		IPDU recvPDU = null;

		COperate op = new COperate(OpType.REQ_LOGIN);
		op.setSendPDU(reqPDU);
		op.setRecvPDU(pRespons);
		// A non-zero result means no reply arrived within nWaitTime and is reported as a timeout.
		nRetVal = super.pushOperate(client, op, CManager.instance().getNetWorkParam().nWaitTime);
		if (0 != nRetVal) {
			LogHelper.d("login", "---->发送登录操作超时", (new Throwable()).getStackTrace()[0]);
			loginOut.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Timeout;

			client.clean();
			client = null;
			return client;
		}

		recvPDU = op.getRecvPDU();
		LoginResponse tempResponse = (LoginResponse) recvPDU;
		if (!tempResponse.isLoginSuccess()) {
			// Any rejection code other than 13 or 14 triggers a resend with the plain password and
			// encrypt type 0.
			if ((MD5ERRORCODE != tempResponse.getM_resultCode() && MD5ERRORCODE_EX != tempResponse.getM_resultCode())) {
				/* 非MD5错误码，使用明文密码再次登录 */
				reqPDU.setUsername(inParam.strUsername);
				reqPDU.setPassword(inParam.strPassword);
				reqPDU.setRandom(random);
				reqPDU.m_encryptType = 0;

				op.setSendPDU(reqPDU);
				// The same op and response object are reused, so the success flag is set again and
				// the wait event reset before the second push.
				tempResponse.setLoginSuccess(true);
				op.setRecvPDU(tempResponse);
				op.getWaitEvent().resetEvent();
				nRetVal = super.pushOperate(client, op, CManager.instance().getNetWorkParam().nWaitTime);
				if (0 != nRetVal) {
					LogHelper.d("login", "---->发送登录操作超时", (new Throwable()).getStackTrace()[0]);
					loginOut.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Timeout;

					client.clean();
					client = null;
					return client;
				}
				recvPDU = op.getRecvPDU();
				tempResponse = (LoginResponse) recvPDU;
				if (!tempResponse.isLoginSuccess()) {

					/* 登录返回失败，直接返回错误码 */
					LogHelper.d("login", new StringBuilder("---->第二次登录得到返回包，但失败，错误码：")
							.append(tempResponse.getM_resultCode()).toString(), (new Throwable()).getStackTrace()[0]);
					loginOut.emErrorCode = ParamHelper.loginErrorConvert(tempResponse.getM_resultCode());

					client.clean();
					client = null;
					return client;
				}
			} else {
				/************************************** MD5登录 **************************************/
				String ha1 = MD5Helper.encode(String.format(Locale.US, "%s:%s:%s", inParam.strUsername,
						tempResponse.mRealmStr, inParam.strPassword));
				// 错误码14时使用大写的MD5串
				if (tempResponse.getM_resultCode() == MD5ERRORCODE_EX) {
					ha1 = ha1.toUpperCase(Locale.US);
				}
				// Digest: ha1 is MD5 of user:realm:password, then MD5 of user:device random:ha1;
				// for code 14 both are upper-cased.
				String passwordDigest = String.format(Locale.US, "%s:%s:%s", inParam.strUsername, tempResponse.mRandomStr, ha1);
				passwordDigest = MD5Helper.encode(passwordDigest);
				if (tempResponse.getM_resultCode() == MD5ERRORCODE_EX) {
					passwordDigest = passwordDigest.toUpperCase(Locale.US);
				}

				// A second digest uses superEncryptPassword's result in place of ha1; the password
				// field carries both digests concatenated, with encrypt type 8.
				String superEncryptedPassword = superEncryptPassword(inParam);
				String superDigest = String.format(Locale.US, "%s:%s:%s", inParam.strUsername, tempResponse.mRandomStr,
						superEncryptedPassword);
				superDigest = MD5Helper.encode(superDigest);
				if (tempResponse.getM_resultCode() == MD5ERRORCODE_EX) {
					superDigest = superDigest.toUpperCase(Locale.US);
				}

				reqPDU.setUsername(inParam.strUsername);
				reqPDU.setPassword(passwordDigest + superDigest);
				reqPDU.setRandom(random);
				reqPDU.m_encryptType = 8;

				op.setSendPDU(reqPDU);
				tempResponse.setLoginSuccess(true);
				op.setRecvPDU(tempResponse);
				op.getWaitEvent().resetEvent();
				nRetVal = super.pushOperate(client, op, CManager.instance().getNetWorkParam().nWaitTime);
				if (0 != nRetVal) {
					LogHelper.d("login", "---->云登录失败", (new Throwable()).getStackTrace()[0]);
					loginOut.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Timeout;

					client.clean();
					client = null;
					return client;
				}
				recvPDU = op.getRecvPDU();
				tempResponse = (LoginResponse) recvPDU;
				if (!tempResponse.isLoginSuccess()) {

					/* 登录返回失败，直接返回错误码 */
					LogHelper.d("login", new StringBuilder("---->云登录得到返回包，但失败，错误码：")
							.append(tempResponse.getM_resultCode()).toString(), (new Throwable()).getStackTrace()[0]);
					loginOut.emErrorCode = ParamHelper.loginErrorConvert(tempResponse.getM_resultCode());

					client.clean();
					client = null;
					return client;
				}
				/************************************** MD5登录 **************************************/
			}
		}

		// On success the main socket sends a serialized heartbeat PDU as keep-alive, watches for
		// disconnect and does not reconnect on its own.
		tempResponse.getM_stuDevInfo().mBCloud = inParam.bCloudLogin;
		/* 开启心跳 */
		IPDU pdu = new HeartBeatRequest();
		client.getMainSocket().setKeepLiveBuf(pdu.Serialize());
		client.getMainSocket().setDetectDisconnect(true);
		client.getMainSocket().setReconnectEnable(false);

		return client;
	}

	/**
	 * Takes the MD5 of the password bytes in the platform default charset and builds 8 characters,
	 * each from the sum of one pair of digest bytes modulo 62, mapped to 0-9, A-Z or a-z.
	 */
	private String superEncryptPassword(AV_IN_Login login) {
		byte[] tempPwdBytes = null;
		try {
			MessageDigest md5;
			md5 = MessageDigest.getInstance("MD5");
			md5.update(login.strPassword.getBytes());
			tempPwdBytes = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		int[] tempPwd = new int[tempPwdBytes.length];
		for (int i = 0; i < tempPwdBytes.length; i++) {
			tempPwd[i] = (tempPwdBytes[i] & 0xFF);
		}
		byte[] sendEncryPwdByte = new byte[8];
		int[] pwd = new int[16];
		// Copies exactly 16 values, the length of an MD5 digest.
		System.arraycopy(tempPwd, 0, pwd, 0, pwd.length);
		for (int j = 0; j <= 7; j++) {
			// e.g. bytes 0x10 and 0x20 sum to 48, which is above 35, so 48 + 61 = 109 gives 'm';
			// 0-9 map to '0'-'9', and 10-35 plus 55 to 'A'-'Z'.
			int number = (pwd[j * 2] + pwd[j * 2 + 1]) % 62;

			if (number >= 0 && number <= 9) {
				number += 48;
			} else if (number >= 10 && number <= 35) {
				number += 55;
			} else {
				number += 61;
			}

			sendEncryPwdByte[j] = (byte) (number & 0xFF);
		}

		return new String(sendEncryPwdByte);
	}

	/* 在列表增加设备 */
	public void addDeviceToList(CDevice device) {
		// No duplicate check; adding the same device twice lists it twice.
		synchronized (m_allDevice) {
			m_allDevice.add(device);
		}
	}

	/* 遍历设备列表，进行心跳 */
	public void allHeartBeat() {
		// Heartbeats run while the list lock is held, so adds and removes wait until every device
		// has been visited.
		synchronized (m_allDevice) {
			for (CDevice client : m_allDevice) {
				client.heartbeat();
			}
		}
	}

	/* 检测设备是否存在 */
	public boolean containDevice(AV_HANDLE handle) {
		synchronized (m_allDevice) {
			// Membership uses equals on the list elements.
			return m_allDevice.contains(handle);
		}
	}

	/**
	 * 建立子连接
	 * 
	 * @param client
	 *            登录返回的参数句柄
	 * @param connParam
	 *            连接信息结构体
	 * @param nConnectId
	 *            子连接ID，为-1时使用设备通道数
	 * @param blocking
	 *            阻塞标志，若为true表示等待设备回应
	 * @param listener
	 *            连接监听，一般为null
	 * @return 成功返回true 失败false
	 */
	public boolean createOneSubConnect(CDevice client, Afk_connect_param_t connParam, int nConnectId, boolean blocking,
			ITPListener listener) {
		// Opens a new TCP socket to the address in connParam and sends a registration packet
		// carrying connection ID, protocol version, channel count and session ID. The socket is
		// stored under nConnectId as passed, so a -1 argument stores it under -1 even though the
		// packet carries the channel count.
		LogHelper.d("startRealPlay", "0", (new Throwable()).getStackTrace()[0]);
		/* 创建一个Tcp Socket */
		CTcpSocket tcpSocket = CTcpSocket.connectWithRetry(connParam.strSevIp, connParam.nSevPort, CManager.instance()
				.getNetWorkParam().nConntryNum, CManager.instance().getNetWorkParam().nConnSpanTime);
		// A failed connect or a missing or disconnected client closes any socket just opened and
		// returns false.
		if (tcpSocket == null || client == null || client.isDisConnect()) {
			LogHelper.d("startRealPlay", "0.1 ", (new Throwable()).getStackTrace()[0]);
			if (tcpSocket != null) {
				tcpSocket.close();
			}
			return false;
		}
		LogHelper.d("startRealPlay", "0.2 ", (new Throwable()).getStackTrace()[0]);
		tcpSocket.setTpListener(listener);
		/* 设置子连接对应的通道 */
		tcpSocket.m_channel = connParam.nChannel;
		/* 构造子连接注册包 */

		SubConnRegRequest subConn = new SubConnRegRequest();
		// e.g. -1 on an 8-channel device sends connection ID 8.
		subConn.m_nConnectID = (nConnectId == -1) ? client.getDevInfo().channelcount : nConnectId;
		subConn.m_nProtocolVersion = client.getDevInfo().protocol_version;
		/* 通道数 */
		subConn.m_nChannelCount = client.getDevInfo().channelcount;
		subConn.m_sessionID = client.getDevInfo().sessionId;
		byte[] buffer = subConn.Serialize();

		if (client.getDevInfo().protocol_version >= 6) {
			LogHelper.d("startRealPlay", "Version:6 ", (new Throwable()).getStackTrace()[0]);
			tcpSocket.setDetectDisconnect(false);
			/* 锁定事件 */
			/* 发送注册包 */
			boolean bSuccess = false;
			// Version 6 and later always wait up to twice nWaitTime for the acknowledgement,
			// whatever blocking says.
			synchronized (tcpSocket.m_registerEvent) {
				try {
					/* 开始发送子连接注册包 */
					tcpSocket.write(0, buffer);
					/* 等待设备的回应 */
					tcpSocket.m_registerEvent.wait(CManager.instance().getNetWorkParam().nWaitTime * 2);
				} catch (final InterruptedException e) {
					e.printStackTrace();

				}
			}
			// Success needs the event set and byte 8 of the acknowledgement to be zero; a timeout
			// or interrupt leaves bSet false and fails.
			if (tcpSocket.m_registerEvent.bSet && tcpSocket.m_registerAck[8] == 0x00) {
				bSuccess = true;
			}

			if (!bSuccess) {
				tcpSocket.close();
				LogHelper.d("startRealPlay", "2", (new Throwable()).getStackTrace()[0]);
				return false;
			}
		} else {
			LogHelper.d("startRealPlay", "Version:5", (new Throwable()).getStackTrace()[0]);
			tcpSocket.setDetectDisconnect(false);
			/* 发送注册包 */
			if (blocking) {
				synchronized (tcpSocket.m_registerEvent) {
					/* 开始发送子连接注册包 */
					tcpSocket.write(0, buffer);
					try {
						/* 等待设备的回应 */
						tcpSocket.m_registerEvent.wait(CManager.instance().getNetWorkParam().nWaitTime * 2);
					} catch (final InterruptedException e) {

						e.printStackTrace();
					}
				}
				// Version 5 in blocking mode only needs the event to be set; the acknowledgement
				// contents are not checked.
				if (!tcpSocket.m_registerEvent.bSet) {
					LogHelper.d("startRealPlay", "3", (new Throwable()).getStackTrace()[0]);
					tcpSocket.close();
					return false;
				}
			} else {
				/* 不等待设备回应 */
				tcpSocket.write(0, buffer);
			}
		}
		LogHelper.d("startRealPlay", "4", (new Throwable()).getStackTrace()[0]);
		/* 把子连接加入设备的子连接列表 */
		client.addSubTcpSocket(nConnectId, tcpSocket);
		return true;
	}

	/**
	 * 登录接口
	 * 
	 * @param inParam
	 *            登录用户参数
	 * @param loginOut
	 *            登录用户返回
	 * @return 成功则返回非null的session， 失败返回null。
	 */
	public AV_HANDLE login(AV_IN_Login inParam, AV_OUT_Login loginOut) {
		/* out 参数必须输入,否则无法知道登陆失败原因 */
		CDevice handle = null;
		// loginOut must be non-null, since errors are written to it; a null inParam sets a generic
		// error and an illegal-parameter last error.
		if (inParam == null) {
			loginOut.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return handle;
		}
		LogHelper.d("login", new StringBuilder("开始登录，登录信息：").append(inParam.toString()).toString(),
				(new Throwable()).getStackTrace()[0]);
		String deviceCode = inParam.strDevIP;
		int nPortHandle = 0;
		int p2pType = -1;
		loginOut.nDeviceType = inParam.deviceType;
		// The caller's original port, saved for the port-map record below.
		int port = inParam.nDevPort;
		switch (inParam.deviceType) {
		/* 序列号方式，通过P2P代理建立本地端口映射 */
		case 0:
		case 4: {
			// Serial-number types 0 and 4: p2pType 1 uses proxy client type 2 and reports device
			// type 0, p2pType 2 uses type 1 and reports 4; p2pType 0 fails, and other values leave
			// nPortHandle at 0 and fail below.
			DDNSDevice device = DDNSHelper.getInstance().getDeviceBySequence(inParam.deviceType, inParam.strDevIP);
			if (device == null) {
				loginOut.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
				return handle;
			}
			int nDeviceType = 0;
			if (device.p2pType == 0) {
				loginOut.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
				return handle;
			} else if (device.p2pType == 1) {
				nPortHandle = connectByDH(CManager.instance().getProxyClientByType(2), device.devSequence, device.port);
				nDeviceType = 0;
			}else if (device.p2pType == 2) {
				nPortHandle = connectByDH(CManager.instance().getProxyClientByType(1), device.devSequence, device.port);
				nDeviceType = 4;
			}

			if (nPortHandle <= 0) {
				loginOut.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
				return null;
			}

			p2pType = device.p2pType;
			// inParam is changed in place so loginDevice connects to the local mapped port; the
			// caller's object keeps these values.
			inParam.strDevIP = "127.0.0.1";
			inParam.nDevPort = nPortHandle;
			loginOut.nDeviceType = nDeviceType;

			break;
		}
		/* 域名方式 */
		case 1:
		case 2: {
			int dev_port = 0;
			// Domain types 1 and 2 replace only the port from the DDNS record; strDevIP still
			// holds the domain name.
			DDNSDevice device = DDNSHelper.getInstance().getDeviceByDomainName(inParam.strDevIP);
			if (device == null) {
				loginOut.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
				return null;
			}
			dev_port = device.port;
			inParam.nDevPort = dev_port;
			loginOut.nDeviceType = inParam.deviceType;
			break;
		}
		default:
			break;
		}
		handle = loginDevice(inParam, loginOut);
		if (handle == null) {
			// On failure the P2P port is released; with p2pType -1 nothing happens.
			releasePortMap(p2pType, nPortHandle);
		}

		if (handle != null) {
			Log.d("Login", "filtrateDevice");
			// A rejected device is logged out, which sends the logout, cleans it and removes it
			// from the list, before its port mapping is released.
			if (filtrateDevice(handle)) {
				LogHelper.d("login", "----> 不支持的设备", (new Throwable()).getStackTrace()[0]);
				loginOut.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Wrong_NoSupport;
				// 注销设备登录
				logout(handle);
				releasePortMap(p2pType, nPortHandle);
				return null;
			} else {
				LogHelper.d("login", "----> 登录成功", (new Throwable()).getStackTrace()[0]);
			}

		}

		if (null != handle) {
			handle.setP2PType(p2pType);
			handle.setDeviceCode(deviceCode);

			// The port map is recorded only for serial-number logins, pairing the original port
			// with the proxy port handle.
			if (inParam.deviceType == 0 || inParam.deviceType == 4) {
				handle.setM_PortMap(port, nPortHandle);
			}
		}
		return handle;
	}

	/**
	 * 登出接口
	 * <p>
	 * 发送登出命令给设备
	 * </p>
	 * 
	 * @param handle
	 */
	public void logout(AV_HANDLE handle) {
		CDevice client = null;
		LogoutRequest reqPDU = null;
		COperate op = null;
		// A null handle or one not in the list returns after setting the last error, so a second
		// logout reports AV_DEV_HAVE_LOGOUT.
		if (handle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return;
		}

		client = (CDevice) handle;
		// A device with no device info is ignored without setting any error.
		if (client == null || client.getDevInfo() == null) {
			return;
		}

		/* 检测client是否在列表中 */
		if (!containDevice(client)) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_HAVE_LOGOUT);
			return;
		}
		/* 主连接,生成登出PDU */
		reqPDU = new LogoutRequest();
		reqPDU.setSessionId(client.getDevInfo().sessionId);
		/* 生成操作,投入操作队列 */
		op = new COperate();
		op.setSendPDU(reqPDU);
		// The logout request is queued without waiting for a reply before the device is cleaned
		// and removed.
		client.pushOperate(op);
		/* 清理设备资源 */
		client.clean();
		/* 从列表中删除 */
		removeDeviceFromList(client);
	}

	/* 从列表中删除设备 */
	public void removeDeviceFromList(CDevice device) {
		synchronized (m_allDevice) {
			// Only the first matching entry is removed if the device was added more than once.
			if (m_allDevice.contains(device)) {
				m_allDevice.remove(device);
			}
		}
	}
}
