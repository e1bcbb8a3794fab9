/*
 * A lazily created singleton that forwards server, auth, host and session settings to
 * CivilClient's singleton. It also runs the upgrade-info request, copying the parsed response into
 * an UpdateInfoEntity.
 */
package com.mm.saasmodule;

import android.content.Context;

public class SaasService {

    private static final String TAG = "SaasService";
    /**
     * volatile makes the double-checked locking in instance() publish a fully constructed object
     * to other threads.
     */
    private static volatile SaasService saasService = null;

    private SaasService() {

    }
    public static SaasService instance() {
        if (saasService == null) {
            synchronized (SaasService.class){
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (saasService == null) {
                    saasService = new SaasService();
                }
            }
        }
        return saasService;
    }

    public UpdateInfoEntity getUpdateInfo(int timeOut)throws BusinessException{
        GetUpdateInfo getUpdateInfo = new GetUpdateInfo();
        GetUpdateInfo.Response response = (GetUpdateInfo.Response) CivilClient.instance().requestWithTimeOut(getUpdateInfo,timeOut);
        // A null response becomes a BusinessException with BEC_COMMON_NULL_POINT (0 + 9 = 9).
        if (response == null){
            throw new BusinessException(BusinessErrorCode.BEC_COMMON_NULL_POINT);
        }
        UpdateInfoEntity entity = new UpdateInfoEntity();
        // If parseData failed, response.data is null and these reads throw NullPointerException
        // instead of BusinessException.
        entity.setBaseVersion(response.data.baseVersion);
        entity.setBaseOSVersion(response.data.baseOSVersion);
        entity.setLastVersion(response.data.lastVersion);
        entity.setUpdateInfo(response.data.updateInfo);
        entity.setApkUrl(response.data.apkUrl);
        entity.setForceUpgrade(response.data.forceUpgrade);
        return entity;
    }

    /**
     * 初始化Saas服务器信息
     * @param saasAddress saas服务器地址
     * @param appId 应用id
     * @param clientId 客户端id
     * @param appKey 应用key
     * @param appSecret 应用secret
     * @param version 客户端软件版本，比如1.0.0
     * @param connectTimeout 连接超时时间
     */
    public void initTelberenClient(String saasAddress, String appId, String clientId, String appKey, String appSecret, String version, int connectTimeout) {
        CivilClient.instance().init(saasAddress, appId, clientId, appKey, appSecret, version, connectTimeout);
    }

    public void setAuth(String cmd, String client) {
        CivilClient.instance().setAuth(cmd,client);
    }

    /** 替换Auth前缀为 MD5的格式 */
    public void setAuthMd5(String cmd, String client) {
        // String.replace removes every occurrence of the prefix, not only the leading one. For
        // example, "token/abc" becomes "uuid\abc" and "default/x" becomes "default\x"; any other
        // cmd is passed through unchanged.
        if (cmd.startsWith("token/"))
        {
            cmd = "uuid\\" + cmd.replace("token/", "");
        }
        else if (cmd.startsWith("default/"))
        {
            cmd = "default\\" + cmd.replace("default/", "");
        }
        CivilClient.instance().setAuth(cmd,client);
    }

    public void setHost(String host, int port) {
        CivilClient.instance().setHost(host,port);
    }

    public void setInfo(Context context, String cmd, String client) {
        CivilClient.instance().setInfo(context,cmd,client);
    }

    public void setSessionId(String sessionId) {
        CivilClient.instance().setSessionId(sessionId);
    }
}
