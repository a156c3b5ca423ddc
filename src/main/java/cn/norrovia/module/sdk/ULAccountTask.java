/*
 * Receives game analytics messages, either as JSON command strings through onJsonCall or as
 * event-bus events, turns their argument arrays into string arrays with a leading numeric type
 * code, and forwards them to ULStatisticsManager. onInitModule must run first: it reads the
 * statisticsEnabled switch, registers the bus listeners, builds the statistics config and calls
 * ULStatisticsManager.init. The pause, resume and dispose hooks report app offline, online and
 * destroy only while that switch is on. While handling messages the code keeps running tallies:
 * level start times per instance, point-event counts per category and value, and per-event-name
 * counts in the shared eventCounts JSON object. Real-name authentication results and the version
 * callback are also turned into report calls.
 */
package cn.norrovia.module.sdk;

import android.content.Intent;
import android.content.res.Configuration;

import cn.norrovia.base.AdModuleBase;
import cn.norrovia.base.CopManager;
import cn.norrovia.base.Logger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.callback.ActivityEventListener;
import cn.norrovia.statistics.ULIStatisticsInitListener;
import cn.norrovia.statistics.ULStatisticsConfig;
import cn.norrovia.statistics.ULStatisticsManager;
import cn.norrovia.utils.ConfigStore;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import framework.event.bus.Event;
import framework.event.bus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Module entry point: the host calls onInitModule, onDisposeModule and onJsonCall, and the
 * ActivityEventListener hooks deliver activity callbacks, of which only onPause and onResume do
 * any work.
 */
public class ULAccountTask extends AdModuleBase implements ActivityEventListener {

    private static final String TAG = "ULAccountTask";
    /**
     * Master switch, replaced from the cop index in onInitModule. It starts as true, so
     * postStatisticsData works before init. When it is false, the lifecycle hooks and
     * postStatisticsData return without calling ULStatisticsManager.
     */
    private static boolean statisticsEnabled = true;

    /**
     * Fallbacks used only when the test account switch is on and ConfigStore has no matching value
     * under ul_mc_config.
     */
    public static String defaultTestAddress = "http://megadata.example/batchtestdatauploadv8";
    public static String defaultTestAccountId = "2";
    public static String defaultTestUserId = "testUser";

    /**
     * Real-name states passed to onReportCommentEventRealNameAuthentication. STATUS_NONE is sent
     * by the version callback when no result was marked, and STATUS_FAIL is the default when a
     * result event lacks realNameStatus.
     */
    public static final String STATUS_SUCC = "succ";
    public static final String STATUS_SKIP = "skip";
    public static final String STATUS_FAIL = "fail";
    public static final String STATUS_NONE = "none";


    /**
     * Names compared against the first array element in handleMegadataServer. Only gameLevelStart,
     * gameLevelComplete and pointEvent get special handling; every other name takes the generic
     * path.
     */
    private enum EventType {
        gameLevelStart,
        gameLevelComplete,
        gameCoinAdd,
        gameCoinLost,
        buyAction,
        itemBuy,
        commonEvent,
        commonEventMultiField,
        pointEvent, //自定义打点事件
    }

    /**
     * Changed only through setRealNameChecked. The eventSetVersion listener reads it to decide
     * whether to report STATUS_NONE.
     */
    private static boolean realNameChecked = false;

    /**
     * Replaced in onInitModule from s_sdk_megadata_version. handleMegadataServer runs only while
     * this equals 6, so with the default of 8, /c/megadataServer commands are ignored.
     */
    private static int megaDataVersion = 8;
    /**
     * Maps a level id to the millisecond time its gameLevelStart was seen. Entries are removed on
     * gameLevelComplete, so a level started twice keeps only the later start.
     */
    private HashMap<String, Long> levelStartTimes = new HashMap<>();

    public static void setRealNameChecked(boolean isChecked){
        realNameChecked = isChecked;
    }

