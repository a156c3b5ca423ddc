/*
 * Names the message routes as string keys, each written as "/c/" followed by an action name, with
 * most actions that expect an answer paired with a second key for that answer. The class has no
 * methods and no mutable state; code elsewhere reads these fields to send and match messages.
 * Because each field is a public static final String set from a literal, it is a compile-time
 * constant, so the Java compiler copies its value into every class that reads it. A changed value
 * therefore takes effect in a reading class only after that class is also recompiled.
 */
package cn.norrovia.base;

/**
 * 消息列表 '/c/'为客户端使用
 */

public class MessageRoutes {
    /**
     * Routes are told apart by their full text, and String.equals and a switch on a String are
     * both case-sensitive, so "/c/pauseSound" and "/c/PauseSound" would be two different routes;
     * always refer to the constant rather than retyping its value.
     */
    public static final String PAUSE_SOUND = "/c/pauseSound";
    public static final String RESUME_SOUND = "/c/resumeSound";
    public static final String PAUSE_GAME = "/c/pauseGame";
    /**
     * EXIT_GAME has the same text as EXIT_GAME_ALT further down, so any comparison by value treats
     * them as one route. A switch over String cannot use both as case labels, because duplicate
     * constant labels fail to compile.
     */
    public static final String EXIT_GAME = "/c/exitGame";
    public static final String END_GAME = "/c/endGame";
    public static final String END_STAGE = "/c/endStage";
    public static final String RETURN_MAIN_SCENE = "/c/returnMainScene";
    public static final String OPEN_ADVANCED_SETTING = "/c/openAdvancedSetting";
    public static final String OPEN_ADVANCED_SETTING_RESULT = "/c/openAdvancedSettingResult";
    public static final String OPEN_PERMISSION_SETTING = "/c/openPermissionSetting";
    public static final String OPEN_PERMISSION_SETTING_RESULT = "/c/openPermissionSettingResult";
    public static final String GAME_ABOUT = "/c/gameAbout";
    public static final String GAME_HELP = "/c/gameHelp";
    /**
     * This value starts with a capital O after the prefix, unlike most routes here, so a
     * hand-written "/c/openAbout" would not match it.
     */
    public static final String OPEN_ABOUT = "/c/OpenAbout";

    public static final String LOGIN = "/c/login";
    public static final String LOGIN_RESULT = "/c/loginResult";
    public static final String PAY_RESULT = "/c/payResult";

    /**
     * This value keeps its capital E after the prefix.
     */
    public static final String EXIST = "/c/Exist";
    public static final String OPEN_APP_STORE = "/c/openAppStore";
    public static final String OPEN_APP_STORE_RESULT = "/c/openAppStoreResult";
    /**
     * The request spells the middle part "Ul" while its result spells "UL", so the result key
     * cannot be built by appending "Result" to the request text. For example, "/c/openUlMoreGame"
     * + "Result" gives "/c/openUlMoreGameResult", which does not equal "/c/openULMoreGameResult".
     */
    public static final String OPEN_UL_MORE_GAME = "/c/openUlMoreGame";
    public static final String OPEN_UL_MORE_GAME_RESULT = "/c/openULMoreGameResult";
    public static final String OPEN_JUMP = "/c/openJump";
    public static final String OPEN_JUMP_RESULT = "/c/openJumpResult";
    public static final String USER_IS_LOGIN = "/c/userIsLogin";
    public static final String USER_IS_LOGIN_RESULT = "/c/userIsLoginResult";
    public static final String USER_LOGIN = "/c/userLogin";
    public static final String USER_LOGIN_RESULT = "/c/userLoginResult";
    public static final String LOGIN_CANCEL = "/c/loginCancel";
    public static final String LOGIN_OUT = "/c/loginOut";
    public static final String LOGIN_OUT_RESULT = "/c/loginOutResult";
    /**
     * The request value has a lower-case u in "getuserInfo". Its nearby answer key,
     * USER_INFO_RESULT, drops the "get", so pairs here are set by which constant is used, not by a
     * fixed naming rule.
     */
    public static final String GET_USER_INFO = "/c/getuserInfo";
    public static final String USER_INFO_RESULT = "/c/userInfoResult";

    public static final String IS_LOGIN_RESULT = "/c/isLoginResult";
    public static final String PAYMENT_SUCCESS = "/c/paymentSuccess";
    public static final String PAYMENT_ERROR = "/c/paymentError";
    public static final String PAYMENT_CANCEL = "/c/paymentCancel";
    public static final String LOGIN_SUCCESS = "/c/loginSuccess";
    public static final String LOGIN_LOGOUT = "/c/loginLogout";

