/*
 * Exposes a native device and account SDK to Java. Loading the class loads five shared libraries.
 * Each object owns one native object, created by createObject and held as a long in mHandle. Every
 * instance method is a thin forwarder: it passes its arguments unchanged, with mHandle added as
 * the last argument, to a static native method, and returns the native String or int result as is.
 * instance() hands out a shared object built on its first call, but the public constructor can
 * still make further objects, each with its own handle. Init, login, token and server-address
 * calls on one object all act on that object's single handle.
 */
package com.mm.easy4IpApi;

public class Easy4IpComponentApi {
	static {
		// Runs once, when the class is initialized, before any constructor or native call.
		// loadLibrary maps each name to the platform's file name, such as libLog.so on Android or
		// Linux. If a library cannot be found, UnsatisfiedLinkError stops the block there, the
		// later libraries are not loaded, and the class cannot be used.
		System.loadLibrary ("gnustl_shared");
		System.loadLibrary ("Log");
		System.loadLibrary ("DHMobileApi");
		System.loadLibrary ("ToUProxy");
        // Loaded last. The JVM binds each native method declared below lazily, on its first call,
        // by searching the libraries loaded for this class loader. A symbol that none of them
        // exports therefore fails only when that method is first called, with
        // UnsatisfiedLinkError.
        System.loadLibrary ("Easy4IpComponent");
	}
	
	/**
	 * Native handle for this object, set by the constructor and passed as the trailing long
	 * argument of every native call below. It is neither final nor private, so code in the same
	 * package can replace it.
	 */
	long mHandle;
	/**
	 * Each call creates a separate native object and stores its handle. The static block has
	 * already run by the time this body executes, so the libraries are loaded.
	 */
	public Easy4IpComponentApi()
	{
		mHandle = createObject();
	}
	
	/**
	 * Java chooses the static overload by its extra long parameter, so this is not a recursive
	 * call. mHandle keeps its value after the call, and later wrapper calls on this object pass
	 * that same number.
	 */
	public void destroyObject()
	{
		destroyObject(mHandle);
	}
	
	/**
	 * Holds the object returned by instance(). It is null until instance() is first called, and
	 * nothing in this class resets it.
	 */
	private static Easy4IpComponentApi s_Easy4IpComponentApi = null;
	/**
	 * On the first call this builds and stores a new object. On later calls it skips the branch
	 * and returns the stored one, so both return statements yield the same field value.
	 */
	public static Easy4IpComponentApi instance() {
		if (s_Easy4IpComponentApi == null) {
			s_Easy4IpComponentApi = new Easy4IpComponentApi();
			return s_Easy4IpComponentApi;
		}
		return s_Easy4IpComponentApi;
	}
	
	/**
	 * Passes the path and this object's handle to native init and returns its int status
	 * unchanged. UnInitEasy4IpSDK below takes the same handle.
	 */
	public int InitEasy4IpSDK(String sdkPathFile) {
		return InitEasy4IpSDK(sdkPathFile, mHandle);
	}

	public void UnInitEasy4IpSDK() {
		UnInitEasy4IpSDK(mHandle);
	}

	/**
	 * The listener is typed as Object, so the compiler checks nothing about it. The reference
	 * reaches native code together with the handle.
	 */
	public void SetListener(Object listener) {
		SetListener(listener, mHandle);
	}

	// Logs in to every service before handing the token to the SDK
	public void SetToken(String t, String cfsRcdKey, String rcdKey) {
		// The five logins run in this order, each with the same t. Their int results are discarded
		// and this method returns void, so a caller of SetToken cannot tell from it whether any
		// login succeeded.
		LoginCFS(t, cfsRcdKey);
		LoginVQS(t, rcdKey);
		LoginUAD(t, rcdKey);
		LoginFAQ(t, rcdKey);
		LoginMTS(t, rcdKey);
		// cfsRcdKey reaches native code through LoginCFS and this call. The other logins above
		// receive rcdKey.
		SetToken(t, cfsRcdKey, rcdKey, mHandle);
	}
	
	/**
	 * The native method of the same name is public static, so callers can also reach it without
	 * this wrapper by passing a handle of their own.
	 */
	public String CheckThirdLogin(String jsonData) {
		return CheckThirdLogin(jsonData, mHandle);
	}

	/**
	 * Calls native UsrLogin, whose name differs from this wrapper. The three strings keep their
	 * order.
	 */
	public String UserLogin(String userName, String pwd, String langType) {
		return UsrLogin(userName, pwd, langType, mHandle);
	}
	
	/**
	 * oldMD5 and newMD5 are passed on untouched; Java computes nothing from them. Returns the
	 * native int code.
	 */
	public int UsrModifyKey(String userName, String oldMD5, String newMD5) {
		return UsrModifyKey(userName, oldMD5, newMD5, mHandle);
	}
	
	/**
	 * Calls native UsrLogout, whose name differs from this wrapper. The method takes no arguments
	 * besides the handle.
	 */
	public String UserLogout() {
		return UsrLogout(mHandle);
	}

	/**
	 * The native declaration names its two strings cfsKey and vqsKey. rcdKey fills the first
	 * position and passKey the second.
	 */
	public String IsValidRcdKey(String rcdKey, String passKey) {
		return IsValidRcdKey(rcdKey, passKey, mHandle);
	}

	public String GetSystemNty(String strNtyJsonData) {
		return GetSystemNty(strNtyJsonData, mHandle);
	}

	public String UserRegister(String regInfo) {
		return UserRegister(regInfo, mHandle);
	}
	
	public String UserEmailCheck(String regInfo) {
		return UserEmailCheck(regInfo, mHandle);
	}

	/**
	 * Calls native UserResetPasswd. The wrapper's name differs, so use the native name when
	 * looking for the symbol.
	 */
	public String UserResetPassword(String resetInfo) {
		return UserResetPasswd(resetInfo, mHandle);
	}
	
	public String UserPwdModify(String infoJsonData) {
		return UserPwdModify(infoJsonData, mHandle);
	}
	