    //大数据v6版统计
    private void handleMegadataServer(JsonValue jvParams){
        // The success response is sent before any filtering, so the caller sees success even when
        // the event is later dropped by the close-custom switch or the point-event bands. Only an
        // empty array gets code 0.
        JsonArray jaParams = jvParams.asArray();
        if (null == jaParams || 0 == jaParams.size()){
            JsonObject joResponse = new JsonObject();
            joResponse.add("code", 0);
            joResponse.add("message", "failed");
            NorroViaManager.JsonRpcCall("/c/megadataServer", joResponse);
        } else{
            JsonObject joResponse = new JsonObject();
            joResponse.add("code", 1);
            joResponse.add("message", "success");
            NorroViaManager.JsonRpcCall("/c/megadataServer", joResponse);

             if(ULTool.getConfigBoolean("s_sdk_account_close_custom", false)){
                 Logger.d(TAG, "cop close custom data");
                 return;
             }

            // Elements come back as JSON text, so a string value prints with its surrounding
            // quotes and stripQuotes removes them before the name is compared.
            String sEventName = stripQuotes(jaParams.get(0).toString());
            // This check stands apart from the chain below. A gameLevelStart therefore both
            // records its start time and is then posted by the final else branch like any generic
            // event.
            if ( EventType.gameLevelStart.name().equals(sEventName) ){
                long timeStamp = System.currentTimeMillis();
                String sLevelId = stripQuotes(jaParams.get(1).toString());
                levelStartTimes.put(sLevelId, timeStamp);
            }
            if ( EventType.gameLevelComplete.name().equals(sEventName) ){
                long cost = 0;
                String sLevelId = stripQuotes(jaParams.get(1).toString());
                Long startTime = levelStartTimes.get(sLevelId);
                if (null != startTime){
                    // Duration in whole seconds, truncated: a start 12,500 ms earlier gives cost
                    // 12. With no recorded start, the cost stays 0.
                    cost = (System.currentTimeMillis() - startTime) / 1000;
                }
                levelStartTimes.remove(sLevelId);
                // Two extra slots hold the leading type code and the trailing cost. Arguments
                // gameLevelComplete, L1 with cost 12 are posted as 5, gameLevelComplete, L1, 12.
                String params[] = new String[jaParams.size() + 2];
                params[0] = String.valueOf(5);
                for (int i = 0; i < jaParams.size(); i++) {
                    params[i + 1] = stripQuotes(jaParams.get(i).toString());
                }
                params[params.length - 1] = String.valueOf(cost);
                postStatisticsData(params);
            } else if (EventType.pointEvent.name().equals(sEventName)){
                // Semicolon-separated band numbers. An empty value turns off all point events
                // before anything is parsed.
                String openCategoryIds = ULTool.getCopOrConfigString("s_sdk_megadata_point_event_open_category_ids","");
                if(openCategoryIds.isEmpty()){
                    Logger.d(TAG,"打点统计挡位未开启");
                    return;
                }
                String pointEventValue = "";
                String categoryID = "";
                try{
                    // Unlike stripQuotes, these calls let an element that is missing or shorter
                    // than two characters throw. That drops the event instead of reporting it, so
                    // elements 1 and 2 must both exist.
                    categoryID = jaParams.get(1).toString().substring(1,jaParams.get(1).toString().length()-1);
                    pointEventValue = jaParams.get(2).toString().substring(1,jaParams.get(2).toString().length()-1);
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.d(TAG,"打点事件格式异常不做上报");
                    return;
                }

                // The category id must parse as an int; a non-numeric id is logged and dropped.
                int intCategoryId = 0;
                try{
                    intCategoryId = Integer.parseInt(categoryID);
                } catch (Exception e){
                    e.printStackTrace();
                    Logger.d(TAG,"打点事件id:"+categoryID+"数据类型异常不做上报");
                    return;
                }

                String[] openCategories = openCategoryIds.split(";");

                boolean isDispatch = false;
                for(int i = 0;i<openCategories.length;i++){
                    int bandStart = 0;
                    try{
                        // Each band n admits ids n*1000 through n*1000+999. With open ids 1;3,
                        // category 3005 falls in 3000..3999 and is dispatched, while 2005 is not.
                        // A non-numeric band entry is skipped without affecting the others.
                        bandStart = Integer.parseInt(openCategories[i]) * 1000;
                        if(intCategoryId >= bandStart && intCategoryId <= (bandStart + 999)){
                            isDispatch = true;
                        }
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        Logger.d(TAG,"打点开关项为非数字");
                    }
                }
                if (!isDispatch){
                    Logger.d(TAG,"所上报事件相应挡位未开启，不进行上报");
                    return;
                }
                // Tallies how often each value was reported per category in the static
                // pointEventCounts map. Only events that passed the band check are counted.
                if(pointEventCounts.keySet().contains(categoryID)){
                    Map<String ,Integer> valueCounts = pointEventCounts.get(categoryID);
                    if(valueCounts.keySet().contains(pointEventValue)){
                        int num = valueCounts.get(pointEventValue);
                        valueCounts.put(pointEventValue,num+1);
                    }else{
                        valueCounts.put(pointEventValue,1);
                    }
                }else{
                    Map<String, Integer> valueCounts = new HashMap<>();
                    valueCounts.put(pointEventValue,1);
                    pointEventCounts.put(categoryID,valueCounts);
                }
                Logger.info(TAG,pointEventCounts.toString());
                // Point events post a fixed three-slot array with type code 7 rather than the raw
                // argument list, so only the category id and value are sent.
                postStatisticsData(new String[]{String.valueOf(7),categoryID,pointEventValue});
            } else {
                // Generic path: the type code is prepended, and every argument, including the
                // event name, follows in order.
                String params[] = new String[jaParams.size() + 1];
                params[0] = String.valueOf(5);
                for (int i = 0; i < jaParams.size(); i++) {
                    params[i + 1] = stripQuotes(jaParams.get(i).toString());
                }
                postStatisticsData(params);
            }
        }
    }

