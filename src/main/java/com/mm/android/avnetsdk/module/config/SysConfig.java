/*
 * Implements IConfig for the older numeric config commands. Get and set each wrap a
 * request/response pair in a COperate and send it through device.pushOperate with the configured
 * wait time. Type, subtype and channel come from nNormalCfgType, nNormalCfgSubType and
 * nExpandData. Delete is not supported and returns false.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.protocolstack.ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.ConfigGetResponse;
import com.mm.android.avnetsdk.protocolstack.ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.ConfigSetResponse;

public class SysConfig implements IConfig
{
	@Override
	public boolean delConfig(CDevice device, AV_IN_Config configIn, AV_OUT_Config configOut){
		return false;
	}
	
	@Override
	public boolean getConfig(CDevice device, AV_IN_Config configIn, AV_OUT_Config configOut){
		ConfigGetRequest request = new ConfigGetRequest();
		request.m_nConfigType = configIn.nNormalCfgType;
		request.m_nParam = configIn.nNormalCfgSubType;
		request.m_ChannelNo = configIn.nExpandData;
		
		ConfigGetResponse response = new ConfigGetResponse();
		
		// The operation type is REQ_CFG_GET_ENCODE for every config type requested.
		COperate op = new COperate(OpType.REQ_CFG_GET_ENCODE);
		op.setSRPDU(request, response);
		int nRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
		// Any nonzero send result is reported as AV_Illegal_Param. No result code is read from the
		// response, so success only means the exchange completed.
		if(nRet != 0){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		
		configOut.value = response.m_retBuffer;
		
		return true;
	}
	
	@Override
	public boolean setConfig(CDevice device, AV_IN_Config configIn, AV_OUT_Config configOut){
		boolean bRet = false;
		
		ConfigSetRequest request = new ConfigSetRequest();
		ConfigSetResponse response = new ConfigSetResponse();
		
		request.mConfigType = configIn.nNormalCfgType;
		request.mParam = configIn.nNormalCfgSubType;
		request.m_ChannelNo = configIn.nExpandData;
		request.mBuf = configIn.setBuffer;
		// setBuffer must be non-null, since its length is read directly.
		request.mBufLen = request.mBuf.length;
		
		COperate op = new COperate(OpType.REQ_CFG_SET);
		op.setSRPDU(request, response);
		
		int nRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
		// A nonzero nResultCode returns false without setting a last error.
		if(nRet != 0)
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		else if(response.nResultCode == 0)
			bRet = true;
		
		return bRet;
	}
}