	public String UserInfoModify(String infoJsonData) {
		return UserInfoModify(infoJsonData, mHandle);
	}
	
	/**
	 * len is passed exactly as given; it is not taken from image.length, and nothing here compares
	 * the two.
	 */
	public String UpdateUserImage(byte[] image, long len) {
		return UpdateUserImage(image, len, mHandle);
	}
	
	public String EmailCodeCheck(String requestJsonData) {
		return EmailCodeCheck(requestJsonData, mHandle);
	}
	
	/**
	 * The boolean goes to native code as a JNI jboolean. The int result, and the one from
	 * GetRepeatLoginAbility below, are native codes returned unchanged.
	 */
	public int SetRepeatLoginAbility(boolean enable) {
		return SetRepeatLoginAbility(enable, mHandle);
	}
	
	public int GetRepeatLoginAbility() {
		return GetRepeatLoginAbility(mHandle);
	}

	/**
	 * This setter and the other server-address setters (AS, Vqs, Faq, Cfs, Uad) store nothing in
	 * Java. Their getters read the values back from native code through the same handle.
	 */
	public void SetCSSvrInfo(String ip, int port) {
		SetCSSvrInfo(ip, port, mHandle);
	}
	
	public String GetCSSvrInfo() {
		return GetCSSvrInfo(mHandle);
	}
	
	public void SetASSvrInfo(String ip, int port) {
		SetASSvrInfo(ip, port, mHandle);
	}
	
	public String GetASSvrInfo() {
		return GetASSvrInfo(mHandle);
	}
	
	public String GetCSSvrIp() {
		return GetCSSvrIp(mHandle);
	}
	
	/**
	 * The wrapper name has one more S than the native GetCSSvrPort it calls. Search for the
	 * shorter name when looking up the native symbol.
	 */
	public int GetCSSSvrPort() {
		return GetCSSvrPort(mHandle);
	}
	
	public String GetASSvrIp() {
		return GetASSvrIp(mHandle);
	}
	
	public int GetASSvrPort() {
		return GetASSvrPort(mHandle);
	}
	
	public String GetUserReceiveAlarm() {
		return GetUserReceiveAlarm(mHandle);
	}

	public String SetUserReceiveAlarm(String jsonData) {
		return SetUserReceiveAlarm(jsonData, mHandle);
	}
	
	/**
	 * Both strings pass through in order. The native String result comes back unchanged.
	 */
	public String SetRecordCryptKey(String recordCrypKey, String passkey) {
		return SetRecordCryptKey(recordCrypKey, passkey, mHandle);
	}

	/**
	 * The subscribe string is forwarded with the handle. The native int code is returned as is.
	 */
	public int SubscribeAlarmEvt(String subscribe) {
		return SubscribeAlarmEvt(subscribe, mHandle);
	}
	
	public void SetVqsSvrInfo(String vqsIp, int vqsPort) {
		SetVqsSvrInfo(vqsIp, vqsPort, mHandle);
	}
	
	public String GetVqsSvrIp() {
		return GetVqsSvrIp(mHandle);
	}
	
	public int GetVqsSvrPort() {
		return GetVqsSvrPort(mHandle);
	}
	
	public String GetVqsSvrInfo() {
		return GetVqsSvrInfo(mHandle);
	}
	
	/**
	 * This error getter and GetErrorCode below read an int from native code each time they are
	 * called. No Java code in this class stores or checks these values.
	 */
	public int GetVQSErrorCode() {
		return GetVQSErrorCode(mHandle);
	}
	
	public int GetErrorCode() {
		return GetErrorCode(mHandle);
	}
	
	/**
	 * Public, so it can be called on its own. SetToken also calls it, second, after LoginCFS.
	 */
	public int LoginVQS(String t, String vqsRcdkey) {
		return LoginVQS(t, vqsRcdkey, mHandle);
	}

	public void SetFaqSvrInfo(String faqIp, int faqPort) {
		SetFaqSvrInfo(faqIp, faqPort, mHandle);
	}
	
	public String GetFaqSvrIp() {
		return GetFaqSvrIp(mHandle);
	}
	
	/**
	 * Returns a String, while the other port getters in this class return int. A caller who needs
	 * a number has to parse it.
	 */
	public String GetFaqSvrPort() {
		return GetFaqSvrPort(mHandle);
	}
	
	public String GetFaqSvrInfo() {
		return GetFaqSvrInfo(mHandle);
	}
	
	/**
	 * Takes a single request string. GetDeviceList below instead pages with begin and count ints,
	 * and the two wrappers call separate native methods.
	 */
	public String NewGetDeviceList(String request) {
		return NewGetDeviceList(request, mHandle);
	}
	
	/**
	 * Also called fourth by SetToken, with SetToken's rcdKey as the second argument.
	 */
	public int LoginFAQ(String token, String rcdKey) {
		return LoginFAQ(token, rcdKey, mHandle);
	}
	
	/**
	 * Also called fifth and last by SetToken, with the same rcdKey that the logins before it
	 * received.
	 */
	public int LoginMTS(String token, String mtsRcdKey) {
		return LoginMTS(token, mtsRcdKey, mHandle);
	}
	
	/**
	 * Also called first by SetToken, which passes its cfsRcdKey here.
	 */
	public int LoginCFS(String t, String cfsRcdkey) {
		return LoginCFS(t, cfsRcdkey, mHandle);
	}
	
	public void SetCfsSvrInfo(String cfsIp, int cfsPort) {
		SetCfsSvrInfo(cfsIp, cfsPort, mHandle);
	}
	
	public String GetCfsSvrIp() {
		return GetCfsSvrIp(mHandle);
	}
	
	public int GetCfsSvrPort() {
		return GetCfsSvrPort(mHandle);
	}
	
	/**
	 * The native declaration names this parameter i. The int is passed with no range check.
	 */
	public void SetCfsUserId(int cfsUserID) {
		SetCfsUserId(cfsUserID, mHandle);
	}
	
