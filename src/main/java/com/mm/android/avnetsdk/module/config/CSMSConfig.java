/*
 * Reads and writes the device's SMS settings (enable flag, type, title and receiver numbers)
 * through sequence-numbered requests. Each call tags its request with a fresh ID from
 * SequenceHelper and blocks until the matching reply arrives or the network wait time runs out.
 * getConfig wraps the reply in an AV_OUT_SMSGetConfig placed in param_out.value. setConfig reads
 * an AV_IN_SMSConfig from param_in.value and returns the device's isOK flag, and delConfig is not
 * supported.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_SMSConfig;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_SMSGetConfig;
import com.mm.android.avnetsdk.protocolstack.SMReceiverGetRequest;
import com.mm.android.avnetsdk.protocolstack.SMReceiverGetResponse;
import com.mm.android.avnetsdk.protocolstack.SMReceiverSetRequest;
import com.mm.android.avnetsdk.protocolstack.SMReceiverSetResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CSMSConfig implements IConfig{
    @Override
    public boolean getConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out) {
        // A null argument or a disconnected device returns false without touching the last error.
        if (device == null || device.isDisConnect() || param_in == null || param_out == null) {
            return false;
        }
        SMReceiverGetRequest request = new SMReceiverGetRequest();
        SMReceiverGetResponse response = new SMReceiverGetResponse();

        request.m_sequence = SequenceHelper.getNextID();
        int iRet = device.pushAsSequenceOperate(request, response, request.m_sequence, CManager.instance().getNetWorkParam().nWaitTime);
        // Only a negative result counts as failure here, and zero or positive results go on to
        // read the response.
        if(iRet < 0) {
            return false;
        }

        AV_OUT_SMSGetConfig outSMSConfig = new AV_OUT_SMSGetConfig();
        outSMSConfig.enable = response.m_enable;
        outSMSConfig.type = response.m_type;
        outSMSConfig.title = response.m_title;
        outSMSConfig.receivers = response.m_mobileNumbers;
        param_out.value = outSMSConfig;
        return true;
    }

    @Override
    public boolean setConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out) {
        // The same guard as in getConfig applies: null arguments or a disconnected device return
        // false at once.
        if (device == null || device.isDisConnect() || param_in == null || param_out == null) {
            return false;
        }
        SMReceiverSetRequest request = new SMReceiverSetRequest();
        request.m_transactionID = SequenceHelper.getNextID();
        // param_in.value must hold an AV_IN_SMSConfig. Any other type fails the cast with a
        // ClassCastException, and a null value fails on the next line.
        AV_IN_SMSConfig smsConfig = (AV_IN_SMSConfig) param_in.value;
        request.m_enable = smsConfig.enable;
        request.m_mobileNumbers = smsConfig.mobileNumbers;
        request.m_title = smsConfig.title;
        request.m_type = smsConfig.type;
        SMReceiverSetResponse response = new SMReceiverSetResponse();

        COperate op = new COperate(OpType.EXT_SMS_CONFIG);
        op.setSendPDU(request);
        op.setRecvPDU(response);

        int iRet = device.pushAsSequenceOperate(request, response, request.m_transactionID, CManager.instance().getNetWorkParam().nWaitTime);
        if(iRet < 0) {
            return false;
        }

        // A delivered reply can still refuse the change, so the device's isOK flag is the result.
        return response.isOK;
    }

    @Override
    public boolean delConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out) {
        return false;
    }
}
