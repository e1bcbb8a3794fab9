/*
 * Holds the integer error codes that this module reports; for example, SaasService throws a
 * BusinessException carrying BEC_COMMON_NULL_POINT. The codes are grouped by area, and each group
 * sits in its own numeric range: common from 0, user 2000, device 3000, message 4000, and so on.
 * Some groups are built from a private or package-private base plus an offset. Others are written
 * as literals inside the matching range. The public constants are the codes; the base constants
 * only fix where each group starts.
 */
package com.mm.saasmodule;

/**
 * 统一错误码定义
 */
@SuppressWarnings("ALL")
public class BusinessErrorCode {
    /*业务基础id*/
    private static final int BEC_COMMON_BASE = 0;
    /**
     * Device codes start here. BEC_DEVICE_BASE + 1 to + 9 give 3001 to 3009, and from 3010 on the
     * device codes are written as literals in the same 3000 range.
     */
    private static final int BEC_DEVICE_BASE = 3000;
    /**
     * Places the environment group at 1000, between the common codes near 0 and the user codes at
     * 2000.
     */
    private static final int BEC_ENVIRONMENT_BASE = 1000;
    /**
     * Message codes add to 4000, so BEC_MESSAGE_PAGE_SIZE_TOO_BIG is 4001 and the last two message
     * constants are both 4003.
     */
    private static final int BEC_MESSAGE_BASE = 4000;
    /**
     * Record codes add to 5000, giving 5001 to 5003.
     */
    private static final int BEC_RECORD_BASE = 5000;
    /**
     * Scene-mode codes add to 6000; BEC_SCENE_DEF_NOT_FIND is 6001.
     */
    private static final int BEC_SCENEMODE_BASE = 6000;
    private static final int BEC_STATISTICS_BASE = 7000;
    /**
     * Fitting codes add to 8000, giving 8001 to 8003.
     */
    private static final int BEC_FITTING_BASE = 8000;
    /**
     * Without the private modifier, this base and the next five are visible to other classes in
     * com.mm.saasmodule. Chat codes run from 9001 to 9010.
     */
    static final int BEC_CHAT_BASE = 9000;
    /**
     * Live codes add to 10000, giving 10001 to 10006; the comment codes share this range as 10004
     * and 10005.
     */
    static final int BEC_LIVE_BASE = 10000;
    /**
     * SaaS server codes add offsets above 1000 to 11000. So BEC_ERROR_FORMAT is 11000 + 1001 =
     * 12001 and BEC_DEVICE_NOT_BIND_OR_CHANNEL_NOT_EXIST is 12006.
     */
    static final int BEC_SAAS_SERVER_ERROR = 11000;
    /**
     * User codes add 1 to 30 to 2000, giving 2001 to 2030; BEC_USER_FREEZE_LOGIN, at 100001, lies
     * outside this range.
     */
    private static final int BEC_USER_BASE = 2000;
    /**
     * Third-party login codes add to 22000: BEC_LOGIN_ERROR is 22001 and
     * BEC_REQUEST_USER_LOGIN_FREEZE is 22004.
     */
    static final int BEC_UNI_USER_BASE = 22000;
    /**
     * The request codes 23001 to 23028 are literals in this range. BEC_COMMON_EMPTY_DATA is
     * derived from this base as 23000 + 29 = 23029, right after them.
     */
    static final int BEC_UNI_COMMON_BASE = 23000;

