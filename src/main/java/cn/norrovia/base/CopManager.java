/*
 * Fetches a remote configuration called Cop, merges it with local fallbacks and hands the result
 * to the JS side, ad code and typed getters. init reads the local config; if Cop is closed it
 * applies the default config, otherwise it starts a handler thread and a timer that fires
 * MSG_REQUEST_COP at once and then periodically. Each request builds a URL and calls HttpClient;
 * the response is stored, merged as server over extra over default, and passed to applyCop, which
 * stores it, notifies JS and the event bus, and posts AdvManager.onCopUpdate to the main thread.
 * All state is static and shared by these paths, and readers look values up through the IDX
 * constants, which index rows of CONFIG_KEYS.
 */
package cn.norrovia.base;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.HttpClient.Callbacks.JsonCallback;
import cn.norrovia.utils.LogHelper;
import cn.norrovia.utils.ConfigStore;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import framework.event.bus.EventBus;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds only static state and methods, so there is one Cop state per process.
 */
public class CopManager {

	private static String TAG = "ULCop";

	/**
	 * The applied, merged config that every index lookup reads; null until applyCop runs.
	 */
	private static JsonObject copJson = null;

	/**
	 * The last parsed server response, including its code and mess fields, which therefore also
	 * end up in the merged config.
	 */
	private static JsonObject serverCopJson = null;

	/**
	 * Set from outside through setExtraCopInfo; it fills names the server config lacks.
	 */
	private static JsonObject extraCopJson = null;

	private static JsonObject defaultCopInfo = null; // 默认Cop配置

	/**
	 * Set only by applyCop; the getters log a warning while it is false but still return what they
	 * have.
	 */
	public static boolean copInited = false;
	/**
	 * Stays "default" until a request finishes, then holds "success" or "failed" for
	 * reportCopRequest.
	 */
	private static String copResult = "default";
	private static String copErrorMessage = "";

	// 线程处理Cop信息
	private static HandlerThread handlerThread;
	private static Handler copHandler;
	private static final int MSG_REQUEST_COP = 0;
	/**
	 * Timer period in milliseconds; the first request fires with no delay.
	 */
	private static int requestIntervalMs = 30000;

	/**
	 * Static fields initialise in source order, so each IDX constant below takes the next value
	 * from 0 and equals the position of its row in CONFIG_KEYS: IDX_NATIVE_RESPONSE_CACHE_TIMEOUT
	 * is 0 and IDX_SHOW_SPLASH_LIST is 2. A new constant needs a row at the same position, or
	 * lookups read the wrong keys.
	 */
	private static int indexCounter = 0;
	// 获取服务端Cop配置
	public static JsonObject getServerCopInfo(){
		return  serverCopJson;
	}
	public static final int		IDX_NATIVE_RESPONSE_CACHE_TIMEOUT				= indexCounter++;
	public static final int		IDX_OPPO_INTER_REQUEST_CD						= indexCounter++;




	public static final int		IDX_SHOW_SPLASH_LIST                            = indexCounter++;
	public static final int		IDX_SHOW_INTER_LIST                             = indexCounter++;
	public static final int		IDX_SHOW_VIDEO_LIST                             = indexCounter++;
	public static final int		IDX_SHOW_BANNER_LIST                            = indexCounter++;
	public static final int		IDX_SHOW_URL_LIST                               = indexCounter++;
	public static final int		IDX_SHOW_EMBEDDED_LIST                          = indexCounter++;
	public static final int		IDX_SHOW_FEED_LIST                              = indexCounter++;
	public static final int		IDX_MORE_GAME                                   = indexCounter++;
	public static final int		IDX_MORE_GAME_URL                               = indexCounter++;
	public static final int		IDX_WEB_VIEW_PORTRAIT                           = indexCounter++;
	public static final int		IDX_PAY_PRIORITY_OPERATOR                       = indexCounter++;
	public static final int		IDX_PAY_PRIORITY_CHANNEL                        = indexCounter++;
	public static final int		IDX_EXIT_PRIORITY_OPERATOR                      = indexCounter++;
	public static final int		IDX_EXIT_PRIORITY_CHANNEL                       = indexCounter++;
	public static final int		IDX_CLOSE_SPLASH                                = indexCounter++;
	public static final int		IDX_ACCOUNT_LOOP_TIMEOUT                        = indexCounter++;
	public static final int		IDX_OPEN_ACCOUNT_SYSTEM                         = indexCounter++;
	public static final int		IDX_CLOSE_TIMEOUT_SYSTEM                        = indexCounter++;


