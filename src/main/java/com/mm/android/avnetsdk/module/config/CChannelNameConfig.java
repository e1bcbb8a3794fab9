package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.protocolstack.ChannelNameGetResponse;
import com.mm.android.avnetsdk.protocolstack.ChannelNameSetRequest;
import com.mm.android.avnetsdk.protocolstack.ConfigSetResponse;
import com.mm.android.avnetsdk.protocolstack.IPDU;

import java.io.UnsupportedEncodingException;

/**
 * Channel names. The get sends a header-only 0xA8 with "config" at [8]; the device answers 0xB8,
 * either 16 names of 32 bytes ([8]=0) or "name1&&name2&&..." ([8]!=0). The form of the reply is
 * kept on the device and used for the set.
 */
public class CChannelNameConfig implements IConfig {

	private static class ChannelNameGetRequest implements IPDU {
		@Override
		public byte[] Serialize() {
			byte[] buf = new byte[32];
			buf[0] = (byte) 0xA8;
			try {
				byte[] method = "config".getBytes("utf-8");
				System.arraycopy(method, 0, buf, 8, method.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return buf;
		}

		@Override
		public boolean Deserialize(byte[] buf) {
			return false;
		}
	}

	/**
	 * out.value gets one name per channel of the device, without the padding of the fixed form.
	 */
	@Override
	public boolean getConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out) {
		ChannelNameGetResponse response = new ChannelNameGetResponse();
		COperate op = new COperate(OpType.REQ_CFG_GET_CHANNEL_NAME);
		op.setSRPDU(new ChannelNameGetRequest(), response);
		if (device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		if (response.m_strChnNames == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		device.setChnCfgProVersion(response.m_nProVer);

		int nCount = Math.min(response.m_strChnNames.length, device.getDevInfo().channelcount);
		String[] names = new String[nCount];
		for (int i = 0; i < nCount; i++) {
			String name = response.m_strChnNames[i];
			int nEnd = name.indexOf('\0');
			names[i] = nEnd >= 0 ? name.substring(0, nEnd) : name;
		}
		param_out.value = names;
		return true;
	}

	/**
	 * param_in.value holds the String[] of names, sent in the form the last get reported.
	 */
	@Override
	public boolean setConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out) {
		if (!(param_in.value instanceof String[])) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		ChannelNameSetRequest request = new ChannelNameSetRequest((String[]) param_in.value,
				device.getChnCfgProVersion());
		ConfigSetResponse response = new ConfigSetResponse();
		COperate op = new COperate(OpType.REQ_CFG_SET);
		op.setSRPDU(request, response);
		if (device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		return response.nResultCode == 0;
	}

	@Override
	public boolean delConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out) {
		return false;
	}
}
