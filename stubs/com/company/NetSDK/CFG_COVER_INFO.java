// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): one privacy-mask block.
package com.company.NetSDK;

public class CFG_COVER_INFO {
	public boolean abBlockType;
	public boolean abEncodeBlend;
	public boolean abPreviewBlend;
	public int nBlockType;
	public int nEncodeBlend;
	public int nPreviewBlend;
	public CFG_RECT stuRect = new CFG_RECT();
	public CFG_RGBA stuColor = new CFG_RGBA();
}
