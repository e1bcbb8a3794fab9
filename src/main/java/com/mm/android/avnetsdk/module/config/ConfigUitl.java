/*
 * Works out which config protocol a device uses for a method or config name: f6, f5, binary, or
 * error. Probe results are cached on the device's info object. getVersionType first finds the
 * device generation through getDeviceVersion, cached in mVersion. For V3 devices it then checks
 * the listed methods in mMethodMap; for V2 devices it queries system info type 26.
 * getConfigMemberVersionType narrows an f6 answer by checking the config name against
 * mConfigMemberNames. The method and member caches are filled only when null. Lookup misses fall
 * back to the V2 probe, which records its answer in config_vresion.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_IN_SystemInfo;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;

import java.util.HashMap;
import java.util.List;

public class ConfigUitl
{
    /**
     * V3 is chosen for devices reporting PROTOCOLFRAMEWORK V3_1, and V2 for any other successful
     * answer.
     */
    public enum DeviceVersion
    {
        V2, V3
    }

    /**
     * The name list is stored as keys with null values, so the map works as a set. A null list
     * returns false and leaves the cache unset, so a later call retries. With a non-null list the
     * cache is built even if bResult is false, and bResult is still returned.
     */
    private static boolean getConfigMemberNames(CDevice device, String strCfgName)
    {
        AV_IN_NewConfig configIn = new AV_IN_NewConfig();
        configIn.strCfgName = strCfgName;
        configIn.nChannelID = -1;
        AV_OUT_NewConfig configOut = new AV_OUT_NewConfig();

        boolean bResult = CManager.instance().getConfigMdl().AV_GetMethodNames(device, configIn, configOut);
        List<String> configList = (List<String>) configOut.value;

        if (configList == null)
        {
            return false;
        }

        device.getDevInfo().mConfigMemberNames = new HashMap<>();

        for (String it : configList)
        {
            device.getDevInfo().mConfigMemberNames.put(it, null);
        }

        return bResult;
    }

    /**
     * A null type, meaning the probe failed or was cut short, becomes error. An f6 answer is
     * rechecked against the config name, always with "configManager.getConfig" as the method. f5
     * and binary pass through unchanged.
     */
    public static Afk_dvrdevice_info.ProtocolType getConfigMemberVersionType(CDevice device, String methodName,
            String configName)
    {
        Afk_dvrdevice_info.ProtocolType protocolType = getVersionType(device, methodName);

        if (protocolType == null)
        {
            protocolType = Afk_dvrdevice_info.ProtocolType.error;
        }
        else if (protocolType == Afk_dvrdevice_info.ProtocolType.f6)
        {
            protocolType = getV3CmdTypeByConfigName(device, "configManager.getConfig", configName);
        }

        return protocolType;
    }

    private static DeviceVersion getDeviceVersion(CDevice device)
    {
        if (device.getDevInfo().mVersion != null)
        {
            return device.getDevInfo().mVersion;
        }

        AV_IN_SysInfo configIn = new AV_IN_SysInfo();
        AV_OUT_SysInfo configOut = new AV_OUT_SysInfo();
        configIn.nType = 26;

        // A device reporting PROTOCOLFRAMEWORK "V3_1" uses the V3 protocol, any other answer means V2
        configIn.value = "deviceFun";
        boolean nResult = CManager.instance().getSysInfoMdl().getSystemInfo(device, configIn, configOut);
        // Both failure branches return null without caching, so the next call probes again.
        if (!nResult)
        {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return null;
        }
        else if (!configOut.success)
        {
            CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
            return null;
        }
        else
        {
            // configOut.val must be a HashMap here, or the cast throws.
            HashMap<String, String> maps = (HashMap<String, String>) configOut.val;
            if (maps.containsKey("PROTOCOLFRAMEWORK"))
            {
                if (maps.get("PROTOCOLFRAMEWORK").equals("V3_1"))
                {
                    device.getDevInfo().mVersion = DeviceVersion.V3;
                    return DeviceVersion.V3;
                }
            }
        }

        // 不支持扩展版本(默认走旧协议接口)
        CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
        // The V2 result is cached like V3. AV_Unsupport_Error stays set as the last error even
        // though a valid version is returned.
        device.getDevInfo().mVersion = DeviceVersion.V2;
        return DeviceVersion.V2;
    }

    /**
     * Fills mMethodMap as a set of the method names the device lists. A null list returns false
     * and leaves the cache unset.
     */
    private static boolean getSystemMethodList(CDevice device)
    {
        AV_IN_SystemInfo config = new AV_IN_SystemInfo();
        config.strCfgName = "system.listMethod";
        AV_OUT_SysInfo configOut = new AV_OUT_SysInfo();

        boolean bResult = CManager.instance().getSysInfoMdl().AV_GetSystemInfo(device, config, configOut);
        if (bResult)
        {
            List<String> list;

            list = (List<String>) configOut.val;

            if (list == null)
            {
                return false;
            }

            device.getDevInfo().mMethodMap = new HashMap<>();

            for (String item : list)
            {
                device.getDevInfo().mMethodMap.put(item, null);
            }
        }

        return bResult;
    }

    /**
     * methodName is not used. If a no-permission error is already the last error, this returns
     * null without probing.
     */
    public static Afk_dvrdevice_info.ProtocolType getV2CmdType(CDevice device, String methodName)
    {
        long error = CManager.instance().getLastError();
        if (error == AVNetSDK.AV_NO_PERMISSION)
        {
            CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
            return null;
        }

        // A true answer to info type 26 selects F5, anything else falls back to binary
        AV_IN_SysInfo configIn = new AV_IN_SysInfo();
        AV_OUT_SysInfo configOut = new AV_OUT_SysInfo();
        configIn.nType = 26;
        boolean bResult;

        bResult = CManager.instance().getSysInfoMdl().getSystemInfo(device, configIn, configOut);
        if (bResult && configOut.success)
        {
            // Here type 26 is sent without the "deviceFun" value, and the answer is unboxed as a
            // Boolean. A non-Boolean value throws ClassCastException, and null throws
            // NullPointerException.
            boolean ret = (Boolean) configOut.val;
            if (ret)
            {
                if (device.getDevInfo() != null)
                {
                    device.getDevInfo().config_vresion = Afk_dvrdevice_info.ProtocolType.f5;
                }
                return Afk_dvrdevice_info.ProtocolType.f5;
            }
        }

        // A failed call, an unsuccessful answer, or false all select binary.
        if (device.getDevInfo() != null)
        {
            device.getDevInfo().config_vresion = Afk_dvrdevice_info.ProtocolType.binary;
        }
        return Afk_dvrdevice_info.ProtocolType.binary;
    }

    /**
     * A method list that cannot be loaded yields error.
     */
    public static Afk_dvrdevice_info.ProtocolType getV3CmdType(CDevice device, String methodName)
    {
        if (device.getDevInfo().mMethodMap == null)
        {
            if (!getSystemMethodList(device))
            {
                return Afk_dvrdevice_info.ProtocolType.error;
            }
        }

        // encode.getConfigCaps needs both the method and an Encode config member.
        // mConfigMemberNames is loaded here when missing; if it still cannot be loaded, the V2
        // probe decides.
        if (methodName.equals("encode.getConfigCaps"))
        {
            if (device.getDevInfo().mMethodMap.containsKey(methodName))
            {
                if (device.getDevInfo().mConfigMemberNames == null)
                {
                    getConfigMemberNames(device, "");
                }
                if (device.getDevInfo().mConfigMemberNames != null)
                {
                    if (device.getDevInfo().mConfigMemberNames.containsKey("Encode"))
                    {
                        return Afk_dvrdevice_info.ProtocolType.f6;
                    }
                }
            }

            return getV2CmdType(device, methodName);
        }
        else if (device.getDevInfo().mMethodMap.containsKey(methodName))
        {
            return Afk_dvrdevice_info.ProtocolType.f6;
        }

        return getV2CmdType(device, methodName);
    }

    /**
     * Example: configName "Encode" in the member set gives f6. A name not in the set goes to the
     * V2 probe, giving f5, binary, or null. A member list that cannot be loaded gives error.
     */
    public static Afk_dvrdevice_info.ProtocolType getV3CmdTypeByConfigName(CDevice device, String methodName,
            String configName)
    {
        if (device.getDevInfo().mConfigMemberNames == null)
        {
            if (!ConfigUitl.getConfigMemberNames(device, ""))
            {
                return Afk_dvrdevice_info.ProtocolType.error;
            }
        }

        if (device.getDevInfo().mConfigMemberNames.containsKey(configName))
        {
            return Afk_dvrdevice_info.ProtocolType.f6;
        }

        return getV2CmdType(device, methodName);
    }

    /**
     * Returns null when the device generation cannot be determined. In that case the last error
     * was set by getDeviceVersion.
     */
    public static Afk_dvrdevice_info.ProtocolType getVersionType(CDevice device, String methodName)
    {
        Afk_dvrdevice_info.ProtocolType type = null;

        DeviceVersion version = getDeviceVersion(device);

        if (version == null)
        {
            return type;
        }

        switch (version)
        {
        case V3:
            type = getV3CmdType(device, methodName);
            break;
        case V2:
            type = getV2CmdType(device, methodName);
            break;
        }

        return type;
    }
}
