/*
 * Wraps the inherited HTTP client as one shared instance that carries connection settings, client
 * identity and credentials, and turns every call's outcome into either a typed response or a
 * BusinessException with an app-level error code. Callers get the instance, call setInfo so the
 * context, language and app id exist, then init, which copies the app id and language into the
 * user-agent info, then one of the auth setters. Each request goes through requestOnce: a
 * connectivity check, the base send with a timeout, logging, then filtration. That last step
 * throws unless the server reports success, so a normal return always carries a success response.
 */
package com.mm.saasmodule;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.telberen.client.TelberenClient;
import com.telberen.client.TelberenClientEnvironment;
import com.telberen.client.TelberenRequest;
import com.telberen.client.TelberenResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import javax.net.ssl.SSLException;

import org.apache.http.b.a;

public class CivilClient extends TelberenClient {

    /**
     * Volatile is what makes the double-checked locking in instance() correct: without it another
     * thread could see a non-null reference before the constructor's writes are visible.
     */
    private static volatile CivilClient civilClient;

    /**
     * A private constructor leaves instance() as the only way to obtain an object, so all
     * configuration and credentials live in one place.
     */
    private CivilClient(){
    }

    /**
     * The first check skips locking once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static CivilClient instance() {
        if (civilClient == null) {
            synchronized (CivilClient.class) {
                if (civilClient == null) {
                    civilClient = new CivilClient();
                }
            }
        }
        return civilClient;
    }

    /**
     * The context is read only by checkNetWorkConnect; while it is null that check is skipped and
     * requests go out without a connectivity test.
     */
    private Context mContext;
    /**
     * Language and app id are read by init, not by each request, so a change made through setInfo
     * after init does not reach the user-agent info.
     */
    private String mLanguage;
    private String mAppId;
    /**
     * The username is kept so the single-argument auth setters can pair a new password with the
     * last username given to a two-argument setter. Before any such call it stays null and is
     * passed on as null.
     */
    private String username = null;
    /**
     * psw records the password value from whichever auth setter ran most recently.
     */
    private String psw = null;

    /**
     * This must run before init, because init reads mAppId and mLanguage. If the order is
     * reversed, null goes into the user-agent info. The singleton keeps the given Context for as
     * long as it lives.
     */
    public void setInfo(Context ctx, String language, String appId) {
        mContext = ctx;
        mLanguage = language;
        mAppId = appId;
    }

    /**
     * Sets the host and port on the base client, then fills process-wide environment settings. The
     * API version is fixed at 1.5 whatever the arguments are. clientId is used twice: once as the
     * client credential alongside the secret, and again as the first user-agent field.
     */
    public void init(String host, String clientId, String clientSecret, String clientPushId,
                     String project, String clientVersion, int port) {
        setHost(host, port);
        TelberenClientEnvironment.setClient(clientId, clientSecret);
        TelberenClientEnvironment.setClientPushId(clientPushId);
        TelberenClientEnvironment.setProject(project);
        TelberenClientEnvironment.setApiVersion("1.5");
        // The user-agent fields take the OS release in the form "Android " plus the version string
        // and the device brand from Build, plus the app id and language stored earlier by setInfo.
        TelberenClientEnvironment.setClientUaInfo(clientId, clientVersion, "Android "
                + Build.VERSION.RELEASE, "Android", Build.BRAND, "", mAppId, "Base", mLanguage);
        TelberenClientEnvironment.setClientVersion(clientVersion);
    }

    /**
     * HTTP status codes used as case labels in filtration. They are static final compile-time
     * constants, which Java allows even in a non-static inner class and which a switch case
     * requires.
     */
    public final class HttpCode {
        public static final int SC_OK = 200;
        public static final int Bad_Request = 400;
        public static final int Unauthorized = 401;
        public static final int Forbidden = 403;
        public static final int Not_Found = 404;
        public static final int Precondition_Failed = 412;
        public static final int Internal_Server_Error = 500;
        public static final int Service_Unavailable = 503;
    }