	public static final int		IDX_ADV_REQUEST_TIMEOUT                         = indexCounter++;


    public static final int		IDX_CLOSE_PAY_LIMIT                             = indexCounter++;
    public static final int		IDX_PAY_BY_DAY_LIMIT                            = indexCounter++;
    public static final int		IDX_REQUEST_PAY_CD                              = indexCounter++;
    public static final int		IDX_CLOSE_PAY_CD_SYSTEM                         = indexCounter++;


    public static final int		IDX_UL_PAY_LIST                                 = indexCounter++;
    public static final int		IDX_UL_PAY_NAME_LIST                            = indexCounter++;


    public static final int IDX_ADV_OPEN_UTWO                                   = indexCounter++;
    public static final int IDX_ADV_H5_URL                                      = indexCounter++;

    // cop上的广告点击展示次数阈值统计
    public static final int IDX_INTERSTITIAL_CLICK_NUM                          = indexCounter++;
    public static final int IDX_INTERSTITIAL_SHOW_NUM                           = indexCounter++;
    public static final int IDX_VIDEO_CLICK_NUM                                 = indexCounter++;
    public static final int IDX_VIDEO_SHOW_NUM                                  = indexCounter++;
    public static final int IDX_BANNER_CLICK_NUM                                = indexCounter++;
    public static final int IDX_BANNER_SHOW_NUM                                 = indexCounter++;
    public static final int IDX_EMBEDDED_CLICK_NUM                              = indexCounter++;
    public static final int IDX_EMBEDDED_SHOW_NUM                               = indexCounter++;
    public static final int IDX_FULLSCREEN_CLICK_NUM                            = indexCounter++;
    public static final int IDX_FULLSCREEN_SHOW_NUM                     = indexCounter++;
	/**
	 * Each row lists the keys tried in order for one index; the first is the main key and a second
	 * entry is an alternative name used only when the first is absent.
	 */
	public static final String[][] CONFIG_KEYS = {
			{"i_sdk_adv_native_response_cache_timeout"},
			{"i_sdk_adv_oppo_inter_request_cd"},
			{"s_sdk_adv_show_splash_list",                                      "advshowsplashlist"},
			{"s_sdk_adv_show_inter_list",                                       "advshowinterlist"},
			{"s_sdk_adv_show_video_list",                                       "advshowvideolist"},
			{"s_sdk_adv_show_banner_list",                                      "advshowbannerlist"},
			{"s_sdk_adv_show_url_list",                                         "advshowurllist"},
			{"s_sdk_adv_show_embedded_list",                                    "advshowembeddedlist"},
			{"s_sdk_adv_show_feed_list"},
			{"b_sdk_more_game",                     "ulMoreGame"},   //关于更多游戏的按钮开关
			{"s_sdk_adv_ul_more_game_url",                 "url_more_game"},  //关于更多游戏的链接地址

			{"i_sdk_adv_web_view_portrait",       "isForcePortrait"}, //竖版是否强制竖屏
			{"s_sdk_pay_priority_operator",       "payPriorityOperator"},//运营商支付方式支付顺序
			{"s_sdk_pay_priority_channel",        "payPriorityChannel"},//渠道支付方式支付顺序
			{"s_sdk_exit_priority_operator",      "exitPriorityOperator"},//运营商退出方式顺序
			{"s_sdk_exit_priority_channel",       "exitPriorityChannel"},//渠道退出方式顺序
			{"b_sdk_adv_close_splash",            "isCloseSplash"},

			{"i_sdk_account_loop_timeout",        "accountLoopTime"},//切换账号超时轮询系统参数
			{"b_sdk_open_account_system",         "isOpenAccount"},//切换账号超时轮询系统开关

			{"b_sdk_close_timeout_system",        "isCloseTimeOut"},//超时轮询系统开关
			{"i_sdk_adv_request_timeout",         "adv_timeout"},//加载广告超时时间

			{"b_sdk_close_pay_limit",			"isCloseSumLimited"},//关闭计费限额
			{"i_sdk_pay_by_day_limit",			"DaySumLimited"},	//计费限额计费金额
			{"i_sdk_request_pay_cd",			"payCooldownTime"},//计费间隔时间
			{"b_sdk_close_pay_cd_system",		"isClosePayCoolDown"},//关闭计费间隔

			{"s_sdk_ul_pay_list",                 "ulpay"},//计费支付列表
			{"s_sdk_ul_pay_name_list",            "ulpayname"},//计费支付列表中文名

			{"i_sdk_adv_open_utwo",               "isUUCloseAdv"},
			{"s_sdk_adv_h5_url",                  "url_ad_h5"},


			// 广告点击和展示阈值统计的cop key
			{"s_sdk_adv_interstitial_click_num"},
			{"s_sdk_adv_interstitial_show_num"},

			{"s_sdk_adv_video_click_num"},
			{"s_sdk_adv_video_show_num"},

			{"s_sdk_adv_banner_click_num"},
			{"s_sdk_adv_banner_show_num"},

			{"s_sdk_adv_embedded_click_num"},
			{"s_sdk_adv_embedded_show_num"},

			{"s_sdk_adv_fullscreen_click_num"},
			{"s_sdk_adv_fullscreen_show_num"},
	};

