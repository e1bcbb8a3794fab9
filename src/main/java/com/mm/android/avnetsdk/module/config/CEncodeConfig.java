/*
 * Reads and writes each channel's video encode settings on a device, and works out the encode
 * capabilities (bit-rate range, maximum frame rate, compression and resolution types) a channel
 * may use. The public getConfig, setConfig and getConfigCaps ask ConfigUitl which protocol the
 * device speaks for that method, then dispatch to a binary-blob, F5 (per-channel JSON carried in a
 * byte buffer) or F6 (JSON request object) variant. Settings travel as a List<Encode> in
 * stIn.setBuffer or stOut.retBuffer, and a channel id of -1 means all channels. Failures return
 * false and usually record a code through CManager's last error. The capability paths cache device
 * facts on the shared Afk_dvrdevice_info object, and calcDSPEncodeCap reads that cache, so it runs
 * only after the local or F5 caps path has filled it.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetResponse;
import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDspCap;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapabilities;
import com.mm.android.avnetsdk.protocolstack.json.CM_ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.json.CM_GetConfigEncodeResponse;
import com.mm.android.avnetsdk.protocolstack.json.CM_GetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.json.EM_GetConfigCapsRequest;
import com.mm.android.avnetsdk.protocolstack.json.EM_GetConfigCapsResponse;
import com.mm.android.avnetsdk.protocolstack.json.EncodeManagerParser;
import com.mm.android.avnetsdk.protocolstack.json.LocalConfigCapUtil;
import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields of its own. All state it reads or changes lives on the CDevice's device-info
 * object or on the CManager singleton's last error, so two instances act on the same device state.
 */
public class CEncodeConfig {

    // Config

    public boolean getConfig(CDevice dev, AV_IN_NewConfigEx stIn, AV_OUT_NewConfigEx stOut) {

        // Entry point for reading encode settings. The result list lands in stOut.retBuffer and is
        // built by whichever protocol variant the switch below selects.
        boolean bRet = false;
        // The lookup is keyed on the getConfig method name plus the requested config name. A null
        // answer returns false straight away, without this method setting a last error.
        Afk_dvrdevice_info.ProtocolType type = ConfigUitl.getConfigMemberVersionType(dev,
                "configManager.getConfig", stIn.strCfgName);
        if (type == null) {
            return bRet;
        }

        switch (type) {
            case binary: {
                bRet = getBinaryConfig(dev, stIn, stOut);
                break;
            }
            case f5: {
                bRet = getF5Config(dev, stIn, stOut);
                break;
            }
            case f6: {
                bRet = getF6Config(dev, stIn, stOut);
                break;
            }

            // Any protocol type other than the three named ones is handled as binary.
            default: {
                bRet = getBinaryConfig(dev, stIn, stOut);
                break;
            }
        }

        return bRet;
    }

    /**
     * Mirror of getConfig for writing. stIn.setBuffer must hold a List<Encode>, indexed by channel
     * on most paths, and the lookup uses the setConfig method name instead.
     */
    public boolean setConfig(CDevice dev, AV_IN_NewConfigEx stIn, AV_OUT_NewConfigEx stOut) {

        boolean bRet = false;
        Afk_dvrdevice_info.ProtocolType type = ConfigUitl.getConfigMemberVersionType(dev,
                "configManager.setConfig", stIn.strCfgName);
        if (type == null) {
            return bRet;
        }

        switch (type) {
            case binary: {
                bRet = setBinaryConfig(dev, stIn, stOut);
                break;
            }
            case f5: {
                bRet = setF5Config(dev, stIn, stOut);
                break;
            }
            case f6: {
                bRet = setF6Config(dev, stIn, stOut);
                break;
            }
            default: {
                bRet = setBinaryConfig(dev, stIn, stOut);
                break;
            }
        }
        return bRet;
    }

    public boolean getConfigCaps(CDevice dev, AV_IN_ConfigCaps stIn, AV_OUT_ConfigCaps stOut) {

        boolean bRet = false;
        // The capability lookup takes only the method name, with no config name, unlike the get
        // and set lookups above.
        Afk_dvrdevice_info.ProtocolType type = ConfigUitl.getVersionType(dev, "encode.getConfigCaps");
        if (type == null) {
            return bRet;
        }

        switch (type) {
            case binary: {
                bRet = getLocalConfigCaps(dev, stIn, stOut);
                break;
            }
            case f5: {
                // A substring match on the device type string, so any type containing NVR asks the
                // device for its DspEncodeCap. Other F5 devices compute capabilities locally from
                // binary queries.
                if (dev.getDevInfo().szDevType.contains("NVR")) {
                    bRet = getF5ConfigCaps(dev, stIn, stOut);
                } else {
                    bRet = getLocalConfigCaps(dev, stIn, stOut);
                }
                break;
            }
            case f6: {
                bRet = getRemoteConfigCaps(dev, stIn, stOut);
                break;
            }
            // Unknown protocol types return false without setting a last error.
            default:
                break;
        }
        return bRet;
    }

    // Private Method

