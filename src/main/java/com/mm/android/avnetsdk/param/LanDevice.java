/*
 * Holds the descriptive fields of a device seen on the local network, its IPv4 and IPv6 settings
 * in nested NetWorkInfo objects, and the user name and password used for it, with getters that
 * pass those credentials through the SDK's Base64 encoder.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avnetsdk.utilty.Base64;

/**
 * 局域网设备
 *
 */
public class LanDevice {
    public String MAC;
    public String machineName;
    public String deviceClass;
    public String deviceType;
    public String serialNo;
    public String hardwareID;
    public String version;
    public String online;
    public String uuid;
    public String definition;
    
    public NetWorkInfo IPV4;
    public String machineAddress;
    public String machineGroup;
    public String manufacturer;
    public int port;
    public String videoInputChannels;
    public String audioInputChannels;
    public String vendor;
    
    
    /**
     * Inner, not static, so each instance needs an enclosing LanDevice, created as device.new
     * NetWorkInfo().
     */
    public class NetWorkInfo{
        public boolean DHCPEnable;
        public String IPAddress;
        public String subnetMask;
        public String gateway;
		@Override
		public String toString() {
			return "NetWorkInfo [DHCPEnable=" + DHCPEnable + ", IPAddress=" + IPAddress + ", subnetMask=" + subnetMask
					+ ", gateway=" + gateway + "]";
		}
    }
    
    public boolean centralizationManager;
    public String managedCMS;
    
    public NetWorkInfo IPV6;
    
    public String username;
    public String password;
    
    /**
     * Returns Base64.encode applied to the stored password, with no other transformation.
     */
    public String getEncryptedPasswrod() {
        return Base64.encode(password);
    }
    
    public String getEncryptedUsername() {
        return Base64.encode(username);
    }

	@Override
	public String toString() {
		// Prints IPV4 first through NetWorkInfo.toString, or "null" when unset, and leaves out
		// username and password.
		return "LanDevice (" + IPV4 + ")[machineName=" + machineName + ", deviceClass=" + deviceClass + ", deviceType="
				+ deviceType + ", serialNo=" + serialNo + ", hardwareID=" + hardwareID + ", version=" + version
				+ ", online=" + online + ", uuid=" + uuid + ", MAC=" + MAC + ", definition=" + definition
				+ ", audioInputChannels=" + audioInputChannels + ", videoInputChannels=" + videoInputChannels
				+ ", machineAddress=" + machineAddress + ", machineGroup=" + machineGroup + ", manufacturer="
				+ manufacturer + ", port=" + port + ", vendor=" + vendor + ", centralizationManager="
				+ centralizationManager + ", managedCMS=" + managedCMS + ", IPV6=" + IPV6 + "]";
	}
}