	/**
	 * Set at the start of init even when Cop requests are turned off.
	 */
	public static boolean started = false;

	/**
	 * Maps a failure message to how many times it has been reported.
	 */
	private static HashMap<String, Integer> retryCounts = new HashMap<String, Integer>();

	// 获取额外的cop配置
	public static JsonObject getExtraCopInfo()
	{
		return extraCopJson;
	}

	// 初始化Cop
	public static void init(Context context)
	{
		// Marks the manager as started before checking whether Cop requests are turned off.
		started = true;
		JsonObject jsonConfig = ULConfig.getConfigJson();
		// The value "1" turns off server requests entirely; any other value, or a missing key,
		// starts polling.
		String closeCop = ULTool.getJsonString(jsonConfig, "s_common_close_cop", "0");
		defaultCopInfo = ULTool.getJsonObject(jsonConfig, "o_common_default_cop_info", null);
		defaultCopInfo = ULTool.copyJsonObject(defaultCopInfo);

		// With requests off, only the default config is applied; if there is none, copJson stays
		// null and copInited stays false.
		if ("1".equals(closeCop)) {
			Logger.warn(TAG, "cop is unavailable!");
			if (defaultCopInfo != null) {
				applyCop(new JsonObject(defaultCopInfo));
			}
			return;
		}
		// Cleared so a first request that fails still applies a merged config in onError.
		copResultSent = false;
		// The handler must exist before scheduling, because the timer task sends to copHandler
		// with no initial delay.
		startHandlerThread(context);
		scheduleRequest();
	}

