// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK).
package com.company.NetSDK;

public class CFG_RECT {
	public int nLeft;
	public int nTop;
	public int nRight;
	public int nBottom;
}
