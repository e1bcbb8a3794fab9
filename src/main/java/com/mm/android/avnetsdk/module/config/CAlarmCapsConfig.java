/*
 * Fetches a device's alarm capabilities. ConfigUitl picks the protocol type. For type f6, a JSON
 * request carrying a fresh sequence ID and the session ID is pushed synchronously with the
 * configured wait time, and the response's caps are copied out. Any other type yields an empty
 * AlarmCaps and true. Failures return false with a last error set, except when no type is found.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmCaps;
import com.mm.android.avnetsdk.protocolstack.json.AM_GetAlarmCapsRequest;
import com.mm.android.avnetsdk.protocolstack.json.AM_GetAlarmCapsResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CAlarmCapsConfig {

	public boolean getAlarmCaps(CDevice dev, AV_IN_AlarmCaps inAlarmCaps, AV_OUT_AlarmCaps outAlarmCaps) {
		boolean result = false;
		// 根据不同的配置类型，处理一下
		Afk_dvrdevice_info.ProtocolType type = ConfigUitl.getVersionType(dev, "alarm.getAlarmCaps");
		// No last error is set on this path.
		if (null == type) {
			return false;
		}
		if (type == Afk_dvrdevice_info.ProtocolType.f6) {
			AM_GetAlarmCapsRequest requestObj = null;
			AM_GetAlarmCapsResponse responseObj = null;
			int iSequence = SequenceHelper.getNextID();

			requestObj = new AM_GetAlarmCapsRequest();
			responseObj = new AM_GetAlarmCapsResponse();

			requestObj.m_nSequenceID = iSequence;
			requestObj.m_session = dev.getDevInfo().sessionId;

			// Any nonzero result is reported as AV_NET_WAIT_TIMEOUT, whatever its cause.
			int nResult = dev.pushAsSequenceOperate(requestObj, responseObj,
					iSequence, CManager.instance().getNetWorkParam().nWaitTime);

			if (nResult != 0) {
				// 接口请求异常
				CManager.instance().setLastError(
						AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}

			if (responseObj.mRetCode != 0) {
				// 接口请求返回异常
				switch (responseObj.mRetCode) {
				case 1:
					CManager.instance().setLastError(-1);
					break;
				case 2:
					// 参数不合法
					CManager.instance().setLastError(
							AVNetSDK.AV_Illegal_Param);
					break;
				case 3:
					// 不能在这个参数的情形下设置
					CManager.instance().setLastError(
							AVNetSDK.AV_CAN_NOT_SET_NOW);
					break;
				case 4:
					// 无权修改
					CManager.instance().setLastError(
							AVNetSDK.AV_NO_PERMISSION);
					break;
				default:
					// 未知异常
					CManager.instance().setLastError(-2);
					break;
				}
			} else {
				// 装填数据
				outAlarmCaps.alarmCaps = responseObj.mAlarmCaps;
				result = true;
			}
		} else {
			// 非JSON协议返回空的报警能力
			outAlarmCaps.alarmCaps = new AlarmCaps();
			result = true;
		}
		return result;
	}

}
