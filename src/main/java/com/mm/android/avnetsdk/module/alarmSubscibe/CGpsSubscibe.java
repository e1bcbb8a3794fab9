/*
 * Holds one GPS subscription on a device. sendGpsSubscibe pushes a subscribe request and, on
 * success, registers this object in the device's operate data; onData then parses comma-separated
 * GPS text into an AV_GPSInfo and passes it to the listener. stopGpsSubscibe pushes the same
 * request type with start false and both times zero. The listener must be set before data arrives,
 * or onData returns -1.
 */
package com.mm.android.avnetsdk.module.alarmSubscibe;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.AV_GPSInfo;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.IAV_GPSListener;
import com.mm.android.avnetsdk.protocolstack.GPSSubscribeRequest;

import java.io.UnsupportedEncodingException;

public class CGpsSubscibe implements AV_HANDLE{
	private CDevice mDevice;
	private IAV_GPSListener mGpsListener;
	public CGpsSubscibe(CDevice device) {
		mDevice = device;
	}
	/**
	 *  原始数据为逗号分隔的字段:
	 纬度 经度 轨迹速度 高度 方向 分钟 天线状态 定位状态 星数
	 */
	public int onData(byte[] data, int offset, int len) {
		if (mGpsListener == null || mDevice == null) {
			return -1;
		}
		
		String s = null;
		try {
			s = new String(data, offset, len, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		
		AV_GPSInfo info = new AV_GPSInfo();
		// A record with fewer than nine fields throws ArrayIndexOutOfBoundsException, and a
		// non-numeric field throws NumberFormatException.
		String[] array = s.split(",");
		// Coordinates arrive as offset integers in millionths of a degree, e.g. latitude 120000000
		// gives (120000000 - 90000000) / 1000000 = 30.0 and longitude 300000000 gives (300000000 -
		// 180000000) / 1000000 = 120.0.
		info.latidude = (Long.parseLong(array[0]) - 90000000.0) / 1000000;
		info.longitude = (Long.parseLong(array[1]) - 180000000.0) / 1000000;
		info.speed = Long.parseLong(array[2]);
		info.height = Long.parseLong(array[3]);
		info.angle = Long.parseLong(array[4]);
		// Index 5 (minutes) is skipped; for the two state flags, only the text "1" means true.
		info.antennaState = array[6].equals("1");
		info.orientationState = array[7].equals("1");
		info.starCount = Integer.parseInt(array[8]);
		mGpsListener.dealGPS(mDevice, info);
		
		
		return 0;
	}

	public boolean sendGpsSubscibe(boolean start, int keepTime, int interlTime) {

		GPSSubscribeRequest request = new GPSSubscribeRequest(start, keepTime, interlTime);
		
		COperate cOperate = new COperate();
		cOperate.setSendPDU(request);

		// The request is built first, but nothing is sent to a null or disconnected device.
		if (mDevice == null || mDevice.isDisConnect()) {
			return false;
		}

		int ret = mDevice.pushOperate(cOperate);
		if (ret < 0) {
			return false;
		}

		
		// Registration happens only after the push succeeded.
		mDevice.getOperateData().setGps(this);

		return true;
	}
	
	public void setGpsListener(IAV_GPSListener listener) {
		mGpsListener = listener;
		
	}

	public void stopGpsSubscibe() {
		GPSSubscribeRequest request = new GPSSubscribeRequest(false, 0, 0);
		
		COperate cOperate = new COperate();
		cOperate.setSendPDU(request);

		if (mDevice == null || mDevice.isDisConnect()) {
			return;
		}
		
		// The push result is not checked, so the caller gets no sign of failure.
		mDevice.pushOperate(cOperate);
	}

}
