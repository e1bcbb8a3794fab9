// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): picture colour of a
// channel.
package com.company.NetSDK;

public class CFG_COLOR_INFO {
	public int nBrightness;
	public int nContrast;
	public int nSaturation;
	public int nHue;
	public int nGain;
	public boolean bGainEn;
}
