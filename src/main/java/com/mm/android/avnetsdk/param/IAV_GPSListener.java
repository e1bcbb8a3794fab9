/*
 * Callback that gets each AV_GPSInfo reading along with its CDevice.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avnetsdk.module.device.CDevice;

public interface IAV_GPSListener {
	public void dealGPS(CDevice device, AV_GPSInfo info);
}
