/*
 * Sends a PTZ control command to a device without waiting for a reply. ControlPTZ treats the
 * handle as a CDevice, copies the caller's PTZ input fields into a PTZControlRequest and pushes it
 * over the device's main connection. A null argument or a disconnected device sets the manager's
 * last error and returns false.
 */
package com.mm.android.avnetsdk.module.control;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.protocolstack.PTZControlRequest;

public class CControlFuncMdl extends CFuncMdl {

    // 云台控制
    public boolean ControlPTZ(AV_HANDLE pAVHandle, AV_IN_PTZ inPtz, AV_OUT_PTZ outParam) {
        boolean bRet = false;

        if (null != pAVHandle && null != inPtz) {
            CDevice pDevice = (CDevice) pAVHandle;
            if (pDevice.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                PTZControlRequest reqPdu = new PTZControlRequest();
                reqPdu.m_bStop = inPtz.bStop;
                reqPdu.m_nChannelId = inPtz.nChannelID;
                reqPdu.m_nType = inPtz.nType;
                reqPdu.m_nParm1 = inPtz.nParam1;
                reqPdu.m_nParm2 = inPtz.nParam2;
                reqPdu.m_nParm3 = inPtz.nParam3;

                // OpType NULL makes COperateData.addOperate store nothing, so no reply is matched
                // to this request; true only means the main socket's write returned 0.
                COperate pOperate = new COperate(OpType.NULL);
                pOperate.setSendPDU(reqPdu);

                if (0 == pDevice.pushOperate(pOperate)) {
                    bRet = true;
                }
            }
        } else {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);

        }
        return bRet;
    }
}