	/**
	 * The native method is private, so this wrapper is the only Java path to that setting.
	 */
	public void SetUseSSL(boolean bUseSSL) {
		SetUseSSL(bUseSSL, mHandle);
	}
	
	/**
	 * imageSize is passed as given, not derived from image.length, in the same way as in
	 * UpdateUserImage.
	 */
	public String UpdateDeviceImage(String jsonData, byte[] image, long imageSize) {
		return UpdateDeviceImage(jsonData, image, imageSize, mHandle);
	}
	
	/**
	 * begin and count are forwarded without checks, so negative or oversized values reach native
	 * code unchanged.
	 */
	public String GetDeviceList(int begin, int count) {
		return GetDeviceList(begin, count, mHandle);
	}
	
	public String GetAllWifiInfo(String reqData, String deviceId) {
		return GetAllWifiInfo(reqData, deviceId, mHandle);
	}
	
	public String GetCurrentWifiInfo(String reqData, String deviceId) {
		return GetCurrentWifiInfo(reqData, deviceId, mHandle);
	}
	
	public String GetDeviceStatList(String deviceId) {
		return GetDeviceStatList(deviceId, mHandle);
	}
	
	public String GetDeviceInfo(String deviceId) {
		return GetDeviceInfo(deviceId, mHandle);
	}
	
	public String GetUpgradeInfo(String deviceId) {
		return GetUpgradeInfo(deviceId, mHandle);
	}
	
	public String ModifyDeviceInfo(String modifyJsonData, String deviceId) {
		return ModifyDeviceInfo(modifyJsonData, deviceId, mHandle);
	}
	
	/**
	 * Encryption here and decryption in AesDecrypt both run in native code. Java only passes the
	 * data string and the device ID, in that order.
	 */
	public String AesEncrypt(String jsonData, String deviceID) {
		return AesEncrypt(jsonData, deviceID, mHandle);
	}
	
	public String AesDecrypt(String encData, String deviceID) {
		return AesDecrypt(encData, deviceID, mHandle);
	}
	
	public String SortDevice(String sortListJsonData) {
		return SortDevice(sortListJsonData, mHandle);
	}
	
	public String DeviceUnShare(String deviceID, String jsonData) {
		return DeviceUnShare(deviceID, jsonData, mHandle);
	}
	
	public String DeviceShare(String deviceID, String jsonData) {
		return DeviceShare(deviceID, jsonData, mHandle);
	}
	
	public String GetDeviceShare(String deviceID) {
		return GetDeviceShare(deviceID, mHandle);
	}
	
	public String GetPictureUrlList(String deviceID) {
		return GetPictureUrlList(deviceID, mHandle);
	}
	
	public String SetClientInfo(String clientInfo) {
		return SetClientInfo(clientInfo, mHandle);
	}
	
	public String ConfigTLSMediaTransport(String jsonData, String clientID) {
		return ConfigTLSMediaTransport(jsonData, clientID, mHandle);
	}
	
	/**
	 * The native declaration calls its second parameter clientID. Whatever the caller supplies as
	 * deviceID fills that slot.
	 */
	public String BindDevice(String DeviceInfo, String deviceID) {
		return BindDevice(DeviceInfo, deviceID, mHandle);
	}
	
	public String CheckDeviceInfo(String DeviceInfo, String deviceID) {
		return CheckDeviceInfo(DeviceInfo, deviceID, mHandle);
	}
	
	public String CheckRecordCryptKey(String DeviceInfo, String clientID) {
		return CheckRecordCryptKey(DeviceInfo, clientID, mHandle);
	}
	
	/**
	 * Calls native UnBindDevices, with a plural name. userName fills the slot the native
	 * declaration names clientID.
	 */
	public String UnBindDevice(String jsonData, String userName) {
		return UnBindDevices(jsonData, userName, mHandle);
	}
	
	public String UpgradeDevice(String jsonData, String deviceId) {
		return UpgradeDevice(jsonData, deviceId, mHandle);
	}
	
	public String GetDeviceRomateLogFile(String jsonData, String deviceId) {
		return GetDeviceRomateLogFile(jsonData, deviceId, mHandle);
	}
	
	public String GetDeviceRomateDir(String logDir, String deviceId) {
		return GetDeviceRomateDir(logDir, deviceId, mHandle);
	}
	
	/**
	 * The favorite calls that change data (upload, delete, modify) return int codes.
	 * DownloadFavorite and the two list getters return Strings.
	 */
	public int UploadFavorite(String favorites, String title) {
		return UploadFavorite(favorites, title, mHandle);
	}
	
	public int DeleteFavorites(String jsonData) {
		return DeleteFavorites(jsonData, mHandle);
	}
	
	public int ModifyFavorite(String jsonData, String title) {
		return ModifyFavorite(jsonData, title, mHandle);
	}
	
	public String DownloadFavorite(String jsonData) {
		return DownloadFavorite(jsonData, mHandle);
	}
	
	/**
	 * index and count go to native code in that order, as in GetFavoriteListInfo below.
	 */
	public String GetFavorites(int index, int count) {
		return GetFavorites(index, count, mHandle);
	}
	
	public String GetFavoriteListInfo(int index, int count) {
		return GetFavoriteListInfo(index, count, mHandle);
	}

	public String SetDeviceShareStream(String jsonData, String deviceID) {
		return SetDeviceShareStream(jsonData, deviceID, mHandle);
	}
	
	public String GeneralShareShow(String jsonData) {
		return GeneralShareShow(jsonData, mHandle);
	}
	
	public String getDeviceVersion(String deviceId) {
		return getDeviceVersion(deviceId, mHandle);
	}
	
	/**
	 * Arguments are matched by position, not by name. deviceId fills the native request slot,
	 * deviceType the deviceId slot, firstVer the upgradeFileName slot and TargetVer the version
	 * slot. The method returns void, so the listener is the only channel back to the caller.
	 */
	public void startUpgrade(String deviceId,String deviceType , String firstVer, String TargetVer, Object listener) {
		startUpgrade(deviceId, deviceType, firstVer, TargetVer, listener, mHandle);
	}
	