    private boolean setF6Config(CDevice dev, AV_IN_NewConfigEx stIn, AV_OUT_NewConfigEx stOut) {

        boolean bRet = false;

        // Sends the whole encode list in one JSON table request. The device answers with a common
        // F6 response, so there is no read before the write here.
        CM_ConfigSetRequest requestF6 = new CM_ConfigSetRequest();
        F6CommonResponse f6CommonResponse = new F6CommonResponse();
        int m_nSequence = SequenceHelper.getNextID();
        requestF6.mMethodName = stIn.strCfgName;
        requestF6.mChannelID = stIn.nChannelID;
        // On a one-channel device the channel id is always sent as -1, whatever was requested. For
        // example, nChannelID 0 becomes -1. The F6 get path does not make this change.
        if (dev.getDevInfo().channelcount == 1) {
            requestF6.mChannelID = -1;
        }
        requestF6.m_nSequenceID = m_nSequence;
        requestF6.m_session = dev.getDevInfo().sessionId;

        try {
            // The list is serialised with the device channel count. If this throws, the exception
            // is only printed and the request is still pushed with mTable as it stands.
            requestF6.mTable = EncodeManagerParser.encodeToJSONArray((List<Encode>) stIn.setBuffer, dev.getDevInfo().channelcount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int ret = dev.pushAsSequenceOperate(requestF6, f6CommonResponse, m_nSequence,
                CManager.instance().getNetWorkParam().nWaitTime);
        // A non-zero push result is reported as AV_NET_WAIT_TIMEOUT, as in the get paths.
        if (ret != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return bRet;
        }

        // When bOK is false, nRetCode is mapped: 4 gives AV_NO_PERMISSION, 3 gives
        // AV_CAN_NOT_SET_NOW, 2 gives AV_Illegal_Param, 1 gives -1, and anything else gives -2. A
        // code of 0 still counts as success.
        if (!f6CommonResponse.bOK) {
            switch (f6CommonResponse.nRetCode) {
                case 4: {
                    CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                    break;
                }
                case 3: {
                    CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                    break;
                }
                case 2: {
                    CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                    break;
                }
                case 0: {
                    bRet = true;
                    break;
                }
                case 1: {
                    CManager.instance().setLastError(-1);
                    break;
                }
                default: {
                    CManager.instance().setLastError(-2);
                    break;
                }
            }
        } else {
            bRet = true;
        }

        return bRet;
    }

    private boolean setF5Config(CDevice dev, AV_IN_NewConfigEx stIn, AV_OUT_NewConfigEx stOut) {

        // Read-modify-write per channel. The device's current JSON for the config name is fetched
        // first and updated from the matching Encode by encodeToF5Json. The updated object is then
        // sent back, so the body that is written starts from the device's own current JSON.
        boolean bRet = false;

        // A single set request and a single common response object are reused for every channel.
        // Each push gets a fresh sequence id.
        NewConfigSetRequest newConfigSetRequest = new NewConfigSetRequest();
        F5CommonResponse f5CommonResponse = new F5CommonResponse();
        List<Encode> list = (List<Encode>) stIn.setBuffer;
        // With -1 the list must have exactly channelcount entries, or the call fails with
        // AV_Illegal_Param before any traffic. For example, three entries for a four-channel
        // device fail at once.
        if (stIn.nChannelID == -1) {
            int size = list.size();
            if (size == dev.getDevInfo().channelcount) {
                for (int i = 0; i < size; i++) {
                    NewConfigGetRequest request = new NewConfigGetRequest();
                    NewConfigGetResponse response = new NewConfigGetResponse();
                    int m_nSequence = SequenceHelper.getNextID();
                    request.m_cfgName = stIn.strCfgName;
                    request.m_nChannel = i;
                    request.m_nSequence = m_nSequence;
                    int ret = dev.pushAsSequenceOperate(request, response, m_nSequence,
                            CManager.instance().getNetWorkParam().nWaitTime);
                    if (ret != 0) {
                        CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                        return bRet;
                    }

                    // Get codes 1 to 4 abort with their mapped error. Any other non-zero code
                    // falls through, and the returned buffer is parsed anyway.
                    if (response.mRetCode != 0) {
                        switch (response.mRetCode) {
                            case 1: {
                                CManager.instance().setLastError(-1);
                                return bRet;
                            }
                            case 2: {
                                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                                return bRet;
                            }
                            case 3: {
                                CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                                return bRet;
                            }
                            case 4: {
                                CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                                return bRet;
                            }

                            default:
                                break;
                        }
                    }

                    try {
                        // The fetched buffer is decoded as UTF-8 JSON, and list entry i is merged
                        // into it, so list order must match channel order.
                        String string = new String(response.m_buffer, "utf-8");
                        JSONObject jObject = new JSONObject(string);
                        EncodeManagerParser.encodeToF5Json(list.get(i), jObject);
                        // The set uses its own new sequence id, separate from the get that
                        // preceded it, so the two replies cannot be matched to the wrong request.
                        m_nSequence = SequenceHelper.getNextID();
                        newConfigSetRequest.m_nSequence = m_nSequence;
                        newConfigSetRequest.m_buffer = jObject.toString().getBytes();
                        newConfigSetRequest.m_nChannel = i;
                        newConfigSetRequest.m_strCfgName = stIn.strCfgName;
                        ret = dev.pushAsSequenceOperate(newConfigSetRequest, f5CommonResponse, m_nSequence,
                                CManager.instance().getNetWorkParam().nWaitTime);
                        if (ret != 0) {
                            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                            return bRet;
                        }

                        // Unlike the F6 set path, any code outside 1 to 4 while bOK is false,
                        // including 0, is reported as -2 and fails the call.
                        if (!f5CommonResponse.bOK) {
                            switch (f5CommonResponse.nRetCode) {
                                case 4: {
                                    CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                                    return bRet;
                                }
                                case 1: {
                                    CManager.instance().setLastError(-1);
                                    return bRet;
                                }
                                case 2: {
                                    CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                                    return bRet;
                                }
                                case 3: {
                                    CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                                    return bRet;
                                }

                                default:
                                    CManager.instance().setLastError(-2);
                                    return bRet;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception here becomes AV_Illegal_Param. This covers decoding, JSON
                        // parsing, merging or indexing the list.
                        e.printStackTrace();
                        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                        return bRet;
                    }
                }
                // Reached only after every channel's get and set succeeded. If a later channel
                // fails, channels already written stay written.
                bRet = true;

            } else {
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            }
        } else {

            // Single-channel path. It performs the same fetch, merge and send for nChannelID
            // alone.
            NewConfigGetRequest request = new NewConfigGetRequest();
            NewConfigGetResponse response = new NewConfigGetResponse();
            int m_nSequence = SequenceHelper.getNextID();
            request.m_cfgName = stIn.strCfgName;
            request.m_nChannel = stIn.nChannelID;
            request.m_nSequence = m_nSequence;
            int ret = dev.pushAsSequenceOperate(request, response, m_nSequence,
                    CManager.instance().getNetWorkParam().nWaitTime);
            if (ret != 0) {
                CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                return bRet;
            }

            if (response.mRetCode != 0) {
                switch (response.mRetCode) {
                    case 1: {
                        CManager.instance().setLastError(-1);
                        return bRet;
                    }
                    case 2: {
                        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                        return bRet;
                    }
                    case 3: {
                        CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                        return bRet;
                    }
                    case 4: {
                        CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                        return bRet;
                    }

                    default:
                        break;
                }
            }

            try {
                m_nSequence = SequenceHelper.getNextID();
                newConfigSetRequest.m_nSequence = m_nSequence;

                String string = new String(response.m_buffer, "utf-8");
                JSONObject jObject = new JSONObject(string);
                // NVR callers pass a one-entry list, so entry 0 is used. Other devices index the
                // list by channel, so setting channel 2 reads list.get(2), and the list needs at
                // least three entries.
                if (dev.getDevInfo().szDevType.contains("NVR")) {
                    EncodeManagerParser.encodeToF5Json(list.get(0), jObject);
                } else {
                    EncodeManagerParser.encodeToF5Json(list.get(stIn.nChannelID), jObject);
                }
                newConfigSetRequest.m_buffer = jObject.toString().getBytes();
                // The set is addressed to the requested channel, whichever list entry supplied the
                // data.
                newConfigSetRequest.m_nChannel = stIn.nChannelID;
                newConfigSetRequest.m_strCfgName = stIn.strCfgName;
                ret = dev.pushAsSequenceOperate(newConfigSetRequest, f5CommonResponse,
                        m_nSequence, CManager.instance().getNetWorkParam().nWaitTime);
                if (ret != 0) {
                    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                    return bRet;
                }

                if (!f5CommonResponse.bOK) {
                    switch (f5CommonResponse.nRetCode) {
                        case 4: {
                            CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                            return bRet;
                        }
                        case 1: {
                            CManager.instance().setLastError(-1);
                            return bRet;
                        }
                        case 2: {
                            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                            return bRet;
                        }
                        case 3: {
                            CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                            return bRet;
                        }

                        default:
                            CManager.instance().setLastError(-2);
                            return bRet;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                return bRet;
            }
            bRet = true;
        }

        return bRet;
    }

    private boolean setBinaryConfig(CDevice dev, AV_IN_NewConfigEx stIn, AV_OUT_NewConfigEx stOut) {

        boolean bRet = false;

        // Binary read-modify-write. The whole normal-config blob for type 0x7f, subtype 0x00, is
        // fetched, the per-channel encode options are parsed from it, the requested channels are
        // replaced, and the same blob is sent back.
        AV_IN_Config in = new AV_IN_Config();
        AV_OUT_Config out = new AV_OUT_Config();
        in.type = E_ConfigType.NORMAL_CFG;
        in.nNormalCfgType = 0x7f;
        in.nNormalCfgSubType = 0x00;
        // Any failure of the read is reported as AV_NET_WAIT_TIMEOUT, whatever the underlying
        // cause.
        bRet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev, in, out);
        if (!bRet) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return bRet;
        }

        // This array is the one that is patched per channel by setAssiOption and later sent as
        // setIn.setBuffer, so it must be the device's full blob.
        byte[] buffer = (byte[]) out.value;
        // Parses channelcount option records starting at offset 0 of the blob.
        ClassEncodeOption[] encodeArray = NativeProtocolHelper.getAssiOption((byte[]) out.value,
                0, dev.getDevInfo().channelcount);

        List<Encode> encodeList = (List<Encode>) stIn.setBuffer;

        if (stIn.nChannelID == -1) {
            // With -1 the loop runs over the parsed option count, so encodeList must have at least
            // that many entries, ordered by channel.
            for (int i = 0; i < encodeArray.length; i++) {
                encodeArray[i] = EncodeManagerParser.encodeToBinary(encodeList.get(i));
                NativeProtocolHelper.setAssiOption(buffer, encodeArray, i);
            }
        } else {
            // A channel id at or beyond the parsed option count is rejected with AV_Illegal_Param
            // before anything is sent.
            if (stIn.nChannelID >= encodeArray.length) {
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                return false;
            } else {
                ClassEncodeOption classEncodeOption = EncodeManagerParser.encodeToBinary(encodeList.get(stIn.nChannelID));
                encodeArray[stIn.nChannelID] = classEncodeOption;
                NativeProtocolHelper.setAssiOption(buffer, encodeArray, stIn.nChannelID);
            }
        }

        AV_IN_Config setIn = new AV_IN_Config();
        AV_OUT_Config setOut = new AV_OUT_Config();
        setIn.type = E_ConfigType.NORMAL_CFG;
        setIn.nNormalCfgType = 0x7f;
        setIn.nNormalCfgSubType = 0x00;
        setIn.setBuffer = buffer;
        // The set result is returned as is. No last error is set here if it fails.
        bRet = CManager.instance().getConfigMdl().AV_SetDeviceConfig(dev, setIn, setOut);
        return bRet;
    }

    private boolean getF6Config(CDevice dev, AV_IN_NewConfigEx stIn, AV_OUT_NewConfigEx out) {

        boolean bRet = false;

        // F6 read. One request carries the config name and channel id unchanged, and the response
        // parses the device's reply into an encode list.
        CM_GetConfigRequest request = new CM_GetConfigRequest();
        CM_GetConfigEncodeResponse response = new CM_GetConfigEncodeResponse();

        int m_nSequence = SequenceHelper.getNextID();
        request.mMethodName = stIn.strCfgName;
        request.mChannelID = stIn.nChannelID;
        request.m_nSequenceID = m_nSequence;
        request.m_session = dev.getDevInfo().sessionId;

        int ret = dev.pushAsSequenceOperate(request, response, m_nSequence,
                CManager.instance().getNetWorkParam().nWaitTime);
        if (ret != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return bRet;
        }

        // On code 0 the response's own list becomes out.retBuffer. Other codes use the same
        // mapping as the F6 set path, and unknown codes give -2.
        if (response.mRetCode == 0) {
            out.retBuffer = response.mEncodeList;
            bRet = true;
        } else {
            switch (response.mRetCode) {
                case 4: {
                    CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                    break;
                }
                case 3: {
                    CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                    break;
                }
                case 2: {
                    CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                    break;
                }
                case 1: {
                    CManager.instance().setLastError(-1);
                    break;
                }
                default: {
                    CManager.instance().setLastError(-2);
                    break;
                }
            }
        }

        return bRet;
    }

    private boolean getF5Config(CDevice dev, AV_IN_NewConfigEx stIn, AV_OUT_NewConfigEx out) {

        boolean bRet = false;

        // NVR detection is a substring test on the device type. It only changes how a per-channel
        // code of 1 is handled in the all-channels loop.
        String devType = dev.getDevInfo().szDevType;
        boolean isNvr = devType.contains("NVR");

        // One request and one response object are reused for every channel. Each iteration
        // overwrites the channel, the sequence id and the parsed mEncode.
        NewConfigGetRequest request = new NewConfigGetRequest();
        NewConfigGetResponse response = new NewConfigGetResponse();

        List<Encode> list = new ArrayList<Encode>();
        // -1 queries channels 0 to channelcount-1 in order and returns one list entry per channel.
        if (stIn.nChannelID == -1) {
            int nChannelCnt = dev.getDevInfo().channelcount;
            for (int i = 0; i < nChannelCnt; i++) {
                int m_nSequence = SequenceHelper.getNextID();
                request.m_cfgName = stIn.strCfgName;
                request.m_nChannel = i;
                request.m_nSequence = m_nSequence;

                int ret = dev.pushAsSequenceOperate(request, response, m_nSequence,
                        CManager.instance().getNetWorkParam().nWaitTime);
                if (ret != 0) {
                    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                    return bRet;
                }

                if (response.mRetCode != 0) {
                    switch (response.mRetCode) {
                        case 1: {
                            // NVR channels without this config are kept as empty entries
                            if (isNvr) {
                                // Adding null instead of skipping keeps list index equal to
                                // channel number. For example, a three-channel NVR lacking channel
                                // 1 yields [e0, null, e2].
                                list.add(null);
                                continue;
                            }
                            CManager.instance().setLastError(-1);
                            return bRet;
                        }
                        case 2: {
                            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                            return bRet;
                        }
                        case 3: {
                            CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                            return bRet;
                        }
                        case 4: {
                            CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                            return bRet;
                        }

                        // Non-zero codes other than 1 to 4 are not treated as errors, and the
                        // parsed mEncode is still added.
                        default:
                            break;
                    }
                }

                // The Encode object reference is stored in the list; it is not copied here.
                Encode encode = response.mEncode;
                list.add(encode);
            }
            out.retBuffer = list;

        } else {
            // A single channel yields a one-entry list, which is why the NVR set path later reads
            // entry 0.
            int m_nSequence = SequenceHelper.getNextID();
            request.m_cfgName = stIn.strCfgName;
            request.m_nChannel = stIn.nChannelID;
            request.m_nSequence = m_nSequence;

            int ret = dev.pushAsSequenceOperate(request, response, m_nSequence,
                    CManager.instance().getNetWorkParam().nWaitTime);
            if (ret != 0) {
                CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                return bRet;
            }

            if (response.mRetCode != 0) {
                switch (response.mRetCode) {
                    case 1: {
                        CManager.instance().setLastError(-1);
                        return bRet;
                    }
                    case 2: {
                        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                        return bRet;
                    }
                    case 3: {
                        CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                        return bRet;
                    }
                    case 4: {
                        CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                        return bRet;
                    }

                    default:
                        break;
                }
            }

            Encode encode = response.mEncode;
            list.add(encode);
            out.retBuffer = list;
        }

        // Reached only when every query succeeded or was skipped as an NVR empty entry.
        bRet = true;
        return bRet;
    }

    private boolean getBinaryConfig(CDevice dev, AV_IN_NewConfigEx stIn, AV_OUT_NewConfigEx stOut) {

        boolean bRet = false;

        AV_IN_Config in = new AV_IN_Config();
        AV_OUT_Config out = new AV_OUT_Config();
        // Fetches the same 0x7f blob that setBinaryConfig rewrites, so both paths parse identical
        // option records.
        in.type = E_ConfigType.NORMAL_CFG;
        in.nNormalCfgType = 0x7f;
        in.nNormalCfgSubType = 0x00;
        bRet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev, in, out);

        if (!bRet) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return bRet;
        }

        try {

            // The PAL flag selects the second argument to the converters: 0 when ispal is true and
            // 1 otherwise.
            boolean isPal = dev.getDevInfo().ispal;

            ClassEncodeOption[] encodeArray = NativeProtocolHelper.getAssiOption((byte[]) out.value,
                    0, dev.getDevInfo().channelcount);

            List<Encode> list = null;

            if (stIn.nChannelID == -1) {
                // -1 converts every parsed option record into the returned list.
                list = EncodeManagerParser.binaryToEncodeList(encodeArray,isPal ? 0 : 1);

            } else {
                // A requested channel beyond the parsed records fails with AV_Illegal_Param.
                if (stIn.nChannelID >= encodeArray.length) {
                    CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                    return false;
                }
                list = new ArrayList<Encode>();
                Encode encode = EncodeManagerParser.binaryToEncode(encodeArray[stIn.nChannelID],isPal ? 0 : 1);
                list.add(encode);
            }
            stOut.retBuffer = list;

        } catch (Exception e) {
            // A conversion failure returns false. This path sets no last error.
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    private boolean getLocalConfigCaps(CDevice dev, AV_IN_ConfigCaps stIn, AV_OUT_ConfigCaps stOut) {

        // Fills any missing device-capability facts through binary and system-info queries, then
        // computes one channel's capabilities with calcDSPEncodeCap. Each labelled block below
        // runs its query only while the cached field still holds its sentinel (-1 or null). Once
        // the cache is filled, later calls skip those queries.
        boolean bRet = false;

        if (stIn.channelId == -1) {
            // -1 is rewritten to channel 0 on the caller's own stIn, so the caller sees the change
            // after the call.
            stIn.channelId = 0;
        }

        Afk_dvrdevice_info devInfo = dev.getDevInfo();

        String devType = devInfo.szDevType;

        If_Need_Get_DSP:
        {
            // If either mask is still -1, both masks are re-read. They are the first two 32-bit
            // integers of the reply, read at offsets 0 and 4.
            if (devInfo.EncodeModeMask == -1 || devInfo.ImageSizeMask == -1) {
                AV_IN_Config in = new AV_IN_Config();
                AV_OUT_Config out = new AV_OUT_Config();
                in.type = E_ConfigType.MEDIA_CAPABILITY;
                CFG_MediaAbility ability = new CFG_MediaAbility();
                ability.nInfoType = -46;
                ability.nChannelID = 0;
                in.value = ability;
                bRet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev, in, out);

                if (!bRet) {
                    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                    return bRet;
                }

                byte[] value = (byte[]) out.value;
                int EncodeMode = ExtByte.DINT(value, 0);
                devInfo.EncodeModeMask = EncodeMode;
                int ImageSizeMask = ExtByte.DINT(value, 4);
                devInfo.ImageSizeMask = ImageSizeMask;
            }
        }

        If_Need_Get_PreCapture:
        {
            // The pre-capture table is fetched once, with system-info type 32, and cached on
            // devInfo.
            if (devInfo.mPreCapture == null) {
                AV_IN_SysInfo in = new AV_IN_SysInfo();
                AV_OUT_SysInfo out = new AV_OUT_SysInfo();
                in.nType = 32;
                bRet = CManager.instance().getSysInfoMdl().getSystemInfo(dev, in, out);
                if (!bRet) {
                    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                    return bRet;
                }

                ClassPrevideoCapture[] preCapture = (ClassPrevideoCapture[]) out.val;
                devInfo.mPreCapture = preCapture;
            }
        }

        If_EncodeCap:
        {
            // The encode-cap flag is fetched with system-info type 4. The reply is unboxed from an
            // Integer.
            if (devInfo.mbEncodeCap == -1) {
                AV_IN_SysInfo in = new AV_IN_SysInfo();
                AV_OUT_SysInfo out = new AV_OUT_SysInfo();
                in.nType = 4;
                bRet = CManager.instance().getSysInfoMdl().getSystemInfo(dev, in, out);
                if (!bRet) {
                    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                    return bRet;
                }

                int encodecap = (Integer) out.val;
                devInfo.mbEncodeCap = encodecap;
            }
        }

        If_ImageSizeMask_Assit:
        {
            // The reply is text: lines separated by CRLF, each shaped like name:width&height. For
            // example, ExtraResolution_1:704&576 stores 704 mapped to 576 in mExtraMap. Lines
            // containing MainResolution go to mMainMap instead.
            if (devInfo.mExtraMap == null) {
                AV_IN_Config in = new AV_IN_Config();
                AV_OUT_Config out = new AV_OUT_Config();
                in.type = E_ConfigType.MEDIA_CAPABILITY;
                CFG_MediaAbility ability = new CFG_MediaAbility();
                ability.nInfoType = 210;
                ability.nChannelID = 0x102;
                in.value = ability;
                bRet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev, in, out);
                if (bRet) {
                    try {
                        HashMap<Integer, Integer> mExtraMap = new HashMap<Integer, Integer>();
                        HashMap<Integer, Integer> mMainMap = new HashMap<Integer, Integer>();
                        String buffer = new String((byte[]) out.value, "utf-8");
                        String[] ss = buffer.split("\r\n");
                        for (int i = 0; i < ss.length; i++) {

                            if (ss[i].indexOf("ExtraResolution_1") != -1) {

                                // Only the text between the first and second colon is kept. It is
                                // split on the ampersand into width and height.
                                String s = ss[i].split(":")[1];

                                int width = Integer.parseInt(s.split("&")[0]);
                                int height = Integer.parseInt(s.split("&")[1]);

                                // Width is the map key, so two lines with the same width keep only
                                // the last height.
                                mExtraMap.put(width, height);
                            } else if (ss[i].contains("MainResolution")) {
                                String s = ss[i].split(":")[1];

                                int width = Integer.parseInt(s.split("&")[0]);
                                int height = Integer.parseInt(s.split("&")[1]);

                                mMainMap.put(width, height);
                            }
                        }
                        devInfo.mExtraMap = mExtraMap;
                        devInfo.mMainMap = mMainMap;

                    } catch (Exception e) {
                        // A parse failure stores neither map and returns false, so the next call
                        // repeats the query.
                        e.printStackTrace();
                        CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                        return false;
                    }
                } else {
                    // When the query fails, the two listed DVR types fail the whole call. Other
                    // devices cache an empty extra map so the query is not repeated, and mMainMap
                    // is left unchanged.
                    if (devType.equals("DH_DVR_N51") || devType.equals("DH_DVR_N5")) {
                        CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                        return bRet;
                    } else {
                        devInfo.mExtraMap = new HashMap<Integer, Integer>();
                    }
                }
            }
        }

        If_ImageSizeMask_Assisting:
        {
            // getExtStream fills a 64-entry mask array and returns the stream capability value.
            // Both are cached only if the check below passes.
            if (devInfo.ImageSizeMask_Assi == null) {
                AV_IN_Config in = new AV_IN_Config();
                AV_OUT_Config out = new AV_OUT_Config();
                in.type = E_ConfigType.MEDIA_CAPABILITY;
                CFG_MediaAbility ability = new CFG_MediaAbility();
                ability.nInfoType = -46;
                ability.nChannelID = 1;
                in.value = ability;
                bRet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev, in, out);

                if (!bRet) {
                    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                    return bRet;
                }

                boolean bStream_Can_Set_1080P = false;
                int[] ImageSizeMask_Assi = new int[64];
                int StreamCap = NativeProtocolHelper.getExtStream((byte[]) out.value,
                        ImageSizeMask_Assi);
                // At least one positive mask entry is required. If all 64 entries are zero, the
                // call fails and nothing is cached, so the query runs again on the next call.
                for (int i = 0; i < ImageSizeMask_Assi.length; i++) {
                    if (ImageSizeMask_Assi[i] > 0) {
                        bStream_Can_Set_1080P = true;
                        break;
                    }
                }

                if (!bStream_Can_Set_1080P) {
                    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                    return false;
                }
                devInfo.StreamCap = StreamCap;
                devInfo.ImageSizeMask_Assi = ImageSizeMask_Assi;
            }
        }

        If_MaxEncodePower_MaxSupportChannel:
        {
            // If either limit is still -1, both are refreshed from normal config 0x10, subtype
            // 0x01, parsed as a DSP capability record at offset 0.
            if (devInfo.MaxEncodePower == -1 || devInfo.MaxSupportChannel == -1) {
                AV_IN_Config in = new AV_IN_Config();
                AV_OUT_Config out = new AV_OUT_Config();
                in.type = E_ConfigType.NORMAL_CFG;
                in.nNormalCfgType = 0x10;
                in.nNormalCfgSubType = 0x01;
                bRet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev, in, out);

                if (!bRet) {
                    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                    return bRet;
                }

                ClassDevDspCap cap = NativeProtocolHelper.getDevDspCap((byte[]) out.value, 0);
                devInfo.MaxEncodePower = cap.MaxEncodePower;
                devInfo.MaxSupportChannel = cap.MaxSupportChannel;
            }
        }

        // Uses the channel id, possibly rewritten to 0 above. This method returns true regardless
        // of the calculation's own result.
        calcDSPEncodeCap(dev, stIn, stOut);

        return true;
    }

