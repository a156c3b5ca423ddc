/*
 * Routes JSON commands by their "cmd" field to handlers that reply later through separate
 * "/c/...Result" RPC calls, so onJsonCall itself returns null for every command. At init it sets
 * priorities, builds a transparent overlay of red hint texts that is attached and made to blink
 * only when at least one of three config flags is on, starts a region check against a remote
 * lookup, and subscribes to the login event. The login listener is the only writer of openId, and
 * reportChannelUserId reads it, so a user id can be reported only after a successful login event
 * has arrived.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.AdModuleBase;
import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ConfigStore;
import cn.norrovia.utils.DialogManager;
import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.HttpClient.ResultCallback;
import cn.norrovia.utils.HttpClient.UrlRequest;
import cn.norrovia.utils.LocalizedStrings;
import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import framework.event.bus.Event;
import framework.event.bus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的非sdk的通用模块，用于桥接一些非sdk需要用到的功能
 */
public class ULDefaultModule extends AdModuleBase {
    private static final String LOG_TAG = "ULDefaultModule";

    /**
     * rootLayout fills the screen and centres contentLayout, a vertical stack of hint texts;
     * neither is clickable.
     */
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;

    /**
     * Stays null until the login listener accepts a non-empty id other than the literal "null".
     */
    private String openId;

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonCall(String json) {
        // Any parse exception leaves request null, so malformed input returns null and no handler
        // runs.
        JsonObject request = null;
        try {
            request = JsonObject.readFrom(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (request == null) {
            return null;
        }

        // Defaulting cmd to "" keeps the String switch from throwing on a missing key; "" and any
        // unknown command match no case and are ignored.
        String cmd = ULTool.getJsonString(request, "cmd", "");
        // data is null when the key is absent and is passed as-is to the handlers below.
        JsonObject data = ULTool.getJsonObject(request, "data", null);

        switch (cmd) {
            case "/c/getChannelUserId":
                reportChannelUserId();
                break;
            case "/c/sendEmail":
                sendEmail(NorroViaManager.getActivity(), data);
                break;
            case "/c/changePatchInfoResult":
                //可以通过这个回调查看是否成功，0为失败，成功为1
                int code = ULTool.getJsonInt(data, "code", 0);
                // Only code 1 counts as success; a missing code defaults to 0 and shows the
                // failure text.
                String resultStr = code == 1 ? "成功" : "失败";
                ULTool.showLabeledToast(NorroViaManager.getActivity(), "补丁测试", resultStr);
                break;
            case "/c/checkNetwork":
                // For example {"cmd":"/c/checkNetwork","data":{"timeout":3000}} calls
                // checkNetwork(3000); without "timeout" it waits 5000 ms.
                long timeout = ULTool.getJsonLong(data, "timeout", 5000);
                checkNetwork(timeout);
                break;
            case "/c/checkTimeChange":
                checkServerTime();
                break;
            case "/c/setVersion":
                // 版本信息交给统计（ULAccountTask 的 eventSetVersion）
                EventBus.getInstance().dispatch("eventSetVersion", data);
                break;
        }
        return null;
    }

    @Override
    public String onStringCall(String param) {
        return null;
    }

    @Override
    public JsonObject onJsonObjectCall(JsonObject ul) {
        return null;
    }

    @Override
    public void onInitModule() {
        Logger.info(LOG_TAG, "onInitModule!");

        moduleInfo.setInitPriority(-2);
        moduleInfo.setCallPriority(-2);


        // Each flag defaults to false, so without config entries no overlay is attached.
        boolean bIsSpecialMode = ConfigStore.getInstance().getBoolean(NorroViaManager.getActivity(), "ul_mc_config", "isCopDebugOpen", false);
        boolean bIsOpenAccountTest = ConfigStore.getInstance().getBoolean(NorroViaManager.getActivity(), "ul_mc_config", "isTestAccountOpen", false);
        boolean bIsOpenCopTest = ConfigStore.getInstance().getBoolean(NorroViaManager.getActivity(), "ul_mc_config", "isTestCopOpen", false);

        // The views are built on every init, but they are added to the activity only when a flag
        // is on; addTextView needs contentLayout to exist, so this must run before any hint is
        // added.
        rootLayout = new RelativeLayout(NorroViaManager.getActivity());
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        rootLayout.setClickable(false);

        contentLayout = new LinearLayout(NorroViaManager.getActivity());
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.setClickable(false);

        rootLayout.addView(contentLayout, contentLayoutParams);

        if (bIsSpecialMode) {
            addTextView("正处于cop调试模式中...", 30);

            String templateId = ConfigStore.getInstance().getString(NorroViaManager.getActivity(), "ul_mc_config", "copDebugTemplateId", "");
            int cityId = ConfigStore.getInstance().getInt(NorroViaManager.getActivity(), "ul_mc_config", "copDebugCityId", 0);
            // Each entry has the form "id_name"; the first part is parsed as an int and compared,
            // so "10_X" with cityId 10 yields "X". A non-numeric prefix makes Integer.valueOf
            // throw, and no match leaves cityName empty.
            String[] arrayCity = NorroViaManager.getActivity().getResources().getStringArray(ResourceUtils.getArrayId(NorroViaManager.getActivity(), "ul_city_id"));
            String cityName = "";
            for (int i = 0; i < arrayCity.length; i++) {
                String city = arrayCity[i];
                String[] arrayOneCity = city.split("_");
                if (cityId == Integer.valueOf(arrayOneCity[0])) {
                    cityName = arrayOneCity[1];
                    break;
                }
            }
            int providerId = ConfigStore.getInstance().getInt(NorroViaManager.getActivity(), "ul_mc_config", "copDebugProviderId", 0);
            // Same "id_name" lookup over a fixed table with ids 0 to 3; any other providerId
            // leaves the name empty.
            String[] arrayProvider = {"0_未知", "1_移动", "2_联通", "3_电信"};
            String providerName = "";
            for (int i = 0; i < arrayProvider.length; i++) {
                String provider = arrayProvider[i];
                String[] arrayOneProvider = provider.split("_");
                if (providerId == Integer.valueOf(arrayOneProvider[0])) {
                    providerName = arrayOneProvider[1];
                    break;
                }
            }
            // The template id is appended only when non-empty, and the closing bracket is added
            // when the text is shown.
            String hintStr = "(调试运营商:" + providerName + ";城市:" + cityName;
            if (!"".equals(templateId)) {
                hintStr += ";cop模板id:" + templateId;
            }
            addTextView(hintStr + ")", 20);
        }

        if (bIsOpenAccountTest) {
            addTextView("正处于测试统计模式中...", 30);
        }
        if (bIsOpenCopTest) {
            addTextView("测试修改cop地址模式中...", 30);
        }

        // The alpha animation goes from 0 to 1 over 4000 ms and repeats without end, so the hints
        // fade in again and again.
        if (bIsSpecialMode || bIsOpenAccountTest || bIsOpenCopTest) {
            NorroViaManager.getActivity().addContentView(rootLayout, rootLayoutParams);

            AlphaAnimation blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
            blinkAnimation.setDuration(4000);
            blinkAnimation.setRepeatCount(Animation.INFINITE);

            rootLayout.startAnimation(blinkAnimation);
        }

        // Runs on every init, whatever the debug flags are.
        checkForbiddenIpArea();

        // The listener is registered with priority -1. event.data must be a JsonObject or the cast
        // throws. A code other than 1, a missing loginData, an empty openId or the literal "null"
        // are all ignored; otherwise the id is stored and passed to setChannelUid.
        EventBus.getInstance().addListener("eventOnUserLoginCallback", -1, new Event.EventHandler() {
            @Override
            public void onEvent(Event event) {
                JsonObject loginResult = (JsonObject) event.data;
                Logger.info(LOG_TAG, "userLoginCallback:" + loginResult);
                int code = ULTool.getJsonInt(loginResult, "code", 0);
                if (code != 1) {
                    //登录失败
                    return;
                }
                JsonObject loginData = ULTool.getJsonObject(loginResult, "loginData", null);
                if (loginData == null) {
                    return;
                }
                String userId = ULTool.getJsonString(loginData, "openId", "");
                if (TextUtils.isEmpty(userId) || "null".equals(userId)) {
                    //不合法的渠道用户id
                    return;
                }
                openId = userId;
                NorroViaManager.setChannelUid(openId);
            }
        });
    }

    /**
     * An empty address shows a toast and reports code 0 without launching anything. Otherwise a
     * mailto: view intent carries title and content as subject and text; if startActivity throws,
     * for example when no app can handle the intent, code 0 is reported. Code 1 means only that
     * the intent was started. userData is echoed in every result so the caller can match replies.
     */
    private void sendEmail(Activity activity, JsonObject data) {
        String address = ULTool.getJsonString(data, "address", "");
        String userData = ULTool.getJsonString(data, "userData", "");
        if (TextUtils.isEmpty(address)) {
            String tip = LocalizedStrings.getString(activity, "ul_common_please_enter_email_address", "请输入邮件地址");
            ULTool.showToast(NorroVia.getCurrentActivity(), tip);
            sendEmailResult(0, "请输入邮件地址", userData);
            return;
        }
        String title = ULTool.getJsonString(data, "title", "");
        String content = ULTool.getJsonString(data, "content", "");
        String urlAddress = String.format("mailto:%s", address);
        Uri uri;
        try {
            uri = Uri.parse(urlAddress);
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_VIEW);
            emailIntent.setData(uri);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);
            activity.startActivity(emailIntent);
            sendEmailResult(1, "调起系统邮箱成功", userData);
        } catch (Exception e) {
            sendEmailResult(0, "调起系统邮箱失败", userData);
        }
    }

