/*
 * Reads and writes a channel's record plan, a 7 by 6 grid of TimeSection entries wrapped in a
 * Record, over one of three device protocols. getConfig and setConfig ask ConfigUitl which
 * protocol the device reports for the named config and dispatch to the binary, F5 or F6 variant,
 * falling back to binary for any other type. The binary path goes through the config module's
 * numbered calls with type 125. The F5 and F6 paths send sequence-numbered requests and wait for
 * the matching reply. Failures return false, usually after recording an error code on CManager.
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
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.RecordGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.RecordSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import com.mm.android.avnetsdk.protocolstack.json.RP_GetRecordPlanResponseF5;
import com.mm.android.avnetsdk.protocolstack.json.RP_SetRecordPlanRequestF5;
import com.mm.android.avnetsdk.protocolstack.json.TimeSctionMangerParaser;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CRecordPlanConfig {
    /**
     * Fetches the binary plan through AV_GetDeviceConfig and turns it into a Record with one
     * table. The channel is sent one-based, so channel 0 goes out as expand value 1. The byte cast
     * keeps only the low eight bits, so channel 255 would go out as 0.
     */
    private boolean getBinaryConfig(CDevice device, AV_IN_NewConfigEx param_in, AV_OUT_NewConfigEx param_out) {
        AV_IN_Config in = new AV_IN_Config();
        AV_OUT_Config out = new AV_OUT_Config();
        in.type = E_ConfigType.SYS_CFG;
        in.nNormalCfgType = 125;
        in.nNormalCfgSubType = 1;
        in.nExpandData = (byte) (param_in.nChannelID + 1);
        boolean retCode = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, in, out);
        if (!retCode) {
            // Any failure of the underlying get is reported as a timeout, whatever its cause.
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }
        Record record = new Record();
        record.tables = new RecordOption[1];
        RecordOption recordOption = new RecordOption();
        // This preallocated grid is replaced below by the parsed one.
        recordOption.stuTimeSect = new TimeSection[7][6];
        // getWorkSheet pulls the worksheet out of the raw reply, and binaryToTimeSection turns it
        // into the grid. Each of the 42 cells must be non-null, because the loop below calls a
        // method on every one.
        TimeSection[][] timeSection = TimeSctionMangerParaser.binaryToTimeSection(NativeProtocolHelper.getWorkSheet((byte[]) out.value));
        for (int j = 0; j < 7; j++)
        {
            for (int k = 0; k < 6; k++) {
                // Each cell's record type is converted in place before the grid is returned. This
                // is the counterpart of the deserialize step in setBinaryConfig.
                timeSection[j][k].serializeRecordTypeToBinary();
            }
        }
        recordOption.stuTimeSect = timeSection;
        record.tables[0] = recordOption;
        // Only table 0 is filled, whichever channel was asked for.
        param_out.retBuffer = record;
        return true;
    }

    /**
     * Writes the plan by read-modify-write. It first fetches the channel's current binary buffer,
     * then patches the worksheet inside it and sends the whole buffer back. Any bytes outside the
     * worksheet therefore go back as the device sent them.
     */
    private boolean setBinaryConfig(CDevice device, AV_IN_NewConfigEx param_in, AV_OUT_NewConfigEx param_out) {
        AV_IN_Config in = new AV_IN_Config();
        AV_OUT_Config out = new AV_OUT_Config();
        in.type = E_ConfigType.SYS_CFG;
        in.nNormalCfgType = 125;
        in.nNormalCfgSubType = 1;
        in.nExpandData = (byte) (param_in.nChannelID + 1);
        boolean retCode = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, in, out);
        if (!retCode) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }

        byte[] recordPlan = (byte[]) out.value;
        AV_IN_Config vIn = new AV_IN_Config();
        AV_OUT_Config vOut = new AV_OUT_Config();
        vIn.type = E_ConfigType.SYS_CFG;
        vIn.nNormalCfgType = 125;
        vIn.nNormalCfgSubType = 1;
        vIn.nExpandData = (byte) (param_in.nChannelID + 1);
        // vIn.setBuffer refers to the same array as recordPlan, so the in-place patch made by
        // setWorkSheet below is what gets sent.
        vIn.setBuffer = recordPlan;
        CONFIG_WORKSHEET sheet = new CONFIG_WORKSHEET();
        // Runs deserializeRecordTypeToBinary on every cell of the caller's own Record, not on a
        // copy. setBuffer must hold a Record whose table 0 has a full 7 by 6 grid.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                ((Record) param_in.setBuffer).tables[0].stuTimeSect[i][j].deserializeRecordTypeToBinary();
            }
        }
        sheet = TimeSctionMangerParaser.timeSectionToBinary(((Record) param_in.setBuffer).tables[0].stuTimeSect, 0);
        // The worksheet's sections are flattened row by row into 42 slots at index i * 6 + j. For
        // example, row 2, column 3 lands in slot 15.
        TIMESECTION[] sections = new TIMESECTION[42];
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                sections[ i * 6 + j] = sheet.tsSchedule[i].timesection[j];
            }
        }
        // writes the new worksheet into the buffer fetched from the device
        NativeProtocolHelper.setWorkSheet(recordPlan, sheet, sections);
        // The result of the set call is returned as is, with no error mapping here.
        retCode = CManager.instance().getConfigMdl().AV_SetDeviceConfig(device, vIn, vOut);
        return retCode;
    }

    /**
     * Fetches the plan through F5 sequence-numbered requests. A channel of -1 means every channel:
     * one request goes out per channel from 0 to channelcount - 1, each with a fresh sequence
     * number, and table 0 of each reply is stored at that channel's index. With channelcount 0, an
     * empty Record comes back with true.
     */
    private boolean getF5Config(CDevice device, AV_IN_NewConfigEx param_in, AV_OUT_NewConfigEx param_out) {
        NewConfigGetRequest newConfigGet = new NewConfigGetRequest();
        RP_GetRecordPlanResponseF5 newConfigRes = new RP_GetRecordPlanResponseF5();
        int seq = -1;
        if (param_in.nChannelID == -1) {
            int channelCount = device.getDevInfo().channelcount;
            Record record = new Record();
            record.tables = new RecordOption[channelCount];
            for (int i = 0; i < channelCount; i++) {
                seq = SequenceHelper.getNextID();
                // The same request and response objects are reused for every channel, and only
                // their fields change between requests.
                newConfigGet.m_cfgName = param_in.strCfgName;
                newConfigGet.m_nChannel = i;
                newConfigGet.m_nSequence = seq;

                int nRet = device.pushAsSequenceOperate(newConfigGet, newConfigRes, seq, CManager.instance().getNetWorkParam().nWaitTime);
                // One failed channel aborts the whole loop, and the tables gathered so far are
                // dropped.
                if (nRet != 0) {
                    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                    return false;
                }
                if (newConfigRes.mRetCode != 0) {
                    // Codes 1 to 4 map to specific errors. Any other nonzero code sets no error
                    // and falls through, so the reply's table is still used.
                    switch (newConfigRes.mRetCode) {
                        case 1:
                            CManager.instance().setLastError(-1);
                            return false;
                        case 2:
                            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                            return false;
                        case 3:
                            CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                            return false;
                        case 4:
                            CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                            return false;
                    }
                }
                // newConfigRes.record must hold at least one table after each reply.
                record.tables[i] = newConfigRes.record.tables[0];
            }
            param_out.retBuffer = record;
            return true;
        }
        // For a single channel, the reply's whole Record is returned.
        seq = SequenceHelper.getNextID();
        newConfigGet.m_cfgName = param_in.strCfgName;
        newConfigGet.m_nChannel = param_in.nChannelID;
        newConfigGet.m_nSequence = seq;
        int nRet = device.pushAsSequenceOperate(newConfigGet, newConfigRes, seq, CManager.instance().getNetWorkParam().nWaitTime);
        if (nRet != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }
        if (newConfigRes.mRetCode != 0) {
            switch (newConfigRes.mRetCode) {
                case 1:
                    CManager.instance().setLastError(-1);
                    return false;
                case 2:
                    CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                    return false;
                case 3:
                    CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                    return false;
                case 4:
                    CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                    return false;
            }
        }
        param_out.retBuffer = newConfigRes.record;
        return true;
    }

    private boolean setF5Config(CDevice device, AV_IN_NewConfigEx param_in, AV_OUT_NewConfigEx param_out) {
        Record record = (Record) param_in.setBuffer;
        RP_SetRecordPlanRequestF5 request = new RP_SetRecordPlanRequestF5(record);
        F5CommonResponse response = new F5CommonResponse();
        // The all-channels value -1 is refused before anything is sent, and no last error is
        // recorded.
        if (param_in.nChannelID == -1) {
            return false;
        }
        int seq = SequenceHelper.getNextID();
        request.m_strCfgName = param_in.strCfgName;
        request.m_nChannel = param_in.nChannelID;
        request.m_nSequence = seq;
        int nRet = device.pushAsSequenceOperate(request, response, seq, CManager.instance().getNetWorkParam().nWaitTime);
        if (nRet != 0) {
            // A transport failure here is reported as a timeout, as in the F5 get.
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }
        // A rejected reply returns false. Codes 1 to 4 map to specific errors and all other codes to -2.
        if (!response.bOK) {
            switch (response.nRetCode) {
                case 1:
                    CManager.instance().setLastError(-1);
                    return false;
                case 2:
                    CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                    return false;
                case 3:
                    CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                    return false;
                case 4:
                    CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                    return false;
            }
            CManager.instance().setLastError(-2);
            return false;
        }
        return true;
    }


    public boolean getConfig(CDevice device, AV_IN_NewConfigEx param_in, AV_OUT_NewConfigEx param_out) {
        Afk_dvrdevice_info.ProtocolType protocolType = ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", param_in.strCfgName);
        // A null protocol type returns false at once, with no error set here and no request sent.
        if (protocolType == null) {
            return false;
        }
        switch (protocolType) {
            case binary:
                return getBinaryConfig(device, param_in, param_out);
            case f5:
                return getF5Config(device, param_in, param_out);
            case f6:
                return getF6Config(device, param_in, param_out);
        }
        // Any protocol type other than the three above falls back to the binary path.
        return getBinaryConfig(device, param_in, param_out);
    }

    public boolean setConfig(CDevice device, AV_IN_NewConfigEx param_in, AV_OUT_NewConfigEx param_out) {
        Afk_dvrdevice_info.ProtocolType protocolType = ConfigUitl.getConfigMemberVersionType(device, "configManager.setConfig", param_in.strCfgName);
        if (protocolType == null) {
            return false;
        }
        switch (protocolType) {
            case f6:
                return setF6Config(device, param_in, param_out);
            case binary:
                return setBinaryConfig(device, param_in, param_out);
            case f5:
                return setF5Config(device, param_in, param_out);
        }
        // As in getConfig, any other protocol type falls back to the binary path.
        return setBinaryConfig(device, param_in, param_out);
    }

    /**
     * Sends the plan as an F6 request carrying the device session id and a fresh sequence number.
     * The reply counts as success when bOK is set, or else when its code is 0. Codes 1 to 4 map to
     * specific errors and any other code to -2.
     */
    public boolean setF6Config(CDevice device, AV_IN_NewConfigEx param_in, AV_OUT_NewConfigEx param_out) {
        F6ConfigSetRequest config = new RecordSetConfigRequest((Record) param_in.setBuffer);
        F6CommonResponse response = new F6CommonResponse();
        int seq = SequenceHelper.getNextID();
        config.mMethodName = param_in.strCfgName;
        config.mChannelID = param_in.nChannelID;
        config.m_nSequenceID = seq;
        config.m_session = device.getDevInfo().sessionId;
        int ret = device.pushAsSequenceOperate(config, response, seq, CManager.instance().getNetWorkParam().nWaitTime);
        if (ret != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }
        if (response.bOK) {
            return true;
        }
        switch (response.nRetCode) {
            case 0:
                return true;
            case 1:
                CManager.instance().setLastError(-1);
                return false;
            case 2:
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                return false;
            case 3:
                CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                return false;
            case 4:
                CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                return false;
        }

        CManager.instance().setLastError(-2);
        return false;
    }

    /**
     * Fetches the plan over F6 using the session id and a fresh sequence number. Success needs
     * both bOK and bRetResult, and param_out is set only on success.
     */
    private boolean getF6Config(CDevice device, AV_IN_NewConfigEx param_in, AV_OUT_NewConfigEx param_out) {
        F6ConfigGetRequest config = new F6ConfigGetRequest();
        RecordGetConfigResponse response = new RecordGetConfigResponse();
        int seq = SequenceHelper.getNextID();
        config.mMethodName = param_in.strCfgName;
        config.mChannelID = param_in.nChannelID;
        config.mChannelID = param_in.nChannelID;
        config.m_nSequenceID = seq;
        config.m_session = device.getDevInfo().sessionId;
        int ret = device.pushAsSequenceOperate(config, response, seq, CManager.instance().getNetWorkParam().nWaitTime);
        if (ret != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }
        if (!response.bOK) {
            switch (response.nRetCode) {
                case 1:
                    CManager.instance().setLastError(-1);
                    return false;
                case 2:
                    CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                    return false;
                case 3:
                    CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                    return false;
                case 4:
                    CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                    return false;
            }
            CManager.instance().setLastError(-2);
            return false;
        }
        // A reply with bOK set but bRetResult clear returns false without recording any error.
        if (response.bRetResult) {
            param_out.retBuffer = response.value;
            return true;
        }
        return false;
    }
}