    private boolean getRemoteConfigCaps(CDevice dev, AV_IN_ConfigCaps stIn, AV_OUT_ConfigCaps stOut) {

        boolean bRet = false;

        // Asks the device for capabilities directly. The request carries the channel, the stream
        // type and the caller's current encode list, and the device's answer is used without local
        // calculation.
        EM_GetConfigCapsRequest emGetConfigCapsRequest = new EM_GetConfigCapsRequest();
        EM_GetConfigCapsResponse emGetConfigCapsResponse = new EM_GetConfigCapsResponse();

        int m_nSequence = SequenceHelper.getNextID();
        emGetConfigCapsRequest.m_nSequenceID = m_nSequence;
        emGetConfigCapsRequest.m_session = dev.getDevInfo().sessionId;
        emGetConfigCapsRequest.mChannelID = stIn.channelId;
        emGetConfigCapsRequest.mConfig = stIn.encodeArray;
        emGetConfigCapsRequest.mStreamType = stIn.streamType;

        int ret = dev.pushAsSequenceOperate(emGetConfigCapsRequest, emGetConfigCapsResponse, m_nSequence,
                CManager.instance().getNetWorkParam().nWaitTime);
        if (ret != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
        } else {
            // Success needs both a zero code and mRetResult true. Only then is mCapabilities
            // copied into stOut.
            if (emGetConfigCapsResponse.mRetCode == 0) {
                if (emGetConfigCapsResponse.mRetResult) {
                    stOut.Capabilities = emGetConfigCapsResponse.mCapabilities;
                    bRet = true;
                }
            } else {
                switch (emGetConfigCapsResponse.mRetCode) {
                    case 4: {
                        CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                        break;
                    }
                    case 3: {
                        CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                        break;
                    }
                    case 2: {
                        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                        break;
                    }
                    case 1: {
                        CManager.instance().setLastError(-1);
                        break;
                    }
                    default: {
                        CManager.instance().setLastError(-2);
                        break;
                    }
                }
            }
        }

        return bRet;
    }

