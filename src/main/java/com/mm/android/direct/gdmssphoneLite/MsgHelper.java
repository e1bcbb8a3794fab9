/*
 * Maps SDK result codes to string resource ids for user-facing messages, using three lookup
 * tables: plain integer error codes, login error codes and password-change error codes, each read
 * by its own getMsg overload. One shared instance is created lazily under the class lock, and its
 * tables are filled once in the private constructor. Each overload returns the request-timeout
 * string for a code it has no entry for. The login overload also logs such codes with the current
 * stack frame.
 */
package com.mm.android.direct.gdmssphoneLite;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_ModifyPW_ErrorCode;
import com.mm.android.dahua.utility.LogHelper;

import java.util.HashMap;

public class MsgHelper {

    private static MsgHelper mInstance = null;

    /**
     * synchronized makes the null check and the creation one step, so first calls from several
     * threads at once still share one instance.
     */
    public static synchronized MsgHelper instance() {
        if (mInstance == null) {
            mInstance = new MsgHelper();
        }
        return mInstance;
    }

    /**
     * Keys are int codes, a mix of AVNetSDK constants and literal negative numbers; a code matches
     * only if its value equals a key exactly.
     */
    private HashMap<Integer, Integer> mErrorMap = new HashMap<Integer, Integer>();

    private HashMap<AV_Login_ErrorCode, Integer> mLoginMap;
    private HashMap<AV_ModifyPW_ErrorCode, Integer> mModifyMap;

    private MsgHelper() {
        mErrorMap.put(AVNetSDK.AV_NET_WAIT_TIMEOUT, R.string.common_msg_request_timeout);
        
        mErrorMap.put(AVNetSDK.AV_Unsupport_Error, R.string.common_msg_dev_not_supported);
        mErrorMap.put(AVNetSDK.AV_NO_PERMISSION, R.string.common_msg_no_permission);
        mErrorMap.put(-5, R.string.player_resolution_not_supportd);
        mErrorMap.put(-7,R.string.pb_create_file_failed);
        mErrorMap.put(AVNetSDK.AV_NO_Record, R.string.pb_no_record);
        mErrorMap.put(AVNetSDK.AV_ALARM_OUT_NULL,R.string.alarm_get_alarm_failed);
        mErrorMap.put(AVNetSDK.AV_ALARM_NOT_SUPPORT,R.string.alarm_cfg_not_supported);
        mErrorMap.put(-9, R.string.preview_snapshot_failed_check_sdcard);
        mErrorMap.put(AVNetSDK.AV_OUT_OF_MEMORY, R.string.common_msg_low_memory);
        mErrorMap.put(-2, R.string.common_msg_unknow_error);

        mLoginMap = new HashMap<AV_Login_ErrorCode, Integer>();

        // Connect errors and timeouts both map to the login_timeout text.
        mLoginMap.put(AV_Login_ErrorCode.AV_Login_Error_Connect, R.string.login_timeout);
        mLoginMap.put(AV_Login_ErrorCode.AV_Login_Error_Password, R.string.login_psw_error);
        mLoginMap.put(AV_Login_ErrorCode.AV_Login_Error_UserName, R.string.common_msg_user_not_exist);
        mLoginMap.put(AV_Login_ErrorCode.AV_Login_Error_Timeout, R.string.login_timeout);
        mLoginMap.put(AV_Login_ErrorCode.AV_Login_Error_ReLogin, R.string.login_user_logined);
        mLoginMap.put(AV_Login_ErrorCode.AV_Login_Error_Locked, R.string.login_user_locked);
        mLoginMap.put(AV_Login_ErrorCode.AV_Login_Error_Blacklist, R.string.login_user_in_black_list);
        mLoginMap.put(AV_Login_ErrorCode.AV_Login_Error_DeviceBusy, R.string.login_system_busy);
        mLoginMap.put(AV_Login_ErrorCode.AV_Login_Error_ExceedMaxUserNum, R.string.login_out_of_max_con);
        mLoginMap.put(AV_Login_ErrorCode.AV_Login_Error_Wrong_Version, R.string.login_sys_version_error);
        mLoginMap.put(AV_Login_ErrorCode.AV_Login_Error_Wrong_NoSupport, R.string.common_msg_dev_not_supported);

        mModifyMap = new HashMap<AV_ModifyPW_ErrorCode, Integer>();
        // Success is mapped as well, so a caller can show the outcome of a password change through
        // this one lookup whether it worked or not.
        mModifyMap.put(AV_ModifyPW_ErrorCode.AV_ModifyPW_OK, R.string.common_msg_pwd_modify_success);
        mModifyMap.put(AV_ModifyPW_ErrorCode.AV_ModifyPW_Error, R.string.common_msg_pwd_modify_faild);
        mModifyMap.put(AV_ModifyPW_ErrorCode.AV_ModifyPW_Error_Password, R.string.common_msg_pwd_modify_pwd_error);
        mModifyMap.put(AV_ModifyPW_ErrorCode.AV_ModifyPW_Password_NotMatched, R.string.common_msg_pwd_modify_dif_pwd);
        mModifyMap.put(AV_ModifyPW_ErrorCode.AV_ModifyPW_NotAllowed_Modify, R.string.common_msg_pwd_modify_not_allowed);
        mModifyMap.put(AV_ModifyPW_ErrorCode.AV_ModifyPW_Error_Numbers, R.string.common_msg_pwd_modify_exceed_times);
        mModifyMap.put(AV_ModifyPW_ErrorCode.AV_ModifyPW_Error_Intension, R.string.common_msg_pwd_modify_low_safe);
        mModifyMap.put(AV_ModifyPW_ErrorCode.AV_ModifyPW_noPremission, R.string.common_msg_no_permission);
    }

    /**
     * containsKey is checked first because get returns null for a missing key, and unboxing that
     * null into int would throw; any code not put in the constructor gets the request-timeout text
     * instead.
     */
    public int getMsg(int code) {
        if (!mErrorMap.containsKey(code)) {
            return R.string.common_msg_request_timeout;
        }
        return mErrorMap.get(code);
    }

    public int getMsg(AV_Login_ErrorCode code) {
        int msg;
        if (!mLoginMap.containsKey(code)) {
        	// An unknown login code is logged with its value and the current stack frame before
        	// the timeout text is used.
        	LogHelper.d("login", "----> \ufffd\ufffd\u0221\u02a7\ufffd\u0734\ufffd\ufffd\ufffd\ufffd\ub8fa" + code, new Throwable().getStackTrace()[0]);
            msg = R.string.common_msg_request_timeout;
        }
        else
        {
        	msg = mLoginMap.get(code);
        }

        return msg;
    }

    /**
     * Same fallback as the other overloads; a null code is not a key in the map, so it also yields
     * the timeout text.
     */
    public int getMsg(AV_ModifyPW_ErrorCode code) {
        if (!mModifyMap.containsKey(code)) {
            return R.string.common_msg_request_timeout;
        }
        return mModifyMap.get(code);
    }
}