	/**
	 * The device ID and the handle go to native code. Nothing in this class keeps per-device state
	 * to clear.
	 */
	public void destroyDeviceClient(String deviceID) {
		destroyDeviceClient(deviceID, mHandle);
	}
	
	/**
	 * pos and count page the alarm list and are forwarded unchecked.
	 */
	public String GetAlarmList(int pos, int count) {
		return GetAlarmList(pos, count, mHandle);
	}
	
	public String GetLastAlarm(String deviceId) {
		return GetLastAlarm(deviceId, mHandle);
	}
	
	public String GetRangeAlarm(String jsonData) {
		return GetRangeAlarm(jsonData, mHandle);
	}
	
	public String RemoveAlarm(String jsonData) {
		return RemoveAlarm(jsonData, mHandle);
	}
	
	public String MarkAlarmRead(String clientID, String jsonData) {
		return MarkAlarmRead(clientID, jsonData, mHandle);
	}
	
	public String GetAlarmCalender(String month) {
		return GetAlarmCalender(month, mHandle);
	}
	
	/**
	 * The four path and file strings keep their order: local path, local file, cloud path, cloud
	 * file.
	 */
	public String QueryPicRecordInfo(String localPath, String localFile, String cloudPath, String cloudFile) {
		return QueryPicRecordInfo(localPath, localFile, cloudPath, cloudFile, mHandle);
	}
	
	public String DeviceRestart(String clientId, String jsonData) {
		return DeviceRestart(clientId, jsonData, mHandle);
	}
	
		
	/**
	 * Pages the config list with begin and count. GetConfigNameList below names its two ints index
	 * and begin instead.
	 */
	public String GetConfigs(int begin, int count) {
		return GetConfigs(begin, count, mHandle);
	}
	
	public String GetConfigContent(String configName) {
		return GetConfigContent(configName, mHandle);
	}
	
	public String SetDeviceTimeInfo(String jsonData, String clientId) {
		return SetDeviceTimeInfo(jsonData, clientId, mHandle);
	}
	
	public String UploadConfig(String configName) {
		return UploadConfig(configName, mHandle);
	}
	
	public String DeleteConfig(String configName) {
		return DeleteConfig(configName, mHandle);
	}
	
	/**
	 * Calls native ModifyConfig. The wrapper adds Name to the native name.
	 */
	public String ModifyConfigName(String configModify, String clientId) {
		return ModifyConfig(configModify, clientId, mHandle);
	}
	
	public String GetConfigNameList(int index, int begin) {
		return GetConfigNameList(index, begin, mHandle);
	}
	
	public String GetHubAccessDevWifiInfo(String clientId, String deviceId) {
		return GetHubAccessDevWifiInfo(clientId, deviceId, mHandle);
	}
	
	/**
	 * The int channel sits between the two strings, in both this wrapper and the native
	 * declaration.
	 */
	public String MoveDevicePTZLocation(String jsonData, int channel, String deviceId) {
		return MoveDevicePTZLocation(jsonData, channel, deviceId, mHandle);
	}
	
	public String GetDeviceTimeInfo(String deviceId) {
		return GetDeviceTimeInfo(deviceId, mHandle);
	}
	
	public String GetDeviceElectric(String clientId, String deviceId) {
		return GetDeviceElectric(clientId, deviceId, mHandle);
	}
	
	public String GetHubAccessDevElectricInfo(String clientId, String deviceId) {
		return GetHubAccessDevElectricInfo(clientId, deviceId, mHandle);
	}
	
	public String SetDeviceNameInfo(String jsonData, String clientID) {
		return SetDeviceNameInfo(jsonData, clientID, mHandle);
	}
	
	/**
	 * index is the middle argument here and in QueryRecordCalender below. It is forwarded
	 * unchecked.
	 */
	public String QueryRecord(String jsonData, int index, String clientID) {
		return QueryRecord(jsonData, index, clientID, mHandle);
	}
	
	public String QueryRecordCalender(String jsonData, int index, String clientID) {
		return QueryRecordCalender(jsonData, index, clientID, mHandle);
	}
	
	public String GetLocalAlarmPlan(String clientID, String channelIndex) {
		return GetLocalAlarmPlan(clientID, channelIndex, mHandle);
	}
	
	public String GetAlarmPlanByChannel(String clientID, String channelIndex, String devUid) {
		return GetAlarmPlanByChannel(clientID, channelIndex, devUid, mHandle);
	}
	
	/**
	 * Four values pass through in order: record type, channel, client ID and alarm time type.
	 */
	public String QueryAlarmRecordEx(String recordType, int channel, String clientId, String alarmTimeType) {
		return QueryAlarmRecordEx(recordType, channel, clientId, alarmTimeType, mHandle);
	}
	
	public String QueryAlarmRecord(String jsonData, int channelID, String clientId) {
		return QueryAlarmRecord(jsonData, channelID, clientId, mHandle);
	}
	
	/**
	 * localPath fills the first native slot. The native declaration uses the same name.
	 */
	public String QueryAlarmPicture(String localPath, int channelID, String clientId) {
		return QueryAlarmPicture(localPath, channelID, clientId, mHandle);
	}
	
	public String AlterStorageConf(String jsonData, String clientId) {
		return AlterStorageConf(jsonData, clientId, mHandle);
	}
	
	public String DeviceWakeUp(String deviceId, String clientId) {
		return DeviceWakeUp(deviceId, clientId, mHandle);
	}
	
	/**
	 * The header string is built in native code. cSeq and type are plain ints with no range check
	 * in Java.
	 */
	public String GenerateHttpHdr(String method, String clientId, int cSeq, int type) {
		return GenerateHttpHdr(method, clientId, cSeq, type, mHandle);
	}
	
	public String GetDeviceLocalRecord(String clientId, int channelID, String startTime) {
		return GetDeviceLocalRecord(clientId, channelID, startTime, mHandle);
	}
	
