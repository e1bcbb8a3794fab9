// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK).
package com.company.NetSDK;

public class CFG_RGBA {
	public int nRed;
	public int nGreen;
	public int nBlue;
	public int nAlpha;
}
