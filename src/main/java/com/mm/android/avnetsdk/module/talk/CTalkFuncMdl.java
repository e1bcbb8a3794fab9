/*
 * Public entry points for starting and stopping talk. AV_StartTalk turns a login handle into a
 * CDevice, refuses a device that is disconnected, and returns the started CTalk as a handle.
 * AV_StopTalk turns that handle back into a CTalk and stops it.
 */
package com.mm.android.avnetsdk.module.talk;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_OUT_Talk;

public class CTalkFuncMdl extends CFuncMdl {
    /**
     * Returns null when the login handle is null (AV_Illegal_Param), when the device is
     * disconnected (AV_DEV_DISCONNECT), or when startTalk fails, leaving whatever error startTalk
     * set.
     */
    public AV_HANDLE AV_StartTalk(AV_HANDLE lLoginID, AV_IN_Talk stInParam,
                                  AV_OUT_Talk stOutParam) {

        CTalk talk = null;
        do {

            if (lLoginID == null) {
                CManager.instance()
                        .setLastError(AVNetSDK.AV_Illegal_Param);
                break;
            }

            CDevice m_device = (CDevice) lLoginID;
            if (m_device.isDisConnect()) {
                CManager.instance()
                        .setLastError(AVNetSDK.AV_DEV_DISCONNECT);
                talk = null;
                break;
            }

            talk = new CTalk((CDevice) lLoginID);
            if (!talk.startTalk(stInParam, stOutParam)) {
                talk = null;
            }

        } while (false);
        return talk;
    }

    /**
     * A null handle only sets AV_Illegal_Param; any other handle must be a CTalk returned by
     * AV_StartTalk.
     */
    public void AV_StopTalk(AV_HANDLE talkHandle) {
        do {
            if (talkHandle == null) {
                CManager.instance()
                        .setLastError(AVNetSDK.AV_Illegal_Param);
                break;
            }
            CTalk talk = (CTalk) talkHandle;
            talk.stopTalk();
        } while (false);
    }
}