    /**通用服务*/
    public static final int BEC_COMMON_NULL_DATE = -1;
    /**请求处理完毕*/
    public static final int BEC_COMMON_OK = BEC_COMMON_BASE;
    /**服务器未知错误*/
    public static final int BEC_COMMON_UNKNOWN = BEC_COMMON_BASE + 1;
    /**未授权*/
    public static final int BEC_COMMON_UNAUTHORIZED = BEC_COMMON_BASE + 3;
    /**请求无权限*/
    public static final int BEC_COMMON_FORBIDDEN = BEC_COMMON_BASE + 4;
    /**请求资源不存在*/
    public static final int BEC_COMMON_NOT_FOUND = BEC_COMMON_BASE + 5;
    /**不符合先决条件。一般是资源类型不对*/
    public static final int BEC_COMMON_PRECONDITION_FAILED = BEC_COMMON_BASE + 6;
    /**服务器错误*/
    public static final int BEC_COMMON_SERVER_ERROR = BEC_COMMON_BASE + 7;
    /**服务不可用*/
    public static final int BEC_COMMON_SERVICE_UNAVAILABLE = BEC_COMMON_BASE + 8;
    /**错误的请求，不符合HTTP规范*/
    public static final int BEC_COMMON_BAD_REQUEST = BEC_COMMON_BASE + 2;
    /**空数据*/
    public static final int BEC_COMMON_EMPTY_DATA = BEC_UNI_COMMON_BASE + 29;
    /**公共空指针*/
    public static final int BEC_COMMON_NULL_POINT = BEC_COMMON_BASE + 9;
    /**网络连接异常*/
    public static final int BEC_COMMON_CONNECT_UNUSUAL = BEC_COMMON_BASE + 12;
    /**广播错误*/
    public static final int BEC_COMMON_BROADCAST_ERROR = BEC_COMMON_BASE + 10;
    /**接口超时*/
    public static final int BEC_COMMON_TIME_OUT = BEC_COMMON_BASE + 11;
    /**token失效*/
    public static final int BEC_COMMON_EXPIRE = 13;

