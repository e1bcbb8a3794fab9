/*
 * Reads and writes a device's DDNS settings by one of two wire formats, chosen per call from the
 * protocol type that ConfigUitl reports for the config name. The binary path fetches or stores
 * normal config type -116 through the config module and converts between its delimited text and a
 * DDNS object holding DDNSOption entries. The F6 path sends a sequence-numbered request carrying
 * the device session id and channel, then waits up to the network wait time for the reply. Every
 * method returns a boolean and reports failures through CManager.setLastError rather than by
 * exceptions.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.DDNSGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.DDNSSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNSOption;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

/**
 * Holds no state, so one instance can serve any device; all data travels through the in/out
 * parameter objects.
 */
public class CDDNSConfig {

    // 无加密获取 DDNS：各条目以::分隔，字段以&&分隔
    private boolean getBinaryConfig(CDevice oDevice, AV_IN_NewConfigEx inNewConfig, AV_OUT_NewConfigEx outNewConfig) {
        // setBinaryConfig uses the same normal config type, so the binary read and write address
        // the same device record.
        AV_IN_Config inDDNS = new AV_IN_Config();
        AV_OUT_Config outDDNS = new AV_OUT_Config();
        inDDNS.type = E_ConfigType.NORMAL_CFG;
        inDDNS.nNormalCfgType = -116;
        // 获取数据
        boolean result = CManager.instance().getConfigMdl().AV_GetDeviceConfig(oDevice, inDDNS, outDDNS);
        // Any failed fetch is recorded as a wait timeout, whatever its cause.
        if (!result) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return result;
        }
        // new String(byte[]) decodes with the platform default charset, matching the getBytes()
        // call in setBinaryConfig.
        String getValue = new String((byte[]) outDDNS.value);
        // An empty reply must give zero entries, because "".split("::") returns one empty string
        // that would then fail to parse as an entry.
        String[] tables = getValue.length() == 0 ? new String[0] : getValue.split("::");
        // 保存数据
        DDNSOption option;
        DDNS retDDNS = new DDNS();
        retDDNS.tables = new DDNSOption[tables.length];
        for (int i = 0; i < tables.length; i++) {
            option = new DDNSOption();
            // Each entry needs at least ten fields, in the order read below; split drops trailing
            // empty fields, so a short array throws ArrayIndexOutOfBoundsException, and a
            // non-numeric id, port or keepAlive throws NumberFormatException.
            String[] values = tables[i].split("&&");
            option.id = Integer.valueOf(values[0]);
            // Only the exact text "0" disables an entry; any other value, such as "2", enables it.
            if ("0".equals(values[1])) {
                option.enable = false;
            } else {
                option.enable = true;
            }
            option.protocol = values[2];
            option.address = values[3];
            option.port = Integer.valueOf(values[4]);
            option.hostName = values[5];
            option.userName = values[6];
            option.password = values[7];
            option.alias = values[8];
            option.keepAlive = Integer.valueOf(values[9]);

            retDDNS.tables[i] = option;
        }
        // The DDNS object replaces retBuffer; nothing from inNewConfig is read on this path.
        outNewConfig.retBuffer = retDDNS;
        return result;
    }

    /**
     * Asks for the config named strCfgName over F6 and lets DDNSGetConfigResponse parse the reply
     * into a DDNS value.
     */
    private boolean getF6Config(CDevice oDevice, AV_IN_NewConfigEx inNewConfig, AV_OUT_NewConfigEx outNewConfig) {
        F6ConfigGetRequest configGet = new F6ConfigGetRequest();
        F6CommonResponse commonResponse;
        DDNSGetConfigResponse response = new DDNSGetConfigResponse();
        // The base-type alias points at the same object the device fills, so the status check and
        // the typed value read below see one reply.
        commonResponse = response;
        // The sequence id is how pushAsSequenceOperate matches the device's reply to this request.
        int nSequence = SequenceHelper.getNextID();
        configGet.mMethodName = inNewConfig.strCfgName;
        configGet.mChannelID = inNewConfig.nChannelID;
        configGet.m_nSequenceID = nSequence;
        configGet.m_session = oDevice.getDevInfo().sessionId;
        int nRet = oDevice.pushAsSequenceOperate(configGet, commonResponse, nSequence,
                CManager.instance().getNetWorkParam().nWaitTime);

        // Any nonzero push result is reported as a timeout.
        if (nRet != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }

        if (!commonResponse.bOK) {
            // Device codes map as follows: 1 to -1, 2 to illegal parameter, 3 to cannot-set-now, 4
            // to no permission, and anything else to -2.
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
            outNewConfig.retBuffer = response.value;
        }
        return true;
    }

    /**
     * A null protocol type means the config name has no usable method, so false is returned
     * without setting a last error here.
     */
    public boolean getConfig(CDevice oDevice, AV_IN_NewConfigEx inNewConfig, AV_OUT_NewConfigEx outNewConfig) {
        boolean ret = false;
        Afk_dvrdevice_info.ProtocolType methodVerType = ConfigUitl.getConfigMemberVersionType(oDevice,
                "configManager.getConfig", inNewConfig.strCfgName);
        if (methodVerType == null) {
            return ret;
        }
        switch (methodVerType) {
        case binary:
            ret = getBinaryConfig(oDevice, inNewConfig, outNewConfig);
            break;// 无加密
        case f6:
            ret = getF6Config(oDevice, inNewConfig, outNewConfig);
            break;
        // Protocol types other than binary and f6 fall back to the binary format.
        default:
            ret = getBinaryConfig(oDevice, inNewConfig, outNewConfig);
            break;
        }
        return ret;
    }

    // 无加密设置 DDNS：各条目以::分隔，字段以&&分隔
    private boolean setBinaryConfig(CDevice oDevice, AV_IN_NewConfigEx inNewConfig, AV_OUT_NewConfigEx outNewConfig) {
        AV_IN_Config oDDNSConfig = new AV_IN_Config();
        AV_OUT_Config o1DDNSConfig = new AV_OUT_Config();
        oDDNSConfig.type = E_ConfigType.NORMAL_CFG;
        oDDNSConfig.nNormalCfgType = -116;
        // setBuffer must be a DDNS whose tables array is not null; any other type throws
        // ClassCastException, and a null value throws NullPointerException on the next line.
        DDNS getDDNS = (DDNS) inNewConfig.setBuffer;
        DDNSOption[] options = getDDNS.tables;
        int len = options.length;
        StringBuffer sbValue = new StringBuffer();
        for (int i = 0; i < len; i++) {
            DDNSOption oOption = options[i];
            // Example: an entry {id 1, enabled, protocol P, address A, port 80, host H, user U,
            // password W, alias L, keepAlive 10} becomes "1&&1&&P&&A&&80&&H&&U&&W&&L&&10"; a null
            // string field is written as "null".
            sbValue.append(oOption.id + "&&");
            if (oOption.enable) {
                sbValue.append("1&&");
            } else {
                sbValue.append("0&&");
            }
            sbValue.append(oOption.protocol + "&&");
            sbValue.append(oOption.address + "&&");
            sbValue.append(oOption.port + "&&");
            sbValue.append(oOption.hostName + "&&");
            sbValue.append(oOption.userName + "&&");
            sbValue.append(oOption.password + "&&");
            sbValue.append(oOption.alias + "&&");
            // "::" goes only between entries, so there is no trailing separator; an empty tables
            // array sends an empty string.
            if (i < len - 1) {
                sbValue.append(oOption.keepAlive + "::");
            } else {
                sbValue.append(oOption.keepAlive);
            }
        }
        oDDNSConfig.setBuffer = sbValue.toString().getBytes();
        // 设置数据
        return CManager.instance().getConfigMdl().AV_SetDeviceConfig(oDevice, oDDNSConfig, o1DDNSConfig);
    }

    /**
     * Builds a DDNSSetConfigRequest from the DDNS in setBuffer, which serialises it, and pushes it
     * the same way getF6Config does.
     */
    public boolean setF6Config(CDevice oDevice, AV_IN_NewConfigEx inNewConfig, AV_OUT_NewConfigEx outNewConfig) {
        F6ConfigSetRequest setConfig = new DDNSSetConfigRequest((DDNS) inNewConfig.setBuffer);
        F6CommonResponse commonResponse = new F6CommonResponse();
        int nSequence = SequenceHelper.getNextID();
        setConfig.mMethodName = inNewConfig.strCfgName;
        setConfig.mChannelID = inNewConfig.nChannelID;
        setConfig.m_nSequenceID = nSequence;
        setConfig.m_session = oDevice.getDevInfo().sessionId;
        int nRet = oDevice.pushAsSequenceOperate(setConfig, commonResponse, nSequence,
                CManager.instance().getNetWorkParam().nWaitTime);
        // A failed push is reported as a timeout, as in getF6Config.
        if (nRet != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }

        // A reply flagged OK succeeds at once; an unflagged reply is judged by its return code
        // below.
        if (commonResponse.bOK) {
            return true;
        }

        switch (commonResponse.nRetCode) {
        // Code 0 counts as success even when bOK is false, so no last error is set.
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
     * Chooses the path the same way getConfig does, but asks about "configManager.setConfig" so
     * read and write support are looked up separately.
     */
    public boolean setConfig(CDevice oDevice, AV_IN_NewConfigEx inNewConfig, AV_OUT_NewConfigEx outNewConfig) {
        boolean ret = false;
        Afk_dvrdevice_info.ProtocolType methodVerType = ConfigUitl.getConfigMemberVersionType(oDevice,
                "configManager.setConfig", inNewConfig.strCfgName);
        if (methodVerType == null) {
            return ret;
        }
        switch (methodVerType) {
        case binary:
            ret = setBinaryConfig(oDevice, inNewConfig, outNewConfig);
            break; // 无加密
        case f6:
            ret = setF6Config(oDevice, inNewConfig, outNewConfig);
            break;
        default:
            ret = setBinaryConfig(oDevice, inNewConfig, outNewConfig);
            break;
        }
        return ret;
    }
}