    private boolean getF5ConfigCaps(CDevice dev, AV_IN_ConfigCaps stIn, AV_OUT_ConfigCaps stOut) {

        // Fetches the device's DspEncodeCap JSON for the channel, copies each present field onto
        // the cached device info, and then runs the same local calculation as the binary path.
        boolean bRet = false;
        // 获取DspEncodeCap
        NewConfigGetRequest newConfigGetRequest = new NewConfigGetRequest();
        NewConfigGetResponse newConfigGetResponse = new NewConfigGetResponse();

        int m_nSequence = SequenceHelper.getNextID();
        newConfigGetRequest.m_cfgName = "DspEncodeCap";
        newConfigGetRequest.m_nChannel = stIn.channelId;
        newConfigGetRequest.m_nSequence = m_nSequence;

        int ret = dev.pushAsSequenceOperate(newConfigGetRequest, newConfigGetResponse, m_nSequence,
                CManager.instance().getNetWorkParam().nWaitTime);
        // A failed push returns false with AV_NET_WAIT_TIMEOUT, before any cached field is
        // touched.
        if (ret != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return bRet;
        }

        Afk_dvrdevice_info devInfo = dev.getDevInfo();

        try {
            // The reply must contain a top-level DspEncodeCap object. If it is missing,
            // getJSONObject throws, and the catch below returns false.
            String string = new String(newConfigGetResponse.m_buffer, "utf-8");
            JSONObject jsonObject = new JSONObject(string);
            JSONObject encodeCap = jsonObject.getJSONObject("DspEncodeCap");
            // Every field is optional, and an absent one keeps the previously cached value. A zero
            // in this mask, ImageSizeMask, MaxEncodePower or MaxSupportChannel returns false, but
            // the zero has already been stored on devInfo.
            if (encodeCap.has("EncodeModeMask")) {
                devInfo.EncodeModeMask = encodeCap.getInt("EncodeModeMask");
                if (devInfo.EncodeModeMask == 0) {
                    return bRet;
                }
            }
            if (encodeCap.has("ImageSizeMask")) {
                devInfo.ImageSizeMask = encodeCap.getInt("ImageSizeMask");
                if (devInfo.ImageSizeMask == 0) {
                    return bRet;
                }
            }
            if (encodeCap.has("EncodeCap")) {
                devInfo.mbEncodeCap = encodeCap.getInt("EncodeCap");
            }
            if (encodeCap.has("StreamCap")) {
                devInfo.StreamCap = encodeCap.getInt("StreamCap");
            }
            // Replaced only by a non-empty array. Its length follows the JSON array, not the 64
            // entries the binary path allocates.
            if (encodeCap.has("ImageSizeMask_Assi")) {
                JSONArray jsonArray = encodeCap.getJSONArray("ImageSizeMask_Assi");
                if (jsonArray != null && jsonArray.length() > 0) {
                    devInfo.ImageSizeMask_Assi = new int[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int imgMask = jsonArray.getInt(i);
                        devInfo.ImageSizeMask_Assi[i] = imgMask;
                    }
                }
            }
            if (encodeCap.has("MaxEncodePower")) {
                devInfo.MaxEncodePower = encodeCap.getInt("MaxEncodePower");
                if (devInfo.MaxEncodePower == 0) {
                    return bRet;
                }
            }
            if (encodeCap.has("MaxSupportChannel")) {
                devInfo.MaxSupportChannel = encodeCap.getInt("MaxSupportChannel");
                if (devInfo.MaxSupportChannel == 0) {
                    return bRet;
                }
            }
        } catch (Exception e) {
            // Parse errors return false. No last error is set on this path.
            e.printStackTrace();
            return bRet;
        }

        // NVR devices always compute channel 0, and the value is written back into the caller's
        // stIn.
        int chnId = stIn.channelId;
        if (dev.getDevInfo().szDevType.contains("NVR")) {
            chnId = 0;
        }
        stIn.channelId = chnId;

        calcDSPEncodeCap(dev, stIn, stOut);

        bRet = true;
        return bRet;
    }

