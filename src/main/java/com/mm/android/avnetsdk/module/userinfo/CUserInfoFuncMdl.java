/*
 * Answers whether a device's logged-in user holds a given permission, and changes that user's
 * password. hasPermission checks the handle and connection, grants cloud devices at once, then
 * maps the requested AuthType to an auth name and asks hasAuth or hasChannelAuth. Each of these
 * fetches the device's auth list (command 1) and user account table (command 9) by pushing a
 * COperate through the base class and waiting nWaitTime. operateUser sends MODIFY_PASSWORD
 * requests to modifyUserPW, which first runs hasPermission for ACCOUNT and only then sends command
 * 10. Failures are reported through CManager's last error.
 */
package com.mm.android.avnetsdk.module.userinfo;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_ModifyPW;
import com.mm.android.avnetsdk.param.AV_IN_OperateAccount;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_ModifyPW_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_OperateAccount;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.E_AccountType;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.UAAuthListResponse;
import com.mm.android.avnetsdk.protocolstack.UAModifyUserPWRequest;
import com.mm.android.avnetsdk.protocolstack.UAModifyUserPWResponse;
import com.mm.android.avnetsdk.protocolstack.UARequest;
import com.mm.android.avnetsdk.protocolstack.UAUserAccountResponse;

import java.util.List;
import java.util.Map;

public class CUserInfoFuncMdl extends CFuncMdl {

	/**
	 * Auth names looked up in the per-type name-to-id maps of the auth list; the Alarm name is
	 * used with AuthType.ALARM for IPC devices.
	 */
	private static final String AUTH_NAME_ENCODECONF = "EncodeConf";
	private static final String AUTH_NAME_RECORDCONF = "RecordConf";
	private static final String AUTH_NAME_ALARMCONF = "AlarmConf";
	private static final String AUTH_NAME_VIDEOCONF = "VideoConfig";
	private static final String AUTH_NAME_ACCOUNT = "Account";
	private static final String AUTH_FLAG_ALARM = "Alarm";
	
	
	/**
	 * Returns, per AuthType, a map from channel number to auth id, where key -1 stands for all
	 * channels in hasChannelAuth; null with a wait-timeout last error when pushOperate returns
	 * nonzero.
	 */
	private Map<AuthType,Map<Integer,Integer>> getAuthMap(CDevice device){
		
		//auth list request command
		UARequest request = new UARequest((byte) 1);
		
		UAAuthListResponse response = new UAAuthListResponse();
		
		COperate operate = new COperate(OpType.REQ_UA_AUTH_LIST);
		
		operate.setSendPDU(request);
	
		operate.setRecvPDU(response);
		
		if(0!=super.pushOperate(device, operate, CManager.instance().getNetWorkParam().nWaitTime)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return null;
		}
		
		return response.m_mapIntAuth;
	}
	
	/**
	 * Same auth list request as getAuthMap, but returns the map from auth name to auth id for each
	 * AuthType.
	 */
	private Map<AuthType,Map<String,Integer>> getStrAuthMap(CDevice device){
		
		//auth list request command
		UARequest request = new UARequest((byte) 1);
		
		UAAuthListResponse response = new UAAuthListResponse();
		
		COperate operate = new COperate(OpType.REQ_UA_AUTH_LIST);
		
		operate.setSendPDU(request);
	
		operate.setRecvPDU(response);
		
		if(0!=super.pushOperate(device, operate, CManager.instance().getNetWorkParam().nWaitTime)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return null;
		}
		
		return response.m_mapStrAuth;
	}
	
	/**
	 * Returns each user name's list of granted auth ids, or null with a wait-timeout last error
	 * when the request fails.
	 */
	private Map<String,List<Integer>> getUserAccountInfo(CDevice device){
		
		//user account request command
		UARequest request = new UARequest((byte) 9);
		
		UAUserAccountResponse response = new UAUserAccountResponse();
		
		COperate operate = new COperate(OpType.REQ_UA_USER_ACCOUNT);
		
		operate.setSRPDU(request, response);
		
		if(0!=super.pushOperate(device, operate, CManager.instance().getNetWorkParam().nWaitTime)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return null;
		}
		
		return response.mMapAllUser;
	}
	