    public static final String OPEN_COMMUNITY = "/c/openCommunity";
    public static final String OPEN_COMMUNITY_RESULT = "/c/openCommunityResult";
    public static final String OPEN_ACCOUNT_CENTER = "/c/openAccountCenter";
    public static final String OPEN_ACCOUNT_CENTER_RESULT = "/c/openAccountCenterResult";

    // 应用分享,累计消费
    public static final String OPEN_SHARE = "/c/openShare";
    public static final String SHARE_RESULT = "/c/shareResult";
    /**
     * RESULT_CONSUME puts "result" before the action, both in its name and in its value, unlike
     * the suffix form used by most result keys.
     */
    public static final String RESULT_CONSUME = "/c/resultConsume";
    // 截屏保存到系统相册
    public static final String SAVE_PIC_TO_GALLERY = "/c/savePicToGallery";
    public static final String SAVE_PIC_TO_GALLERY_RESULT = "/c/savePicToGalleryResult";
    public static final String JUMP_NEW_GUIDE = "/c/jumpNewGuide";
    public static final String MEGADATA_SERVER = "/c/megadataServer";
    public static final String POST_MEGADATA = "/c/postMegadata";
    public static final String POST_MEGADATA_RESULT = "/c/postMegadataResult";
    // 更新补丁信息
    public static final String COP_INFO_RESULT = "/c/copInfoResult";
    public static final String CHANGE_PATCH_INFO = "/c/changePatchInfo";
    public static final String CHANGE_PATCH_INFO_RESULT = "/c/changePatchInfoResult";
    public static final String CHECK_NETWORK = "/c/checkNetwork";
    public static final String CHECK_NETWORK_RESULT = "/c/checkNetworkResult";

    public static final String LEVEL_UP = "/c/levelUp";
    public static final String SET_CHAR_INFO = "/c/setCharInfo";
    public static final String CALL_PHONE = "/c/callPhone";
    public static final String REPORT_GAME_ROLE_INFO = "/c/reportGameRoleInfo";
    public static final String REPORT_GAME_ROLE_INFO_RESULT = "/c/reportGameRoleInfoResult";

    // 投放与第三方
    public static final String REPORT_EVENT_TO_THIRD = "/c/reportEventToThird";
    public static final String REPORT_EVENT_TO_THIRD_RESULT = "/c/reportEventToThirdResult";

    public static final String LIFE_CYCLE = "/c/lifeCycle";
    /**
     * This holds the same string as EXIT_GAME, so either constant sends or matches the same route.
     * Editing one value without the other would split them into two routes.
     */
    public static final String EXIT_GAME_ALT = "/c/exitGame";

    public static final String GET_ADV_STATE = "/c/getAdvState";
    public static final String GET_ADV_STATE_RESULT = "/c/getAdvStateResult";
    public static final String OPEN_ADV = "/c/openAdv";
    public static final String OPEN_ADV_RESULT = "/c/openAdvResult";
    public static final String CLOSE_ADV = "/c/closeAdv";
    public static final String CLOSE_ADV_RESULT = "/c/closeAdvResult";
    /**
     * CLICK_ADV_RESULT and SDK_CLOSE_ADV_RESULT have their own texts, distinct from
     * CLOSE_ADV_RESULT, so a receiver must match each one separately.
     */
    public static final String CLICK_ADV_RESULT = "/c/clickAdvResult";
    public static final String SDK_CLOSE_ADV_RESULT = "/c/sdkCloseAdvResult";
    public static final String CLOSE_ALL_ADV_BY_TYPE = "/c/closeAllAdvByType";
    public static final String CLOSE_ALL_ADV_BY_TYPE_RESULT = "/c/closeAllAdvByTypeResult";

    /**
     * These native-ad result keys come before their request keys in the class. Field order has no
     * effect, because each constant is independent.
     */
    public static final String OPEN_NATIVE_ADV_RESULT = "/c/openNativeAdvResult";
    public static final String CLICK_NATIVE_ADV_RESULT = "/c/clickNativeAdvResult";
    public static final String CLOSE_NATIVE_ADV_RESULT = "/c/closeNativeAdvResult";