    /**
     * Builds a single EncodeCapabilities with one main-stream entry and one extra-stream entry for
     * stIn.channelId. It uses that channel's current settings and the device facts cached by the
     * caps paths. stIn.encodeArray must hold an entry for that channel.
     */
    private boolean calcDSPEncodeCap(CDevice dev, AV_IN_ConfigCaps stIn, AV_OUT_ConfigCaps stOut) {

        boolean bRet = false;

        Afk_dvrdevice_info devInfo = dev.getDevInfo();

        // Inverted from devInfo.ispal and later passed as 1 when true. For example, ispal true
        // gives isPal false, and 0 is passed, which matches the 0-for-PAL argument in
        // getBinaryConfig.
        boolean isPal = devInfo.ispal ? false : true;

        String devType = devInfo.szDevType;

        List<EncodeCapabilities> lists = new ArrayList<EncodeCapabilities>();
        EncodeCapabilities encodeCapabilities = new EncodeCapabilities();

        List<Encode> oncodeList = stIn.encodeArray;
        // Every channel is converted, not only the requested one, because getMaxFrame receives the
        // whole option array.
        ClassEncodeOption[] oencodeOption = new ClassEncodeOption[oncodeList.size()];

        for (int i = 0; i < oencodeOption.length; i++) {
            Encode encode = oncodeList.get(i);
            ClassEncodeOption encodeOption = EncodeManagerParser.encodeToBinary(encode);
            oencodeOption[i] = encodeOption;
        }

        // channelId indexes both the converted array and the original list, so it must be below
        // the list size. Both caps paths turn -1 into 0 before calling here.
        ClassEncodeOption encOpt = oencodeOption[stIn.channelId];
        // The main encode-mode string combines the binary encode mode with the main format's
        // VideoProfile.
        String VideoProfile = oncodeList.get(stIn.channelId).mainFormat[0].VideoProfile;
        String szEncodeMode = LocalConfigCapUtil.getEncodeModeStr(encOpt.mainEncodeMode,
                VideoProfile);

        boolean isExtraStream = false;
        boolean isSupportStream = true;
        // Any device type containing IPC is flagged as not supporting the stream option for the
        // bit-rate lookup.
        if (devType.contains("IPC"))
            isSupportStream = false;

        // GetImageBitRate returns a pair: index 0 is the minimum bit rate and index 1 is the
        // maximum.
        int[] result = LocalConfigCapUtil.GetImageBitRate(encOpt.mainImageSize, encOpt.mainFrames,
                encOpt.mainIFrameInterval, isPal == true ? 1 : 0, szEncodeMode, isSupportStream);

        encodeCapabilities.mainFormat[0] = new EncodeCapOption();

        encodeCapabilities.mainFormat[0].BitRateMin = result[0];
        encodeCapabilities.mainFormat[0].BitRateMax = result[1];

        boolean isNeedSpecial = false;
        // Exact matches on three listed device type strings choose the special frame-rate rule.
        // All other types use the encode-power limits.
        if (devType.equals("DH_DVR_N51") || devType.equals("DH_DVR_N5") || devType.equals("DHIPC")) {
            isNeedSpecial = true;
        }

        // The special rule works from the channel count, the pre-capture table, the sizes and
        // frame counts, and the main resolution map. The general rule works from MaxEncodePower,
        // MaxSupportChannel, the protocol version, the encode-cap flag and every channel's
        // options.
        if (isNeedSpecial) {
            int specialMaxFrame = LocalConfigCapUtil.getSpecialMaxFrame(devType,
                    devInfo.channelcount, devInfo.mPreCapture, isPal == true ? 1 : 0,
                    encOpt.mainImageSize, encOpt.mainFrames, encOpt.ImageSize, isExtraStream,
                    devInfo.mMainMap);
            encodeCapabilities.mainFormat[0].FPSMax = specialMaxFrame;
        } else {
            encodeCapabilities.mainFormat[0].FPSMax = LocalConfigCapUtil.getMaxFrame(
                    devInfo.MaxEncodePower, devInfo.MaxSupportChannel, isPal == true ? 1 : 0,
                    devInfo.protocol_version, devType, devInfo.mbEncodeCap, stIn.channelId,
                    oencodeOption, isExtraStream, devInfo.mPreCapture);
        }
        encodeCapabilities.mainFormat[0].VideoCompressionTypes = LocalConfigCapUtil
                .getBaseEncode(devInfo.EncodeModeMask);
        // Main-stream resolutions come from ImageSizeMask, together with the parsed MainResolution
        // entries.
        encodeCapabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil
                .getMainResolutionType(devInfo.ImageSizeMask, devType, devInfo.mMainMap);

        // The second pass repeats the calculation for the extra stream. It uses the non-main
        // option fields, the extra format's VideoProfile and the extra resolution map.
        isExtraStream = true;
        String szEncodeModeExtra = LocalConfigCapUtil.getEncodeModeStr(encOpt.EncodeMode,
                oncodeList.get(stIn.channelId).extraFormat[0].VideoProfile);
        result = LocalConfigCapUtil.GetImageBitRate(encOpt.ImageSize, encOpt.Frames,
                encOpt.IFrameInterval, isPal == true ? 1 : 0, szEncodeModeExtra, isSupportStream);

        encodeCapabilities.extraFormat[0] = new EncodeCapOption();

        encodeCapabilities.extraFormat[0].BitRateMin = result[0];
        encodeCapabilities.extraFormat[0].BitRateMax = result[1];

        if (isNeedSpecial) {
            // Even for the extra stream, the special rule is given the main image size and frame
            // count along with the extra image size.
            int specialMaxFrame = LocalConfigCapUtil.getSpecialMaxFrame(devType,
                    devInfo.channelcount, devInfo.mPreCapture, isPal == true ? 1 : 0,
                    encOpt.mainImageSize, encOpt.mainFrames, encOpt.ImageSize, isExtraStream,
                    devInfo.mExtraMap);
            encodeCapabilities.extraFormat[0].FPSMax = specialMaxFrame;
        } else {
            encodeCapabilities.extraFormat[0].FPSMax = LocalConfigCapUtil.getMaxFrame(
                    devInfo.MaxEncodePower, devInfo.MaxSupportChannel, isPal == true ? 1 : 0,
                    devInfo.protocol_version, devType, devInfo.mbEncodeCap, stIn.channelId,
                    oencodeOption, isExtraStream, devInfo.mPreCapture);
        }
        encodeCapabilities.extraFormat[0].VideoCompressionTypes = LocalConfigCapUtil
                .getBaseEncode(devInfo.EncodeModeMask);
        // Extra-stream resolutions depend on the ImageSizeMask_Assi array and the current main
        // image size, so changing the main resolution can change what the extra stream offers.
        encodeCapabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil
                .getSubResolutionType(devInfo.ImageSizeMask_Assi, encOpt.mainImageSize,
                        devInfo.mbEncodeCap, isPal == true ? 1 : 0, devType, devInfo.mExtraMap);

        lists.add(encodeCapabilities);
        // The output is always a one-element list whose entry describes only the requested
        // channel.
        stOut.Capabilities = lists;
        bRet = true;

        return bRet;
    }

}