	/**
	 * Returns 0 if the user holds the named auth, -1 if not, and -2 when either device query
	 * fails. Each call makes two device round trips.
	 */
	private int hasAuth(CDevice device,AuthType authTpe, String username,String userAuthName){
		Map<AuthType,Map<String,Integer>> mapStrAuthTable = getStrAuthMap(device);
		if(null == mapStrAuthTable){
			return -2;
		}
		if(!mapStrAuthTable.containsKey(authTpe)){
			return -1;
		}
		Map<String,Integer> mapStrAuth = mapStrAuthTable.get(authTpe);
		if(null == mapStrAuth){
			return -1;
		}
		
		Map<String,List<Integer>> mapAllUser = getUserAccountInfo(device);
		if(null == mapAllUser){
			return -2;
		}
		
		List<Integer> list = mapAllUser.get(username);
		if(null == list){
			return -1;
		}
		
		if(list.contains(mapStrAuth.get(userAuthName))){
			return 0;
		}
		return -1;
	}
	
	/**
	 * Same return rule as hasAuth (0 granted, -1 not, -2 query failed), for per-channel types; it
	 * also costs two device round trips.
	 */
	private int hasChannelAuth(CDevice device,int channel,AuthType authTpe,String username){
		
		Map<AuthType,Map<Integer,Integer>> mapAuthTable = getAuthMap(device);
		
		if(null == mapAuthTable){
			return -2;
		}
		
		if(!mapAuthTable.containsKey(authTpe)){
			return -1;
		}
		
		Map<Integer,Integer> mapAuth = mapAuthTable.get(authTpe);
		if(null == mapAuth){
			return -1;
		}
		
		// When no all-channels entry exists, -1 is used as the id to look for. Example: mapAuth
		// {-1:20, 0:21, 1:22}, user list [22], channel 1 gives allChannel 20, not held, then id 22
		// for channel 1 is held, so 0; channel 0 gives -1.
		int allChannel = mapAuth.containsKey(-1)?mapAuth.get(-1):-1;
		
		Map<String,List<Integer>> mapAllUser = getUserAccountInfo(device);
		if(null == mapAllUser){
			return -2;
		}
		
		List<Integer> list = mapAllUser.get(username);
		if(null == list){
			return -1;
		}
		
		if(list.contains(allChannel)){
			return 0;
		}
		
		if(mapAuth.containsKey(channel)){
			if(list.contains(mapAuth.get(channel))){
				return 0;
			}
		}
		
		
		return -1;
	}
	
	/**
	 * Returns true when accountOut.errorCode holds an answer, including the no-permission answer;
	 * false when a query or the request itself fails.
	 */
	private boolean modifyUserPW(CDevice device,AV_IN_ModifyPW modifyPW,AV_OUT_OperateAccount accountOut){
		boolean ret = false;
		
		AV_IN_QueryUserInfo in = new AV_IN_QueryUserInfo();
		in.authTpe = AuthType.ACCOUNT;
		AV_OUT_QueryUserInfo out = new AV_OUT_QueryUserInfo();
		// A false result here means the permission query could not finish, and it is reported as a
		// wait timeout.
		if(!hasPermission(device,in, out)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return ret;
		}
		
		// Without ACCOUNT permission no password request is sent; the call still succeeds and the
		// caller reads the reason from errorCode.
		if(!out.bHasPermission){
			ret = true;
			accountOut.errorCode = AV_ModifyPW_ErrorCode.AV_ModifyPW_noPremission;
			return ret;
		}
		
		//modify password request command
		UAModifyUserPWRequest request = new UAModifyUserPWRequest(10);
		
		// The account name comes from the device's login user rather than from the input, so only
		// that user's password is changed.
		request.accountName = device.getUsername();
		request.oldPassword = modifyPW.oldPassword;
		request.newPassword = modifyPW.newPassword;
		request.checkPassword = modifyPW.checkPassword;
		
		UAModifyUserPWResponse response = new UAModifyUserPWResponse();
		
		COperate operate = new COperate(OpType.REQ_UA_USER_MODIFYPW);
		
		operate.setSRPDU(request, response);
		
		if(0!=super.pushOperate(device, operate, CManager.instance().getNetWorkParam().nWaitTime)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return ret;
		}
		
		ret = true;
		// The device's numeric result is translated by ParamHelper.accountErrorConvert, for
		// example 9 becomes AV_ModifyPW_Password_NotMatched.
		accountOut.errorCode = ParamHelper.accountErrorConvert(response.resultCode);
		return ret;
	}
	