	public String GetDeviceAbilityStatus(String clientId, String type) {
		return GetDeviceAbilityStatus(clientId, type, mHandle);
	}
	
	/**
	 * This call and GetDeviceLocalRecordBitmap below share one argument shape: client ID, channel,
	 * then a data string.
	 */
	public String GetDeviceLocalRecordNum(String clientId, int channel, String dataInfo) {
		return GetDeviceLocalRecordNum(clientId, channel, dataInfo, mHandle);
	}
	
	public String GetDeviceLocalRecordBitmap(String clientId, int channel, String dataInfo) {
		return GetDeviceLocalRecordBitmap(clientId, channel, dataInfo, mHandle);
	}
	
	public String SetDeviceAbilityStatus(String clientId, String type) {
		return SetDeviceAbilityStatus(clientId, type, mHandle);
	}
	
	public String GetDevicePort(String clientId) {
		return GetDevicePort(clientId, mHandle);
	}
	
	public String BatchGetAlarmPushConfig(String requestData) {
		return BatchGetAlarmPushConfig(requestData, mHandle);
	}
	
	public String BatchGetConfigContent(String requestData) {
		return BatchGetConfigContent(requestData, mHandle);
	}

	/**
	 * This call, CloseWifi and OpenWifi take deviceId first and clientId second, the reverse of
	 * many device methods here. Mixing up the two strings produces no compile error.
	 */
	public String OperateWifi(String deviceId, String clientId) {
		return OperateWifi(deviceId, clientId, mHandle);
	}

	public String CloseWifi(String deviceId, String clientId) {
		return CloseWifi(deviceId, clientId, mHandle);
	}

	public String OpenWifi(String deviceId, String clientId) {
		return OpenWifi(deviceId, clientId, mHandle);
	}
		
	public String GetAlarmPushConfig(String deviceId) {
		return GetAlarmPushConfig(deviceId, mHandle);
	}
	
	/**
	 * clientId comes first and deviceId second, the reverse of the Wi-Fi calls above.
	 */
	public String SetAlarmPushConfig(String clientId, String deviceId) {
		return SetAlarmPushConfig(clientId, deviceId, mHandle);
	}
	
	/**
	 * The third string, named nullStr, is forwarded exactly as given, including null.
	 */
	public String GetDevicePTZLocation(String clientId, int channel, String nullStr) {
		return GetDevicePTZLocation(clientId, channel, nullStr, mHandle);
	}
	
	public String SetDevicePTZLocation(String clientId, int channel, String presetInfo) {
		return SetDevicePTZLocation(clientId, channel, presetInfo, mHandle);
	}
		
	public String GetUadSvrIp() {
		return GetUadSvrIp(mHandle);
	}
	
	public int GetUadSvrPort() {
		return GetUadSvrPort(mHandle);
	}
	
	public String GetUadSvrInfo() {
		return GetUadSvrInfo(mHandle);
	}
	
	public void SetUadSvrInfo(String ip, int port) {
		SetUadSvrInfo(ip, port, mHandle);
	}
	
	/**
	 * Also called third by SetToken, after LoginCFS and LoginVQS.
	 */
	public int LoginUAD(String t, String uadRcdKey) {
		return LoginUAD(t, uadRcdKey, mHandle);
	}
	
	public int GetUADErrorCode() {
		return GetUADErrorCode(mHandle);
	}
	
	/**
	 * The two strings are forwarded in order. The result is produced entirely in native code.
	 */
	public String GenerateAuthorization(String algo, String algorithm) {
		return GenerateAuthorization(algo, algorithm, mHandle);
	}
	
	public String GetRecvHumanDectect(String devUid) {
		return GetRecvHumanDectect(devUid, mHandle);
	}
	
	public String ConfigHumanDetect(String config) {
		return ConfigHumanDetect(config, mHandle);
	}
	
	public String GetDeviceTransferStream(String clientId, String deviceId) {
		return GetDeviceTransferStream(clientId, deviceId, mHandle);
	}
	
	public String GetAccessDeviceList(String clientId, String deviceId) {
		return GetAccessDeviceList(clientId, deviceId, mHandle);
	}
	
	public String GetDeviceCapabilitySet(String clientId, String request, String jsonData) {
		return GetDeviceCapabilitySet(clientId, request, jsonData, mHandle);
	}
	
	/**
	 * The third argument, named Token here, fills the slot the native declaration calls type.
	 */
	public String QueryDeviceUpgradeProgress(String clientId, String userName, String Token) {
		return QueryDeviceUpgradeProgress(clientId, userName, Token, mHandle);
	}
	
	public String UploadFeedback(String feedBackInfo) {
		return UploadFeedback(feedBackInfo, mHandle);
	}
	
	public String GetDeviceAlarmDejitter(String clientId, String requestType) {
		return GetDeviceAlarmDejitter(clientId, requestType, mHandle);
	}
	
	public String GetDeviceAlarmRange(String clientId, String requestType, String jsonData) {
		return GetDeviceAlarmRange(clientId, requestType, jsonData, mHandle);
	}
	
	public String GetDeviceAlarmSound(String clientId, String requestType) {
		return GetDeviceAlarmSound(clientId, requestType, mHandle);
	}
	
	public String GetDeviceAlarmInfo(String clientId, String alarmInfo) {
		return GetDeviceAlarmInfo(clientId, alarmInfo, mHandle);
	}
	
	public String GetDeviceAlarmPlan(String clientId, String requestType) {
		return GetDeviceAlarmPlan(clientId, requestType, mHandle);
	}
	
	public String GetDeviceOwner(String clientId) {
		return GetDeviceOwner(clientId, mHandle);
	}
	
	// The channel is not passed on to the native call
	public String GetCloudPackage(String clientId, int channel, String timeZone) {
		// Because the channel is dropped, timeZone moves to the second native position.
		return GetCloudPackage(clientId, timeZone,  mHandle);
	}
	
