/*
 * Builds a debug panel of horizontal rows each time onLongPress runs, and hands that column to its
 * host through createView. Each row builder reads the shared activity field and wires buttons,
 * switches or text fields. Each of these persists a flag in ConfigStore, sends a JSON-RPC command
 * to the game, dispatches EventBus events or adds a page view to MCULManager's container. Page
 * objects are created on first use and kept in fields, so the bus handlers from registerEvents can
 * reach them later. Static helpers hold the actions that need no panel state, and the static
 * whitelist flag outlives any single panel.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.Logger;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.modulecheck.pages.GameLogPage;
import cn.norrovia.module.modulecheck.pages.LocalConfigPage;
import cn.norrovia.module.modulecheck.pages.HiddenPage;
import cn.norrovia.module.modulecheck.pages.StatPage;
import cn.norrovia.module.modulecheck.pages.LinkLoadPage;
import cn.norrovia.module.modulecheck.pages.V7LogPage;
import cn.norrovia.module.modulecheck.pages.AdRecordPage;
import cn.norrovia.module.modulecheck.pages.AppInfoPage;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;
import cn.norrovia.utils.DialogManager;
import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.ConfigStore;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import framework.event.bus.Event;
import framework.event.bus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Debug panel built on a long press: a column of rows with switches, info rows, page buttons and
 * test actions. Most actions are forwarded to the game through NorroViaManager.JsonRpcCall or the
 * EventBus.
 */
public class MCULDefaultLayout extends ModuleCheckBase {
    private static final String TAG = "MCULDefaultLayout";
    /**
     * Stays set for the rest of the process once the server confirms the user; from then on
     * checkWhiteList answers without a network request.
     */
    private static boolean isWhiteUser = false;
    /**
     * Root column built by onLongPress and returned by createView; it stays null until the first
     * long press.
     */
    private LinearLayout layout;
    private Activity activity;

    /**
     * Mirrors the text of the pay simulation field through its TextWatcher and is read when the
     * pay button is clicked.
     */
    private String payPointId;
    /**
     * Mirrors the text of the ad simulation field through its TextWatcher and is read when the
     * show button is clicked.
     */
    private String adPosId;
    /**
     * The page fields below start as null and are created by their buttons on the first click; the
     * same object is reused on every later click and survives panel rebuilds.
     */
    private GameLogPage gameLogPage;
    private AdRecordPage adRecordPage;
    private StatPage statPage;
    private LocalConfigPage localConfigPage;
    private V7LogPage v7LogPage;
    private HiddenPage hiddenPage;
    private AppInfoPage appInfoPage;
    private LinkLoadPage linkLoadPage;
    /**
     * Taps on the hidden-entry button in the current two-second window; the click listener
     * increments it and the delayed runnable reads and resets it, both on the main thread.
     */
    private int clickCount = 0;
    /**
     * Runs on every long press, so the handlers are registered again each time the panel is
     * rebuilt; onRelease drops them when the panel closes. Both handlers do nothing until their
     * page has been opened at least once.
     */
    private void registerEvents() {
        // Ad record events must carry a String payload, since the data is cast before it is handed
        // to the page.
        EventBus.getInstance().addListener("eventShowAdvRecord", -1, new Event.EventHandler() {
            @Override
            public void onEvent(Event e) {
                if (adRecordPage != null){
                    adRecordPage.addRecord((String) e.data);
                }
            }
        });
        
        // Only asks the log page to refresh itself; the event data is not used.
        EventBus.getInstance().addListener("eventShowGameSdkCommunications", -1, new Event.EventHandler() {
            @Override
            public void onEvent(Event e) {
                if (gameLogPage != null){
                    gameLogPage.refresh();
                }
            }
        });
    }

    @Override
    public void onClick() {

    }

    @Override
    public void onPress() {

    }

