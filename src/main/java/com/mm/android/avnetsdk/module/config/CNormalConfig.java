/*
 * Sends numbered configuration requests to a device and waits for the reply. getConfig copies the
 * type, subtype and expand value into a get request and returns the raw reply buffer. setConfig
 * sends a caller buffer and succeeds only when the device answers with result code 0. Both block
 * on the device's operate queue for up to the network wait time held by CManager, and delConfig is
 * not supported.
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

public class CNormalConfig implements IConfig{
    @Override
    public boolean getConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out) {
        ConfigGetRequest configGet = new ConfigGetRequest();
        configGet.m_nConfigType = param_in.nNormalCfgType;
        configGet.m_nParam = param_in.nNormalCfgSubType;
        configGet.m_ChannelNo = param_in.nExpandData;

        ConfigGetResponse configGetRes = new ConfigGetResponse();
        COperate op = new COperate(OpType.REQ_CFG_GET_ENCODE);
        op.setSRPDU(configGet, configGetRes);
        int nRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
        // Any nonzero pushOperate result is recorded as AV_Illegal_Param, whatever its cause, and
        // param_out is left untouched.
        if (nRet != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
        }
        // The reply buffer is handed back unparsed, so the caller must know its layout for the
        // requested type.
        param_out.value = configGetRes.m_retBuffer;
        return true;
    }

    @Override
    public boolean setConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out) {
        ConfigSetRequest config = new ConfigSetRequest();
        ConfigSetResponse retConfig = new ConfigSetResponse();
        config.mConfigType = param_in.nNormalCfgType;
        config.mBuf = param_in.setBuffer;
        // setBuffer must be non-null, because its length is read here to fill mBufLen.
        config.mBufLen = config.mBuf.length;

        COperate op = new COperate(OpType.REQ_CFG_SET);
        op.setSRPDU(config, retConfig);
        int nRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
        if (nRet != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
        }
        // A delivered reply can still reject the setting, and only result code 0 counts as
        // success.
        if (retConfig.nResultCode == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean delConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out) {
        return false;
    }
}