	public String FormateDeviceStorage(String clientId, String requestInfo) {
		return FormateDeviceStorage(clientId, requestInfo, mHandle);
	}
	
	public String GetDeviceStorageCapacity(String clientId, String function) {
		return GetDeviceStorageCapacity(clientId, function, mHandle);
	}
	
	public String QueryStorageConf(String clientId, String deviceId) {
		return QueryStorageConf(clientId, deviceId, mHandle);
	}
	
	/**
	 * Matched by position: lastError fills the native salt slot, info the encryptText slot, and
	 * isLocal the bEnable slot.
	 */
	public String ResetSecurityCode(String clientId, String deviceId, int result, int lastError, String info, boolean isLocal) {
		return ResetSecurityCode(clientId, deviceId, result, lastError, info, isLocal, mHandle);
	}
	
	public String GetFaceCollectionVideo(String clientId) {
		return GetFaceCollectionVideo(clientId, mHandle);
	}
	
	/**
	 * requestInfo fills the slot the native declaration calls clientId. regionCount, timeTable and
	 * mapWH follow in order.
	 */
	public String HeatMapRealtime(String requestInfo, int regionCount, String timeTable, String mapWH) {
		return HeatMapRealtime(requestInfo, regionCount, timeTable, mapWH, mHandle);
	}
	
	public String HeatMapAnalyse(String requestInfo) {
		return HeatMapAnalyse(requestInfo, mHandle);
	}
	
	/**
	 * dataType fills the native slot named devtoken, passed as a plain int.
	 */
	public String HeatMapQueryState(String requestInfo, int dataType) {
		return HeatMapQueryState(requestInfo, dataType, mHandle);
	}
	
	public String QueryUpgradeProcess(String clientId, String request) {
		return QueryUpgradeProcess(clientId, request, mHandle);
	}
	
	/**
	 * This call and the two HubAccessDev upgrade wrappers below share one shape: a client ID and a
	 * request string.
	 */
	public String HubAccessDevUnbind(String clientId, String request) {
		return HubAccessDevUnbind(clientId, request, mHandle);
	}
	
	public String HubAccessDevUpgradeProcess(String clientId, String request) {
		return HubAccessDevUpgradeProcess(clientId, request, mHandle);
	}
	
	public String HubAccessDevUpgradeExecute(String clientId, String request) {
		return HubAccessDevUpgradeExecute(clientId, request, mHandle);
	}
	
	
	/**
	 * Private and static. The handle it returns is the only link between a Java object and its
	 * native object, and only the constructor calls it.
	 */
	private static native long createObject();
	private static native void destroyObject(long lHandle);
	
	/**
	 * The five login natives are private, so the Login wrappers are the only Java entry points.
	 * Each returns an int code.
	 */
	private static native int LoginCFS(String t, String cfsRcdkey, long lHandle);
	private static native int LoginVQS(String t, String vqsRcdkey, long lHandle);
	private static native int LoginUAD(String t, String uadRcdKey, long lHandle);
	private static native int LoginFAQ(String token, String rcdkey, long lHandle);
	private static native int LoginMTS(String token, String mtsRcdKey, long lHandle);
	private static native int GetVQSErrorCode(long lHandle);
	private static native int GetErrorCode(long lHandle);
	private static native int GetUADErrorCode(long lHandle);
	
	/**
	 * Private, so InitEasy4IpSDK is the only way in. The returned int status is not interpreted in
	 * Java.
	 */
	private static native int  InitEasy4IpSDK(String sdkPathFile, long lHandle);
	private static native void UnInitEasy4IpSDK(long lHandle);
	
	/**
	 * The third native parameter is named vqs_rcdkey. SetToken passes its rcdKey there.
	 */
	private static native int SetToken(String t, String cfs_rcdkey, String vqs_rcdkey, long lHandle);
	public static native String CheckThirdLogin(String jsonUserInfo, long lHandle);
	private static native String UsrLogin(String userName, String passWord, String langType, long lHandle);
	private static native int UsrModifyKey(String userName, String oldPassWord, String newPassWord, long lHandle);
	private static native String UsrLogout(long lHandle);
	private static native String IsValidRcdKey(String cfsKey, String vqsKey, long lHandle);
	
	public static native String GetSystemNty(String strNtyJsonData, long lHandle);
	
	private static native String UserRegister(String regInfo, long lHandle);
	private static native String UserEmailCheck(String regInfo, long lHandle);
	private static native String UserResetPasswd(String resetInfo, long lHandle);
	
	private static native String UserPwdModify(String infoJsonData, long lHandle);
	private static native String UserInfoModify(String infoJsonData, long lHandle);
	
	private static native String UpdateUserImage(byte[] image, long len, long lHandle);
	private static native String UpdateDeviceImage(String jsonData, byte[] image, long imageSize, long lHandle);
	private static native String EmailCodeCheck(String requestJsonData, long lHandle);
	
	private static native String SetRecordCryptKey(String recordCrypKey, String passkey, long lHandle);
	
	private static native int SetRepeatLoginAbility(boolean enable, long lHandle);
	private static native int GetRepeatLoginAbility(long lHandle);
	
	private static native int SubscribeAlarmEvt(String subscribe, long lHandle);
	
	/**
	 * Natives declared public static can be called without an instance by passing any long as the
	 * handle. Every wrapper above passes its own object's mHandle.
	 */
	public static native void SetVqsSvrInfo(String svrIp, int svrPort, long lHandle);
	public static native String GetVqsSvrIp(long lHandle);
	public static native int GetVqsSvrPort(long lHandle);
	public static native String GetVqsSvrInfo(long lHandle);
	
	public static native void SetFaqSvrInfo(String svrIp, int svrPort, long lHandle);
	public static native String GetFaqSvrIp(long lHandle);
	/**
	 * Declared to return String, unlike the int port getters around it.
	 */
	public static native String GetFaqSvrPort(long lHandle);
	public static native String GetFaqSvrInfo(long lHandle);
	
	public static native void SetCSSvrInfo(String ip, int port, long lHandle);
	public static native void SetASSvrInfo(String ip, int port, long lHandle);
	