    @Override
    public void onLongPress() {
        // The activity is taken only on the first press and kept after that. Every row builder
        // below uses this field, while the root layout always uses the current
        // MCULManager.activity.
        if (activity == null){
            activity = MCULManager.activity;
        }
        registerEvents();
        onPress();
        // Rows are added below in the order they appear in the column, top to bottom.
        layout = ModuleLayoutCreator.createColumnLayout(MCULManager.activity);

        // 打开日志打印
        layout.addView(buildLogcatView());

        // 是否打印统计日志
        layout.addView(buildPointStatView());

        // 显示sdk uid
        layout.addView(buildSdkUidView());

        // 显示各个渠道uid
        layout.addView(buildChannelUidView());

        // 添加进入各个页面的按钮
        layout.addView(buildPageButtonsView());

        // 新手引导相关功能
        layout.addView(buildNewbieGuideView());

        // 游戏相关工具:清除游戏存档
        layout.addView(buildGameToolsView());

        // 游戏相关功能
        layout.addView(buildAppInfoView());

        // 隐藏功能入口
        layout.addView(buildHiddenView());

        // 补丁测试开关
        layout.addView(buildPatchTestView());

        // 客户端打点信息
        layout.addView(buildPointDebugView());

        // 打点统计查看
        layout.addView(buildPointStatSpinnerView());

        // 客户端调用支付测试
        layout.addView(buildPaySimulateView());

        // 模拟广告流程
        layout.addView(buildAdSimulateView());
    }