    /**设备通用*/
    public static final int BEC_DEVICE_NOT_EXIST = BEC_DEVICE_BASE + 1;
    /**用户注册码不合法*/
    public static final int BEC_DEVICE_REGCODE_ERROR = BEC_DEVICE_BASE + 2;
    //自己已添加该设备，包括添加未成功的
    public static final int BEC_DEVICE_ADDBYYOURSELF = BEC_DEVICE_BASE + 3;
    /**产品代码验证不匹配，用户注册码不匹配，用户在具体厂商登录失败*/
    public static final int BEC_DEVICE_PROJECT_NOT_MATCH = BEC_DEVICE_BASE + 4;
    /**未添加,只存在于fitting的事件推送*/
    public static final int BEC_DEVICE_NOT_ADDED = BEC_DEVICE_BASE + 5;
    /**已被别人添加,添加未成功时返回*/
    public static final int BEC_DEVICE_ADDBYOTHER = BEC_DEVICE_BASE + 6;
    /**通道和设备的分享关系不匹配*/
    public static final int BEC_DEVICE_SHARE_INFO_ERROR = BEC_DEVICE_BASE + 7;
    /**更新设备通道失败*/
    public static final int BEC_DEVICE_UPDATE_CHANNEL_FAIL = BEC_DEVICE_BASE + 8;
    /**设备离线*/
    public static final int BEC_DEVICE_OFFLINE = BEC_DEVICE_BASE + 9;
    /**不是ptz通道*/
    public static final int BEC_DEVICE_NOT_PTZ_CHANNEL = 3010;
    /**
     * Literal 3011, the value BEC_DEVICE_BASE + 11 would give, continuing after BEC_DEVICE_OFFLINE
     * (3009) and the literal 3010.
     */
    public static final int BEC_DEVICE_WIFI_NOT_ENABLE = 3011;
    /**分享用户不存在*/
    public static final int BEC_DEVICE_SHARE_USER_NOT_EXIST = 3012;
    /**
     * Has the same value, 3012, as BEC_DEVICE_SHARE_USER_NOT_EXIST, so a received 3012 matches
     * both names.
     */
    public static final int BEC_DEVICE_FITTING_NOT_EXISTS = 3012;
    /**设备开启全景网摄过多*/
    public static final int BEC_DEVICE_START_PANOSCAN_TOO_MUCH = 3013;
    /**
     * Literal 3014, between the panoscan limit code (3013) and the public-live password code
     * (3015).
     */
    public static final int BEC_DEVICE_NOT_SUPPORT = 3014;
    /**获取短效直播用户密码失败*/
    public static final int BEC_DEVICE_GETPUBLICLIVE_INVALID = 3015;
    /**
     * Literal 3016, followed by the share-user limit at 3017.
     */
    public static final int BEC_DEVICE_DELETED = 3016;
    /**设备分享用户数超过上限*/
    public static final int BEC_DEVICE_SHARE_MORE_THAN_LIMIT = 3017;
    /**重置时设备码错误*/
    public static final int BEC_ADD_DEVICE_RC_CODE_ERROR = 3018;
    /**重置时不能与原设备码一样*/
    public static final int BEC_ADD_DEVICE_SN_CODE_CONFLICT = 3019;
    /**全景钥匙无效*/
    public static final int BEC_DEVICE_PANORAMA_KEY_ERROR = 3020;
    /**云存储卡不存在*/
    public static final int BEC_DEVICE_CLOUD_STORAGE_CARD_NOT_EXIST = 3020;
    /**绑定的云存储卡已经被其他用户绑定*/
    public static final int BEC_DEVICE_CLOUD_STORAGE_CARD_CHARGE_ALREADY = 3021;
    /**云存储卡有用户绑定但是已经过期*/
    public static final int BEC_DEVICE_CLOUD_STORAGE_CARD_EXPIRED = 3022;
    /**设备升级信息不存在*/
    public static final int BEC_DEVICE_UPGRADE_ADDRESS_ERROR = 3023;
    /**
     * Literal 3024, one above the upgrade-info code 3023.
     */
    public static final int BEC_DEVICE_UPGRADE_NOT = 3024;
    /**ap联动超过限制*/
    public static final int BEC_DEVICE_AP_LINKAGE_LIMIT = 3025;
    /**设备联动超过限制*/
    public static final int BEC_DEVICE_DEVICE_LINKAGE_LIMIT = 3026;
    /**直播过期时间过短*/
    public static final int BEC_DEVICE_PUBLIC_LIVE_EXPIRE_TIME_INVALID = 3027;
    /**云存储卡未设置默认套餐 */
    public static final int BEC_DEVICE_CLOUD_STORAGE_NO_DEFAULT = 3029;
    /**
     * Declared after 3029 but holds 3028, filling the gap between 3027 and 3029; the source order
     * of these constants does not follow their values.
     */
    public static final int BEC_DEVICE_NO_LINKAGE = 3028;
    /**快速添加设备时，ip信息错误*/
    public static final int BEC_ADD_DEVICE_IP_ERROR = 3030;
    /**快速添加设备时，绑定数超过10个*/
    public static final int BEC_ADD_DEVICE_BIND_MROE_THAN_TEN = 3031;
    /**快速添加设备时，绑定数超过绑定数的两倍*/
    public static final int BEC_ADD_DEVICE_BIND_MROE_THAN_TEN_TWICE = 3032;
    /**其他用户也在开锁,请稍后"*/
    public static final int BEC_DEVICE_MANAGER_UNLOCK_NO_MORE = 3033;
    /**其他用户也在拍照,请稍后*/
    public static final int BEC_DEVICE_MANAGER_SNAPKEY_NO_MORE = 3034;
    /**开锁超过上限*/
    public static final int BEC_DEVICE_MANAGER_SNAPKEY_TIMES_OVER_LIMIT = 3035;
    /**rtsp turn流地址认证失败*/
    public static final int BEC_DEVICE_RTSP_AUTH_FAILED = 3036;
    /**绑定的家庭人脸设备未删除*/
    public static final int BEC_DEVICE_REPORT_FOR_BIND_DEVICE_NOT_DELETE = 3037;
    /** 重命名的家庭人脸策略不唯一 */
    public static final int BEC_DEVICE_REPORT_RENAME_NOT_DUPLICATE = 3038;
    /** 家庭人脸支付方式不支持 */
    public static final int BEC_DEVICE_REPORT_THIRD_PAY_TYPE_NOT_SUPPORT = 3039;
    /**家庭人脸策略不唯一*/
    public static final int BEC_DEVICE_REPORT_STRATEGY_NOT_DUPLICATE_GET = 3040;
    /**家庭人脸策略不存在*/
    public static final int BEC_DEVICE_REPORT_STRATEGY_NOT_EXIST = 3041;
    /**
     * Literal 3042, between the strategy-not-exist code 3041 and the open-strategy code 3043.
     */
    public static final int BEC_DEVICE_REPORT_NOT_MATCH = 3042;
    /**家庭人脸开放策略不可删除*/
    public static final int BEC_DEVICE_REPORT_FOR_OPEN_STRATEGY_NOT_DELETE = 3043;
    /**家庭人脸重命名不能与原名一致*/
    public static final int BEC_DEVICE_REPORT_NAME_NOT_MATCH = 3044;
    /**家庭人脸不存在*/
    public static final int BEC_DEVICE_REPORT_NOT_EXIST = 3045;
    /**家庭人脸多家未绑定*/
    public static final int BEC_DEVICE_UNBIND_TABLE = 3046;

