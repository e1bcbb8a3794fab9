/*
 * Builds a 72-byte snapshot command. Its 32-byte header has 0x11 at byte 0, 0x0a at byte 28 and
 * the 40-byte extension length as a DWORD at offset 4. The snapshot parameters from the setters
 * follow as consecutive DWORDs. The setters only store values, which are read when Serialize runs,
 * so all of them must be called first.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

public class CapturePictureRequest implements IPDU
{
	private static final int EXTLEN =40;
	private int type;
	private int mode;
	private int cmdSerial;
	private int channelId;
	private int quality;
	private int start;
	private int interSnap;
	private int imageSize;
	@Override
	public boolean Deserialize(byte[] data)
	{
		return false;
	}

	@Override
	public byte[] Serialize()
	{
		// 32 header bytes plus EXTLEN gives 72; the parameters written from offset 32 end at
		// offset 60, leaving the rest zero.
		byte[] b = new byte[ 32 + EXTLEN];
        b[0] = 0x11;
        b[28] = 0x0a;
        ExtByte.DWORD(b, 4, EXTLEN);
        type = 1;
        //主动抓图
        if(type == 0) {
	        if(mode != -1) {
	            b[8 + channelId] = 0x1;
	        }else {
	            b[8 + channelId] = 0x0;
	        }
	        ExtByte.DWORD(b, 32, channelId);
	        ExtByte.DWORD(b, 36, quality);
	        ExtByte.DWORD(b, 40, imageSize);
	        ExtByte.DWORD(b, 44, mode);
	        ExtByte.DWORD(b, 48, interSnap);
	        ExtByte.DWORD(b, 52, cmdSerial);
        } else { //定时抓图
        	// start is derived from mode: any mode except -1 gives 1, so mode 0xf gives start 1
        	// and mode -1 gives 0.
        	if (mode != -1) {
        		start = 0x01;
        	} else {
        		start = 0x0;
        	}
        	// Order from offset 32 in 4-byte steps: channel, quality, image size, mode, interval,
        	// serial, start.
        	ExtByte.DWORD(b, 32, channelId);
        	ExtByte.DWORD(b, 36, quality);
        	ExtByte.DWORD(b, 40, imageSize);
        	ExtByte.DWORD(b, 44, mode);
        	ExtByte.DWORD(b, 48, interSnap);
        	ExtByte.DWORD(b, 52, cmdSerial);
        	ExtByte.DWORD(b, 56, start);
        }


		
		return b;
	}
	/**
	 * 指定抓图通道
	 * @param channelId
	 */
	public void setChannelId(int channelId) {
	    this.channelId = channelId;
	} 
	/**
	 * 指定每一个通道抓图序列号
	 * @param cmdSerial
	 */
	public void setCmdSerial(int cmdSerial) {
	    this.cmdSerial = cmdSerial;
	}
	/**
	 * 图片的大小
	 * 0- QCIF; 1- CIF; 2- HD1;
	 * 3- D1;   4- 720p; 5- 1080p;
	 * 6- 1080i
	 * @param size
	 */
	public void setImageSize(int size) {
	    this.imageSize = size;
	}
	/**
	 * 定时抓图的间隔时间
	 * @param time
	 */
	public void setInterSnap(int time) {
	    interSnap = time;
	}
	/**
	 * 报警抓图标志:1(alarm) 2(net alarm) 0xf(request) ...
	 * @param mode
	 */
	public void setMode(int mode) {
	    this.mode = mode;
	}
	/**
	 * 图片质量
	 * @param quality
	 */
	public void setQuality(int quality) {
	    this.quality = quality;
	}
	/**
	 * 请求类型：1表示定时抓图，主动抓图不需要设置，则填0
	 * @param type
	 */
	public void setType(int type) {
	    this.type = type;
	}
}
