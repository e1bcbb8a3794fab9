/*
 * Represents one snapshot session on a device channel. Construction registers it with the device's
 * operate data. startCapture sends a capture request under a new sequence ID and clears buffered
 * data. stopCapture resends the same parameters with mode -1 under a given ID. onData gathers
 * picture payload from incoming packets and hands the whole buffer to the listener when a packet
 * with no payload arrives.
 */
package com.mm.android.avnetsdk.module.capturePicture;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Capture;
import com.mm.android.avnetsdk.param.IAV_CaptureDataListener;
import com.mm.android.avnetsdk.protocolstack.CapturePictureRequest;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CCapture implements AV_HANDLE {
	private CDevice mDevice;
	private AV_IN_Capture mInParam;
	private IAV_CaptureDataListener mListener;
	private int mChannelId;
	private byte[] mData;
	private int mPos;
	
	public CCapture(CDevice device, AV_IN_Capture inParam) {
		mDevice = device;
		mInParam = inParam;
		mDevice.getOperateData().addCapture(this);
	}
	
	private boolean sendRequest(AV_IN_Capture inParam, int SequenceID) {
		CapturePictureRequest request = new CapturePictureRequest();
		request.setChannelId(inParam.channelId);
		// The channel is recorded even when the send below fails.
		mChannelId = inParam.channelId;
		request.setCmdSerial(SequenceID);
		request.setImageSize(inParam.imageSize);
		request.setInterSnap(inParam.interSnap);
		request.setMode(inParam.mode);
		request.setQuality(inParam.quality);
		
		COperate cOperate = new COperate();
		cOperate.setSendPDU(request);

		if (mDevice == null || mDevice.isDisConnect()) {
			return false;
		}

		int ret = mDevice.pushOperate(cOperate);
		if (ret < 0) {
			return false;
		}

		return true;		
	}
	public int getChannelId() {
		return mChannelId;
	}

	/**
	 * 32字节hpNetSdk数据包头
	 */
	public void onData(byte[] data, int len) {
		// Packets shorter than the 32-byte header, or claiming more bytes than the array holds,
		// are dropped.
		if (data == null || len < 32 || len > data.length) {
			return;
		}
		int dataLength = len-32;
		// Channel is header byte 8 and send mode is header byte 25; both come from the final empty
		// packet.
		byte ch = data[8];
		byte sendMode = data[25];
		
		//剩余数据为0，退出解析，回调数据
		if (dataLength == 0) {
			// E.g. packets of 32+1000 and 32+500 bytes, then a bare 32-byte one, deliver one
			// 1500-byte picture. Only mPos is reset, so the next chunk starts a fresh array.
			if (mPos > 0 && mListener != null && mData != null) {
				mListener.captureData(ch, sendMode, mData);
			}
			
			mPos = 0;
			
			return;
		}

		if (mData == null) {
			mData = new byte[dataLength];
			System.arraycopy(data, 32, mData, 0, dataLength);
			mPos = dataLength;
		} else {
			// Each append allocates mPos + dataLength bytes and copies the old and new parts, so
			// mData's length equals mPos after every append.
			byte[] tmp = new byte[mPos + dataLength];
			System.arraycopy(mData, 0, tmp, 0, mPos);
			System.arraycopy(data, 32, tmp, mPos, dataLength);
			mData = tmp;
			mPos += dataLength;
		}
		return;
	}

	public void setCaptureListener(IAV_CaptureDataListener listener) {

		mListener = listener;
	}

	public int startCapture() {
		if (mInParam == null) {
			return -1;
		}
		
		int SequenceID = SequenceHelper.getNextID();

		boolean ret = sendRequest(mInParam, SequenceID);
		if (!ret) {
			return -1;
		}
		
		// The buffer is cleared only after the request went out; on failure the old data stays.
		mData = null;
		
		return SequenceID;
	}

	public boolean stopCapture(int SequenceID) {
		if (mInParam == null) {
			return false;
		}
		// The stop request is the capture request with mode -1. The caller's mode is restored
		// right after, so a later startCapture sends it again.
		int mode = mInParam.mode;
		mInParam.mode = -1;

		boolean ret = sendRequest(mInParam, SequenceID);
		mInParam.mode = mode;
		if (!ret) {
			return false;
		}
		
		return true;		
	}
}