    /**人员管理通用*/
    public static final int BEC_ADD_FAMILY_FACE_LIMIT = 14600;

    /**接口入参为空*/
    public static final int BEC_REQUEST_ERROR_REMAIN = 23001;
    /**被使用的手机号码*/
    public static final int BEC_REQUEST_ACCOUNT_PHONE_EXIST = 23002;
    /**被使用的邮箱*/
    public static final int BEC_REQUEST_ACCOUNT_EMAIL_EXIST = 23003;
    /**非法的手机号*/
    public static final int BEC_REQUEST_ACCOUNT_PHONE_ERROR = 23004;
    /**非法的邮箱*/
    public static final int BEC_REQUEST_ACCOUNT_EMAIL_ERROR = 23005;
    /**非法的密码*/
    public static final int BEC_REQUEST_ACCOUNT_PASSWORD_ERROR = 23006;
    /**手机号已经被绑定*/
    public static final int BEC_REQUEST_ACCOUNT_PHONE_BIND = 23007;
    /**邮箱已经被绑定*/
    public static final int BEC_REQUEST_ACCOUNT_EMAIL_BIND = 23008;
    /**保存头像失败*/
    public static final int BEC_REQUEST_ACCOUNT_SAVE_ICON_FAIL = 23009;
    /**三方授权码过期*/
    public static final int BEC_REQUEST_THIRD_CODE_EXPIRE = 23010;
    /**三方授权失败*/
    public static final int BEC_REQUEST_THIRD_AUTHOR_FAIL = 23011;
    /**三方未绑定账号*/
    public static final int BEC_REQUEST_THIRD_NOT_BIND_ACCOUNT = 23012;
    /**三方绑定账号中的手机号已经被绑定了*/
    public static final int BEC_REQUEST_THIRD_PHONE_BIND = 23013;
    /**三方绑定账号中的邮箱已经被绑定了*/
    public static final int BEC_REQUEST_THIRD_EMAIL_BIND = 23014;
    /**三方绑定的手机号已经被其他账号使用*/
    public static final int BEC_REQUEST_THIRD_PHONE_EXIST = 23015;
    /**三方绑定的邮箱已经被其他账号使用*/
    public static final int BEC_REQUEST_THIRD_EMAIL_EXIST = 23016;
    /**三方验证未通过*/
    public static final int BEC_REQUEST_THIRD_VALID_ERROR = 23017;
    /**三方账号已经被其他用户绑定*/
    public static final int BEC_REQUEST_THIRD_EXIST = 23018;
    /**三方接口返回异常*/
    public static final int BEC_REQUSET_THIRD_ERROR = 23019;
    /**验证码验证未通过*/
    public static final int BEC_REQUEST_VALID_ERROR = 23020;
    /**验证码过期*/
    public static final int BEC_REQUEST_VALID_CODE_EXPIRE = 23021;
    /**验证码输入次数超过上限*/
    public static final int BEC_REQUEST_VALID_IS_LIMIT = 23022;
    /**发送验证码过于频繁*/
    public static final int BEC_REQUEST_VALID_TOO_MANY = 23023;
    /**发送验证码失败*/
    public static final int BEC_REQUEST_VALID_SEND_FAILED = 23024;
    /**验证码输入错误次数过多*/
    public static final int BEC_REQUEST_VALID_CODE_IS_LIMIT = 23025;
    /**未输入手机号,但是绑定时需要*/
    public static final int BEC_REQUEST_ACCOUNT_PHONE_IS_NONE = 23026;
    /**未输入邮箱,但是绑定时需要*/
    public static final int BEC_REQUEST_ACCOUNT_EMAIL_IS_NONE = 23027;
    /**非三方账号单独登录*/
    public static final int BEC_REQUEST_ACCOUNT_SINGLE_ACCOUNT = 23028;

