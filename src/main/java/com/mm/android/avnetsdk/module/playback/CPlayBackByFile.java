/*
 * Searches a device for recordings in a time range and converts the results to RecordFileInfo.
 * getPlaybackRecordList is the entry point. It stores the query, runs the paged search in
 * getPlaybackFileList through the given CPlayBackFuncMdl, and converts the records with
 * transformDIRINFO2 into a list that is kept between calls. For record type 9,
 * SearchRecordProtocol first decides, and caches on the device, whether the newer query form is
 * used. getPlaybackFileList reads m_queryRecordParam, so that field must be set before it is
 * called.
 */
package com.mm.android.avnetsdk.module.playback;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.SearchRecordRequest;
import com.mm.android.avnetsdk.protocolstack.SearchRecordResponse;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;

import java.util.LinkedList;
import java.util.List;

/**
 * One list instance is reused, so a list returned earlier is cleared and refilled by the next
 * successful search.
 */
public class CPlayBackByFile
{
    //查询条件
	private AV_IN_QueryRecordInfo m_queryRecordParam = null;
    //查询到的所有文件
	private List<RecordFileInfo> m_lstFileInfo = null;
	
	/**
	 * Caches the record protocol on the device: -1 means not yet known, 3 means the newer query, 0
	 * means the older one. If the system-info query fails, nothing is cached and the next call
	 * queries again.
	 */
	private boolean SearchRecordProtocol(AV_HANDLE h) {
		boolean ret = false;
		CDevice device = (CDevice)h;
		int protocol = device.getInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type);
		if(-1 == protocol) {
			AV_IN_SysInfo in = new AV_IN_SysInfo();
			AV_OUT_SysInfo out = new AV_OUT_SysInfo();
			in.nType = 25;
			boolean ret1 = AVNetSDK.AV_QuerrySystemInfo(h, in, out);
			if(ret1) {
				RecordEnable inst = (RecordEnable)out.val;
				// Only an isSupportNewA5Query value of 1 selects protocol 3. A null result or any
				// other value stores 0.
				if(null != inst && 1 == inst.isSupportNewA5Query) {
					device.setInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type, 3);
					ret = true;
				}else {
					device.setInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type, 0);
				}
			}
		}else if(3 == protocol) {
			ret = true;
		}
		
		return ret;
	}

	//转换协议结果集
	private void transformDIRINFO2(List<DIRINFO2> lstdir) {
		// Created on first use and cleared afterwards, not replaced, so the same instance is kept.
		if(null == m_lstFileInfo) {
			m_lstFileInfo = new LinkedList<RecordFileInfo>();
		}
		m_lstFileInfo.clear();
		for(DIRINFO2 info : lstdir) {
			RecordFileInfo finfo = new RecordFileInfo();
			finfo.nCardNo = info.nCardNo;
			finfo.nAudioOrVideo = info.nAudioOrVideo;
			finfo.alarm = info.alarm;
			finfo.nFileSize = info.nFileSize;
			finfo.nStartCluster = info.nStartCluster;
			finfo.nDriveNo = info.nDriveNo;
			finfo.HInt = info.HInt;
			finfo.ImportantRecID = info.ImportantRecID;
			// Records whose nAudioOrVideo is 0 get record type 4 no matter what the device
			// reported.
			finfo.RecType = info.nAudioOrVideo == 0? 4 : info.RecType;
			
			finfo.startTime.nYear = info.nSYear;
			finfo.startTime.nMonth = info.nSMonth;
			finfo.startTime.nDay = info.nSDay;
			finfo.startTime.nHour = info.nSHour;
			finfo.startTime.nMinute = info.nSMin;
			finfo.startTime.nSecond = info.nSSec;
			
			finfo.endTime.nYear = info.nEYear;
			finfo.endTime.nMonth = info.nEMonth;
			finfo.endTime.nDay = info.nEDay;
			finfo.endTime.nHour = info.nEHour;
			finfo.endTime.nMinute = info.nEMin;
			finfo.endTime.nSecond = info.nESec;
			
			m_lstFileInfo.add(finfo);
		}
	}


	/**
	 * 获取录像文件列表
	 * */
	public List<RecordFileInfo> getPlayBackFileList() {
		// The same instance that getPlaybackRecordList puts into OutParam.recordFileList.
		return m_lstFileInfo;
	}

	/**
	 * Pages through the device's records. Each request starts at the end time of the last record
	 * seen, and the first request is marked 0 with later ones marked 1. Returns the collected
	 * DIRINFO2 list, which may be empty, or null on bad parameters or a failed request.
	 */
	public List<DIRINFO2> getPlaybackFileList(AV_HANDLE hLoginHandle,
			AV_IN_QueryRecordInfo inQueryParam,
			AV_OUT_QueryRecordInfo outQueryParam, CPlayBackFuncMdl playBackFuncMdl) {
		List<DIRINFO2> ret = null;
		
		CDevice device = (CDevice)hLoginHandle;
		// The handle must be a CDevice. Accepted channels run from 0 to channelcount - 1,
		// plus 255.
		if(null == inQueryParam || null == inQueryParam.stuStartTime || null == inQueryParam.stuEndTime
			|| inQueryParam.nChannelID < 0 || (inQueryParam.nChannelID >= device.getDevInfo().channelcount
			&& inQueryParam.nChannelID != 255)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return ret;
		}
		
		boolean bret = false;
		// Only record type 9 checks for the newer query form. Other types send false.
		if(inQueryParam.nRecordType == 9)
			bret = SearchRecordProtocol(hLoginHandle);
		
		boolean loop = true;
		boolean bpre = true;
		ret = new LinkedList<DIRINFO2>();
		
		AV_Time start_tm = inQueryParam.stuStartTime;
		AV_Time end_tm = inQueryParam.stuEndTime;
		
		// Stops when a page has fewer than 16 records, or when a record ends after the user's end
		// time or before the user's start time.
		while(loop) {
			SearchRecordRequest pdu = new SearchRecordRequest();
			pdu.setParam(start_tm, end_tm, inQueryParam.nChannelID, inQueryParam.nRecordType,
					inQueryParam.nSubType,
					bpre ? 0 : 1,
					true,
					bret);
			COperate op = new COperate(OpType.REQ_SEARCH_RECORD);
			op.setSendPDU(pdu);
			SearchRecordResponse rsp = new SearchRecordResponse();
			op.setRecvPDU(rsp);
			Log.d("Search", "Begin to search of time from " + start_tm.toString() + " to " + end_tm.toString());
			int pushRet = playBackFuncMdl.pushOperate(device, op, CManager.instance().getNetWorkParam().nWaitTime);
			// Any non-zero push result drops the pages gathered so far and reports a timeout.
			if(pushRet != 0) {
				ret = null;
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				break;
			}
			rsp = (SearchRecordResponse)op.getRecvPDU();
			DIRINFO2[] aSearchResult = rsp.m_searchResult;
			int nSearchResultCount = aSearchResult.length;
			// 返回不足16条时为最后一批
			if (nSearchResultCount < 16){
				// A full page of 16 means more may follow, so the loop goes on from the 16th
				// record's end time.
				loop = false;
			}
			for (int i = 0; i < nSearchResultCount; i++){
				AV_Time tmpEndTime = new AV_Time(aSearchResult[i].nEYear, aSearchResult[i].nEMonth, aSearchResult[i].nEDay,
						aSearchResult[i].nEHour, aSearchResult[i].nEMin, aSearchResult[i].nESec, 0);
				AV_Time tmpStartTime = new AV_Time(aSearchResult[i].nSYear, aSearchResult[i].nSMonth,
						aSearchResult[i].nSDay, aSearchResult[i].nSHour, aSearchResult[i].nSMin, aSearchResult[i].nSSec, 0);
				AV_Time userEndTime = inQueryParam.stuEndTime;
				AV_Time userStartTime = inQueryParam.stuStartTime;

				// 录像结束时间比用户设置的结束时间大/比用户设置的开始时间小
				if (ProtocolDefine.timeCmp(userEndTime, tmpEndTime) < 0 || ProtocolDefine.timeCmp(userStartTime, tmpEndTime) > 0)
					// 结束查询
				{
					// Leaving here also drops the rest of this page, because the loop flag is
					// already false.
					loop = false;
					break;
				}
				// 录像结束时间不早于开始时间
				if (ProtocolDefine.timeCmp(tmpEndTime, tmpStartTime) >= 0) {
					// Records ending before they start are skipped. For type 9, only records with
					// nAudioOrVideo 0 are kept.
					if (m_queryRecordParam.nRecordType == 9) {
						// 该类型中只添加nAudioOrVideo为0的记录
						if (aSearchResult[i].nAudioOrVideo == 0) {
							ret.add(aSearchResult[i]);
						}
					} else {
						ret.add(aSearchResult[i]);
					}
				}
				// Updated even for skipped records, so the next page starts after the last record
				// returned.
				start_tm = tmpEndTime;
			}
			// Every request after the first is sent as a continuation.
			bpre = false;
		}
		return ret;
	}

	/**
	 * Returns true only when at least one record was found. Then OutParam.recordFileList is set.
	 * An empty result sets AV_NO_Record, a null result keeps the error set by the search, and
	 * OutParam is left unchanged in both cases.
	 */
	public boolean getPlaybackRecordList(AV_HANDLE hLoginHandle,
			AV_IN_QueryRecordInfo InParam, AV_OUT_QueryRecordInfo OutParam,
			CPlayBackFuncMdl mdl) {
		boolean ret = false;
		
		m_queryRecordParam = InParam;
		List<DIRINFO2> lstDir = getPlaybackFileList(hLoginHandle, InParam, OutParam, mdl);
		if(null != lstDir) {
			if(0 == lstDir.size()) {
				CManager.instance().setLastError(AVNetSDK.AV_NO_Record);
			}else {
				transformDIRINFO2(lstDir);
				OutParam.recordFileList = m_lstFileInfo;
				ret = true;
			}
		}
		return ret;
	}
}
