// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): an on-screen title.
package com.company.NetSDK;

public class CFG_OSD_INFO {
	public boolean abShowEnable;
	public boolean bShowEnable;
	public CFG_RGBA stuFrontColor = new CFG_RGBA();
	public CFG_RGBA stuBackColor = new CFG_RGBA();
	public CFG_RECT stuRect = new CFG_RECT();
}