    /**用户通用*/
    public static final int BEC_USER_NAME_EXIST = BEC_USER_BASE + 1;
    /**
     * Equals 2002. The user codes from here to 2030 are BEC_USER_BASE plus a fixed offset, so
     * changing BEC_USER_BASE moves all of them together.
     */
    public static final int BEC_USER_PHONE_EXIST = BEC_USER_BASE + 2;
    public static final int BEC_USER_VALID_ERROR = BEC_USER_BASE + 3;
    public static final int BEC_USER_VALID_SEND_FAILED = BEC_USER_BASE + 4;
    public static final int BEC_USER_SAVE_ICON_FAILED = BEC_USER_BASE + 5;
    public static final int BEC_USER_THIRD_ACCOUNT_VALID_FAILED = BEC_USER_BASE + 6;
    public static final int BEC_USER_THIRD_ACCOUNT_BIND_OTHERS = BEC_USER_BASE + 7;
    public static final int BEC_USER_FREEZE = BEC_USER_BASE + 8;
    public static final int BEC_USER_THIRD_ACCOUNT_NOT_BIND = BEC_USER_BASE + 9;
    public static final int BEC_USER_PASSWORD_ERROR = BEC_USER_BASE + 10;
    public static final int BEC_USER_GET_VALIDCODE_TOO_MANY = BEC_USER_BASE + 11;
    public static final int BEC_USER_NOT_SHAREINFO = BEC_USER_BASE + 12;
    public static final int BEC_USER_NO_MORE = BEC_USER_BASE + 13;
    public static final int BEC_USER_LOCAL_PSW_ERROR = BEC_USER_BASE + 14;
    public static final int BEC_USER_AUTH_ERROR = BEC_USER_BASE + 15;
    public static final int BEC_USER_LONGTIME_LOGOUT_ERROR = BEC_USER_BASE + 16;
    public static final int BEC_USER_UPLOAD_RECORD_NOT_FIND = BEC_USER_BASE + 17;
    public static final int BEC_USER_NOT_EXIST = BEC_USER_BASE + 18;
    /**
     * Offset 20 (2020) follows offset 18. Offset 19 is BEC_SEND_VALIDATION_OVER_TEN_TIMES,
     * declared further down.
     */
    public static final int BEC_USER_IN_BOUND_BY_THE_OTHER = BEC_USER_BASE + 20;
    public static final int BEC_USER_INVALID_ACCOUNT = BEC_USER_BASE + 21;
    public static final int BEC_USER_INVALID_VALID_CODE = BEC_USER_BASE + 22;
    /**取消注销时，当前两次登录的用户信息不一致*/
    public static final int BEC_USER_UNBINDE_THIRD_ACCOUNT_NOT_THE_SAME = BEC_USER_BASE + 23;
    /**
     * Equals 2024, directly after the third-account mismatch code 2023.
     */
    public static final int BEC_VALID_CODE_ILLEGAL_INPIT_TIMES_IS_LIMIT = BEC_USER_BASE + 24;
    /**验证码过期*/
    public static final int BEC_VALID_CODE_EXPIRED = BEC_USER_BASE + 25;
    /**登录失败次数过多，限制登录*/
    public static final int BEC_USER_IP_LOCKED = BEC_USER_BASE + 26;
    /**
     * This code (2027) and the next one (2028) continue after the IP lock code 2026.
     */
    public static final int BEC_USER_SINGLE_SIGN_ERROR = BEC_USER_BASE + 27;
    public static final int BEC_USER_PUSH_ID_IS_NULL = BEC_USER_BASE + 28;
    /**
     * Declared out of order: BEC_USER_BASE + 19 = 2019 fills the gap between BEC_USER_NOT_EXIST
     * (2018) and BEC_USER_IN_BOUND_BY_THE_OTHER (2020).
     */
    public static final int BEC_SEND_VALIDATION_OVER_TEN_TIMES = BEC_USER_BASE + 19;
    /**ip地址请求过多，限制发送验证码到ip上*/
    public static final int BEC_REQUEST_FREQUENCY_LIMIT_OF_IP = BEC_USER_BASE + 29;
    /**用户请求过多，限制到账号上*/
    public static final int BEC_REQUEST_FREQUENCY_LIMIT_OF_USER = BEC_USER_BASE + 30;
    /**输错密码次数过多，限制用户账号登录*/
    public static final int BEC_USER_FREEZE_LOGIN = 100001;