    /**
     * Numeric result codes that come back in the API return code of an HTTP 200 response, in the
     * 1000 to 9000 range. filtration maps many of them to app error codes. Since these share a
     * switch with SaasErrorCode, any value used as a case label there must differ from every other
     * label, or the code does not compile.
     */
    public class RestErrorCode {
        public static final int ADDFRIEND_REQUEST_HAD_HANDLE = 1709;
        public static final int ADDFRIEND_REQUEST_INVALIDATE_ADD = 1711;
        public static final int ADDFRIEND_REQUEST_INVALIDATE_REFUSE = 1712;
        public static final int ADDFRIEND_REQUEST_NOT_EXIST = 1710;
        public static final int ADD_DEVICE_BIND_MROE_THAN_TEN = 1324;
        public static final int ADD_DEVICE_BIND_MROE_THAN_TEN_TWICE = 1325;
        public static final int ADD_DEVICE_IP_ERROR = 1326;
        public static final int ADD_DEVICE_RC_CODE_ERROR = 1315;
        public static final int ADD_DEVICE_SN_CODE_CONFLICT = 1314;
        public static final int AP_DEVICE_OFFLINE = 1321;
        public static final int AP_LINKAGE_DEVICE_LIMIT = 1316;
        public static final int BUILD_DEVICE_SHARE_INFO_ERROR = 1307;
        public static final int CLOUD_STORAGE_CARD_CHARGE_ALREADY = 1602;
        public static final int CLOUD_STORAGE_CARD_EXPIRED = 1603;
        public static final int CLOUD_STORAGE_CARD_NOT_EXIST = 1601;
        public static final int CLOUD_STORAGE_NO_DEFALT = 1605;
        public static final int CLOUD_STORAGE_RECORD_NOT_FOUND = 1621;
        public static final int DEVICE_ADDBYOTHER = 1306;
        public static final int DEVICE_ADDBYYOURSELF = 1303;
        public static final int DEVICE_ALREADY_DELETED = 1320;
        public static final int DEVICE_GETPUBLICLIVE_INVALID = 1312;
        public static final int DEVICE_LINKAGE_AP_LIMIT = 1317;
        public static final int DEVICE_NOT_ADDED = 1305;
        public static final int DEVICE_NOT_EXIST = 1301;
        public static final int DEVICE_NOT_SUPPORT = 1311;
        public static final int DEVICE_OFFLINE = 1309;
        public static final int DEVICE_PANORAMA_KEY_ERROR = 1327;
        public static final int DEVICE_PROJECT_NOT_MATCH = 1304;
        public static final int DEVICE_PUBLIC_LIVE_EXPIRE_TIME_INVALID = 1318;
        public static final int DEVICE_REGCODE_ERROR = 1302;
        /**
         * This value sits outside the 1xxx device group but is still handled in the same switch.
         * It maps to 3036, the same app code as
         * SaasErrorCode.REQUEST_DEVICE_USERNAME_OR_PSW_ERROR.
         */
        public static final int DEVICE_RTSP_AUTH_FAILED = 9050;
        public static final int DEVICE_SHARE_MORE_THAN_LIMIT = 1313;
        public static final int FRIEND_ALREADY_ADDED = 1705;
        public static final int FRIEND_HAS_NO_BOX = 1706;
        public static final int FRIEND_NOT_FOUND = 1701;
        public static final int GET_VALIDCODE_TOO_MANY = 1110;
        public static final int INVALID_ACCESSTOCKEN = 2000;
        public static final int INVALID_ACCOUNT = 1125;
        public static final int IP_LOCKED = 9000;
        public static final int LIVE_ACTIVITY_NOT_EXIST = 1504;
        public static final int LIVE_ACTIVITY_SOURCE_NOT_EXIST = 1502;
        public static final int MY_FRIEND_EXCEED_ALLOW = 1702;
        public static final int OTHER_FRIEND_EXCEED_ALLOW = 1703;
        public static final int PAGE_SIZE_TOO_BIG = 1200;
        public static final int REQUEST_FREQUENCY_LIMIT_OF_IP = 9025;
        public static final int REQUEST_FREQUENCY_LIMIT_OF_USER = 9026;
        public static final int REQUEST_TIME_OUT = 1002;
        public static final int SAVE_FRIEND_FAIL = 1704;
        public static final int SAVE_HEAD_PIC_FAILED = 1104;
        public static final int SEND_VALIDATION_OVER_TEN_TIMES = 1115;
        public static final int SHARE_USER_NOT_EXIST = 1310;
        public static final int SHARE_VIDEO_LIMIT = 1622;
        public static final int SNAPKEY_TIMES_OVER_LIMIT = 5001;
        public static final int START_PANOSCAN_TOO_MUCH = 3001;
        /**
         * This success value has no case in filtration. A response carrying 1000 therefore falls
         * to the default branch there rather than to the success return.
         */
        public static final int SUCCESS = 1000;
        public static final int THIRD_ACCOUNT_BIND_OTHERS = 1106;
        public static final int THIRD_ACCOUNT_NOT_BIND = 1108;
        public static final int THIRD_ACCOUNT_VALID_FAILED = 1105;
        public static final int THIRD_TOKEN_INVALID = 2004;
        public static final int UNBINDE_THIRD_ACCOUNT_NOT_THE_SAME = 1128;
        public static final int UNKNOWN_ERROR = 1001;
        public static final int UNKOWN_USERNAME = 2001;
        public static final int UPDATE_CHANNEL_FAIL = 1308;
        public static final int USER_FREEZE = 1107;
        public static final int USER_IN_BOUND_BY_THE_OTHER = 1116;
        public static final int USER_LOGINNAME_EXIST = 1100;
        public static final int USER_NOT_EXIST = 1111;
        public static final int USER_PASSWORD_ERROR = 1109;
        public static final int USER_PHONE_EXIST = 1101;
        public static final int USER_SINGLE_SIGN_ERROR = 1112;
        public static final int VALID_CODE_ERROR = 1102;
        public static final int VALID_CODE_EXPIRED = 1151;
        public static final int VALID_CODE_ILLEGAL_INPIT_TIMES_IS_LIMIT = 1150;
        public static final int VALID_CODE_SEND_FAILED = 1103;
    }

    /**
     * A second family of API return codes: mostly five-digit values, plus two negative ones. Some
     * names repeat those in RestErrorCode with different numbers, for example REQUEST_TIME_OUT is
     * 10002 here and 1002 there. filtration matches on the value, not the name, so the correct
     * class must be referenced.
     */
    public class SaasErrorCode {
        public static final int REQUEST_ERROR_REMAIN = 10008; // 请求出现错误，请重试
        /**
         * The two negative codes are checked first in filtration's switch. Both lie outside every
         * positive range, so they cannot collide with another label.
         */
        public static final int REQUEST_PANO_URL_NOT_FOUND=-15004;//全景图未找到
        public static final int REQUEST_START_PANOSCAN_TOO_MUCH=-15000;//启动全景扫描次数频繁，请于规定时间后重试
        public static final int SUCCESS = 10000; // 成功
        public static final int SUCCESS_WITH_EMPTY_DATA = 10001; // 接口操作成功，但是没有数据返回
        public static final int REQUEST_TIME_OUT = 10002; // 请求超时
        public static final int SERVER_INTERNAL_ERROR = 10003; // 服务器内部错误
        public static final int REQUEST_FREQUENCY_LIMIT_OF_IP = 10005; // 请求达到IP的请求上限
        public static final int REQUEST_FREQUENCY_LIMIT_OF_USER = 10006; // 请求达到用户请求该接口的上限
        public static final int REQUEST_IP_LOCKED = 10007; // 连续错误次数过多，定制端IP被锁定
        public static final int REQUEST_USER_LOGIN_FREEZE = 10009; // 用户被冻结，不允许登录
        
        
        public static final int REQUEST_PARAMS_ERROR_OUT_RANGE_OF_LIMIT_PAGE = 11000; // 每页数据最大值为m，和分页机制有冲突，属于参数传递错误
        public static final int REQUEST_PARAMS_ERROR_FORMAT = 11001; // 参数格式错误
        public static final int REQUEST_PARAMS_ERROR_METHOD_NOT_SUPPORT = 11002; // 不支持的请求方式
        public static final int REQUEST_PARAMS_ERROR_ILLEGAL_CONTENT_TYPE = 11003; // 非法的提交类型
        /**
         * The continuation line below belongs to this constant's existing comment.
         */
        public static final int REQUEST_PARAMS_ERROR_CONTENT_LENGTH_NOT_EXIST = 11005; // POST提交数据时Content
                                                                                       // Length不存在
        public static final int REQUEST_PARAMS_ERROR_CONTENT_MD5_ERROR = 11006; // Content-MD5传递错误