    /**
     * Sends {code, msg, userData} to "/c/sendEmailResult".
     */
    private void sendEmailResult(int code, String msg, String userData) {
        JsonObject result = new JsonObject();
        result.set("code", code);
        result.set("msg", msg);
        result.set("userData", userData);
        NorroViaManager.JsonRpcCall("/c/sendEmailResult", result);
    }

    /** 用来显示调试模式提示文本的 */
    private void addTextView(String text, int textSize) {
        // Texts stack top to bottom in call order; setTextSize(float) takes sp units.
        TextView textView = new TextView(NorroViaManager.getActivity());
        textView.setText(text);

        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.RED);
        textView.setTextSize(textSize);
        textView.setClickable(false);

        contentLayout.addView(textView);
    }

    /** 判断是否处于被禁止的ip区域 */
    private void checkForbiddenIpArea() {
        // The config value is an array of integer area ids; if it is missing or empty, no request
        // is made.
        JsonArray ipArray = ULTool.getJsonArray(ULTool.getMergedConfig(), "a_sdk_common_forbidden_ip_area", new JsonArray());
        if (ipArray.isEmpty()) {
            return;
        }
        final List<Integer> ipList = new ArrayList<>();
        for (int i = 0; i < ipArray.size(); i++) {
            // Entries that are not ints become -1 and, like any negative id, are dropped.
            int ipId = ULTool.getIntValue(ipArray.get(i), -1);
            if (ipId >= 0) {
                ipList.add(ipId);
            }
        }
        // The response body is expected to be a plain integer area id.
        String locationUrl = ULTool.getConfigString("s_sdk_common_ip_location_url", "http://location.sdk.example/boverseas");
        HttpClient.request(new UrlRequest(locationUrl), new ResultCallback.StringCallback() {
            @Override
            public void onError(String msg) {
                Logger.debug(LOG_TAG, "onError:" + msg);
            }

            @Override
            public void onSuccess(String data) {
                Logger.info(LOG_TAG, "checkIsInForbiddenIpArea:" + data);
                int ipArea;
                try {
                    ipArea = Integer.parseInt(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unparsable reply becomes -1, which can never match because the list holds
                    // only ids of 0 or more.
                    ipArea = -1;
                }
                Logger.info(LOG_TAG, "ip location:" + ipArea);
                // On a match the dialog's button calls exitGame; a request error is only logged
                // and nothing is shown.
                if (ipList.contains(ipArea)) {
                    final String message = LocalizedStrings.getString(NorroViaManager.getActivity(), "ul_common_forbidden_area", "您所在区域被限制进入游戏");
                    String btnMsg = LocalizedStrings.getString(NorroViaManager.getActivity(), "ul_btn_confirm", "确定");
                    DialogManager.getInstance().show(NorroViaManager.getActivity(), message, btnMsg, new DialogManager.DialogAction() {
                        @Override
                        public void onClick(View v) {
                            NorroViaManager.exitGame();
                        }
                    });
                }
            }
        });
    }

    /** 主动调用请求检测网络的结果 */
    private void checkNetwork(long timeout) {
        // Any successful response reports code 1 and any error reports code 0, both to
        // "/c/checkNetworkResult".
        String checkUrl = ULTool.getConfigString("s_sdk_common_check_network_url", "http://network.sdk.example/checkNetwork");

        Logger.info(LOG_TAG, "checkNetwork:" + checkUrl);

        UrlRequest urlRequest = new UrlRequest(checkUrl);
        // The long is narrowed to int; values above Integer.MAX_VALUE wrap.
        urlRequest.timeoutMs = (int) timeout;
        HttpClient.request(urlRequest, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                JsonObject dataObj = new JsonObject();
                dataObj.set("code", 1);
                dataObj.set("msg", "网络已连接");
                NorroViaManager.JsonRpcCall("/c/checkNetworkResult", dataObj);
            }

            @Override
            public void onError(String msg) {
                Logger.debug(LOG_TAG, "onError:" + msg);
                JsonObject dataObj = new JsonObject();
                dataObj.set("code", 0);
                dataObj.set("msg", "网络未连接");
                NorroViaManager.JsonRpcCall("/c/checkNetworkResult", dataObj);
            }
        });
    }

    /** 检测设备的时间和服务器的时间差是否合法 */
    private void checkServerTime() {
        long timeDifferenceLimit = ULTool.getConfigLong("i_sdk_common_device_server_time_deference_limit", 300000);// 默认差值限制5分钟
        // These defaults (no change, serverTime "0") are sent unchanged when offline or when the
        // request fails, so those cases report the time as valid.
        final JsonObject resultData = new JsonObject();
        resultData.set("bChange", false);
        resultData.set("serverTime", "0");
        resultData.set("timeDeferenceLimit", timeDifferenceLimit);

        if (!ULTool.isNetworkConnected(NorroViaManager.getActivity())) {
            //没有网络不检测，默认合法
            NorroViaManager.sendJsonRpc("/c/checkTimeChangeResult", resultData, true);
            return;
        }

        String serverTimeAddress = ULTool.getConfigString("s_sdk_common_server_time_address", "https://time.sdk.example/getservertime");
        Logger.info(LOG_TAG, "serverTimeAddress:" + serverTimeAddress);
        HttpClient.request(new UrlRequest(serverTimeAddress), new ResultCallback.StringCallback() {
            @Override
            public void onSuccess(String res) {
                long localTime = System.currentTimeMillis();//设备本地时间
                Logger.debug(LOG_TAG, "onResult:" + res);
                // A 10-digit reply is read as seconds and padded to milliseconds: "1234567890"
                // becomes "1234567890000".
                if (res.length() == 10) {
                    res += "000";
                }
                long serverTime;
                try {
                    serverTime = Long.parseLong(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    serverTime = 0;
                }
                // The comparison runs only for a non-zero 13-digit value. The absolute difference
                // is used, so a device clock ahead by 400000 ms and one behind by 400000 ms both
                // exceed the 300000 default.
                if (serverTime != 0 && res.length() == 13) {
                    long difference = localTime - serverTime;//时间差
                    if (difference < 0) {
                        difference = -difference;
                    }
                    Logger.info(LOG_TAG, "positiveDeference:" + difference);
                    if (difference > timeDifferenceLimit) {
                        //时间差值超过限制值，需要返回不合法的状态给游戏（此时sdk进行了本地合法性检测）
                        resultData.set("bChange", true);
                    }
                }
                // The raw reply is echoed even when it could not be parsed; bChange then stays
                // false.
                resultData.set("serverTime", res);
                NorroViaManager.sendJsonRpc("/c/checkTimeChangeResult", resultData, true);
            }

            @Override
            public void onError(String errorMsg) {
                Logger.debug(LOG_TAG, "onError:" + errorMsg);
                //默认合法
                NorroViaManager.sendJsonRpc("/c/checkTimeChangeResult", resultData, true);
            }
        });

    }

    /**
     * Reports code 1 with the stored openId, or code 0 with an empty userId when no valid login
     * has been seen.
     */
    private void reportChannelUserId() {
        JsonObject jsonObject = new JsonObject();
        String userId = "";
        if (!TextUtils.isEmpty(openId) && !"null".equals(openId)) {
            jsonObject.set("code", 1);
            jsonObject.set("msg", "success");
            userId = openId;
        } else {
            jsonObject.set("code", 0);
            jsonObject.set("msg", "failed");
        }
        jsonObject.set("userId", userId);
        NorroViaManager.JsonRpcCall("/c/getChannelUserIdResult", jsonObject);
    }
}