    /**第三方登录错误码*/
    /**登录失败次数过多，当前用户冻结*/
    public static final int BEC_REQUEST_USER_LOGIN_FREEZE = BEC_UNI_USER_BASE + 4;
    /**系统未安装此应用*/
    public static final int BEC_THIRD_NOT_INSTALLED = BEC_UNI_USER_BASE + 2;
    /**版本太低 or 签名不同*/
    public static final int BEC_THIRD_NOT_SUPPORT_API = BEC_UNI_USER_BASE + 3;
    /** 外部账号登录失败 */
    public static final int BEC_LOGIN_ERROR = BEC_UNI_USER_BASE + 1;

    /**消息通用*/
    public static final int BEC_MESSAGE_PAGE_SIZE_TOO_BIG = BEC_MESSAGE_BASE + 1;
    /**消息模块未初始化*/
    public static final int BEC_MESSAGE_UNINIT_ERROR = BEC_MESSAGE_BASE + 2;
    /**消息没有消息*/
    public static final int BEC_MESSAGE_NOT_MESSAGEINFO = BEC_MESSAGE_BASE + 3;
    /**
     * Same value as BEC_MESSAGE_NOT_MESSAGEINFO (4000 + 3 = 4003), so a received 4003 matches
     * either name.
     */
    public static final int BEC_MESSAGE_NO_MORE = BEC_MESSAGE_BASE + 3;

    /**录像通用*/
    /**录像找到云存储录像的录像*/
    public static final int BEC_RECORD_CLOUD_STORAGE_NOT_FOUND = BEC_RECORD_BASE + 1;
    /**录像不能被屏蔽*/
    public static final int BEC_RECORD_NOT_MASK = BEC_RECORD_BASE + 2;
    /**录像被分享过多*/
    public static final int BEC_RECORD_SHARE_LIMIT = BEC_RECORD_BASE + 3;

    /**场景模式*/
    public static final int BEC_SCENE_DEF_NOT_FIND = BEC_SCENEMODE_BASE + 1;

    /**fitting服务*/
    public static final int BEC_FITTING_NOT_FIND = BEC_FITTING_BASE + 1;
    /**抱歉,开锁失败*/
    public static final int BEC_FITTING_NO_ABILITY = BEC_FITTING_BASE + 2;
    /**设备离线，请连接wifi后再进行操作*/
    public static final int BEC_FITTING_OFFLINE = BEC_FITTING_BASE + 3;