	// 合并Cop, 优先级: 服务端 > 额外 > 默认
	public static JsonObject mergeCopInfo()
	{
		// Builds a new object on each call; a name is taken from a source only if no earlier
		// source set it, so earlier sources win. For example, server k=1 and default k=2 gives
		// k=1, while a name found only in extra or default is still copied.
		JsonObject jsonObject = new JsonObject();
		if (serverCopJson != null) {
			for (String name : serverCopJson.names()) {
			if (jsonObject.get(name) == null) {
				JsonValue value = serverCopJson.get(name);
				// A failing entry is logged and skipped so the rest of the merge continues.
				try {
					jsonObject.set(name, value);
				} catch (Exception e) {
					Logger.warn(TAG, "配置添加异常:" + "name=" + name + ";value=" + value.toString());
				}
			}
		}}

		if (extraCopJson != null) {
			for (String name : extraCopJson.names()) {
			if (jsonObject.get(name) == null) {
				JsonValue value = extraCopJson.get(name);
				try {
					jsonObject.set(name, value);
				} catch (Exception e) {
					Logger.warn(TAG, "配置添加异常:" + "name=" + name + ";value=" + value.toString());
				}
			}
		}}

		if (defaultCopInfo != null) {
			for (String name : defaultCopInfo.names()) {
			if (jsonObject.get(name) == null) {
				JsonValue value = defaultCopInfo.get(name);
				try {
					jsonObject.set(name, value);
				} catch (Exception e) {
					Logger.warn(TAG, "配置添加异常:" + "name=" + name + ";value=" + value.toString());
				}
			}
		}}

		return jsonObject;
	}

	/**
	 * Set by sendCopResult and reset by init; onError uses it to apply a fallback config only if
	 * nothing has been sent yet.
	 */
	private static boolean copResultSent = false;

	// 向JS返回Cop结果
	private static void sendCopResult(String copInfo)
	{
		copResultSent = true;
		JsonObject json = new JsonObject();
		json.add("copInfo", copInfo);
		// A missing or empty h5 URL in the current config yields false, any non-empty value yields
		// true.
		if("".equals(ULTool.getJsonString(getCopJsonObject(), "s_sdk_adv_h5_url", "")))
		{
			json.set("isShowUrlAdIcon", false);
		}
		else {
			json.set("isShowUrlAdIcon", true);
		}
		if("".equals(ULTool.getJsonString(getCopJsonObject(), "s_sdk_adv_ul_more_game_url", "")))
		{
			json.set("isULMoreGame", false);
		}
		else {
			json.set("isULMoreGame", true);
		}
		// -1 serves as the marker for absent, so a configured value of -1 is also left out of the
		// message.
		int referenceBannerHeight = ULTool.getJsonInt(getCopJsonObject(), "i_sdk_adv_reference_banner_height", -1);
		if(referenceBannerHeight != -1){
			json.set("referenceBannerHeight", referenceBannerHeight);
		}
		NorroViaManager.JsonRpcCall("/c/copInfoResult", json);
	}

	// 获取默认的Cop配置
	public static JsonObject getDefaultCopInfo() {
		// Reads the config again rather than returning the defaultCopInfo field that init stored.
		return ULTool.getJsonObject(ULConfig.getConfigJson(), "o_common_default_cop_info", null);
	}