	public static native void SetCfsSvrInfo(String cfsIp, int cfsPort, long lHandle);
	public static native String GetCfsSvrIp(long lHandle);
	public static native int GetCfsSvrPort(long lHandle);
	
	public static native String GetCSSvrInfo(long lHandle);
	public static native String GetASSvrInfo(long lHandle);
	public static native String GetCSSvrIp(long lHandle);
	public static native int GetCSSvrPort(long lHandle);
	public static native String GetASSvrIp(long lHandle);
	public static native int GetASSvrPort(long lHandle);
	
	private static native String GetUserReceiveAlarm(long lHandle);
	private static native String SetUserReceiveAlarm(String jsonData, long lHandle);
	/**
	 * Public, with its int parameter named i. The wrapper SetCfsUserId forwards to it unchanged.
	 */
	public static native void SetCfsUserId(int i, long lHandle);
	private static native void SetUseSSL(boolean bUseSSL, long lHandle);
	
	public static native void SetUadSvrInfo(String ip, int port, long lHandle);
	public static native String GetUadSvrIp(long lHandle);
	public static native int GetUadSvrPort(long lHandle);
	public static native String GetUadSvrInfo(long lHandle);
	
	private static native String NewGetDeviceList(String requestJsonData, long lHandle);
	private static native String GetDeviceList(int SartPos, int count, long lHandle);
	private static native String getDeviceVersion(String deviceId, long lHandle);
	private static native String GetUpgradeInfo(String deviceId, long lHandle);
	/**
	 * Private. The parameter names here differ from the wrapper's, and only the position of each
	 * argument decides what native code receives.
	 */
	private static native void startUpgrade(String request, String deviceId, String upgradeFileName ,String version, Object listener ,long lHandle);
	private static native void destroyDeviceClient(String deviceId, long lHandle);
	private static native String AesEncrypt(String jsonData, String deviceId, long lHandle);
	private static native String AesDecrypt(String encData, String deviceId, long lHandle);
	private static native String GetDeviceInfo(String deviceId, long lHandle);
	private static native String ModifyDeviceInfo(String modifyJsonData, String deviceId, long lHandle);
	public static native String GetAllWifiInfo(String reqData, String deviceId, long lHandle);
	public static native String GetCurrentWifiInfo(String reqData, String deviceId, long lHandle);
	/**
	 * The last parameter is named mHandle2 here and in the next two declarations. It is still the
	 * handle slot, filled with mHandle by the wrappers.
	 */
	public static native String OperateWifi(String deviceId, String clientId, long mHandle2);
	public static native String CloseWifi(String deviceId, String clientId, long mHandle2);
	public static native String OpenWifi(String deviceId, String clientId, long mHandle2);
	
	/**
	 * This parameter named mHandle belongs to the method. Being static, the method cannot read the
	 * instance field of the same name.
	 */
	private static native String SetAlarmPushConfig(String clientId, String deviceId, long mHandle);
	private static native String GetAlarmPushConfig(String deviceId, long lHandle);
	private static native String GetDeviceStatList(String deviceId, long lHandle);
	private static native String SortDevice(String sortListJsonData, long lHandle);
	private static native String DeviceUnShare(String deviceID, String jsonData, long lHandle);
	private static native String DeviceShare(String deviceID, String jsonData, long lHandle);
	private static native String GetDeviceShare(String deviceID, long lHandle);
	private static native String GetPictureUrlList(String deviceID, long lHandle);
	public static native String SetClientInfo(String clientInfo, long lHandle);
	public static native String ConfigTLSMediaTransport(String jsonData, String clientID, long lHandle);
	private static native String BindDevice(String jsonData, String clientID, long lHandle);
	private static native String CheckDeviceInfo(String jsonData, String clientID, long lHandle);
	private static native String CheckRecordCryptKey(String jsonData, String clientID, long lHandle);
	private static native String UnBindDevices(String jsonData, String clientID, long lHandle);
	public static native String UpgradeDevice(String jsonData, String deviceId, long lHandle);
	public static native String GetDeviceRomateLogFile(String jsonData, String deviceId, long lHandle);
	public static native String GetDeviceRomateDir(String logDir, String deviceId, long lHandle);
	private static native int  UploadFavorite(String favorites, String title, long lHandle);
	private static native int  DeleteFavorites(String jsonData, long lHandle);
	private static native int ModifyFavorite(String jsonData, String title, long lHandle);
	private static native String DownloadFavorite(String jsonData, long lHandle);
	private static native String GetFavorites(int index, int count, long lHandle);
	private static native String GetFavoriteListInfo(int index, int count, long lHandle);
	public static native String SetDeviceShareStream(String jsonData, String deviceID, long lHandle);
	public static native String GeneralShareShow(String jsonData, long lHandle);
	
	public static native String GetAlarmList(int pos, int count, long lHandle);
	public static native String GetLastAlarm(String deviceId, long lHandle);
	public static native String GetRangeAlarm(String jsonData, long lHandle);
	public static native String RemoveAlarm(String jsonData, long lHandle);
	public static native String MarkAlarmRead(String clientID, String jsonData, long lHandle);
	public static native String GetAlarmCalender(String month, long lHandle);
	public static native String QueryPicRecordInfo(String localPath, String localFile, String cloudPath, String cloudFile, long lHandle);
	public static native String DeviceRestart(String clientId, String jsonData, long lHandle);
	