    /**即时通讯*/
    /**好友不存在*/
    public static final int BEC_CHAT_FRIEND_NOT_FIND = BEC_CHAT_BASE + 1;
    /**我的好友数量达到上限*/
    public static final int BEC_CHAT_MY_FRIEND_NUMBERLIMIT = BEC_CHAT_BASE + 2;
    /**好友数量达到上限*/
    public static final int BEC_CHAT_FRIEND_NUMBERLIMIT = BEC_CHAT_BASE + 3;
    /**保存好友数据失败*/
    public static final int BEC_CHAT_SAVE_FRIEND_FAIL = BEC_CHAT_BASE + 4;
    /**通讯录数据库中有此好友*/
    public static final int BEC_CHAT_FRIEND_ALREADY_ADDED = BEC_CHAT_BASE + 5;
    /**拍脸机没有好友分组*/
    public static final int BEC_CHAT_FRIEND_HAS_NO_BOX = BEC_CHAT_BASE + 6;
    /**添加好友请求已经处理过*/
    public static final int BEC_CHAT_ADDFRIEND_REQUEST_HAD_HANDLE = BEC_CHAT_BASE + 7;
    /**添加好友请求已经不存在*/
    public static final int BEC_CHAT_ADDFRIEND_REQUEST_NOT_EXIST = BEC_CHAT_BASE + 8;
    /**添加好友请求不在有效添加时间内*/
    public static final int BEC_CHAT_ADDFRIEND_REQUEST_INVALIDATE_ADD = BEC_CHAT_BASE + 9;
    /**添加好友请求请求过期*/
    public static final int BEC_CHAT_ADDFRIEND_REQUEST_INVALIDATE_REFUSE = BEC_CHAT_BASE + 10;

    /**直播*/
    /**直播活动与设备绑定全天直播异常*/
    public static final int BEC_LIVE_UNINIT_ERROR = BEC_LIVE_BASE + 1;
    /**未找到直播活动*/
    public static final int BEC_LIVE_ACTIVITY_NOT_EXIST = BEC_LIVE_BASE + 2;
    /**没有足够录像*/
    public static final int BEC_LIVE_NO_MORE = BEC_LIVE_BASE + 3;
    /**没有足够评论*/
    public static final int BEC_COMMENT_NO_MORE = BEC_LIVE_BASE + 5;
    /**直播活动评论为空*/
    public static final int BEC_COMMENT_NOT_COMMENTINFO = BEC_LIVE_BASE + 4;
    /**未找到直播源信息*/
    public static final int BEC_LIVE_ACTIVITY_SOURCE_NOT_EXIST = BEC_LIVE_BASE + 6;

    /**saas服务错误*/
    /**无此类的资源*/
    public static final int BEC_NO_SUCH_MEDIUM_ERROR = 14700;
    /**
     * Literal 14200, not derived from BEC_SAAS_SERVER_ERROR; it shares the 14000 range with 14300,
     * 14600 and 14700.
     */
    public static final int BEC_DEVICE_LIVE_SHARE_EXIST = 14200;
    /**
     * Literal 14300, another code in that 14000 range.
     */
    public static final int BEC_DEVICE_CUSTOM_ENCRYPTION = 14300;
    /**找到上传背景网络地址*/
    public static final int BEC_REQUEST_PANO_URL_NOT_FOUND = 16004;
    /*请求有参数没有发现content-length*/
    public static final int BEC_CONTENT_LENGTH_NOT_EXIST = BEC_SAAS_SERVER_ERROR + 1005;
    /**设备未绑定或未在主账号绑定下*/
    public static final int BEC_DEVICE_NOT_BIND_OR_CHANNEL_NOT_EXIST = BEC_SAAS_SERVER_ERROR + 1006;
    /**wrong format*/
    public static final int BEC_ERROR_FORMAT = BEC_SAAS_SERVER_ERROR + 1001;
    /**method is not allowed*/
    public static final int BEC_METHOD_NOT_SUPPORT = BEC_SAAS_SERVER_ERROR + 1002;
    /**ilegal content type*/
    public static final int BEC_ILLEGAL_CONTENT_TYPE = BEC_SAAS_SERVER_ERROR + 1003;
}