        public static final int REQUEST_PARAMS_ERROR_ILLEGAL_CLIENT_INTERVERTION = 11007; // 非法的客户端干预请求数据
        public static final int REQUEST_PARAMS_ERROR_INVALID_VERSION_PROTOCOL = 11008;    //请求URI版本协议不符合规范或者版本不是当前支持的版本

        public static final int REQUEST_PARAMS_ERROR_REQUEST_USERNAME_ERROR = 11010; // 请求账号错误
        public static final int REQUEST_PARAMS_ERROR_CLIENT_SEESION_ID_ERROR = 11011; // 请求账号令牌有效性失败
        public static final int REQUEST_PARAMS_ERROR_SIGNATURE_FORMAT_ERROR = 11012; // 请求签名信息错误
        public static final int REQUEST_PARAMS_ERROR_REQUEST_TIME_EXCEPTION = 11013; // 请求客户端时间异常
        public static final int REQUEST_PARAMS_ERROR_NONCE_REPEAT = 11014; // 请求随机数重复

        public static final int REQUEST_LOGIN_EXPIRED = 12001; // 托管平台信息过期失败
        public static final int REQUEST_TOKEN_INVALID = 12002; // 用户令牌失效
        public static final int REQUEST_ACCOUNT_PHONE_EXIST = 12003; // 手机号码已经注册
        public static final int REQUEST_ACCOUNT_PHONE_IS_NONE = 12106; // 手机号不存在
        public static final int REQUEST_ACCOUNT_EMAIL_EXIST = 12005; // 邮箱号码已经注册
        public static final int REQUEST_ACCOUNT_EMAIL_IS_NONE = 12107; // 邮箱号不存在
        public static final int REQUEST_ACCOUNT_PHONE_ERROR = 12006; // 手机号码错误
        public static final int REQUEST_ACCOUNT_EMAIL_ERROR = 12007; // 邮箱号码错误
        public static final int REQUEST_ACCOUNT_PASSWORD_ERROR = 12008; // 邮箱或密码错误
        public static final int REQUEST_ACCOUNT_SINGLE_ACCOUNT = 12009; // 单账户登录
        public static final int REQUEST_ACCOUNT_PHONE_BIND = 12102; // 手机号码已经绑定
        public static final int REQUEST_ACCOUNT_EMAIL_BIND = 12103; // 邮箱已经绑定
        public static final int REQUEST_ACCOUNT_SAVE_ICON_FAIL = 12105; // 保存头像失败
        public static final int REQUEST_USERNAME_OR_PSW_ERROR = 12000; // 用户名或密码错误
        public static final int REQUEST_NO_AUTH = 12100;//无权限
        public static final int REQUEST_NO_FACE_OPERATION_AUTHORITY=12101;//无人脸相关操作权限

        public static final int REQUEST_THIRD_CODE_EXPIRE = 12300; // 授权码过期
        public static final int REQUEST_THIRD_NOT_BIND_ACCOUNT = 12302; // 没有相关绑定帐号
        public static final int REQUEST_THIRD_AUTHOR_FAIL = 12301; // 第三方授权失败错误信息
        public static final int REQUEST_THIRD_PHONE_BIND = 12303; // 手机已经绑定
        public static final int REQUEST_THIRD_PHONE_EXIST = 12306; // 该手机号码已经被他人绑定

        public static final int REQUEST_THIRD_EMAIL_BIND = 12305; // 邮箱号码已经绑定
        public static final int REQUEST_THIRD_EMAIL_EXIST = 12307; // 该邮箱号码已经被他人绑定

        public static final int REQUEST_THIRD_VALID_ERROR = 12308; // 验证失败错误信息
        public static final int REQUEST_THIRD_EXIST = 12309; // 该第三方账号已经存在
        public static final int REQUSET_THIRD_ERROR = 12310; // 第三方错误
        public static final int REQUEST_VALID_ERROR = 15000;//验证码发送失败
        public static final int REQUEST_VALID_CODE_EXPIRE = 15001;//验证码过期
        public static final int REQUEST_VALID_IS_LIMIT = 15002;//验证码输错次数超过限制
        public static final int REQUEST_VALID_TOO_MANY = 15003;//发送验证码超过限制
        public static final int REQUEST_VALID_SEND_FAILED = 15005;//验证码发送失败
        public static final int REQUEST_VALID_CODE_IS_LIMIT = 15006;//验证码错误次数限制

        
        
        
        //日报
        public static final int REQUEST_REPORT_RENAME_NOT_DUPLICATE = 13501; // 日报重命名,不能重复
        public static final int REQUEST_REPORT_THIRD_PAY_TYPE_NOT_SUPPORT = 13502; // 暂时无法连接第三方支付服务商
        public static final int REQUEST_REPORT_STRATEGY_NOT_DUPLICATE_GET = 13503; // 地址不能重复获取
        public static final int REQUEST_REPORT_STRATEGY_NOT_EXIST = 13504; // 策略不存在
        public static final int REQUEST_REPORT_NOT_MATCH = 13505; // 报告不匹配
        public static final int REQUEST_REPORT_FOR_OPEN_STRATEGY_NOT_DELETE = 13506; // 开启策略不能删除
        public static final int REQUEST_REPORT_NAME_NOT_MATCH = 13507; // 根据voucher找不到报告名字
        public static final int REQUEST_REPORT_NOT_EXIST = 13508; // 该报告已经删除或不存在
        /**
         * Although listed in the report group, this value lies in the 13000 device range.
         * filtration maps it to 3046.
         */
        public static final int REQUEST_REPORT_DEVICE_UNBIND_TABLE = 13008; // 设备没有开启或者是绑定列表中没有此设备
        