	// 应用Cop配置并通知更新
	public static void applyCop(JsonObject json)
	{
		copInited = true;
		// copJson has to be assigned before sendCopResult, because that method reads its flags
		// through getCopJsonObject.
		copJson = json;
		sendCopResult(json.toString());
		EventBus.getInstance().dispatch("eventOnCopUpdate", getCopJsonObject());
		// Runs on the caller's thread, but the ad update is posted to the main looper, so it runs
		// later on the main thread.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				AdvManager.onCopUpdate();
			}
		});
	}

	// 设置服务端Cop配置
	private static void setServerCopInfo(JsonObject copInfo){ serverCopJson = copInfo;}

	// 设置额外的Cop配置
	public static void setExtraCopInfo(JsonObject extraCopInfo){extraCopJson = extraCopInfo;}

	// 创建处理Cop请求的线程和Handler
	private static void startHandlerThread(final Context context)
	{
		// The context is captured so each request on this thread can build its URL and read
		// settings.
		handlerThread = new HandlerThread("cop-handler-thread");
		handlerThread.start();
		copHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Logger.info(TAG, "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
				// Message codes other than MSG_REQUEST_COP are ignored.
				switch (msg.what) {
					case MSG_REQUEST_COP:
						// 请求服务器的cop配置
						requestCop(context);
						break;
				}
			}
		};
	}
	private static Timer timer = null;
	private static TimerTask timerTask = null;

	//启动定时器
	private static void scheduleRequest()
	{
		// The timer is reused across calls; only a missing timer is recreated.
		if(timer == null)
		{
			timer = new Timer();
		}
		// Cancels any earlier task so repeated scheduling does not stack several polling loops.
		if(timerTask != null){
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer thread does no network work itself; it only hands a message to the
				// handler thread, where requestCop runs.
				Message msg = Message.obtain();
				msg.what = MSG_REQUEST_COP;
				copHandler.sendMessage(msg);
			}
		};
		try {
			// The period is read from requestIntervalMs when the task is scheduled.
			timer.schedule(timerTask, 0, requestIntervalMs);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 统计得到渠道的cop配置的情况
	private static void reportCopRequest(String reason, String errorMsg, String contentPrefix){
		// Successes are always reported; failures are limited per distinct message.
		if("success".equals(reason))
		{
			ULAccountTask.postStatisticsData(new String[]{String.valueOf(4), "coprequest", reason, errorMsg, contentPrefix});
		}
		else
		{
			// Trace for one message: the 1st failure stores 1 and reports, the 2nd to 5th raise it
			// to 2 through 5 and report, and the 6th finds 5 and is dropped, giving five reports
			// per message.
			if (!retryCounts.containsKey(errorMsg)){
				retryCounts.put(errorMsg, 1);
				ULAccountTask.postStatisticsData(new String[]{String.valueOf(4), "coprequest", reason, errorMsg, contentPrefix});
			}
			else {
				Integer count = retryCounts.get(errorMsg);
				if(count == null || count < 5){
					if(count == null){
						retryCounts.put(errorMsg, 1);
					}
					else{
						retryCounts.put(errorMsg, ++count);
					} // 同一失败原因最多上报5次
					ULAccountTask.postStatisticsData(new String[]{String.valueOf(4), "coprequest", reason, errorMsg, contentPrefix});
				}
			}
		}
	}

	// 从服务器请求CopJson, 并使用
	private static void requestCop(final Context context)
	{
		JsonObject jsonConfig = ULConfig.getConfigJson();

		// The URL is rebuilt on each tick, so changed debug or test settings take effect on the
		// next request.
		final String url = buildRequestUrl(jsonConfig, context);
		HttpClient.UrlRequest request = new HttpClient.UrlRequest(url);
		HttpClient.request(request,
				new JsonCallback() {
					@Override
					public void onSuccess(JsonValue response) {
						Logger.info(TAG, "doRequestCop:onResult:" + response);
						// A response that is not a JSON object is replaced by an empty one, so the
						// merge still runs using the extra and default configs.
						JsonObject json = ULTool.getObjectValue(response, null);
						if (json == null) {
							Logger.warn(TAG, "cop解析异常");
							json = new JsonObject();
						}

						setServerCopInfo(new JsonObject(json));
						int code = ULTool.getJsonInt(json, "code", 0);
						// Only code -1 counts as failure; a missing code reads as 0 and counts as
						// success. Either way the merged config is applied below.
						copResult = code == -1 ? "failed" : "success";
						copErrorMessage = "";
						if(code == -1){
							copErrorMessage = ULTool.getJsonString(json, "mess","");
						}
						JsonObject merged = CopManager.mergeCopInfo();
						String mergedText = merged.toString();
						applyCop(merged);
						// With 0, the default, polling stops after this first response: task and
						// timer are cancelled and the handler thread quits. Any other value is
						// stored as the new interval.
						int copRefuseTime =  ULTool.getConfigInt("s_sdk_cop_refuse_time", 0);
						if (copRefuseTime == 0) {
							if (timerTask != null) {
								timerTask.cancel();
								timerTask = null;
							}
							if (timer != null) {
								timer.cancel();
								timer = null;
							} // s_sdk_cop_refuse_time 为0时停止定时轮询
							handlerThread.quitSafely();
						} else {
							requestIntervalMs = copRefuseTime;
						}
						// Only the first 120 characters of the merged config go into the
						// statistics record.
						if(mergedText.length() > 120)
						{
							mergedText = mergedText.substring(0, 120);
							// 提取前120字符，避免统计时过长
						}
						reportCopRequest(copResult, copErrorMessage, mergedText);
					}

					@Override
					public void onError(String errorMsg) {
						copResult = "failed";
						// The message is cut to 120 characters before use, so all longer messages
						// with the same first 120 characters share one retry counter.
						if(errorMsg.length() > 120)
						{
							errorMsg = errorMsg.substring(0, 120);
							// 提取前120字符，避免统计时过长
						}
						copErrorMessage = errorMsg;
						reportCopRequest(copResult, copErrorMessage, "");
						// Later failures leave the current config in place; only a failure before
						// any result has been sent applies the merge of whatever sources exist.
						if(!copResultSent)
						{
							// 当第一次请求时调用
							Logger.info(TAG,"第一次请求cop失败返回");
							applyCop(CopManager.mergeCopInfo());
						}
					}
				}
		);
	}

	// 构建请求Cop的url, 包括Debug信息
	private static String buildRequestUrl(JsonObject configJsonObject, Context context)
	{
		// Returned unchanged, as an empty string, if anything below throws.
		String urlCop = "";
		try {
			int cityId = 0;
			int providerId = 0;
			String templateId = "";
			// Debug settings come from the ul_mc_config store and add carrier, zone and template
			// parameters further down.
			boolean isDebug = ConfigStore.getInstance().getBoolean(context, "ul_mc_config", "isCopDebugOpen", false);

			if (isDebug) {
				cityId = ConfigStore.getInstance().getInt(context, "ul_mc_config", "copDebugCityId", 0);
				providerId = ConfigStore.getInstance().getInt(context, "ul_mc_config", "copDebugProviderId", 0);
				templateId = ConfigStore.getInstance().getString(context, "ul_mc_config", "copDebugTemplateId", "");
			}

			urlCop = ULTool.getJsonString(configJsonObject, "cop_addr", "https://copv7.config-server.example/getdatav8");
			if (isDebug) {
				// Swaps the release endpoint name in the address for the debug one; an address
				// without that name is left as it is.
				String releaseName = urlCop.endsWith("/") ? "getdatav8/" : "getdatav8";
				String debugName = "getdatadebugv8";
				urlCop = urlCop.replace(releaseName, debugName);
			}

			final boolean isTestSwitch = ConfigStore.getInstance().getBoolean(context, "ul_mc_config", "isTestCopOpen", false);
			// The test address replaces the whole base address, including any debug rename done
			// above.
			if (isTestSwitch) {
				Logger.info(TAG, "cop测试地址已启用");
				urlCop = ConfigStore.getInstance().getString(context, "ul_mc_config", "testCopAddr", "http://192.168.1.101/android/getdatadebug/");
			}

			final String projectId = ULTool.getJsonString(configJsonObject, "s_prj_id", "-1");
			final String channelId = ULTool.getJsonString(configJsonObject, "cop_channel_id", "-1");
			final String appVersion = ULTool.getJsonString(configJsonObject, "s_sdk_cop_version", "");
			String signMd5 = LogHelper.getSignatureMd5(context, "ad8abd3717a020e9944e1f0234b44d97");
			String osVersion = ULTool.getSystemVersion();
			// The uid sent is the local user id joined to the channel id with an underscore, for
			// example id_-1 when no channel id is configured.
			String uid = ULUserId.get(context) + "_" + channelId;
			// Spaces in the model name become underscores, so a model named with spaces such as A
			// B C is sent as A_B_C.
			String model = ULTool.getDeviceModel().replace(' ', '_');
			urlCop = urlCop + "?gameid=" + projectId + "&version=" + appVersion + "&signmd5=" + signMd5 + "&qudao=" + channelId + "&uid=" + uid + "&platform=2";
			urlCop = urlCop + "&os=android-" + osVersion + "&devices=" + model + "&imsi=&iccid=";

			if (isDebug) {
				urlCop = urlCop + "&carrierid=" + providerId + "&zoneid=" + cityId;
				if (!TextUtils.isEmpty(templateId)) {
					urlCop = urlCop + "&templateId=" + templateId;
				}
			}
			Logger.info(TAG, "copRequestUrl------->" + urlCop);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return urlCop;
	}

	// 根据Cop key的Index获取Cop Bool值
	public static boolean copBoolByIdx(int copIndex, boolean defaultValue)
	{
		try {
			String copValue = getCopStringByIdx(copIndex);
			if (copValue==null) return defaultValue;
			// Boolean.parseBoolean gives true only for "true" in any letter case; any other string
			// such as "1" gives false, not the default.
			return Boolean.parseBoolean(copValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// 根据Cop key的Index获取Cop Int值，并且限制取值范围
	public static int copIntByIdx(int copIndex, int defaultValue, int minValue, int maxValue)
	{
		// The default is clamped too: with default 50, min 0 and max 30 the result is 30.
		int value = copIntByIdx(copIndex, defaultValue);
		if (value < minValue) value = minValue;
		else if (value > maxValue) value = maxValue;
		return value;
	}

	// 根据Cop key的Index获取Cop Int值
	public static int copIntByIdx(int copIndex, int defaultValue)
	{
		try {
			String copValue = getCopStringByIdx(copIndex);
			if (copValue==null) return defaultValue;
			// A non-numeric string such as "abc" throws NumberFormatException, which the catch
			// turns into the default.
			return Integer.parseInt(copValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// 获取当前Cop配置
	public static JsonObject getCopJsonObject()
	{
		if (!copInited) Logger.warn(TAG, "getCopJsonObject: copJsonObject Is Not Inited!");
		// May return null before the first applyCop or when Cop is off with no default config.
		return copJson;
	}

	// 获取当前Cop配置字符串, 此方法不会返回null
	public static String getCopJsonString()
	{
		if (copJson == null) return "{}";
		return copJson.toString();
	}

	// 根据Cop key的Index获取Cop字符串值，并且指定默认值，如果出错或者返回null，则返回默认值
	public static String copStringByIdxWithDefaultValueIfNull(int copIndex, String defaultValue)
	{
		try {
			String copValue = getCopStringByIdx(copIndex);
			// Returns the default both for a missing value and for a value that is present but not
			// a string.
			return copValue == null ? defaultValue : copValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// 根据Cop key的Index获取Cop字符串配置
	public static String getCopStringByIdx(int copIndex)
	{
		if (!copInited) Logger.warn(TAG, "getCopJsonObject: copJsonObject Is Not Inited!");
		if (copJson == null) return null;
		// Out-of-range indexes return null instead of throwing.
		if (copIndex >= CONFIG_KEYS.length || copIndex < 0) return null; // 不存在的配置，略过
		String[] copKeys = CONFIG_KEYS[copIndex];
		if (copKeys == null) return null; // 不存在的配置，略过
		JsonValue copValue = null;
		int i = 0;
		// 按照配置的key顺序依次尝试获取配置
		while (i < copKeys.length) {
			// Stops at the first key present, so a main key always hides its alternative name.
			copValue = copJson.get(copKeys[i]);
			if (copValue != null) break;
			++i;
		}
		if (copValue == null) return null;
		// Only JSON strings are accepted: a number such as 5000 or a JSON boolean returns null, so
		// the int and bool getters fall back to their defaults for those values.
		if (!copValue.isString())
		{
			Log.e(TAG, "getCopStringByIdx: Cop Value Is Not String, Return null!");
			return null;
		}

		return copValue.asString();
	}
}