	/**
	 * 查询用户权限
	 */
	public boolean hasPermission(AV_HANDLE handle,AV_IN_QueryUserInfo in, AV_OUT_QueryUserInfo out) {
		boolean result = false;
		
		if(null == handle || !(handle instanceof CDevice) || null == in || null == out){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}
		CDevice device = (CDevice) handle;
		if(device.isDisConnect()){
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}
		
		// Cloud devices are reported as permitted without any device query.
		if(device.getDevInfo().mBCloud){
			out.bHasPermission = true;
			result = true;
			return result;
		}
		
		int ret = -1;
		
		switch(in.authTpe){
		case ACCOUNT:
			ret = hasAuth(device,in.authTpe, device.getUsername(), AUTH_NAME_ACCOUNT);
			break;
		case VIDEOCONF:
			ret = hasAuth(device,in.authTpe, device.getUsername(), AUTH_NAME_VIDEOCONF);
			break;
		case ENCODECONF:
			ret = hasAuth(device,in.authTpe, device.getUsername(), AUTH_NAME_ENCODECONF);
			break;
		case RECORDCONF:
			ret = hasAuth(device,in.authTpe, device.getUsername(), AUTH_NAME_RECORDCONF);
			break;
		case ALARMCONF:
			//judge device type
			if(device.getDevInfo().szDevType.contains("IPC")){
				ret = hasAuth(device,AuthType.ALARM, device.getUsername(), AUTH_FLAG_ALARM);
			}
			else{
				ret = hasAuth(device,in.authTpe, device.getUsername(), AUTH_NAME_ALARMCONF);
			}
			break;
		// Monitor and replay rights are per channel, so the channel from in.nChanneID is checked.
		case MONITOR:
		case REPLAY:	
			ret = hasChannelAuth(device,in.nChanneID, in.authTpe, device.getUsername());
			break;
		// Types without a branch give -2 and the call returns false.
		default:
			ret = -2;
			break;
		}
		
		if(-2==ret){
			return result;
		}
		
		if(0==ret){
			result = true;
		}
		
		// Only 0 from the helpers counts as granted; -1 leaves bHasPermission false but the call
		// itself succeeds.
		out.bHasPermission = result;
		
		return true;
	}

	/**
	 * 修改用户密码
	 */
	public boolean operateUser(AV_HANDLE handle,AV_IN_OperateAccount in, AV_OUT_OperateAccount out) {
		boolean result = false;
		
		if(null == handle || !(handle instanceof CDevice) || null == in || null == out){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}
		CDevice device = (CDevice) handle;
		if(device.isDisConnect()){
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}
		// Only a MODIFY_PASSWORD request carrying an AV_IN_ModifyPW value does anything; any other
		// request returns false.
		if(in.accountTpe == E_AccountType.MODIFY_PASSWORD && null != in.value && in.value instanceof AV_IN_ModifyPW){
			result = modifyUserPW(device,(AV_IN_ModifyPW)in.value, out);
		}
		
		return result;
	}

}