    public static final String CLICK_NATIVE_ADV = "/c/clickNativeAdv";
    public static final String CLOSE_NATIVE_ADV = "/c/closeNativeAdv";
    public static final String REWARD_ADV_RESULT = "/c/rewardAdvResult";
    // 第三方激励接口
    public static final String PUSH_REWARDS = "/c/pushRewards";

    // 浏览器
    public static final String OPEN_URL_WITH_BROWSER = "/c/openUrlWithBrowser";
    public static final String OPEN_URL_WITH_BROWSER_RESULT = "/c/openUrlWithBrowserResult";

    public static final String LOGIN_SDK_FAILED = "/c/loginSdkFailed";


    /**
     * The value starts with a capital L and keeps "UI" in upper case, so the exact text matters
     * when it is compared.
     */
    public static final String LOGIN_UI_INITED = "/c/LoginUIInited";
    /**
     * RESULT_POINT and RESULT_ADD_ADV use the same result-first naming as RESULT_CONSUME.
     */
    public static final String RESULT_POINT = "/c/resultPoint";
    public static final String RESULT_ADD_ADV = "/c/resultAddAdv";
    public static final String COVER_LOCAL_STORAGE = "/c/coverLocalStorage";

    public static final String SEND_EMAIL = "/c/sendEmail";
    public static final String SEND_EMAIL_RESULT = "/c/sendEmailResult";

    // 剪贴板
    public static final String SET_CLIPBOARD_DATA = "/c/setClipboardData";
    public static final String SET_CLIPBOARD_DATA_RESULT = "/c/setClipboardDataResult";
    public static final String GET_CLIPBOARD_DATA = "/c/getClipboardData";
    public static final String GET_CLIPBOARD_DATA_RESULT = "/c/getClipboardDataResult";

    /**
     * OPEN_WEB, OPEN_BBS and later OPEN_LOGIN start with "/c/Open" in upper case, while
     * OPEN_URL_WITH_BROWSER and most other open routes use lower-case "open".
     */
    public static final String OPEN_WEB = "/c/OpenWeb";  //跳转应用内的web页面
    public static final String OPEN_BBS = "/c/OpenBBS";  //跳转官方论坛
    public static final String JOIN_QQ_GROUP = "/c/joinQqGroup";  //加入q群
    public static final String JOIN_QQ_GROUP_RESULT = "/c/joinQqGroupResult";
    public static final String GET_QQ_GROUP_NUM = "/c/getQqGroupNum";
    public static final String GET_QQ_GROUP_NUM_RESULT = "/c/getQqGroupNumResult";

    public static final String WIPE_ACCOUNT = "/c/wipeAccount";  //注销账号
    public static final String WIPE_ACCOUNT_RESULT = "/c/wipeAccountResult";

    public static final String ALX_SDK_REPORT_EVENT = "/c/alxSdkReportEvent";  //事件上报
    public static final String ALX_SDK_REPORT_EVENT_RESULT = "/c/alxSdkReportEventResult";

    public static final String MINI_GAME_TRACK_EVENT = "/c/miniGameTrackEvent";  //小游戏事件上报
    public static final String MINI_GAME_TRACK_EVENT_RESULT = "/c/miniGameTrackEventResult";

    public static final String GET_USER_INFO_MSG = "/c/getUserInfoMsg";  //用户实名信息
    public static final String GET_USER_INFO_MSG_RESULT = "/c/getUserInfoMsgResult";

    public static final String SHOW_POINT_DEBUG_INFO = "/c/showPointDebugInfo";  //悬浮窗

    public static final String GET_BASE_CHANNEL_INFO = "/c/getBaseChannelInfo";  //基础信息
    public static final String GET_BASE_CHANNEL_INFO_RESULT = "/c/getBaseChannelInfoResult";

    public static final String MINIPLAY_BANHAO_LOGIN = "/c/miniplayBanhaoLogin";  //小游戏快速登录
    public static final String MINIPLAY_BANHAO_LOGIN_RESULT = "/c/miniplayBanhaoLoginResult";


