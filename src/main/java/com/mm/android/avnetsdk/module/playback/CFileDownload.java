package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.DownloadFileStartRequest;
import com.mm.android.avnetsdk.protocolstack.DownloadFileStopRequest;

/**
 * Starts or stops the transfer of one record file of a channel. The device then streams the file
 * as 0xBB packets, which COperateData hands to the CPlayBack of the channel. Protocol 6 and above
 * send the requests as F4 text on the playback's sub-connection id.
 */
public class CFileDownload {
	private CDevice m_device = null;
	private int m_nDownloadByTime = 0;
	private RecordFileInfo m_fileInfo = null;
	private int m_nChannelID = 0;
	private int m_nProtocolVersion = 5;
	private int m_nConnectID = -1;

	/**
	 * nDownloadByTime 1 asks the device for the time span of the file rather than the file.
	 * fileInfo may be null when only a stop is sent.
	 */
	public CFileDownload(CDevice device, int nDownloadByTime, RecordFileInfo fileInfo, int nChannelID,
			int nProtocolVersion, int nConnectID) {
		m_device = device;
		m_nDownloadByTime = nDownloadByTime;
		m_fileInfo = fileInfo;
		m_nChannelID = nChannelID;
		m_nProtocolVersion = nProtocolVersion;
		m_nConnectID = nConnectID;
	}

	/**
	 * bDecodeSelf tells whether the stream is played here or written to a file; the device sends
	 * the same full-rate stream either way.
	 */
	public boolean startDownload(boolean bDecodeSelf) {
		if (m_device == null || m_device.isDisConnect() || m_fileInfo == null) {
			return false;
		}
		DownloadFileStartRequest request = new DownloadFileStartRequest();
		request.m_nChannelID = m_nChannelID;
		request.m_recordInfo = m_fileInfo;
		request.m_byteCutFrameRate = 0;
		request.m_nDownloadByTime = m_nDownloadByTime;
		request.mProtocalVer = m_nProtocolVersion;
		request.mConnectId = m_nConnectID;

		COperate operate = new COperate();
		operate.setSendPDU(request);
		return m_device.pushOperate(operate) >= 0;
	}

	public boolean stopDownload() {
		if (m_device == null || m_device.isDisConnect()) {
			return false;
		}
		DownloadFileStopRequest request = new DownloadFileStopRequest();
		request.m_nChannelID = m_nChannelID;
		request.mProtocalVer = m_nProtocolVersion;
		request.mConnectId = m_nConnectID;

		COperate operate = new COperate();
		operate.setSendPDU(request);
		return m_device.pushOperate(operate) >= 0;
	}
}