    /**
     * Drops the event handlers registered by registerEvents. The layout is not released here.
     */
    @Override
    public void onRelease() {
        Logger.debug(TAG, "removeView:");
        // Removes the entries stored under both event names, so handlers added by earlier long
        // presses are dropped together.
        EventBus.getInstance().handlers.remove("eventShowAdvRecord");
        EventBus.getInstance().handlers.remove("eventShowGameSdkCommunications");
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public View createView() {
        // Returns the column built by the latest onLongPress, or null if onLongPress has not run
        // yet.
        return layout;
    }



    /**
     * Sends bTest as a boolean: the patch test row passes true from its on button and false from
     * its off button.
     */
    public static void setPatchTest(boolean isTest) {
        JsonObject params = new JsonObject();
        params.add("bTest", isTest);
        NorroViaManager.JsonRpcCall("/c/changePatchInfo", params);
    }

    public static void showGameContentVersion(){
        // Each value falls back to an empty string when its config key is absent, so the dialog
        // still shows all five labels.
        String copVersion = ULTool.getConfigString("s_sdk_cop_version", "");
        String projectLog = ULTool.getConfigString("prjVersion", "");
        String projectBranch = ULTool.getConfigString("targetProjectBranch", "");
        String projectGitAddr = ULTool.getConfigString("targetProjectGitAddr", "");
        String projectPath = ULTool.getConfigString("targetProjectPath", "");
        // The dialog opens on the current activity from NorroViaManager, not on the panel's
        // activity field.
        DialogManager.getInstance().showAlert(NorroViaManager.getCurrentActivity(),
                "游戏内容版本号\n" +
                        "copVersion:"+copVersion+"\n"+
                        "projectLog:"+projectLog + "\n"+
                        "projectBranch:"+projectBranch + "\n"+
                        "projectGitAddr:"+projectGitAddr + "\n"+
                        "projectPath:"+projectPath,
                "确定", null);

    }


    public static void showGameVersion(){
        JsonArray msgArray = NorroViaManager.getMessageRecords();

        String patchChannel = "";
        String patchPid = "";
        String patchHash = "";
        // Walks every record and keeps the fields of the last /c/setVersion command it meets,
        // because each match overwrites the earlier values. If no record matches, or the match has
        // no data object, the dialog shows empty values.
        for (int i = 0; i < msgArray.size(); i++) {
            JsonValue logInfo = msgArray.get(i);
            // Records that are not JSON objects, or that have no log object, are skipped.
            if (logInfo.isObject()) {
                JsonObject log = ULTool.getJsonObject(logInfo.asObject(), "log", null);
                if (log != null){
                    String cmd = ULTool.getJsonString(log, "cmd", "");
                    if ("/c/setVersion".equals(cmd)){
                        JsonObject data = ULTool.getJsonObject(log, "data", null);
                        if (data != null){
                            patchChannel = ULTool.getJsonString(data, "patchChannel", "");
                            patchPid = ULTool.getJsonString(data, "patchPid", "");
                            patchHash = ULTool.getJsonString(data, "patchHash", "");
                        }
                    }
                }
            }
        }

        DialogManager.getInstance().showAlert(NorroViaManager.getCurrentActivity(),
                "游戏版本号:\n" +
                        "patchChannel:"+patchChannel+"\n"+
                        "patchPid:"+patchPid + "\n"+
                        "patchHash:"+patchHash,
                "确定", null);


    }
    // 检查白名单
    public static void checkWhiteList(final Activity activity, final String userId, final String openId){
        // A cached positive answer is reported to the game again, but no request is sent; only a
        // new process clears the flag, as the toast says.
        if (isWhiteUser){
            ULTool.showToast(activity, "当前用户是白名单用户，若要更新状态请重启后重新请求");
            reportWhiteUserResult(1, true, "当前用户是白名单用户");
            return;
        }
        // The query carries the server URL from config (with a built-in default), the game id,
        // both given ids, the channel id from config and the fixed platform android.
        String url = String.format("%s?gameId=%s&userId=%s&channelId=%s&platform=%s&openId=%s",
                ULTool.getConfigString("s_sdk_common_check_white_user_url", "https://sdkserver.example/checkwhiteuser"),
                ULConfig.getGameId(), userId, ULTool.getConfigString("cop_channel_id", ""), "android", openId);
        Logger.debug(TAG, "checkWhiteList:" + url);
        HttpClient.request(new HttpClient.UrlRequest(url), new HttpClient.Callbacks.JsonCallback(){
            @Override
            public void onSuccess(JsonValue jsonValue) {
                Logger.debug(TAG, "checkWhiteUser:" + jsonValue);
                // A missing code field reads as 0 and so takes the not-whitelisted branch.
                JsonObject response = ULTool.getObjectValue(jsonValue, null);

                int code = ULTool.getJsonInt(response, "code", 0);
                String msg = ULTool.getJsonString(response, "msg", "");
                // Only code 1 sets the flag and reports to the game; any other code shows the
                // server message in a dialog and reports nothing.
                if (code == 1){ // 白名单
                    DialogManager.getInstance().showAlert(activity, String.format("用户id(userId)：【%s】 或用户id(openId)【%s】是白名单用户，本次运行生效", userId, openId), "确定", null);
                    isWhiteUser = true;
                    reportWhiteUserResult(1, true, "当前用户是白名单用户");
                }else{
                    DialogManager.getInstance().showAlert(activity, String.format("用户id(userId)：【%s】 或用户id(openId)【%s】都不是白名单用户,服务器错误信息：%s。点击确定继续。", userId, openId, msg), "确定", null);
                }

            }

            @Override
            public void onError(String error) {
                // A failed request only shows a toast; the flag stays false, so the next click
                // sends the request again.
                ULTool.showToast(activity, error);
            }
        });
    }

    /**
     * Forwards the result to the game; the only callers in this class pass code 1 and true.
     */
    private static void reportWhiteUserResult(int code, boolean isWhiteUser, String msg){
        JsonObject params = new JsonObject();
        params.set("code", code);
        params.set("isWhiteUser", isWhiteUser);
        params.set("msg", msg);
        NorroViaManager.JsonRpcCall("/c/checkDebugWhiteUserResult", params);
    }

    // 清除游戏存档
    public static void clearGameArchive() {
        // Sends an empty parameter object; the clearing itself is done by the game.
        NorroViaManager.JsonRpcCall("/c/cleanUpGameArchive", new JsonObject());
    }




    // 添加打点统计详情
    private View buildPointStatView(){
        // Row shape: label, spacer, then the switch frame, the same as buildLogcatView.
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);
        TextView pointStatLabel = ModuleLayoutCreator.createLabel(activity, "统计日志打印");
        Pair<FrameLayout, Switch> switchRow = ModuleLayoutCreator.createLabeledSwitchRow(activity, "统计日志开关", 1f);
        Switch accountLogSwitch = switchRow.second;
        boolean isAccountLogcatOpen = ConfigStore.getInstance().getBoolean(activity, "ul_mc_config", "isAccountLogcatOpen", false);
        // The stored state is applied before the listener is attached, so building the row fires
        // neither the toast, the ULAccountTask call nor the write back.
        accountLogSwitch.setChecked(isAccountLogcatOpen);
        accountLogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ULTool.showLabeledToast(activity, "测试界面", "AccountLogcat是否开启：" + isChecked);
                // Applies the switch at once and stores it under ul_mc_config, so the next panel
                // build shows the same state.
                ULAccountTask.setLogOpen(isChecked);
                //设置本地配置
                ConfigStore.getInstance().putBoolean(activity, "ul_mc_config", "isAccountLogcatOpen", isChecked);

            }
        });

        layout.addView(pointStatLabel);
        layout.addView(ModuleLayoutCreator.createSpacer(activity));
        layout.addView(switchRow.first);

        return layout;
    }

    private View buildAdSimulateView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);

        EditText editText = ModuleLayoutCreator.createClearableEditText(activity, "请输入广告位", 1f, true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit first clears the field and onTextChanged then stores the whole new
                // text, so adPosId always equals the box contents after an edit.
                adPosId = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adPosId = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button showButton = ModuleLayoutCreator.createButton(activity, "点击展示");
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or empty input stops with a hint toast.
                if (adPosId == null || "".equals(adPosId)){
                    ULTool.showLabeledToast(activity, "测试模块", "请先输入广告位");
                }else{
                    // The splash ad position is refused here; only other positions are turned into
                    // an ad request.
                    if (ULSplashActivity.advId.equals(adPosId)){ // 开屏广告
                        ULTool.showLabeledToast(activity, "测试模块", "测试界面暂未开通开屏调试功能");
                        return;
                    }
                    // buildAdvRequest must yield a JSON object, because showAdv calls asObject on
                    // it.
                    showAdv(buildAdvRequest(adPosId));
                }
            }
        });

        layout.addView(ModuleLayoutCreator.createLabel(activity, "模拟广告流程:"));
        layout.addView(editText);
        layout.addView(showButton);
        return layout;
    }

    /**
     * 打开广告
     */
    private void showAdv(JsonValue advInfo) {
        // asObject throws for any value that is not a JSON object, so a request of another type
        // never reaches AdvManager.
        AdvManager.openAdv(advInfo.asObject());
    }

    // sdkUid
    private View buildSdkUidView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);

        // The id is read once when the row is built; the label does not change while the panel is
        // open.
        String sdkUid = ULUserId.get(activity);

        layout.addView(ModuleLayoutCreator.createLabel(activity, "SDK UID:"));
        layout.addView(ModuleLayoutCreator.createWeightedLabel(activity, sdkUid, 2f));

        return layout;
    }

    private View buildChannelUidView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);

        // Read once when the row is built, like the SDK id above.
        String channelUid = NorroViaManager.getChannelUid();

        layout.addView(ModuleLayoutCreator.createLabel(activity, "CHANNEL UID:"));
        layout.addView(ModuleLayoutCreator.createWeightedLabel(activity, channelUid, 2f));

        return layout;
    }

    private View buildPointDebugView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);

        Button btnOn = ModuleLayoutCreator.createButton(activity, "开启");
        btnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 1 shows and state 0 hides the game's point debug screen; setPointDebugInfo
                // ignores any other value.
                setPointDebugInfo(1);
                ULTool.showToast(NorroViaManager.getCurrentActivity(), "开启客户端打点信息界面");

            }
        });

        Button btnOff = ModuleLayoutCreator.createButton(activity, "关闭");
        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPointDebugInfo(0);
                ULTool.showToast(NorroViaManager.getCurrentActivity(), "关闭客户端打点信息界面");

            }
        });
        layout.addView(ModuleLayoutCreator.createLabel(activity, "客户端打点信息界面"));
        layout.addView(btnOn);
        layout.addView(btnOff);

        return layout;
    }

    private View buildPageButtonsView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);

        Button gameLog = ModuleLayoutCreator.createButton(activity, "通讯记录");
        gameLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameLogPage == null){
                    gameLogPage = new GameLogPage();
                }
                // A new view is built on every click from the kept page object and added to the
                // container, using the current activity rather than the activity field.
                View view = gameLogPage.buildView(NorroViaManager.getCurrentActivity());
                MCULManager.getContainer().addView(view);
            }
        });
        Button adRecord = ModuleLayoutCreator.createButton(activity, "广告记录");
        adRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adRecordPage == null){
                    adRecordPage = new AdRecordPage();
                }
                // Built the same way as the log page; this is the page that the eventShowAdvRecord
                // handler feeds once it exists.
                View view = adRecordPage.buildView(NorroViaManager.getCurrentActivity());
                MCULManager.getContainer().addView(view);
            }
        });

        Button testStat = ModuleLayoutCreator.createButton(activity, "测试统计");
        testStat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statPage == null){
                    statPage = new StatPage();
                }
                // Built from the kept page object on every click, like the two buttons above.
                View view = statPage.buildView(NorroViaManager.getCurrentActivity());
                MCULManager.getContainer().addView(view);

            }
        });

        layout.addView(gameLog);
        layout.addView(adRecord);
        layout.addView(testStat);
        return layout;
    }



    private View buildNewbieGuideView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);
        // 跳过新手引导
        Button skipGuide = ModuleLayoutCreator.createButton(activity, "跳过新手引导");
        skipGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpNewGuide();
            }
        });
        Button localConfig = ModuleLayoutCreator.createButton(activity, "本地参数配置");
        localConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localConfigPage == null){
                    localConfigPage = new LocalConfigPage();
                }

                // Built from the kept page object on every click and added to the container.
                View view = localConfigPage.buildView(NorroViaManager.getCurrentActivity());
                MCULManager.getContainer().addView(view);
            }
        });
        Button v7LogBtn = ModuleLayoutCreator.createButton(activity, "v7打点记录");
        v7LogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v7LogPage == null){
                    v7LogPage = new V7LogPage();
                }

                View view = v7LogPage.buildView(NorroViaManager.getCurrentActivity());
                MCULManager.getContainer().addView(view);
            }
        });


        layout.addView(skipGuide);
        layout.addView(localConfig);
        layout.addView(v7LogBtn);
        return layout;
    }


    public static void jumpNewGuide(){
        // Sends the command with an empty parameter object; the game decides how the guide is
        // skipped.
        NorroViaManager.JsonRpcCall("/c/jumpNewGuide", new JsonObject());
    }

    private View buildGameToolsView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);
         // 清除游戏存档
        Button clearGameArchive = ModuleLayoutCreator.createButton(activity, "清除游戏存档");
        clearGameArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the clear command as soon as the button is clicked.
                clearGameArchive();
            }
        });
        // 查看游戏版本号
        Button btnShowGameVersion = ModuleLayoutCreator.createButton(activity, "游戏版本号");
        btnShowGameVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameVersion();
            }
        });
        // 检查白名单
        Button btnWhiteList = ModuleLayoutCreator.createButton(activity, "检查白名单");
        btnWhiteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK user id and the channel uid are read at click time; the channel uid is
                // sent as openId.
                String userId = ULUserId.get(activity);
                String channelUid =  NorroViaManager.getChannelUid();
                checkWhiteList(activity, userId, channelUid);

            }
        });


        layout.addView(clearGameArchive);
        layout.addView(btnShowGameVersion);
        layout.addView(btnWhiteList);

        return layout;
    }

    private View buildAppInfoView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);
        // 游戏内容版本号
        Button btnGameVersion = ModuleLayoutCreator.createButton(activity, "游戏内容版本号");
        btnGameVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameContentVersion();
            }
        });
        // appinfo
        Button btnAppInfo = ModuleLayoutCreator.createButton(activity, "应用信息");
        btnAppInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appInfoPage == null){
                    appInfoPage = new AppInfoPage();
                }
                View view = appInfoPage.buildView(NorroViaManager.getCurrentActivity());
                MCULManager.getContainer().addView(view);
            }
        });
        // linkload
        Button btnLinkload = ModuleLayoutCreator.createButton(activity, "链接加载记录");
        btnLinkload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkLoadPage == null){
                    linkLoadPage = new LinkLoadPage();
                }
                View view = linkLoadPage.buildView(NorroViaManager.getCurrentActivity());
                MCULManager.getContainer().addView(view);
            }
        });


        layout.addView(btnGameVersion);
        layout.addView(btnAppInfo);
        layout.addView(btnLinkload);
        return layout;
    }

    private View buildHiddenView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);
        Button btn = ModuleLayoutCreator.createButton(activity, "待扩展");

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button does nothing unless MCULManager.closeRequested is set.
                if (!MCULManager.closeRequested){
                    return;
                }
                // 2秒内连续点击5次打开隐藏页面
                if (clickCount == 0){
                    long timeout = 2000;
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (clickCount == 5){
                                if (hiddenPage == null){
                                    hiddenPage = new HiddenPage();
                                }
                                View view = hiddenPage.buildView(NorroViaManager.getCurrentActivity());
                                MCULManager.getContainer().addView(view);

                            }
                            clickCount = 0;
                        }
                    }, timeout);
                }
                // Incremented after the window check, so the tap that starts the timer is counted
                // as the first of the five.
                clickCount ++;

            }
        });

        layout.addView(btn);
        layout.addView(ModuleLayoutCreator.createSpacer(activity));
        layout.addView(ModuleLayoutCreator.createSpacer(activity));

        return layout;
    }

    private View buildLogcatView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);
        TextView label = ModuleLayoutCreator.createLabel(activity, "日志打印");
        Pair<FrameLayout, Switch> switchRow = ModuleLayoutCreator.createLabeledSwitchRow(activity, "日志打印开关", 1f);
        Switch logcatSwitch = switchRow.second;
        boolean isLogcatOpen = ConfigStore.getInstance().getBoolean(activity, "ul_mc_config", "isLogcatOpen", false);
        // The saved state is applied before the listener is attached, so showing the row does not
        // toggle Logger or write the value back.
        logcatSwitch.setChecked(isLogcatOpen);
        logcatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ULTool.showLabeledToast(activity, "测试界面", "logcat是否开启：" + isChecked);
                // Switches Logger output at once and persists the choice under isLogcatOpen in
                // ul_mc_config.
                Logger.setLogEnabled(isChecked);
                //设置本地配置
                ConfigStore.getInstance().putBoolean(activity, "ul_mc_config", "isLogcatOpen", isChecked);

            }
        });

        layout.addView(label);
        layout.addView(ModuleLayoutCreator.createSpacer(activity));
        layout.addView(switchRow.first);

        return layout;
    }

    private View buildPatchTestView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);
        // 补丁测试
        final Button btnOn = ModuleLayoutCreator.createButton(activity, "开启");
        final Button btnOff = ModuleLayoutCreator.createButton(activity, "关闭");
        btnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends bTest true; the off button below sends false through the same helper.
                setPatchTest(true);
                ULTool.showToast(NorroViaManager.getCurrentActivity(), "开启补丁测试");

            }
        });
        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPatchTest(false);
                ULTool.showToast(NorroViaManager.getCurrentActivity(), "关闭补丁测试");

            }
        });
        layout.addView(ModuleLayoutCreator.createLabel(activity, "补丁测试"));
        layout.addView(btnOn);
        layout.addView(btnOff);
        return layout;
    }

    private View buildPaySimulateView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);

        EditText editText = ModuleLayoutCreator.createClearableEditText(activity, "请输入计费点", 1f, true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same clear-then-set order as the ad field, so payPointId equals the box contents
                // after each edit.
                payPointId = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                payPointId = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button payButton = ModuleLayoutCreator.createButton(activity, "点击支付");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input must be non-empty and must exist as a field of the
                // o_sdk_common_base_pay_info config object; otherwise a toast explains and nothing
                // is dispatched.
                if (payPointId == null || payPointId.equals("")){
                    ULTool.showLabeledToast(activity, "测试模块", "请先输入计费点id");
                }else{
                    if (!hasField(payPointId, ULTool.getConfigObject("o_sdk_common_base_pay_info", null))){
                        ULTool.showLabeledToast(activity, "测试模块", "该计费点不存在");
                        return;
                    }
                    JsonObject payRequest = buildPayRequest(payPointId).asObject();
                    // isStopDispatch is set to false on the request before any event is
                    // dispatched.
                    payRequest.set("isStopDispatch", false);
                    // 支付类型为2时走UL支付
                    boolean isSimulatePay = ULModuleBaseSdk.getPayType(payRequest.get("payId").asString()) == 2;
                    if(isSimulatePay){
                        EventBus.getInstance().dispatch("eventOpenULPay", payRequest);
                    }else{
                        EventBus.getInstance().dispatch("eventPrepareOpenPay", payRequest);
                        EventBus.getInstance().dispatch("eventOpenPay", payRequest);
                    }
                }
            }
        });

        layout.addView(ModuleLayoutCreator.createLabel(activity, "模拟支付流程:"));
        layout.addView(editText);
        layout.addView(payButton);
        return layout;
    }

    private View buildPointStatSpinnerView(){
        LinearLayout layout = ModuleLayoutCreator.createHorizontalRow(activity);

        List<String> entries = new ArrayList<>();
        // 从统计工具获取
        Map<String, Map<String, Integer>> eventCount = ULAccountTask.getPointEventCounts();

        for (String pointId:eventCount.keySet()){

            Map<String, Integer> pointCount = eventCount.get(pointId);
            for (String event:pointCount.keySet()){
                // Each count is unboxed from the inner map as the keys are walked.
                int count = pointCount.get(event);
                // Example: point 1001 with event show counted 3 times gives the entry 1001-show:3.
                entries.add(pointId + "-" + event + ":" + count);
            }
        }
        // A placeholder entry keeps the spinner from being empty when no events were counted.
        if (entries.isEmpty()){
            entries.add("无");
        }
        // The sort compares whole strings, so counts compare digit by digit: 1001-show:10 sorts
        // before 1001-show:9.
        Collections.sort(entries);

        String[] points = new String[entries.size()];
        // The array is sized to the list, so toArray fills it in sorted order.
        entries.toArray(points);
        Spinner spinner = ModuleLayoutCreator.createSpinner(activity, points);

        layout.addView(ModuleLayoutCreator.createLabel(activity, "打点统计记录"));
        layout.addView(ModuleLayoutCreator.createSpacer(activity));
        layout.addView(spinner);
        return layout;
    }
    //设置客户端打点信息界面是否展示
    public static void setPointDebugInfo(int state){
        // Any value other than 0 or 1 is ignored and nothing is sent to the game.
        if (state != 1 && state != 0 ){
            return;
        }
        JsonObject params = new JsonObject();
        params.add("state", state);

        NorroViaManager.JsonRpcCall("/c/showPointDebugInfo", params);
    }

}
