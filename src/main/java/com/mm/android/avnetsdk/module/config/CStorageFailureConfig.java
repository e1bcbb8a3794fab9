/*
 * Both getConfig and setConfig ignore their arguments and return false, so no request reaches the
 * device and callers always see failure.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;

public class CStorageFailureConfig {
    public boolean getConfig(CDevice deviceIn, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam){
        return false;
    }

    public boolean setConfig(CDevice deviceIn, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam){
        return false;
    }
}