    public static final String GET_CHANNEL_USER_ID = "/c/getChannelUserId";  //获取渠道userId
    public static final String GET_CHANNEL_USER_ID_RESULT = "/c/getChannelUserIdResult";
    public static final String EXCHANGE_GIFT = "/c/exchangeGift";
    public static final String JUMP_LEISURE_SUBJECT = "/c/jumpLeisureSubject";
    public static final String JUMP_LEISURE_SUBJECT_RESULT = "/c/jumpLeisureSubjectResult";
    public static final String GIFT_SHOW_RESULT = "/c/giftShowResult";  //礼包展示结果上报
    public static final String AUTH_QUIT = "/c/authQuit";  //游戏结束
    public static final String OPEN_VIVO_GAME_CENTER = "/c/openVivoGameCenter";  //vivo游戏中心查询
    public static final String OPEN_VIVO_GAME_CENTER_RESULT = "/c/openVivoGameCenterResult";
    public static final String UPDATE_VIVO_GAME_CENTER_MODE = "/c/updateVivoGameCenterMode";
    public static final String JUMP_OTHER_GAME = "/c/jumpOtherGame";
    public static final String JUMP_OTHER_GAME_RESULT = "/c/jumpOtherGameResult";
    public static final String JUMP_OTHER_GAME_REWARD_RESULT = "/c/jumpOtherGameRewardResult";

    public static final String ONLINE_DATA = "/c/onlineData";

    public static final String UL_WEB_VIEW = "/c/ulWebView";
    public static final String UL_WEB_VIEW_RESULT = "/c/ulWebViewResult";

    public static final String CHECK_REAL_NAME = "/c/checkRealName";//检查实名认证信息
    public static final String CHECK_REAL_NAME_RESULT = "/c/checkRealNameResult";

    public static final String CLEAN_UP_GAME_ARCHIVE = "/c/cleanUpGameArchive";//清除游戏数据
    public static final String SET_VERSION = "/c/setVersion";//设置版本号

    public static final String OPEN_INVITE_COMMENT = "/c/openInviteComment";
    public static final String OPEN_INVITE_COMMENT_RESULT = "/c/openInviteCommentResult";

    /**
     * Both _ALT constants equal the texts of OPEN_INVITE_COMMENT_RESULT and OPEN_INVITE_COMMENT
     * just above, so they name the same two routes. As with the exit pair, they cannot both appear
     * as labels in one switch.
     */
    public static final String OPEN_INVITE_COMMENT_RESULT_ALT = "/c/openInviteCommentResult";
    public static final String OPEN_INVITE_COMMENT_ALT = "/c/openInviteComment";

    public static final String OPEN_MORE_GAME = "/c/openMoreGame"; //NG:跳转联运游戏更多游戏列表（xx游戏）
    public static final String OPEN_MEMBER_CENTER = "/c/openMemberCenter"; //NG:跳转会员中心
    public static final String OPEN_PLATFORM = "/c/openPlatform"; //NG:跳转平台

    //支付 START
    public static final String OPEN_PAY = "/c/openPay";
    /**
     * MODIFY_SCORE_BY_ARRAY and its result follow the usual rule: the result value is the request
     * value with "Result" appended.
     */
    public static final String MODIFY_SCORE_BY_ARRAY = "/c/modifyScoreByArray";
    public static final String MODIFY_SCORE_BY_ARRAY_RESULT = "/c/modifyScoreByArrayResult";
    public static final String PRE_PAY_RESULT = "/c/prePayResult";
    //支付 END

    public static final String GET_CDKEY = "/c/getCdkey";
    public static final String USE_CDKEY = "/c/useCdkey";
    /**
     * USE_CDKEY_ALT equals USE_CDKEY. The result keys for the cdkey routes, RESULT_GET_CDKEY and
     * RESULT_USE_CDKEY, put "result" first.
     */
    public static final String USE_CDKEY_ALT = "/c/useCdkey";

    public static final String RESULT_GET_CDKEY = "/c/resultGetCdkey";
    public static final String RESULT_USE_CDKEY = "/c/resultUseCdkey";

    // 判断时间是否错误
    public static final String CHECK_TIME_CHANGE = "/c/checkTimeChange";
    /**
     * CHECK_TIME_CHANGE_RESULT is the request value plus "Result", so "/c/checkTimeChange" becomes
     * "/c/checkTimeChangeResult".
     */
    public static final String CHECK_TIME_CHANGE_RESULT = "/c/checkTimeChangeResult";
    // 判断 ballButton Debug
    public static final String CHECK_DEBUG_WHITE_USER_RESULT = "/c/checkDebugWhiteUserResult";

    public static final String SHOW_PRIVACY = "/c/showPrivacy";
    public static final String SHOW_PRIVACY_RESULT = "/c/showPrivacyResult";