        public static final int REQUEST_REPORT_FOR_BIND_DEVICE_NOT_DELETE = 13500; // 绑定状态设备不能删除

        
        //设备
        public static final int REQUEST_DEVICE_NOT_REGISTER = 13000;//设备未注册
        public static final int REQUEST_DEVICE_REGCODE_ERROR = 13001;//设备regcode错误
        public static final int REQUEST_DEVICE_OFFLINE = 13002;//设备离线
        public static final int REQUEST_DEVICE_ABILITY_NOT_SUPPORT = 13003;//设备能力不支持
        public static final int REQUEST_DEVICE_USERNAME_OR_PSW_ERROR = 13005;//设备注册用户名或密码错误
        public static final int REQUEST_DEVICE_NOT_BIND_OR_CHANNEL_NOT_EXIST = 13006;//设备未绑定或者通道号不存在
        public static final int REQUEST_DEVICE_BINDED = 13007;//设备已经绑定到别的账号
        public static final int REQUEST_DEVICE_LIVE_SHARE_EXIST=13200;//开启过直播分享
        public static final int REQUEST_DEVICE_LIVE_SHARE_UNEXIST=13201;//关闭过直播分享
        public static final int REQUEST_DEVICE_CUSTOM_ENCRYPTION=13300;//客户定制的加密方式
        public static final int REQUEST_DEVICE_CUSTOM_PASSWORD_ERROR_FOR_PANO=13301;//客户定制的安裝漫遊功能时，測試密碼不正确
        

        public static final int REQUSET_BEC_ADD_FAMILY_FACE_LIMIT = 13600; // 添加人脸图片数量限制
        public static final int REQUEST_NO_SUCH_MEDIUM_ERROR= 13700;//找不到存储介质
    }

    /**
     * Gets the response and returns it cast to whatever T the caller expects. The cast is
     * unchecked because of erasure: if the caller picks the wrong response type, the
     * ClassCastException appears at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    private <T extends TelberenResponse> T requestOnce(TelberenRequest
                                                             request, int responseTimeoutInMillis)
            throws BusinessException {

        // Stays null if the request is null, and filtration then turns that into error code 1.
        TelberenResponse result = null;

        // The connectivity check runs before the null check on the request, so even a null request
        // can fail with code 12 when the device is offline.
        checkNetWorkConnect();

        // With a null request nothing is sent and no IOException path exists. Control falls
        // straight to filtration with a null result.
        if (null != request) {
            // logcat console
            String requestName = request.getClass().getSimpleName();
            // Only IOException is caught here. Any other exception thrown by the base send passes
            // through unwrapped.
            try {
                Log.i("TelberenResponse Saas", "TelberenResponse REQUEST =" +
                    requestName);

                Log.i("TelberenResponse Saas", "requestOnce");
                // Calling through super reaches the base two-argument send directly rather than
                // this class's public request, which itself routes back into requestOnce.
                result = super.request(request, responseTimeoutInMillis);
                // This request-details log runs only after a successful send, so a request that
                // throws an IOException leaves only the two earlier log lines.
                Log.i("TelberenResponse Saas", "TelberenResponse REQUEST ContentType=" +
                        request.getContentType() + "-----Method=" +
                        request.getMethod() + "-----Uri=" + request.getUri());
            } catch (IOException ioexp) {
                // The IOException becomes the cause of the BusinessException, so callers can still
                // inspect the original failure.
                BusinessException be=new BusinessException(ioexp);
                // Timeouts, unresolved hosts, unknown services, SSL failures and exceptions of
                // type a are all given code 11. Any other IOException is rethrown without an
                // errorCode being set here.
                if( ioexp instanceof a ||ioexp instanceof SocketTimeoutException || ioexp instanceof UnknownHostException ||  ioexp instanceof UnknownServiceException || ioexp instanceof SSLException)
                {
                    be.errorCode=11;
                }

                throw  be;
            }
        }

        // Logs the response class, body, HTTP code and description at info level before any error
        // mapping, so failed calls are logged as well.
        if (null != result) {
            Log.i("TelberenResponse Saas", "TelberenResponse RESPONSE NAME=" +
                    result.getClass().getName() +  "-----body=" +
                    result.getBody() + "-----code=" + result.getCode() +
                    "-----desc=" + result.getDesc());
        }

        // Throws for a null result and for every response other than HTTP 200 with API code 0 or
        // 10000. Reaching the return below therefore means success.
        filtration(result);

        return (T) result;
    }

    /**
     * The default response timeout in milliseconds used by request(). It is an instance constant,
     * not a static one.
     */
    private final int TIME_OUT = 5000;

    @SuppressWarnings("unchecked")
    public <T extends TelberenResponse> T request(TelberenRequest request)
            throws BusinessException {
        return (T) requestOnce(request, TIME_OUT);
    }

    @SuppressWarnings("unchecked")
    public <T extends TelberenResponse> T requestWithTimeOut(
            TelberenRequest request, int timeout) throws BusinessException {
        return (T) requestOnce(request, timeout);
    }

    /**
     * Keeps the stored username and replaces only the password. If no two-argument setter ran
     * before, the base client receives a null username.
     */
    public void setAuth(String passwordMd5) {
        psw = passwordMd5;
        super.setAuth(username, passwordMd5);
    }

    @Override
    public void setAuth(String username, String passwordMd5) {
        this.username = username;
        psw = passwordMd5;

        super.setAuth(username, passwordMd5);
    }

    /**
     * Like setAuth(String), this reuses the stored username, but forwards to the base client's
     * setAuthWithMd5 instead of setAuth.
     */
    public void setAuthWithMd5(String passwordMd5) {
        Log.i("TelberenResponse Saas", "setAuthWithMd5");

        psw = passwordMd5;

        super.setAuthWithMd5(username, passwordMd5);
    }

