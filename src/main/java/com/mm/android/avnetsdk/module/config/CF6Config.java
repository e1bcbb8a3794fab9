/*
 * Runs generic named config operations on a device over the F6 request/response protocol: reading
 * a config, listing member names, and writing FlashLight settings. Each operation stamps its
 * request with a fresh sequence id, the device session id and the config name as method name,
 * pushes it, and waits up to the network wait time. A nonzero push result becomes a timeout error,
 * and a negative reply's return code becomes a CManager last error. The response class picked from
 * the config name decides how the reply value is parsed. delConfig sends nothing and always
 * returns false.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.F6GetMemberNamesRequest;
import com.mm.android.avnetsdk.protocolstack.F6GetMemberNamesResponse;
import com.mm.android.avnetsdk.protocolstack.FlashLightGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.FlashLightSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.FlashLight;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CF6Config {

    public boolean getF6Config(CDevice oDevice, AV_IN_NewConfig pstInParam, AV_OUT_NewConfig pstOutParam) {
        F6ConfigGetRequest configGet = new F6ConfigGetRequest();
        F6CommonResponse commonResponse = new F6CommonResponse();
        String strCfgName = pstInParam.strCfgName;
        // Only the exact, case-sensitive name "FlashLight" gets a typed response; every other
        // name, "ANY" included, is read through F6CommonResponse.
        if ("FlashLight".equals(strCfgName)) {
            commonResponse = new FlashLightGetConfigResponse();
        } else if ("ANY".equals(strCfgName)) {
            commonResponse = new F6CommonResponse();
        }

        int nSequence = SequenceHelper.getNextID();
        configGet.mMethodName = pstInParam.strCfgName;
        configGet.mChannelID = pstInParam.nChannelID;
        configGet.m_nSequenceID = nSequence;
        configGet.m_session = oDevice.getDevInfo().sessionId;
        int nRet = oDevice.pushAsSequenceOperate(configGet, commonResponse, nSequence,
                CManager.instance().getNetWorkParam().nWaitTime);

        if (nRet != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }

        // ANY 不检查应答结果，直接返回成功
        if ("ANY".equals(configGet.mMethodName)) {
            // For "ANY", pstOutParam.value is left as it was.
            return true;
        }

        if (!commonResponse.bOK) {
            // Uses the same return-code mapping as the other F6 methods: 1 to -1, 2 illegal
            // parameter, 3 cannot-set-now, 4 no permission, otherwise -2.
            switch (commonResponse.nRetCode) {
            case 1:
                CManager.instance().setLastError(-1);
                break;
            case 2:
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                break;
            case 3:
                CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                break;
            case 4:
                CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                break;
            default:
                CManager.instance().setLastError(-2);// 所有其他底层错误
                break;
            }
            return false;
        } else {
            // For FlashLight this is the value FlashLightGetConfigResponse parsed; for other names
            // it is whatever the common response holds.
            pstOutParam.value = commonResponse.value;
        }

        return true;
    }

    /**
     * Lists the member names under strCfgName; unlike the config calls, no channel id is set on
     * this request.
     */
    public boolean getMemberNames(CDevice oDevice, AV_IN_NewConfig pstInParam, AV_OUT_NewConfig pstOutParam) {
        F6GetMemberNamesRequest getMemberNames = new F6GetMemberNamesRequest();
        F6GetMemberNamesResponse response = new F6GetMemberNamesResponse();
        int nSequence = SequenceHelper.getNextID();
        getMemberNames.mMethodName = pstInParam.strCfgName;
        getMemberNames.m_nSequenceID = nSequence;
        getMemberNames.m_session = oDevice.getDevInfo().sessionId;
        int nRet = oDevice.pushAsSequenceOperate(getMemberNames, response, nSequence,
                CManager.instance().getNetWorkParam().nWaitTime);

        if (nRet != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }

        if (!response.bOK) {
            switch (response.nRetCode) {
            case 1:
                CManager.instance().setLastError(-1);
                break;
            case 2:
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                break;
            case 3:
                CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                break;
            case 4:
                CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                break;
            default:
                CManager.instance().setLastError(-2);// 所有其他底层错误
                break;
            }
            return false;
        } else {
            pstOutParam.value = response.value;
        }

        return true;
    }

    public boolean setF6Config(CDevice oDevice, AV_IN_NewConfig pstInParam, AV_OUT_NewConfig pstOutParam) {
        F6ConfigSetRequest configSet;
        // The name is matched ignoring case, and the value must also be a FlashLight; a null
        // strCfgName throws NullPointerException here.
        if (0 == pstInParam.strCfgName.compareToIgnoreCase("FlashLight") && pstInParam.value instanceof FlashLight) {
            configSet = new FlashLightSetConfigRequest((FlashLight) pstInParam.value);
        } else {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
        }

        F6CommonResponse commonResponse = new F6CommonResponse();
        int nSequence = SequenceHelper.getNextID();
        // The caller's spelling is sent as given, so "flashlight" stays lowercase in the request.
        configSet.mMethodName = pstInParam.strCfgName;
        configSet.mChannelID = pstInParam.nChannelID;
        configSet.m_nSequenceID = nSequence;
        configSet.m_session = oDevice.getDevInfo().sessionId;
        int nRet = oDevice.pushAsSequenceOperate(configSet, commonResponse, nSequence,
                CManager.instance().getNetWorkParam().nWaitTime);
        // A failed push is reported as a timeout, as in the get methods.
        if (nRet != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }

        // A reply flagged OK, or an unflagged one with code 0, counts as success.
        if (commonResponse.bOK) {
            return true;
        }

        switch (commonResponse.nRetCode) {
        case 0:
            return true;
        case 1:
            CManager.instance().setLastError(-1);
            break;
        case 2:
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            break;
        case 3:
            CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
            break;
        case 4:
            CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
            break;
        default:
            CManager.instance().setLastError(-2);// 所有其他底层错误
            break;
        }
        return false;
    }

    /**
     * Sends nothing and sets no last error.
     */
    public boolean delConfig(CDevice oDevice, AV_IN_NewConfig InParam, AV_OUT_NewConfig OutParam) {
        return false;
    }

}