	private static native String GetConfigs(int begin, int count, long lHandle);
	private static native String GetConfigContent(String configName, long lHandle);
	private static native String SetDeviceTimeInfo(String jsonData, String clientId, long lHandle);
	private static native String UploadConfig(String configName, long lHandle);
	private static native String DeleteConfig(String configName, long lHandle);
	/**
	 * The listener is passed as an Object reference with the handle. SetListener is the only
	 * wrapper that calls this.
	 */
	private static native void SetListener(Object listener, long lHandle);
	private static native String ModifyConfig(String configModify, String clientId, long lHandle);
	private static native String GetConfigNameList(int index, int begin, long lHandle);
	public static native String GetHubAccessDevWifiInfo(String clientId, String deviceId, long lHandle);
	public static native String MoveDevicePTZLocation(String jsonData, int channel, String deviceId, long lHandle);
	private static native String GetDeviceTimeInfo(String deviceId, long lHandle);
	public static native String GetDeviceElectric(String clientId, String deviceId, long lHandle);
	public static native String GetHubAccessDevElectricInfo(String clientId, String deviceId, long lHandle);
	public static native String SetDeviceNameInfo(String jsonData, String clientID, long lHandle);
	private static native String QueryRecord(String jsonData, int index, String clientID, long lHandle);
	private static native String QueryRecordCalender(String jsonData, int index, String clientID, long lHandle);
	public static native String GetLocalAlarmPlan(String clientID, String channelIndex, long lHandle);
	public static native String GetAlarmPlanByChannel(String clientID, String channelIndex, String devUid,  long lHandle);
	/**
	 * No instance wrapper calls this. Being public static, it can be called directly with a handle
	 * and three strings.
	 */
	public static native String SetAlarmPlanByChannel(String clientId, String requestType, String alarmInfo, long lHandle);
	private static native String QueryAlarmRecordEx(String recordType, int channel, String clientId, String alarmTimeType, long lHandle);
	private static native String QueryAlarmRecord(String jsonData, int channelID, String clientId, long lHandle);
	private static native String QueryAlarmPictureEx(String cloudInfo, int channelID, String clientId, String alarmTimeType, long lHandle);
	private static native String QueryAlarmPicture(String localPath, int channelID, String clientId, long lHandle);
	public static native String AlterStorageConf(String jsonData, String clientId, long lHandle);
	public static native String DeviceWakeUp(String deviceId, String clientId, long lHandle);
	/**
	 * Public, so code outside this class may also generate headers by passing a handle directly.
	 */
	public static native String GenerateHttpHdr(String method, String clientId, int cSeq, int type, long lHandle);
	public static native String GetDeviceLocalRecord(String clientId, int channelID, String startTime, long lHandle);
	public static native String GetDeviceAbilityStatus(String clientId, String type, long lHandle);
	public static native String SetDeviceAbilityStatus(String clientId, String type, long lHandle);
	public static native String GetDeviceLocalRecordNum(String clientId, int channel, String dataInfo, long lHandle);
	public static native String GetDeviceLocalRecordBitmap(String clientId, int channel, String dataInfo, long lHandle);
	
	private static native String GetDevicePort(String clientId, long lHandle);
	public static native String BatchGetAlarmPushConfig(String requestData, long lHandle);
	public static native String BatchGetConfigContent(String requestData, long lHandle);
	
	public static native String GetDevicePTZLocation(String clientId, int channel, String nullStr, long lHandle);
	public static native String SetDevicePTZLocation(String clientId, int channel, String presetInfo, long lHandle);
	public static native String GenerateAuthorization(String algo, String algorithm, long lHandle);
	public static native String GetRecvHumanDectect(String devUid, long lHandle);
	public static native String ConfigHumanDetect(String config, long lHandle);
	public static native String GetDeviceTransferStream(String clientId, String deviceId, long lHandle);
	public static native String GetAccessDeviceList(String clientId, String deviceId, long lHandle);
	
	public static native String GetDeviceCapabilitySet(String clientId, String request, String jsonData, long lHandle);
	/**
	 * The parameters are named username and type. The wrapper's Token value lands in the type
	 * slot.
	 */
	private static native String QueryDeviceUpgradeProgress(String clientId, String username, String type, long lHandle);
	private static native String UploadFeedback(String feedbackinfo, long lHandle);
	public static native String GetDeviceAlarmDejitter(String clientId, String requestType, long lHandle);
	public static native String GetDeviceAlarmRange(String clientId, String requestType, String jsonData, long lHandle);
	public static native String GetDeviceAlarmSound(String clientId, String requestType, long lHandle);
	private static native String GetDeviceAlarmInfo(String clientId, String alarmInfo, long lHandle);
	public static native String GetDeviceAlarmPlan(String clientId, String requestType, long lHandle);
	private static native String GetDeviceOwner(String clientId, long lHandle);
	
	/**
	 * Takes two strings and the handle. No channel parameter exists, which is why the wrapper
	 * drops its int.
	 */
	private static native String GetCloudPackage(String clientId, String timeZone, long lHandle);
	public static native String FormateDeviceStorage(String clientId, String requestInfo, long lHandle);
	public static native String GetDeviceStorageCapacity(String clientId, String function, long lHandle);
	public static native String QueryStorageConf(String clientId, String config, long lHandle);
	public static native String QueryUpgradeProcess(String clientId, String request, long lHandle);
	/**
	 * Public, with parameter names (salt, encryptText, bEnable) that differ from the wrapper's.
	 * Arguments still match by position.
	 */
	public static native String ResetSecurityCode(String clientId, String data, int result, int salt, String encryptText, boolean bEnable, long lHandle);
	
	public static native String GetFaceCollectionVideo(String deviceId, long lHandle);
	
	private static native String HeatMapRealtime(String clientId, int regionCount, String timeTable, String mapWH, long lHandle);
	private static native String HeatMapAnalyse(String deviceId, long lHandle);
	/**
	 * The parameter named mHandle is the method's own argument. It receives the field's value from
	 * HeatMapQueryState.
	 */
	private static native String HeatMapQueryState(String clientId, int devtoken, long mHandle);
	
	/**
	 * This declaration and the two after it name their handle parameter mHandle. Each is public,
	 * so it is reachable with or without its wrapper.
	 */
	public static native String HubAccessDevUnbind(String clientId, String data, long mHandle);
	public static native String HubAccessDevUpgradeProcess(String clientId, String data, long mHandle);
	public static native String HubAccessDevUpgradeExecute(String clientId, String data, long mHandle);
}