    // 好享sdk合规
    public static final String SHOW_HXSDK_CL_DIALOG = "/c/showHxsdkCLDialog";
    public static final String SHOW_HXSDK_CL_DIALOG_RESULT = "/c/showHxsdkCLDialogResult";


    /**
     * The answer key for GET_CHANNEL_ID drops "get": the request is "/c/getChannelId" and the
     * result is "/c/channelIdResult".
     */
    public static final String GET_CHANNEL_ID = "/c/getChannelId";
    public static final String CHANNEL_ID_RESULT = "/c/channelIdResult";

    //排行榜
    public static final String GET_RANK_INFO_RESULT = "/c/getRankInfoResult";
    /**
     * In the ranking group each result key is listed before its request. Each request still pairs
     * with its result by the "Result" suffix, for example "/c/getRankInfo" with
     * "/c/getRankInfoResult".
     */
    public static final String GET_RANK_INFO = "/c/getRankInfo";
    public static final String GET_USER_INFO_BY_ID_IN_RANK_RESULT = "/c/getUserInfoByIdInRankResult";
    public static final String GET_USER_INFO_BY_ID_IN_RANK = "/c/getUserInfoByIdInRank";
    public static final String GET_USER_INFO_BY_ID_LIST_IN_RANK_RESULT = "/c/getUserInfoByIdListInRankResult";
    public static final String GET_USER_INFO_BY_ID_LIST_IN_RANK = "/c/getUserInfoByIdListInRank";
    public static final String GET_USER_INFO_LIST_BY_RANK_ID_RESULT = "/c/getUserInfoListByRankIdResult";
    public static final String GET_USER_INFO_LIST_BY_RANK_ID = "/c/getUserInfoListByRankId";
    public static final String REPORT_USER_INFO_IN_RANK_RESULT = "/c/reportUserInfoInRankResult";
    public static final String REPORT_USER_INFO_IN_RANK = "/c/reportUserInfoInRank";
    public static final String GET_USER_NUM_IN_RANK_RESULT = "/c/getUserNumInRankResult";
    public static final String GET_USER_NUM_IN_RANK = "/c/getUserNumInRank";

    public static final String OPEN_LOGIN = "/c/OpenLogin";   //跳转登录界面

    public static final String JUMP_TO_APP_FILLINGS_PAGE = "/c/jumpToAppFillingsPage";
    public static final String JUMP_TO_APP_FILLINGS_PAGE_RESULT = "/c/jumpToAppFillingsPageResult";

    /**
     * UPDATE_RANK_USER_DATA and GET_DYNAMIC_PAY_INFO below keep the result-before-request order of
     * the ranking group.
     */
    public static final String UPDATE_RANK_USER_DATA_RESULT = "/c/updateRankUserDataResult";
    public static final String UPDATE_RANK_USER_DATA = "/c/updateRankUserData";

    public static final String GET_DYNAMIC_PAY_INFO_RESULT = "/c/getDynamicPayInfoResult";
    public static final String GET_DYNAMIC_PAY_INFO = "/c/getDynamicPayInfo";

    /**
     * CHANNEL_INFO_RESULT differs in text from CHANNEL_ID_RESULT and GET_BASE_CHANNEL_INFO_RESULT,
     * so all three are separate routes.
     */
    public static final String CHANNEL_INFO_RESULT = "/c/channelInfoResult";

    //云存储
    public static final String GET_USER_CLOUD_STORAGE = "/c/getUserCloudStorage";
    /**
     * The cloud-storage get and set routes each follow the suffix rule, for example
     * "/c/setUserCloudStorage" with "/c/setUserCloudStorageResult".
     */
    public static final String GET_USER_CLOUD_STORAGE_RESULT = "/c/getUserCloudStorageResult";
    public static final String SET_USER_CLOUD_STORAGE = "/c/setUserCloudStorage";
    public static final String SET_USER_CLOUD_STORAGE_RESULT = "/c/setUserCloudStorageResult";
    public static final String GET_USER_CLOUD_STORAGE_BY_CHANNEL_UID = "/c/getUserCloudStorageByChannelUid"; //通过oppoId获取
    /**
     * When adding a route, pick a value not already used in this class, because two constants with
     * the same text merge into one route for any value comparison. Then recompile every class that
     * reads it, since the value is copied into each reading class at compile time.
     */
    public static final String GET_USER_CLOUD_STORAGE_BY_CHANNEL_UID_RESULT = "/c/getUserCloudStorageByChannelUidResult";

}
