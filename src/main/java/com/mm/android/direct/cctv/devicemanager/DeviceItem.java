package com.mm.android.direct.cctv.devicemanager;

/**
 * A device found by the LAN search: the key it was found under, its serial number and, when it
 * reported one, its IP address.
 */
public class DeviceItem {
    private String deviceId;
    private String serialNo;
    private String ip;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
