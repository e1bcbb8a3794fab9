/*
 * Sends alarm-output control commands to a logged-in device and queries alarm input, alarm output
 * and trigger-mode state. Both public methods cast the handle to a CDevice, check that it is
 * connected, then push operations onto it. IOControl's type 7 path calls QueryIOControlState twice
 * before it sends anything, and the type 7 query calls itself with type 2. Setting all trigger
 * modes therefore takes four device round trips. On early failures the reason is recorded with
 * CManager.setLastError.
 */
package com.mm.android.avnetsdk.module.iocontrol;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_IOControl;
import com.mm.android.avnetsdk.param.AV_IN_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_OUT_QueryIOControlState;
import com.mm.android.avnetsdk.protocolstack.AlarmOutSendRequest;
import com.mm.android.avnetsdk.protocolstack.AlarmSearchOrSendRequest;
import com.mm.android.avnetsdk.protocolstack.AlarmSearchOrSendResponse;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Has no fields of its own, so each call depends only on its arguments and the device state.
 */
public class CIOControlFuncMdl extends CFuncMdl
{
	public boolean IOControl(AV_HANDLE hLoginHandle, AV_IN_IOControl pstInParam) {
		boolean ret = false;
		if(null == hLoginHandle || null == pstInParam) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return ret;
		}
		CDevice device = (CDevice)hLoginHandle;
		if(device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return ret;
		}
		// The map size decides whether types 1, 2 and 5 are sent at all.
		int nAlarmOutChannel = pstInParam.states.size();
		int pushRet = -1;
		switch (pstInParam.emType) {
		case 1:
		case 2:
		case 5:
			// A map with 21 or more entries sends nothing, so pushRet stays -1 and the call
			// returns false without setting a last error.
			if (nAlarmOutChannel < 21) {
				java.util.Set<Entry<Integer, Integer>> set = pstInParam.states.entrySet();
				Iterator<Entry<Integer, Integer>> ite = set.iterator();
				while (ite.hasNext()) {
					Map.Entry me = ite.next();
					AlarmOutSendRequest pdu = new AlarmOutSendRequest();
					pdu.setType(pstInParam.emType);
					pdu.setAlarmId((Integer) me.getKey());
					pdu.setControlflag((Integer) me.getValue());
					COperate op = new COperate(OpType.NULL);// 增加一个协议类型
					op.setSendPDU(pdu);
					// Each entry gets its own push, and only the last push's result reaches the
					// return value.
					pushRet = device.pushOperate(op);
				}
			}
			break;
		case 7:
			// A type 2 query supplies the alarm-output channel count, which sizes the mode array
			// below.
			AV_IN_QueryIOControlState stuIn = new AV_IN_QueryIOControlState();
			stuIn.emType = 2;
			AV_OUT_QueryIOControlState stuOut = new AV_OUT_QueryIOControlState();
			boolean rec = QueryIOControlState(hLoginHandle, stuIn, stuOut);
			if(rec && stuOut.maxAlarmChannelCout > 0) {
				AlarmSearchOrSendRequest pdu = new AlarmSearchOrSendRequest();
				pdu.setType(6);
				// The array length is the reported channel count, so keys must run from 0 to
				// count-1. Channels missing from the map keep their current trigger mode when it
				// can be queried.
				byte[] mode = new byte[stuOut.maxAlarmChannelCout];
				AV_IN_QueryIOControlState stuCurIn = new AV_IN_QueryIOControlState();
				stuCurIn.emType = 7;
				AV_OUT_QueryIOControlState stuCur = new AV_OUT_QueryIOControlState();
				// The type 7 query repeats the type 2 query internally. If it fails, unlisted
				// channels stay 0.
				if (QueryIOControlState(hLoginHandle, stuCurIn, stuCur)) {
					for (int i = 0; i < mode.length; i++) {
						Object cur = stuCur.modes.get(i);
						if (cur != null) {
							mode[i] = ((Integer) cur).byteValue();
						}
					}
				}
				java.util.Set<Entry<Integer, Integer>> set = pstInParam.states.entrySet();
				Iterator<Entry<Integer, Integer>> ite = set.iterator();
				while (ite.hasNext()) {
					Map.Entry me = ite.next();
					mode[(Integer) me.getKey()] = ((Integer) me.getValue()).byteValue();
				}
				// Every channel is sent in one type 6 request, so the array must cover all of
				// them.
				pdu.setMode(mode);
				COperate op = new COperate(OpType.NULL);// 增加一个协议类型
				op.setSendPDU(pdu);
				pushRet = device.pushOperate(op);
			}else {
				CManager.instance().setLastError(AVNetSDK.AV_ALARM_OUT_NULL);
				return ret;
			}
			break;
		default:
			break;
		}
		// A type not in the switch leaves pushRet at -1, so it returns false.
		ret = pushRet>=0;
		return ret;
	}

	/**
	 * Turns the caller's emType into a request type (1 to 0, 2 to 1, 7 to 5), sends it
	 * synchronously with the configured wait time, and copies the reply into pstOutParam.modes
	 * keyed by channel index, starting at 0. Any other emType is still sent, but nothing is copied
	 * back.
	 */
	public boolean QueryIOControlState(AV_HANDLE hLoginHandle,
			AV_IN_QueryIOControlState pstInParam,
			AV_OUT_QueryIOControlState pstOutParam) {
		boolean ret = false;
		if(null == hLoginHandle || null == pstInParam) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return ret;
		}
		CDevice device = (CDevice)hLoginHandle;
		if(device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return ret;
		}
		//查询报警输入和报警输出的时候，先判断设备是否支持查询，报警输入输出最大支持数是>0
		int nAlarmOutChannel = device.getDevInfo().alarmoutputcount;
		AlarmSearchOrSendRequest pdu = new AlarmSearchOrSendRequest();
		AlarmSearchOrSendResponse rsp = new AlarmSearchOrSendResponse();
		int queryType = pstInParam.emType;
		switch(queryType) {
			case 1:
				pdu.setType(0);
				break;
			case 2:
				pdu.setType(1);
				break;
			// Trigger modes can only be queried after a type 2 query confirms that outputs exist
			// and that trigger mode is supported. Any failure of that inner query is reported as a
			// timeout.
			case 7:
				AV_IN_QueryIOControlState stuIn = new AV_IN_QueryIOControlState();
				stuIn.emType = 2;
				AV_OUT_QueryIOControlState stuOut = new AV_OUT_QueryIOControlState();
				boolean rec = QueryIOControlState(hLoginHandle, stuIn, stuOut);
				if(!rec) {
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return ret;
				}
				if(stuOut.maxAlarmChannelCout > 0 && nAlarmOutChannel > 0) {
					if(stuOut.bSupportTriggerMode) {
						pdu.setType(5);
						// The response object receives the channel count before the request is
						// sent.
						rsp.mAlarmOutChannelCount = stuOut.maxAlarmChannelCout;
					}else {
						//不支持触发报警输出查询
						CManager.instance().setLastError(AVNetSDK.AV_ALARM_NOT_SUPPORT);
						return ret;
					}
				}else {
					CManager.instance().setLastError(AVNetSDK.AV_ALARM_OUT_NULL);
					return ret;
				}				
				break;
		}
		
		COperate op = new COperate(OpType.REQ_ALARM_SEARCH);
		op.setSRPDU(pdu, rsp);
		
		// Blocks for up to nWaitTime. A negative result skips all parsing and returns false.
		int ret1 = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
		if(ret1 >= 0){
			switch (queryType) {
				case 1:
				case 2:{
					if (rsp != null && rsp.mAlarmInfo != null) {
						int nStateLen = rsp.mAlarmInfo.state == null ? 0 : rsp.mAlarmInfo.state.length;
						// Caps the copy at the shorter of count and array length. For example,
						// count 4 with a 3-byte state array gives entries 0 to 2 and a count of 3.
						int nSize = Math.min(rsp.mAlarmInfo.count, nStateLen);
						for (int i = 0; i < nSize; i++) {
							pstOutParam.modes.put(i, (int) rsp.mAlarmInfo.state[i]);
						}
						pstOutParam.maxAlarmChannelCout = nSize;
						pstOutParam.bSupportTriggerMode = rsp.mAlarmInfo.bSupportTriggerMode;
					}else {
						pstOutParam.maxAlarmChannelCout = 0;
						pstOutParam.bSupportTriggerMode = false;
					}
					break;
				}
				case 7:{
					if (rsp != null && rsp.mAlarmTrriger != null && rsp.mAlarmTrriger.trriger_mode != null) {
						int nSize = rsp.mAlarmTrriger.trriger_mode.length;
						for (int i = 0; i < nSize; i++) {
							pstOutParam.modes.put(i, (int) rsp.mAlarmTrriger.trriger_mode[i]);
						}
						// Here the count comes from channel_count and is not taken from the array
						// length, so the two can differ.
						pstOutParam.maxAlarmChannelCout = rsp.mAlarmTrriger.channel_count;
					}else {
						pstOutParam.maxAlarmChannelCout = 0;
					}
					break;
				}
			}
		}
		ret = ret1>=0;
		return ret;
	}

}
