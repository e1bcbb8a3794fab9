/*
 * Reads a storage-related config from a device by asking ConfigUitl which protocol the device uses
 * for the named config, then dispatching to the reader for that protocol. Of the three readers,
 * only the F6 one talks to the device. It builds an F6ConfigGetRequest tagged with a fresh
 * sequence ID and the device session, waits through pushAsSequenceOperate for the matching
 * response, and copies the returned value into configOut.retBuffer. Failures come back as false,
 * with any error code left in CManager's last-error slot. setConfig does nothing.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.StorageNotExistGetConfigResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CStorageNotExist
{
    /**
     * Not supported over the binary protocol; always returns false.
     */
    private boolean getBinaryConfig(CDevice device, AV_IN_NewConfigEx configIn, AV_OUT_NewConfigEx configOut)
    {
        return false;
    }

    /**
     * F5 configs are not read here; this returns false without setting a last error.
     */
    private boolean getF5Config(CDevice device, AV_IN_NewConfigEx configIn, AV_OUT_NewConfigEx configOut)
    {
        return false;
    }

    private boolean getF6Config(CDevice device, AV_IN_NewConfigEx configIn, AV_OUT_NewConfigEx configOut)
    {
        boolean bRet = false;
        
        F6ConfigGetRequest request = new F6ConfigGetRequest();
        StorageNotExistGetConfigResponse response = new StorageNotExistGetConfigResponse();

        // The same ID goes into the request and into pushAsSequenceOperate so the device layer can
        // pair the reply with this request.
        int nSequenceID = SequenceHelper.getNextID();
        
        request.mMethodName = configIn.strCfgName;
        request.mChannelID = configIn.nChannelID;

        request.m_nSequenceID = nSequenceID;
        request.m_session = device.getDevInfo().sessionId;

        // Any nonzero result from the send is reported as a timeout, whatever the cause.
        int ret = device.pushAsSequenceOperate(request, response, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
        if (ret != 0)
        {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
        }
        else if(response.bOK)
        {
            // A well-formed response with bRetResult false returns false and leaves the last error
            // untouched.
            if(response.bRetResult)
            {
                configOut.retBuffer = response.value;
                bRet = true;
            }
        }
        else
        {
            // The device's own code is converted to an SDK error by translateErrorForF6.
            CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.nRetCode));
        }
        
        return bRet;
    }


    public boolean getConfig(CDevice device, AV_IN_NewConfigEx configIn, AV_OUT_NewConfigEx configOut)
    {
        // A null type can occur when the V2 probe stops on a no-permission error and returns false
        // here. The error type falls to the default branch and also returns false via
        // getBinaryConfig.
        Afk_dvrdevice_info.ProtocolType configVersionType = ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", configIn.strCfgName);

        if (configVersionType == null)
        {
            return false;
        }

        switch (configVersionType)
        {
            case f5:
                return getF5Config(device, configIn, configOut);
            case f6:
                return getF6Config(device, configIn, configOut);

            case binary:
            default:
                return getBinaryConfig(device, configIn, configOut);
        }
    }

    /**
     * No request is sent; any input is reported as success.
     */
    public boolean setConfig(CDevice device, AV_IN_NewConfigEx configIn, AV_OUT_NewConfigEx configOut)
    {
        return true;
    }
}
