/*
 * Fetches a device's media ability for one channel and info type through the operate queue
 * (REQ_MEDIA_ABILITY), not through sequence-numbered F6 requests; setConfig and delConfig send
 * nothing and return false without setting an error.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.protocolstack.MediaAbilityGetRequest;
import com.mm.android.avnetsdk.protocolstack.MediaAbilityGetResponse;

public class CMediaAbility implements IConfig {

    @Override
    public boolean getConfig(CDevice oDevice, AV_IN_Config inConfig, AV_OUT_Config outConfig) {
        // A null or mistyped value fails the instanceof test and is rejected as an illegal
        // parameter.
        if (!(inConfig.value instanceof CFG_MediaAbility)) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
        }
        CFG_MediaAbility inVlaue = (CFG_MediaAbility) inConfig.value;
        MediaAbilityGetResponse response = new MediaAbilityGetResponse();
        MediaAbilityGetRequest getAbility = new MediaAbilityGetRequest();
        getAbility.m_nChannelID = inVlaue.nChannelID;
        getAbility.m_nInfoType = inVlaue.nInfoType;
        COperate getOperate = new COperate(OpType.REQ_MEDIA_ABILITY);
        getOperate.setSRPDU(getAbility, response);

        // The push blocks for up to the configured wait time for the response to be filled.
        int nRet = oDevice.pushOperate(getOperate, CManager.instance().getNetWorkParam().nWaitTime);

        // Any push failure, timeouts included, is recorded as an illegal parameter rather than a
        // timeout.
        if (nRet != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
        }

        // The caller receives the response's raw return buffer, with no parsing done here.
        outConfig.value = response.m_retBuffer;
        return true;
    }

    @Override
    public boolean setConfig(CDevice oDevice, AV_IN_Config inConfig, AV_OUT_Config outConfig) {
        return false;
    }

    @Override
    public boolean delConfig(CDevice oDevice, AV_IN_Config inConfig, AV_OUT_Config outConfig) {
        return false;
    }

}
