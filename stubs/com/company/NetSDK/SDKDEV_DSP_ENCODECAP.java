// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): encode capabilities
// read with INetSDK.QueryDevState (type FinalVar.SDK_DEVSTATE_DSP).
package com.company.NetSDK;

public class SDKDEV_DSP_ENCODECAP {
	/** Bit n: encode mode n (EncodeManger.ENCODE_MODE order). */
	public int dwEncodeModeMask;
	/** Bit n: main-stream resolution n (ResolutionTransform order). */
	public int dwImageSizeMask;
	/** Per main-stream resolution n, the extra-stream resolutions allowed with it. */
	public int[] dwImageSizeMask_Assi = new int[32];
}