    @Override
    public void setAuthWithMd5(String username, String passwordMd5) {
        // The username is written to the log at info level. The password is not logged.
        Log.i("TelberenResponse Saas", "setAuthWithMd5: username = "+username);

        // Updates the shared username as well, so a later single-argument setAuth or
        // setAuthWithMd5 pairs with this name.
        this.username = username;
        psw = passwordMd5;

        super.setAuthWithMd5(username, passwordMd5);
    }

    private void checkNetWorkConnect() throws BusinessException {
        // The check applies only once setInfo has supplied a context. A null context counts as
        // connected.
        if (null != mContext
                && !NetWorkHelper.isConnected(mContext)) {
            // The wrapped exception is a new, empty Exception, so the only information this error
            // carries is code 12.
            BusinessException be = new BusinessException(new Exception());
            be.errorCode = 12;
            throw be;
        }
    }

    // Maps the server's HTTP and API result codes to the app's error codes and throws them.
    private void filtration(TelberenResponse result) throws BusinessException {
        // A null result, from a null request or a base send that returned null, becomes error code
        // 1 with the message "error response".
        if (result == null) {
            throw new BusinessException(1, "error response");
        }


        // For HTTP 200 the API return code decides the outcome. Every other HTTP status throws
        // from the second branch, whatever the API code says.
        if (result.getCode()== HttpCode.SC_OK) {

            // 7 is a placeholder. Every case except SERVER_INTERNAL_ERROR and REQUEST_ERROR_REMAIN
            // overwrites it, and the default sets 1, so only those two codes leave 7 in place.
            int errorCode = 7;
            // Example: an HTTP 200 response with API code 1109 matches USER_PASSWORD_ERROR, so
            // errorCode becomes 2010 and a BusinessException carrying the server's description is
            // thrown.
            switch (result.getApiRetCode()) {
                // Both this negative code and RestErrorCode.START_PANOSCAN_TOO_MUCH (3001) further
                // down map to 3013, so callers see one code for either server.
                case SaasErrorCode.REQUEST_PANO_URL_NOT_FOUND:
                    errorCode = 16004;
                    break;
                case SaasErrorCode.REQUEST_START_PANOSCAN_TOO_MUCH:
                    errorCode = 3013;
                    break;
                // Zero and 10000 are the only API codes that make filtration return without
                // throwing.
                case 0:
                case SaasErrorCode.SUCCESS:
                    return;
                // Account and user codes from the 1100 range map into the 2001 to 2027 app range.
                // The order is not strictly increasing: USER_NOT_EXIST gives 2018 while
                // USER_SINGLE_SIGN_ERROR gives 2027.
                case RestErrorCode.USER_LOGINNAME_EXIST:
                    errorCode = 2001;
                    break;
                case RestErrorCode.USER_PHONE_EXIST:
                    errorCode = 2002;
                    break;
                case RestErrorCode.VALID_CODE_ERROR:
                    errorCode = 2003;
                    break;
                case RestErrorCode.VALID_CODE_SEND_FAILED:
                    errorCode = 2004;
                    break;
                case RestErrorCode.SAVE_HEAD_PIC_FAILED:
                    errorCode = 2005;
                    break;
                case RestErrorCode.THIRD_ACCOUNT_VALID_FAILED:
                    errorCode = 2006;
                    break;
                case RestErrorCode.THIRD_ACCOUNT_BIND_OTHERS:
                    errorCode = 2007;
                    break;
                case RestErrorCode.USER_FREEZE:
                    errorCode = 2008;
                    break;
                case RestErrorCode.THIRD_ACCOUNT_NOT_BIND:
                    errorCode = 2009;
                    break;
                case RestErrorCode.USER_PASSWORD_ERROR:
                    errorCode = 2010;
                    break;
                case RestErrorCode.GET_VALIDCODE_TOO_MANY:
                    errorCode = 2011;
                    break;
                case RestErrorCode.USER_NOT_EXIST:
                    errorCode = 2018;
                    break;
                case RestErrorCode.USER_SINGLE_SIGN_ERROR:
                    errorCode = 2027;
                    break;
                case RestErrorCode.SEND_VALIDATION_OVER_TEN_TIMES:
                    errorCode = 2019;
                    break;
                case RestErrorCode.INVALID_ACCOUNT:
                    errorCode = 2021;
                    break;
                case RestErrorCode.UNBINDE_THIRD_ACCOUNT_NOT_THE_SAME:
                    errorCode = 2023;
                    break;
                case RestErrorCode.VALID_CODE_ILLEGAL_INPIT_TIMES_IS_LIMIT:
                    errorCode = 2024;
                    break;
                case RestErrorCode.VALID_CODE_EXPIRED:
                    errorCode = 2025;
                    break;
                // PAGE_SIZE_TOO_BIG and SaasErrorCode.REQUEST_PARAMS_ERROR_OUT_RANGE_OF_LIMIT_PAGE
                // both map to 4001.
                case RestErrorCode.PAGE_SIZE_TOO_BIG:
                    errorCode = 4001;
                    break;
                // Device codes from the 1300 range mostly map to the 3001 to 3032 app range.
                // AP_DEVICE_OFFLINE below goes to 8003 instead.
                case RestErrorCode.DEVICE_NOT_EXIST:
                    errorCode = 3001;
                    break;
                case RestErrorCode.DEVICE_REGCODE_ERROR:
                    errorCode = 3002;
                    break;
                case RestErrorCode.DEVICE_ADDBYYOURSELF:
                    errorCode = 3003;
                    break;
                case RestErrorCode.DEVICE_PROJECT_NOT_MATCH:
                    errorCode = 3004;
                    break;
                case RestErrorCode.DEVICE_NOT_ADDED:
                    errorCode = 3005;
                    break;
                case RestErrorCode.DEVICE_ADDBYOTHER:
                    errorCode = 3006;
                    break;
                case RestErrorCode.BUILD_DEVICE_SHARE_INFO_ERROR:
                    errorCode = 3007;
                    break;
                case RestErrorCode.UPDATE_CHANNEL_FAIL:
                    errorCode = 3008;
                    break;
                case RestErrorCode.DEVICE_OFFLINE:
                    errorCode = 3009;
                    break;
                case RestErrorCode.SHARE_USER_NOT_EXIST:
                    errorCode = 3012;
                    break;
                case RestErrorCode.DEVICE_GETPUBLICLIVE_INVALID:
                    errorCode = 3015;
                    break;
                case RestErrorCode.DEVICE_SHARE_MORE_THAN_LIMIT:
                    errorCode = 3017;
                    break;
                case RestErrorCode.ADD_DEVICE_SN_CODE_CONFLICT:
                    errorCode = 3019;
                    break;
                case RestErrorCode.ADD_DEVICE_RC_CODE_ERROR:
                    errorCode = 3018;
                    break;
                case RestErrorCode.AP_LINKAGE_DEVICE_LIMIT:
                    errorCode = 3025;
                    break;
                case RestErrorCode.DEVICE_LINKAGE_AP_LIMIT:
                    errorCode = 3026;
                    break;
                case RestErrorCode.DEVICE_PUBLIC_LIVE_EXPIRE_TIME_INVALID:
                    errorCode = 3027;
                    break;
                case RestErrorCode.DEVICE_ALREADY_DELETED:
                    errorCode = 3028;
                    break;
                case RestErrorCode.AP_DEVICE_OFFLINE:
                    errorCode = 8003;
                    break;
                case RestErrorCode.ADD_DEVICE_BIND_MROE_THAN_TEN:
                    errorCode = 3031;
                    break;
                case RestErrorCode.ADD_DEVICE_BIND_MROE_THAN_TEN_TWICE:
                    errorCode = 3032;
                    break;
                case RestErrorCode.ADD_DEVICE_IP_ERROR:
                    errorCode = 3030;
                    break;
                // Live-activity codes map to 10006 and 10002. Those numbers are app codes and are
                // unrelated to the SaasErrorCode constants with the same values.
                case RestErrorCode.LIVE_ACTIVITY_SOURCE_NOT_EXIST:
                    errorCode = 10006;
                    break;
                case RestErrorCode.LIVE_ACTIVITY_NOT_EXIST:
                    errorCode = 10002;
                    break;
                case RestErrorCode.CLOUD_STORAGE_CARD_NOT_EXIST:
                    errorCode = 3020;
                    break;
                case RestErrorCode.CLOUD_STORAGE_CARD_CHARGE_ALREADY:
                    errorCode = 3021;
                    break;
                case RestErrorCode.CLOUD_STORAGE_CARD_EXPIRED:
                    errorCode = 3022;
                    break;
                case RestErrorCode.CLOUD_STORAGE_NO_DEFALT:
                    errorCode = 3029;
                    break;
                case RestErrorCode.CLOUD_STORAGE_RECORD_NOT_FOUND:
                    errorCode = 5001;
                    break;
                case RestErrorCode.SHARE_VIDEO_LIMIT:
                    errorCode = 5003;
                    break;
                // Friend codes 1701 to 1712 map in order to app codes 9001 to 9010.
                case RestErrorCode.FRIEND_NOT_FOUND:
                    errorCode = 9001;
                    break;
                case RestErrorCode.MY_FRIEND_EXCEED_ALLOW:
                    errorCode = 9002;
                    break;
                case RestErrorCode.OTHER_FRIEND_EXCEED_ALLOW:
                    errorCode = 9003;
                    break;
                case RestErrorCode.SAVE_FRIEND_FAIL:
                    errorCode = 9004;
                    break;
                case RestErrorCode.FRIEND_ALREADY_ADDED:
                    errorCode = 9005;
                    break;
                case RestErrorCode.FRIEND_HAS_NO_BOX:
                    errorCode = 9006;
                    break;
                case RestErrorCode.ADDFRIEND_REQUEST_HAD_HANDLE:
                    errorCode = 9007;
                    break;
                case RestErrorCode.ADDFRIEND_REQUEST_NOT_EXIST:
                    errorCode = 9008;
                    break;
                case RestErrorCode.ADDFRIEND_REQUEST_INVALIDATE_ADD:
                    errorCode = 9009;
                    break;
                case RestErrorCode.ADDFRIEND_REQUEST_INVALIDATE_REFUSE:
                    errorCode = 9010;
                    break;
                // THIRD_TOKEN_INVALID shares app code 13 with SaasErrorCode.REQUEST_LOGIN_EXPIRED,
                // so callers handle both the same way.
                case RestErrorCode.THIRD_TOKEN_INVALID:
                    errorCode = 13;
                    break;
                case RestErrorCode.START_PANOSCAN_TOO_MUCH:
                    errorCode = 3013;
                    break;
                case RestErrorCode.SNAPKEY_TIMES_OVER_LIMIT:
                    errorCode = 3035;
                    break;
                // The IP lock and the two frequency limits map to 2026, 2029 and 2030. The
                // matching SaasErrorCode values below map to the same three codes.
                case RestErrorCode.IP_LOCKED:
                    errorCode = 2026;
                    break;
                case RestErrorCode.REQUEST_FREQUENCY_LIMIT_OF_IP:
                    errorCode = 2029;
                    break;
                case RestErrorCode.REQUEST_FREQUENCY_LIMIT_OF_USER:
                    errorCode = 2030;
                    break;
                case RestErrorCode.DEVICE_RTSP_AUTH_FAILED:
                    errorCode = 3036;
                    break;
                // A success-without-data code is still treated as a failure: the caller gets a
                // BusinessException with code 23029, not a response.
                case SaasErrorCode.SUCCESS_WITH_EMPTY_DATA:
                    errorCode = 23029;
                    break;
                // The server-side timeout maps to 11, the same code requestOnce gives to
                // client-side socket timeouts and connection failures.
                case SaasErrorCode.REQUEST_TIME_OUT:
                    errorCode = 11;
                    break;
                // These two cases only break, so the placeholder 7 is the code thrown for both.
                case SaasErrorCode.SERVER_INTERNAL_ERROR:
                case SaasErrorCode.REQUEST_ERROR_REMAIN:
                    break;
                case SaasErrorCode.REQUEST_FREQUENCY_LIMIT_OF_IP:
                    errorCode = 2029;
                    break;
                case SaasErrorCode.REQUEST_FREQUENCY_LIMIT_OF_USER:
                    errorCode = 2030;
                    break;
                case SaasErrorCode.REQUEST_IP_LOCKED:
                    errorCode = 2026;
                    break;
                case SaasErrorCode.REQUEST_USER_LOGIN_FREEZE:
                    errorCode = 22004;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_OUT_RANGE_OF_LIMIT_PAGE:
                    errorCode = 4001;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_FORMAT:
                    errorCode = 12001;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_METHOD_NOT_SUPPORT:
                    errorCode = 12002;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_ILLEGAL_CONTENT_TYPE:
                    errorCode = 12003;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_CONTENT_LENGTH_NOT_EXIST:
                    errorCode = 12005;
                    break;
                // Five distinct server codes in a row, covering content MD5, client intervention,
                // request username, signature format and wrong username or password, all collapse
                // to 3, the same code an HTTP 401 produces.
                case SaasErrorCode.REQUEST_PARAMS_ERROR_CONTENT_MD5_ERROR:
                    errorCode = 3;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_ILLEGAL_CLIENT_INTERVERTION:
                    errorCode = 3;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_REQUEST_USERNAME_ERROR:
                    errorCode = 3;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_SIGNATURE_FORMAT_ERROR:
                    errorCode = 3;
                    break;
                case SaasErrorCode.REQUEST_USERNAME_OR_PSW_ERROR:
                    errorCode = 3;
                    break;
                case SaasErrorCode.REQUEST_LOGIN_EXPIRED:
                    errorCode = 13;
                    break;
                // Token invalid maps to 2027, the code also produced by
                // RestErrorCode.USER_SINGLE_SIGN_ERROR.
                case SaasErrorCode.REQUEST_TOKEN_INVALID:
                    errorCode = 2027;
                    break;
                case SaasErrorCode.REQUEST_ACCOUNT_PHONE_EXIST:
                    errorCode = 23002;
                    break;
                case SaasErrorCode.REQUEST_ACCOUNT_EMAIL_EXIST:
                    errorCode = 23003;
                    break;
                case SaasErrorCode.REQUEST_ACCOUNT_PHONE_ERROR:
                    errorCode = 23004;
                    break;
                case SaasErrorCode.REQUEST_ACCOUNT_EMAIL_ERROR:
                    errorCode = 23005;
                    break;
                case SaasErrorCode.REQUEST_ACCOUNT_PASSWORD_ERROR:
                    errorCode = 23006;
                    break;
                case SaasErrorCode.REQUEST_ACCOUNT_SINGLE_ACCOUNT:
                    errorCode = 23028;
                    break;
                // Both permission codes map to 4, matching the HTTP 403 mapping in the other
                // branch.
                case SaasErrorCode.REQUEST_NO_AUTH:
                    errorCode = 4;
                    break;
                case SaasErrorCode.REQUEST_NO_FACE_OPERATION_AUTHORITY:
                    errorCode = 4;
                    break;
                case SaasErrorCode.REQUEST_ACCOUNT_PHONE_BIND:
                    errorCode = 23007;
                    break;
                case SaasErrorCode.REQUEST_ACCOUNT_EMAIL_BIND:
                    errorCode = 23008;
                    break;
                case SaasErrorCode.REQUEST_ACCOUNT_SAVE_ICON_FAIL:
                    errorCode = 23009;
                    break;
                case SaasErrorCode.REQUEST_ACCOUNT_PHONE_IS_NONE:
                    errorCode = 23026;
                    break;
                case SaasErrorCode.REQUEST_ACCOUNT_EMAIL_IS_NONE:
                    errorCode = 23027;
                    break;
                case SaasErrorCode.REQUEST_THIRD_CODE_EXPIRE:
                    errorCode = 23010;
                    break;
                case SaasErrorCode.REQUEST_THIRD_AUTHOR_FAIL:
                    errorCode = 23011;
                    break;
                case SaasErrorCode.REQUEST_THIRD_NOT_BIND_ACCOUNT:
                    errorCode = 23012;
                    break;
                case SaasErrorCode.REQUEST_THIRD_PHONE_BIND:
                    errorCode = 23013;
                    break;
                case SaasErrorCode.REQUEST_THIRD_EMAIL_BIND:
                    errorCode = 23014;
                    break;
                case SaasErrorCode.REQUEST_THIRD_PHONE_EXIST:
                    errorCode = 23015;
                    break;
                case SaasErrorCode.REQUEST_THIRD_EMAIL_EXIST:
                    errorCode = 23016;
                    break;
                case SaasErrorCode.REQUEST_THIRD_VALID_ERROR:
                    errorCode = 23017;
                    break;
                case SaasErrorCode.REQUEST_THIRD_EXIST:
                    errorCode = 23018;
                    break;
                case SaasErrorCode.REQUSET_THIRD_ERROR:
                    errorCode = 23019;
                    break;
                // Several device codes here reuse app codes from the RestErrorCode device group:
                // 13000 becomes 3001, 13001 becomes 3018, 13002 becomes 3009 and 13007 becomes
                // 3003.
                case SaasErrorCode.REQUEST_DEVICE_NOT_REGISTER:
                    errorCode = 3001;
                    break;
                case SaasErrorCode.REQUEST_DEVICE_REGCODE_ERROR:
                    errorCode = 3018;
                    break;
                case SaasErrorCode.REQUEST_DEVICE_OFFLINE:
                    errorCode = 3009;
                    break;
                case SaasErrorCode.REQUEST_DEVICE_ABILITY_NOT_SUPPORT:
                    errorCode = 3014;
                    break;
                case SaasErrorCode.REQUEST_DEVICE_USERNAME_OR_PSW_ERROR:
                    errorCode = 3036;
                    break;
                case SaasErrorCode.REQUEST_DEVICE_NOT_BIND_OR_CHANNEL_NOT_EXIST:
                    errorCode = 12006;
                    break;
                case SaasErrorCode.REQUEST_DEVICE_BINDED:
                    errorCode = 3003;
                    break;
                case SaasErrorCode.REQUEST_REPORT_DEVICE_UNBIND_TABLE:
                    errorCode = 3046;
                    break;
                case SaasErrorCode.REQUEST_DEVICE_LIVE_SHARE_EXIST:
                    errorCode = 14200;
                    break;
                case SaasErrorCode.REQUEST_DEVICE_LIVE_SHARE_UNEXIST:
                    errorCode = 10006;
                    break;
                case SaasErrorCode.REQUEST_DEVICE_CUSTOM_ENCRYPTION:
                    errorCode = 14300;
                    break;
                case SaasErrorCode.REQUEST_DEVICE_CUSTOM_PASSWORD_ERROR_FOR_PANO:
                    errorCode = 3020;
                    break;
                case SaasErrorCode.REQUEST_REPORT_FOR_BIND_DEVICE_NOT_DELETE:
                    errorCode = 3037;
                    break;
                case SaasErrorCode.REQUEST_REPORT_RENAME_NOT_DUPLICATE:
                    errorCode = 3038;
                    break;
                case SaasErrorCode.REQUEST_REPORT_THIRD_PAY_TYPE_NOT_SUPPORT:
                    errorCode = 3039;
                    break;
                case SaasErrorCode.REQUEST_REPORT_STRATEGY_NOT_DUPLICATE_GET:
                    errorCode = 3040;
                    break;
                case SaasErrorCode.REQUEST_REPORT_STRATEGY_NOT_EXIST:
                    errorCode = 3041;
                    break;
                case SaasErrorCode.REQUEST_REPORT_NOT_MATCH:
                    errorCode = 3042;
                    break;
                case SaasErrorCode.REQUEST_REPORT_FOR_OPEN_STRATEGY_NOT_DELETE:
                    errorCode = 3043;
                    break;
                case SaasErrorCode.REQUEST_REPORT_NAME_NOT_MATCH:
                    errorCode = 3044;
                    break;
                case SaasErrorCode.REQUEST_REPORT_NOT_EXIST:
                    errorCode = 3045;
                    break;
                case SaasErrorCode.REQUEST_NO_SUCH_MEDIUM_ERROR:
                    errorCode = 14700;
                    break;
                case SaasErrorCode.REQUEST_VALID_ERROR:
                    errorCode = 23020;
                    break;
                case SaasErrorCode.REQUEST_VALID_CODE_EXPIRE:
                    errorCode = 23021;
                    break;
                case SaasErrorCode.REQUEST_VALID_IS_LIMIT:
                    errorCode = 23022;
                    break;
                case SaasErrorCode.REQUEST_VALID_TOO_MANY:
                    errorCode = 23023;
                    break;
                case SaasErrorCode.REQUEST_VALID_SEND_FAILED:
                    errorCode = 23024;
                    break;
                case SaasErrorCode.REQUEST_VALID_CODE_IS_LIMIT:
                    errorCode = 23025;
                    break;
                // Any API code without a case, such as RestErrorCode.SUCCESS (1000), becomes error
                // code 1.
                default:
                    errorCode = 1;
                    break;
            }
            // The exception message is the server's API description, so its text varies by
            // response while the numeric code stays fixed.
            throw new BusinessException(errorCode, result.getApiRetDesc());

        }else {

            // Any status other than 200 lands here, including other 2xx values. For example, a 201
            // matches no case and is thrown as code 1.
            int errorCode = 7;

            switch (result.getCode()) {
                // The standard client-error statuses 400, 401, 403, 404 and 412 map to 2 through 6
                // in that order.
                case HttpCode.Bad_Request:
                    errorCode = 2;
                    break;
                case HttpCode.Unauthorized:
                    errorCode = 3;
                    break;
                case HttpCode.Forbidden:
                    errorCode = 4;
                    break;
                case HttpCode.Not_Found:
                    errorCode = 5;
                    break;
                case HttpCode.Precondition_Failed:
                    errorCode = 6;
                    break;
                // An HTTP 500, or a status value equal to 10003, only breaks, so the placeholder 7
                // is thrown.
                case HttpCode.Internal_Server_Error:
                case SaasErrorCode.SERVER_INTERNAL_ERROR:
                    break;
                // 503 maps to 8, the one HTTP status that uses that code.
                case HttpCode.Service_Unavailable:
                    errorCode = 8;
                    break;
                // The status code is also compared with several SaasErrorCode values, so a server
                // that reports those numbers in the HTTP status gets the same codes as the 200
                // branch gives them: 12001 to 12005, 3 or 4.
                case SaasErrorCode.REQUEST_PARAMS_ERROR_FORMAT:
                    errorCode = 12001;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_METHOD_NOT_SUPPORT:
                    errorCode = 12002;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_ILLEGAL_CONTENT_TYPE:
                    errorCode = 12003;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_CONTENT_LENGTH_NOT_EXIST:
                    errorCode = 12005;
                    break;
                case SaasErrorCode.REQUEST_PARAMS_ERROR_CONTENT_MD5_ERROR:
                    errorCode = 3;
                    break;
                case SaasErrorCode.REQUEST_USERNAME_OR_PSW_ERROR:
                    errorCode = 3;
                    break;
                case SaasErrorCode.REQUEST_NO_AUTH:
                    errorCode = 4;
                    break;
                // Any other status, including every 3xx and any 2xx other than 200, becomes error
                // code 1.
                default:
                    errorCode = 1;
                    break;
            }

            // The description still comes from the API return description, even though this branch
            // chose its code from the HTTP status.
            throw new BusinessException(errorCode, result.getApiRetDesc());
        }

    }
}