    /**
     * Forwards directly to ULStatisticsManager; unlike postStatisticsData, it does not consult
     * statisticsEnabled.
     */
    public static void reportCommentEventFeedback(String title,String feedbackId,String feedback){
         ULStatisticsManager.getInstance().onReportCommentEventFeedbackAndReport(title,feedbackId,feedback);
    }

    /**
     * Keyed by category id string, then by reported value, holding a count. It is static, so every
     * instance shares it.
     */
    private static Map<String,Map<String ,Integer>> pointEventCounts = new HashMap<>();

    /**
     * Common sink for the reports built here and for the eventULAccountTask bus event. Exceptions
     * from the manager are printed and swallowed, so a failing report does not pass an Exception
     * to the caller.
     */
    public static void postStatisticsData(String[] data) {
        try {
            if (!statisticsEnabled) {
                Logger.d(TAG, "统计功能开关关闭!");
                return;
            }
            ULStatisticsManager.getInstance().postData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an event name to a JSON object of per-key tallies, built up by handleMegadataPost. It
     * is public and static, so other code reads and changes this same object.
     */
    public static JsonObject eventCounts = new JsonObject();

    //大数据统计（/c/postMegadata）
    private void handleMegadataPost(JsonValue jvParams){
        // As in handleMegadataServer, the response goes out before the close-custom check, and
        // only an empty argument array yields code 0.
        JsonArray jaParams = jvParams.asArray();
        if (null == jaParams || 0 == jaParams.size()){
            JsonObject joResponse = new JsonObject();
            joResponse.add("code", 0);
            joResponse.add("message", "failed");
            NorroViaManager.JsonRpcCall("/c/postMegadataResult", joResponse);
        } else{
            JsonObject joResponse = new JsonObject();
            joResponse.add("code", 1);
            joResponse.add("message", "success");
            NorroViaManager.JsonRpcCall("/c/postMegadataResult", joResponse);

            if(ULTool.getConfigBoolean("s_sdk_account_close_custom", false)){
                Logger.d(TAG, "cop close custom data");
                return;
            }

            // 按事件名统计各事件的次数
            String megaDataEventName = stripQuotes(jaParams.get(0).toString());
            // Starts from the existing tallies for this event name. When no entry is found or
            // reading fails, countsJson is null and a fresh object is used.
            JsonObject countsJson = null;
            try{
                countsJson = ULTool.getObjectValue(eventCounts.get(megaDataEventName),null);
            } catch(Exception e){
                e.printStackTrace();
            }
            if(countsJson == null){
                countsJson = new JsonObject();
            }
            String key = "";
            // Level events go through dedicated manager calls that take the level id and the
            // argument array, not through postStatisticsData, so the statisticsEnabled check there
            // does not apply to them.
            if("levelStart".equals(megaDataEventName)){
                String sLevelId = stripQuotes(jaParams.get(1).toString());
                String params[] = new String[jaParams.size() + 1];
                params[0] = String.valueOf(8);
                for (int i = 0; i < jaParams.size(); i++) {
                    params[i + 1] = stripQuotes(jaParams.get(i).toString());
                }
                // 游戏关卡开始上报
                ULStatisticsManager.getInstance().onReportLevelStart(sLevelId,params);

                // countsJson => key: level, value: {count: xxx}
                key = String.format("%s",ULTool.getStringValue(jaParams.get(1),""));
                // Counts starts per level: two levelStart events for level 3 leave levelStart,
                // then key 3, with count 2.
                JsonObject levelStartJson = ULTool.getObjectValue(countsJson.get(key),new JsonObject());
                levelStartJson.set("count", ULTool.getIntValue(levelStartJson.get("count"), 0) + 1);
                countsJson.set(key, levelStartJson);
                eventCounts.set(megaDataEventName, countsJson);
            } else if ("levelComplete".equals(megaDataEventName)){
                String sLevelId = stripQuotes(jaParams.get(1).toString());
                String params[] = new String[jaParams.size() + 2];
                params[0] = String.valueOf(9);
                for (int i = 0; i < jaParams.size(); i++) {
                    params[i + 1] = stripQuotes(jaParams.get(i).toString());
                }
                // 游戏关卡结束上报
                ULStatisticsManager.getInstance().onReportLevelComplete(sLevelId,params);

                // countsJson => key: level-secondParam, value: {count: xxx}
                key = String.format("%s-%s",ULTool.getStringValue(jaParams.get(1),""),ULTool.getStringValue(jaParams.get(2),""));
                // Completion tallies are keyed by the level and the second argument joined with a
                // dash, so level 3 with second argument x gives key 3-x.
                JsonObject levelCompleteJson = ULTool.getObjectValue(countsJson.get(key),new JsonObject());
                levelCompleteJson.set("count", ULTool.getIntValue(levelCompleteJson.get("count"), 0) + 1);
                countsJson.set(key, levelCompleteJson);
                eventCounts.set(megaDataEventName, countsJson);
            } else {
                // Stays null for event names outside the switch; those events are still posted but
                // not tallied.
                JsonObject countEntry = null;

                // The type code in params[0] is chosen per event name in the switch, and the
                // argument copy below fills the remaining slots.
                String params[] = new String[jaParams.size() + 1];
                switch (megaDataEventName){
                    case "commonEvent":
                        params[0] = String.valueOf(7);
                        key = String.format("%s",ULTool.getStringValue(jaParams.get(1),""));
                        countEntry = ULTool.getObjectValue(countsJson.get(key),new JsonObject());
                        break;
                    case "videoPointEvent":
                        params[0] = String.valueOf(12);
                        key = String.format("%s-%s",ULTool.getStringValue(jaParams.get(1),""),ULTool.getStringValue(jaParams.get(2),""));
                        countEntry = ULTool.getObjectValue(countsJson.get(key),new JsonObject());
                        break;
                    // coinChange, buyAction and itemBuy read element 3, so their arrays need at
                    // least four elements or get throws before anything is posted.
                    case "coinChange":
                        params[0] = String.valueOf(5);

                        // countsJson => key: param1-param2,
                        // value: {change: xxx, count: xxx}
                        key = String.format("%s-%s",ULTool.getStringValue(jaParams.get(1),""),ULTool.getStringValue(jaParams.get(2),""));

                        countEntry = ULTool.getObjectValue(countsJson.get(key),new JsonObject());
                        // coinChange also sums the fourth argument: amounts 10 and then -3 for the
                        // same key leave change 7 and count 2.
                        countEntry.set("change", ULTool.getIntValue(countEntry.get("change"), 0) + ULTool.getIntValue(jaParams.get(3),0));

                        break;
                    case "buyAction":
                        params[0] = String.valueOf(11);

                        // countsJson => key: param1-param2-param3, value: {count: xxx}
                        key = String.format("%s-%s-%s",ULTool.getStringValue(jaParams.get(1),""),ULTool.getStringValue(jaParams.get(2),""),ULTool.getStringValue(jaParams.get(3),""));
                        countEntry = ULTool.getObjectValue(countsJson.get(key),new JsonObject());
                        break;
                    case "itemBuy":
                        params[0] = String.valueOf(10);

                        // countsJson => key: param1-param2-param3, value: {count: xxx}
                        key = String.format("%s-%s-%s",ULTool.getStringValue(jaParams.get(1),""),ULTool.getStringValue(jaParams.get(2),""),ULTool.getStringValue(jaParams.get(3),""));
                        countEntry = ULTool.getObjectValue(countsJson.get(key),new JsonObject());
                        break;
                }
                // Each tallied event has its count incremented, and the object is written back
                // under its event name, which creates the entry on first use.
                if (countEntry != null){
                    countEntry.set("count", ULTool.getIntValue(countEntry.get("count"), 0) + 1);
                    countsJson.set(key, countEntry);
                    eventCounts.set(megaDataEventName, countsJson);
                }

                for (int i = 0; i < jaParams.size(); i++) {
                    params[i + 1] = stripQuotes(jaParams.get(i).toString());
                }
                postStatisticsData(params);
            }
        }
    }

    /**
     * Order matters here: the switch is read first, then listeners are registered, the config is
     * gathered with any test overrides, and finally the manager is initialized.
     */
    @Override
    public void onInitModule() {
        Logger.info(TAG, "onInitModule");

        statisticsEnabled = ULTool.getBooleanByIdx(CopManager.IDX_OPEN_ACCOUNT_SYSTEM, true);
        // When the switch is off, no listeners are registered and ULStatisticsManager is never
        // initialized.
        if (!statisticsEnabled) return;

        registerListeners();
        // Read after the switch check, so when statistics are off the version keeps its starting
        // value of 8 and onJsonCall never routes /c/megadataServer.
        megaDataVersion = ULTool.getConfigInt("s_sdk_megadata_version", 8);
        Logger.info(TAG, "megaDataVersion:" + megaDataVersion);

        String address = ULTool.getConfigString("s_sdk_common_account_addr", "");
        String accountId = ULConfig.getAppId();
        String userId = ULUserId.get(NorroViaManager.getActivity());
        String channelId = ULConfig.getChannelId();

        String copVersion = ULConfig.getCopVersion();

        int timerLoopTime = ULTool.getConfigInt("i_sdk_common_statistics_timer_loop_time", 5000);
        // Configured in seconds and converted to milliseconds for the builder: the default 60
        // becomes 60000.
        int onlineTimeReportInterval = ULTool.getConfigInt("n_sdk_common_online_time_report_looper_interval", 60);

        boolean accountLogcatOpen = ConfigStore.getInstance().getBoolean(NorroViaManager.getActivity(), "ul_mc_config", "isAccountLogcatOpen", false);
        boolean testAccountOpen = ConfigStore.getInstance().getBoolean(NorroViaManager.getActivity(), "ul_mc_config", "isTestAccountOpen", false);
        // Manager logging follows either local switch, while debug mode below also follows
        // Logger.isDebug.
        setLogOpen(testAccountOpen || accountLogcatOpen);
        // Test mode replaces the address, account id and user id with values from ConfigStore,
        // falling back to the default test fields, and it also turns on fastUpload.
        if (testAccountOpen) {
            Logger.d(TAG, "测试统计已开启");
            address = ConfigStore.getInstance().getString(NorroViaManager.getActivity(), "ul_mc_config", "testAccountAddr", defaultTestAddress);
            Logger.d(TAG, "测试统计地址:" + address);
            accountId = ConfigStore.getInstance().getString(NorroViaManager.getActivity(), "ul_mc_config", "testAccountId", defaultTestAccountId);
            Logger.d(TAG, "测试统计id:" + accountId);
            userId = ConfigStore.getInstance().getString(NorroViaManager.getActivity(), "ul_mc_config", "testUserId", defaultTestUserId);
            Logger.d(TAG, "测试用户id:" + userId);
        }

        // These values are only logged and passed to the builder; verifyPackageManager comes from
        // the channel allow check.
        String validSign = ULTool.getValidSignConfig();
        String validPackageName = ULTool.getConfiguredPackageName();
        boolean isVerifyPackageManager = ULTool.isChannelAllowed();
        String packageManagerName = ULTool.getPackageManagerClassName(NorroVia.getApplication());
        String applicationName = ULTool.getApplicationName(NorroVia.getApplication());
        Logger.info(TAG, "validSign:" + validSign);
        Logger.info(TAG, "validPackageName:" + validPackageName);
        Logger.info(TAG, "isVerifyPackageManager:" + isVerifyPackageManager);
        Logger.info(TAG, "packageManagerName:" + packageManagerName);
        Logger.info(TAG, "applicationName:" + applicationName);
        Logger.info(TAG, "getExcludedChannelList:" + ULTool.getExcludedChannels());

        ULStatisticsConfig.Builder builder = new ULStatisticsConfig.Builder()
                .appId(accountId)

                .channelId(channelId)

                .copVersion(copVersion)

                .userId(userId)

                .address(address)

                .third(false)

                .sdkVersion(ULConfig.getSdkVersion())

                .megadataVersion(megaDataVersion)

                .timerLoopTime(timerLoopTime)

                .onlineTimerReportIntervalMillis(onlineTimeReportInterval * 1000)

                .validSign(validSign)

                .validPackageName(validPackageName)

                .verifyPackageManager(isVerifyPackageManager)

                .debug(testAccountOpen || Logger.isDebug())

                .fastUpload(testAccountOpen);

        ULStatisticsConfig config = builder.build();

        ULIStatisticsInitListener listener = new ULIStatisticsInitListener() {
            @Override
            public void fail(String error) {
                Logger.d(TAG, "fail: 初始化失败:" + error);
            }

            @Override
            public void success() {
                Logger.info(TAG, "success: 初始化成功");
            }
        };

        // The listener only logs the outcome and changes no state in this class.
        ULStatisticsManager.init(NorroViaManager.getActivity(), config, listener);
    }

    /**
     * Callable without an instance; onInitModule calls it with the combined test and logcat
     * switches.
     */
    public static void setLogOpen(boolean isOpen) {
        ULStatisticsManager.setLogOpen(isOpen);
    }

    @Override
    public void onDisposeModule() {
        Logger.info(TAG, "onDisposeModule");
        // Skips appDestroy when statistics were disabled, since the manager was not initialized
        // then.
        if (!statisticsEnabled) return;

        ULStatisticsManager.getInstance().appDestroy();
    }

    /**
     * Reads cmd and data from the JSON string and routes the two megadata commands to the same
     * handlers the bus listeners use. The result is null in every case.
     */
    @Override
    public String onJsonCall(String jsonString) {
        JsonObject joParams = JsonObject.readFrom(jsonString);
        String sCmd = joParams.get("cmd").asString();
        JsonValue jvParams = joParams.get("data");
        if ("/c/megadataServer".equals(sCmd) && megaDataVersion == 6) {
            handleMegadataServer(jvParams);
            return null;
        } else if ("/c/postMegadata".equals(sCmd) ){
            handleMegadataPost(jvParams);
            return null;
        }
        return null;
    }

    /**
     * Object and string calls are not handled by this module and always return null.
     */
    @Override
    public JsonObject onJsonObjectCall(JsonObject request) {
        return null;
    }

    @Override
    public String onStringCall(String jsonString) {
        return null;
    }

    /**
     * The remaining activity callbacks have no effect in this module.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    /**
     * Offline and online marks pair with pause and resume. Both are skipped when statistics are
     * disabled, because the manager was not initialized then.
     */
    @Override
    public void onPause() {
        if (!statisticsEnabled) return;
        ULStatisticsManager.getInstance().appOffline();
    }

    @Override
    public void onResume() {
        if (!statisticsEnabled) return;
        ULStatisticsManager.getInstance().appOnline();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Drops the first and last characters whatever they are, which suits JSON string text. An
     * input shorter than two characters makes substring throw and is returned unchanged.
     */
    private String stripQuotes(String s) {
        try {
            return s.substring(1, s.length() - 1);
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Forwards a login event straight to the manager, without the statisticsEnabled check.
     */
    public static void reportLoginEvent(String loginEvent){
        ULStatisticsManager.getInstance().onReportCommonEventLoginEvent(loginEvent);
    }

    /**
     * Called only from onInitModule after the switch check; it registers five bus listeners, each
     * with -1 as its second argument.
     */
    private void registerListeners() {

        EventBus.getInstance().addListener("eventULAccountTask", -1, new Event.EventHandler() {
            @Override
            public void onEvent(Event event) {
                // The event data must already be a String[] with its type code in slot 0; it is
                // posted as is.
                postStatisticsData((String[]) event.data);
            }
        });

        // A listener that handles a game message consumes it, so the modules' onJsonCall does not
        // count it again.
        EventBus.getInstance().addListener("/c/megadataServer", -1, new Event.EventHandler() {
            @Override
            public void onEvent(Event event) {
                // The event is consumed even when the version is not 6 and nothing is handled, so
                // the message stops here either way.
                if (megaDataVersion == 6){
                    handleMegadataServer((JsonValue) event.data);
                }
                event.consume();
            }
        });

        EventBus.getInstance().addListener("/c/postMegadata", -1, new Event.EventHandler() {
            @Override
            public void onEvent(Event event) {
                handleMegadataPost((JsonValue) event.data);
                event.consume();
            }
        });

        EventBus.getInstance().addListener("eventSetVersion", -1, new Event.EventHandler() {
            @Override
            public void onEvent(Event event) {
                // Missing patch fields are reported as empty strings.
                JsonObject joParams = ULTool.getObjectValue((JsonValue) event.data,null);
                String patchPid = ULTool.getJsonString(joParams,"patchPid","");
                String patchChannel = ULTool.getJsonString(joParams,"patchChannel","");
                String patchHash = ULTool.getJsonString(joParams,"patchHash","");
                // Runs on every version callback, so the pack event is reported each time
                // eventSetVersion fires.
                ULStatisticsManager.getInstance().onReportCommonEventGamePackEvent(patchPid,patchChannel,patchHash);
                //属于版本信息回调
                //判断实名认证结果是否上报
                if (!realNameChecked){
                    //若未上报则直接上报
                    ULStatisticsManager.getInstance().onReportCommentEventRealNameAuthentication(STATUS_NONE);
                }
            }
        });

        EventBus.getInstance().addListener("eventOnCheckRealNameResult", -1, new Event.EventHandler() {
            @Override
            public void onEvent(Event event) {
                JsonObject joParams = ULTool.getObjectValue((JsonValue) event.data,null);
                // A result without realNameStatus is reported as fail. This listener does not set
                // realNameChecked, so a later version callback can still report none.
                String realNameStatus = ULTool.getJsonString(joParams,"realNameStatus",STATUS_FAIL);

                // 实名认证状态总计4个，succ，fail，skip，none
                ULStatisticsManager.getInstance().onReportCommentEventRealNameAuthentication(realNameStatus);

            }
        });
    }

    /**
     * Returns the same map that handleMegadataServer updates, so callers see later counts and any
     * change they make alters the tallies.
     */
    public static Map<String,Map<String,Integer>> getPointEventCounts(){
        return pointEventCounts;
    }

}
