/*
 * Decodes the device's login reply into a device-info object plus a few flags. Fixed header bytes
 * give the outcome, device type, session id, channel count and capabilities, and the text after
 * byte 32 supplies optional key/value lines. The numeric device type picks an internal type code,
 * which is stored and also passed to DvrCap to derive the alarm counts and the transmit and talk
 * abilities. Callers run Deserialize first, then read the getters and the public realm and random
 * strings.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.param.DvrCap;
import com.mm.android.dahua.utility.LogHelper;

import java.io.UnsupportedEncodingException;

public class LoginResponse implements IPDU {	
	private int m_resultCode;
	/**
	 * Starts true and Deserialize only ever clears it, so a reused instance keeps reporting
	 * failure until setLoginSuccess resets it.
	 */
	private boolean m_bLoginSuccess = true;
	private Afk_dvrdevice_info m_stuDevInfo = new Afk_dvrdevice_info();
	private int m_card_Query_Info;
	private int m_multiPlayEnable;
	private int m_isQuickConfig;
	
	public String mRealmStr;
	public String mRandomStr;
	
		
	public int getM_multiPlayEnable() {
		return m_multiPlayEnable;
	}

	public int getM_isQuickConfig() {
		return m_isQuickConfig;
	}

	public int getM_card_Query_Info() {
		return m_card_Query_Info;
	}	

	public boolean isLoginSuccess() {
		return m_bLoginSuccess;
	}

	public void setLoginSuccess(boolean bIsLoginSuccess) {
		m_bLoginSuccess = bIsLoginSuccess;
	}

	public int getM_resultCode() {
		return m_resultCode;
	}

	public Afk_dvrdevice_info getM_stuDevInfo() {
		return m_stuDevInfo;
	}

	@Override
	public boolean Deserialize(byte[] data) {

		m_resultCode = data[9];
		// A nonzero status byte marks failure, but parsing continues, so the device details are
		// still filled in.
		if (data[8] != 0) {
			m_bLoginSuccess = false;
		}
		
		
		int deviceType = data[12] & 0xFF;
		int hukdeviceType;
		// Each known byte value sets both the internal type code and a type name; values not
		// listed fall to code 25.
		switch (deviceType) {
		case 0:
			hukdeviceType = 10;
			m_stuDevInfo.szDevType = "DHDVR_HB";
			break;
		case 1:
			hukdeviceType = 9;
			m_stuDevInfo.szDevType = "DHDVR_GB";
			break;
		case 2:
			hukdeviceType = 8;
			m_stuDevInfo.szDevType = "DHDVR_LB";
			break;
		case 3:
			hukdeviceType = 2;
			m_stuDevInfo.szDevType = "DHDVR_NONREALTIME";
			break;
		case 4:
			hukdeviceType = 15;
			m_stuDevInfo.szDevType = "DHDVR_ATM";
			break;
		case 5:
			hukdeviceType = 23;
			m_stuDevInfo.szDevType = "DHNVS_NVS_S";
			break;
		case 6:
			hukdeviceType = 24;
			m_stuDevInfo.szDevType = "DHNVS_NVS_E";
			break;
		case 7:
			hukdeviceType = 16;
			m_stuDevInfo.szDevType = "DHDVR_NB";
			break;
		case 8:
			hukdeviceType = 17;
			m_stuDevInfo.szDevType = "DHDVR_LN";
			break;
		case 9:
			hukdeviceType = 18;
			m_stuDevInfo.szDevType = "DHDVR_BAV";
			break;
		case 10:
			hukdeviceType = 21;
			m_stuDevInfo.szDevType = "DHDVR_NVS_B";
			break;
		case 11:
			hukdeviceType = 22;
			m_stuDevInfo.szDevType = "DHNVS_NVS_H";
			break;
		// This type is rejected outright: the result code is forced to 11 and the method returns
		// before any other field is parsed.
		case 12:
			m_stuDevInfo.szDevType = "DH_NVD_SERIAL";
			m_resultCode = 11;
			m_bLoginSuccess = false;
			return m_bLoginSuccess;
			
		case 50:
			hukdeviceType = 19;
			m_stuDevInfo.szDevType = "DHSDIP";
			break;
		case 51:
			hukdeviceType = 20;
			m_stuDevInfo.szDevType = "DHIPC";
			break;
		case 55:
			hukdeviceType = 20;
			m_stuDevInfo.szDevType = "DH_IPC_400";
			break;		
		case 60:
			hukdeviceType = 20;
			m_stuDevInfo.szDevType = "DH_IPC_A6";
			break;
		case 61:
			hukdeviceType = 27;
			m_stuDevInfo.szDevType = "DH_DVR_N5";
			break;
		case 62:
			hukdeviceType = 28;
			m_stuDevInfo.szDevType = "DH_DVR_MIX_DVR";
			break;
		case 63:
			// Type 63 is split further by header byte 13.
			if (data[13] == 1) {
				hukdeviceType = 30;
				m_stuDevInfo.szDevType = "DH_SVR_BS";
			} else {
				hukdeviceType = 29;
				m_stuDevInfo.szDevType = "DH_SVR_SERIAL";
			}
			break;
		case 65:
			hukdeviceType = 31;
			m_stuDevInfo.szDevType = "DH_NVR_SERIAL";
			break;
		case 66:
			hukdeviceType = 32;
			m_stuDevInfo.szDevType = "DH_DVR_N51";
			break;
		case 67:
			hukdeviceType = 33;
			m_stuDevInfo.szDevType = "DH_ITSE_SERIAL";
			break;
		case 68:
			hukdeviceType = 34;
			m_stuDevInfo.szDevType = "DH_ITC_SERIAL";
			break;
		case 70:
			hukdeviceType = 35;
			m_stuDevInfo.szDevType = "DH_ITC_HWS";
			break;
		// Type 254 only logs the code and leaves the type name as it was.
		case 254:
			hukdeviceType = 25;
			
			LogHelper.d("deviceType", "设备类型返回码: " + deviceType, null);
			break;
		case 255:
			hukdeviceType = 25;
			// The name is read from byte 32, with its length taken unsigned from header byte 4,
			// using the platform default charset.
			m_stuDevInfo.szDevType = new String(data, 32, data[4] & 0xFF);
			break;
		default:
			hukdeviceType = 25;
			m_stuDevInfo.szDevType = "Unknown device type.";
			break;
		}
		
		Log.d("aa", "deviceType: " + m_stuDevInfo.szDevType);
		
		// The high nibble of byte 3 is the protocol version, e.g. 0x60 gives 6.
		m_stuDevInfo.protocol_version = data[3] >> 4;
		byte[] sessionid = new byte[4];
		System.arraycopy(data, 16, sessionid, 0, 4);
		m_stuDevInfo.sessionId = sessionid;
		
		m_stuDevInfo.type = hukdeviceType;
		
		// Byte 2 is the high half and byte 10 the low half of the channel count: 1 and 0x10 give
		// 256 + 16 = 272.
		m_stuDevInfo.channelcount = ((data[2] & 0xFF) << 8) + (data[10] & 0xFF);
		m_stuDevInfo.ispreview = data[1] != 0 ? true : false;
		m_stuDevInfo.ispal = data[28] == 0 ? true : false;
		m_stuDevInfo.version = 0;
		m_stuDevInfo.enctype = data[11];
		m_stuDevInfo.alarminputcount = DvrCap.alarminputCount(hukdeviceType,data);
		m_stuDevInfo.alarmoutputcount = DvrCap.alarmoutputCount(hukdeviceType,data);
		m_stuDevInfo.istrans = DvrCap.transability(hukdeviceType);
		m_stuDevInfo.istalk = DvrCap.talkability(hukdeviceType);		
		
		// Bit 3 of byte 31 flags card-query support.
		if ((data[31] & 0x08) != 0) {
			m_card_Query_Info = 1;
		} else {
			m_card_Query_Info = 0;
		}
		
		m_multiPlayEnable = data[1];
		
		m_isQuickConfig = data[20];
		m_stuDevInfo.IsQuickConfig = m_isQuickConfig;
		m_stuDevInfo.AnalogChnNum = data[29];
		
		// Everything after the header is decoded as UTF-8 text made of CRLF-terminated Key:Value
		// lines.
		String strExtData = null;
		try {
			strExtData = new String(data, 32, data.length - 32, "utf-8");
			LogHelper.d("login", "登录扩展数据：" + strExtData, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (strExtData != null && !strExtData.trim().equals("")) {
			if (strExtData.contains("Authorization:")) {
				// The last occurrence of each key wins, and its value runs up to the next CRLF. A
				// value with no CRLF after it makes indexOf return -1 and substring throw.
				int index = strExtData.lastIndexOf("Authorization:") + "Authorization:".length();
				String strBackRandom = strExtData.substring(index, strExtData.indexOf("\r\n", index));
				m_stuDevInfo.strBackRandom = strBackRandom;			
			}
			
			if (strExtData.contains("Mac:")) {
				int index = strExtData.lastIndexOf("Mac:") + "Mac:".length();
				String strMac = strExtData.substring(index, strExtData.indexOf("\r\n", index));
				m_stuDevInfo.strMac = strMac;			
			}
			
			if (strExtData.contains("Realm:")) {
				int index = strExtData.lastIndexOf("Realm:") + "Realm:".length();
				String strRealm = strExtData.substring(index, strExtData.indexOf("\r\n", index));
				mRealmStr = strRealm;			
			}
			if (strExtData.contains("Random:")) {
				int index = strExtData.lastIndexOf("Random:") + "Random:".length();
				String strRandom = strExtData.substring(index, strExtData.indexOf("\r\n", index));
				mRandomStr = strRandom;			
			}
			// DeviceClass, when present, overrides the type name chosen from the numeric code.
			if (strExtData.contains("DeviceClass:")) {
				int index = strExtData.lastIndexOf("DeviceClass:") + "DeviceClass:".length();
				String strRandom = strExtData.substring(index, strExtData.indexOf("\r\n", index));
				m_stuDevInfo.szDevType = strRandom;			
			}
			
			LogHelper.d("deviceType", "deviceType: " + m_stuDevInfo.szDevType, null);
		}
		
		return m_bLoginSuccess;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}

}
