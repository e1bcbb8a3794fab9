// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the account given to
// an uninitialised device (INetSDK.InitDevAccount / InitDevAccountByIP).
package com.company.NetSDK;

public class NET_IN_INIT_DEVICE_ACCOUNT {
	public byte byInitStatus;
	public byte byPwdResetWay;
	public byte[] szMac = new byte[40];
	public byte[] szUserName = new byte[128];
	public byte[] szPwd = new byte[128];
	public byte[] szCellPhone = new byte[32];
	public byte[] szMail = new byte[64];
}
