// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): encode capabilities
// read as the new-style config FinalVar.CFG_CMD_HDVR_DSP.
package com.company.NetSDK;

public class CFG_DSPENCODECAP_INFO {
	public int dwEncodeModeMask;
	public int dwImageSizeMask;
	public int[] dwImageSizeMask_Assi = new int[32];
}
