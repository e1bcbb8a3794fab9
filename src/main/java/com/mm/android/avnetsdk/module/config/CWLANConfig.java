/*
 * Runs three JSON round trips to a device for WLAN settings: read the current config, search, and
 * write a new config. Each method builds a typed request with a fresh sequence ID and the device
 * session, then blocks in pushAsSequenceOperate for up to the configured wait time. A failed send
 * becomes AV_NET_WAIT_TIMEOUT. Device return codes 1 to 4 map to fixed SDK errors, and any other
 * nonzero code becomes -2. getConfig and search put the string form of mWLANConfig into
 * configOut.content. setConfig sends configIn.methodContent and returns only a status.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_GetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_GetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SearchRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SearchResponse;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SetConfigResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CWLANConfig
{
    public boolean getConfig(CDevice device, AV_IN_Transmit configIn, AV_OUT_Transmit configOut)
    {
        boolean bResult = false;

        // A new ID per call keeps concurrent requests on the same device from picking up each
        // other's replies.
        int nSequenceID = SequenceHelper.getNextID();
        WLAN_GetConfigRequest request = new WLAN_GetConfigRequest(nSequenceID, device.getDevInfo().sessionId);
        WLAN_GetConfigResponse response = new WLAN_GetConfigResponse();

        int ret = device.pushAsSequenceOperate(request, response, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
        if (ret != 0)
        {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
        }
        else if (response.mRetCode != 0)
        {
            // Example: mRetCode 4 sets AV_NO_PERMISSION and the method returns false. mRetCode 7
            // sets -2. configOut is untouched in every error branch.
            switch (response.mRetCode)
            {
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
                CManager.instance().setLastError(-2);
            }
        }
        else
        {
            // The return value and configOut.success are both set. content is whatever toString
            // produces for the response's config object.
            bResult = true;
            configOut.success = true;
            configOut.content = response.mWLANConfig.toString();
        }

        return bResult;
    }

    /**
     * Mirrors getConfig step for step, with only the request and response types changed. configIn
     * is not read, here or in getConfig.
     */
    public boolean search(CDevice device, AV_IN_Transmit configIn, AV_OUT_Transmit configOut)
    {
        boolean bResult = false;
        WLAN_SearchResponse response;

        int nSequenceID = SequenceHelper.getNextID();
        WLAN_SearchRequest request = new WLAN_SearchRequest(nSequenceID, device.getDevInfo().sessionId);
        response = new WLAN_SearchResponse();

        int ret = device.pushAsSequenceOperate(request, response, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
        if (ret != 0)
        {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
        }
        else if (response.mRetCode != 0)
        {
            switch (response.mRetCode)
            {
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
                CManager.instance().setLastError(-2);
            }
        }
        else
        {
            bResult = true;
            configOut.success = true;
            configOut.content = response.mWLANConfig.toString();
        }

        return bResult;
    }

    public boolean setConfig(CDevice device, AV_IN_Transmit configIn, AV_OUT_Transmit configOut)
    {
        boolean bResult = false;

        int nSequenceID = SequenceHelper.getNextID();
        // methodContent is passed through unchanged as the body of the new config.
        WLAN_SetConfigRequest request = new WLAN_SetConfigRequest(nSequenceID, device.getDevInfo().sessionId,
                configIn.methodContent);
        WLAN_SetConfigResponse response = new WLAN_SetConfigResponse();

        int ret = device.pushAsSequenceOperate(request, response, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
        if (ret != 0)
        {
            // A failed send is reported as a timeout, as in getConfig and search.
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
        }
        else
        {
            // Unlike getConfig and search, this switch also sees code 0, which lands in default.
            switch (response.mRetCode)
            {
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
                // Any nonzero code outside 1 to 4 becomes -2. The return value is true only for
                // code 0. configOut.success is true only if mSuccess is also set, so callers must
                // check both.
                if (response.mRetCode != 0)
                {
                    CManager.instance().setLastError(-2);
                    break;
                }
                if (response.mSuccess)
                {
                    configOut.success = true;
                }
                bResult = true;
            }
        }

        return bResult;
    }
}
