/*
 * Builds and runs the ad system from config. initAdv reads o_sdk_adv_show_list into templates,
 * slots and many static lookup maps, creates one ad object per module_arg key by reflection, then
 * starts SlotScheduler. Game messages arrive as EventBus events wired by onAdvInit and reach
 * openAdv, playAdv, getAdvStates and the native and close-by-type handlers, which find the AdvSlot
 * by advId. Ad objects call back through the on* methods, which forward to the slot, bump the
 * counters that evalAdvCondition expressions read, post statistics through reportAdvEvent and
 * answer the game through the send*Result RPCs. Everything is static state shared with AdvSlot and
 * other classes, so callbacks find no slot until initAdv has filled advSlots.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.MessageRoutes;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ConfigStore;
import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import framework.event.bus.Event;
import framework.event.bus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class AdvManager {
    /**
     * Stat keys are prefix + name + separator + action: atype with kind video and action sc gives
     * atypevideo.sc, and tid with a template T gives tidT.sc. recordAdvEvent builds the same
     * strings with a literal "%s.%s", so the separator must stay "." or counters and statKeys stop
     * matching.
     */
    public static final String ATYPE_KEY_PREFIX = "atype";
    public static final String TID_KEY_PREFIX = "tid";
    public static final String KEY_SEPARATOR = ".";
    /**
     * Used until initAdv reads i_sdk_adv_reload_time, which falls back to this same value when the
     * key is absent.
     */
    private static final int DEFAULT_RELOAD_TIME_MS = 15000;
    /**
     * Keeps onAdvInit from adding the listener a second time for the same routes.
     */
    private static boolean routesRegistered = false;

    /**
     * Registers the game's ad routes. NorroViaManager dispatches each game message as an event
     * named by its route, with the message's data. Later calls do nothing.
     */
    public static void onAdvInit() {
        if (routesRegistered) {
            return;
        }
        routesRegistered = true;
        Event.EventHandler routes = new Event.EventHandler() {
            @Override
            public void onEvent(Event event) {
                // Every route handler takes the message data as a JsonValue, so the cast assumes
                // NorroViaManager always puts JSON there.
                JsonValue data = (JsonValue) event.data;
                switch (event.name) {
                    case MessageRoutes.OPEN_ADV:
                        openAdv(data);
                        break;
                    // The CLOSE_ADV route is served by playAdv, which looks up the slot's showing
                    // ad and closes it.
                    case MessageRoutes.CLOSE_ADV:
                        playAdv(data);
                        break;
                    case MessageRoutes.GET_ADV_STATE:
                        getAdvStates(data);
                        break;
                    case MessageRoutes.CLICK_NATIVE_ADV:
                        clickNativeAdv(data);
                        break;
                    case MessageRoutes.CLOSE_NATIVE_ADV:
                        closeNativeAdv(data);
                        break;
                    case MessageRoutes.CLOSE_ALL_ADV_BY_TYPE:
                        closeAllAdvByType(data);
                        break;
                    // SET_VERSION is not tied to one slot; every object in advObjectCache receives
                    // it.
                    case MessageRoutes.SET_VERSION:
                        for (Object object : advObjectCache.values()) {
                            ((ULAdvObjectBase) object).receiveSetVersion();
                        }
                        break;
                }
            }
        };
        for (String route : new String[]{MessageRoutes.OPEN_ADV, MessageRoutes.CLOSE_ADV, MessageRoutes.GET_ADV_STATE,
                MessageRoutes.CLICK_NATIVE_ADV, MessageRoutes.CLOSE_NATIVE_ADV, MessageRoutes.CLOSE_ALL_ADV_BY_TYPE,
                MessageRoutes.SET_VERSION}) {
            // All seven routes share one handler, and the switch on event.name picks the method.
            EventBus.getInstance().addListener(route, -1, routes);
        }
    }

    /**
     * The cop config has arrived or changed: the tables are built once.
     */
    public static void onCopUpdate() {
        // initialized is set only at the very end of initAdv. A run that returns early because the
        // show list, templates or advSlots is missing or empty leaves it false, so the next cop
        // update tries again.
        if (!initialized) {
            initAdv();
        }
    }

    /**
     * Each base stat key is stored once per value here: nil keeps the bare key, and every other
     * value is prepended by its name. evalAdvCondition reads bare keys from statCounters and
     * prefixed ones from AdvStatStore.
     */
    public enum StatPrefix {
        nil,
        d,
        w,
        m,
        y
    }

    /**
     * Last part of every stat key. In the shown callbacks cc is counted on click, sc on show, fc
     * on failure or show failure, and rc in onBannerShowRecord.
     */
    public enum ReportAction {
        rc,
        sc,
        cc,
        fc
    }

    /**
     * Names sent as reportType through reportAdvEvent. Only success sets the isSuccess field to
     * "1".
     */
    public enum ReportType {
        totalAdvRequest,
        branchAdvRequest,
        success,
        failed,
        clicked,
        playStart,
        playCompletion,
        loadAdvRequest,
        loadAdvSuccess,
        loadAdvFailed,
        close,
        hide,
    }

    /**
     * show is the fallback that getAdvShowMode returns for a template it does not know.
     */
    public enum StateType {
        show,
        click
    }

    /**
     * Compared against getAdKind() of ad objects. buildStatKeys makes four atype keys for each
     * kind, and toAdKind and toSlotType map embed, inter and interVideo to and from slot type
     * names.
     */
    public enum AdKind {
        splash,
        inter,
        video,
        interVideo,
        banner,
        textBanner,
        embed,
        url,
        feed,
        template,
        icon,
        crossPromotion,
    }

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MAX_PERCENT = 100;
    /**
     * Replaced from config on each initAdv.
     */
    public static int reloadTimeMs = DEFAULT_RELOAD_TIME_MS;
    /**
     * Every stat key in all five prefix forms. evalAdvCondition swaps a token for a count only
     * when the token is listed here.
     */
    public static ArrayList<String> statKeys = new ArrayList<>();
    /**
     * Holds a slot under its own name and under each of its subAids. Every sub-aid gets its own
     * AdvSlot built over the same TidGroup list. The first slot stored under a name is kept.
     */
    public static HashMap<String, AdvSlot> advSlots = new HashMap<>();
    /**
     * Template name to parsed template. The first template stored under a name wins on later runs.
     */
    public static HashMap<String, AdvTemplate> templates = new HashMap<>();
    /**
     * Template name to one AdvItem for each arg of that template.
     */
    public static HashMap<String, ArrayList<AdvItem>> adItemsByTid = new HashMap<>();
    /**
     * Ad key moduleName_arg to the templates that use it. recordAdvEvent adds one tid counter per
     * template listed here.
     */
    public static HashMap<String, ArrayList<String>> tidsByAdKey = new HashMap<>();

    /**
     * Keyed by module name and holding the distinct arg strings of all its templates. A non-string
     * arg is kept as its JSON text, so the number 123 becomes "123".
     */
    public static HashMap<String, ArrayList<String>> advIdsByType = new HashMap<>();
    public static HashMap<String, ArrayList<String>> adIdsByModule = new HashMap<>();
    /**
     * Template name to module name. The first mapping is kept, and the object pass builds class
     * names from it.
     */
    public static HashMap<String, String> moduleNameByTid = new HashMap<>();
    /**
     * Module main classes already set up by initModuleClasses. A name found here is skipped, so
     * each module gets at most one main object.
     */
    public static HashMap<String, Class<?>> loadedClassMap = new HashMap<>();

    // 初始化时通过反射获取模块
    public static HashMap<String, Object> loadedModuleObjects = new HashMap<>();
    /**
     * Ad objects grouped by their own getModuleName().
     */
    public static HashMap<String, ArrayList<ULAdvObjectBase>> advObjectsByChannel = new HashMap<>();
    /**
     * Init result of each ad network main class, so objects created after the network's init still
     * get it.
     */
    public static HashMap<String, Boolean> initStateByChannel = new HashMap<>();
    /**
     * Keyed by template name (tid), not by slot name. getAdIdsBySlot and getSlotAdType both take a
     * tid.
     */
    public static HashMap<String, ArrayList<ULAdvObjectBase>> advObjectsBySlot = new HashMap<>();
    /**
     * Kind to objects. It is rebuilt from the whole cache at the end of initAdv, and hasReadyAdv
     * and findShowableAdv scan it.
     */
    public static HashMap<String, ArrayList<ULAdvObjectBase>> advObjectsByAdType = new HashMap<>();
    public static HashMap<String, ArrayList<String>> tidsByModule = new HashMap<>();
    /**
     * In-memory counts for bare stat keys. Prefixed counts are kept in AdvStatStore instead.
     */
    public static HashMap<String, Long> statCounters = new HashMap<>();
    /**
     * Ad key to the slots that can show it. It is derived after slot parsing from tidsBySlot and
     * adKeysByAdId, and refreshSlots reads it.
     */
    public static HashMap<String, ArrayList<String>> slotsByAdKey = new HashMap<>();
    /**
     * Keyed by template name and listing that template's moduleName_arg keys.
     */
    public static HashMap<String, ArrayList<String>> adKeysByAdId = new HashMap<>();
    /**
     * Slot name, and each of its sub-aids, to the template names taken from its schemes.
     */
    public static HashMap<String, ArrayList<String>> tidsBySlot = new HashMap<>();
    /**
     * Native ad objects grouped by getAdKind().
     */
    public static HashMap<String, ArrayList<ULAdvNativeObjectBase>> nativeObjectsByType = new HashMap<>();
    /**
     * The only map that owns the ad object instances, keyed moduleName_arg. Two templates with the
     * same module and arg share one object.
     */
    public static HashMap<String, Object> advObjectCache = new HashMap<>();
    private static final String LOG_TAG = "ULAdvManager";

    public static final int STATE_IDLE = 0;
    public static final int LEVEL_TWO = 2;

    /**
     * Stays 0 until the first banner show. reportBannerHide reports nothing while it is 0.
     */
    public static long lastBannerShowTime = 0;

    public enum SlotType {
        interstitial,
        embedded,
        fullscreen
    }

    /**
     * Increased on every openAdv call and passed to slot.open as that request's number.
     */
    public static long advRequestCount = 0;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 1;
    public static final int FLAG_ZERO = 0;
    /**
     * The risk flag is kept in this ConfigStore file under RISK_USER_STATUS_KEY, so it survives
     * restarts.
     */
    private static final String CONFIG_FILE_NAME = "ADV_CONFIG";
    private static final String RISK_USER_STATUS_KEY = "adv_risk_user_status";

    private static final int DEFAULT_STATE = FLAG_ZERO;
    private static final int DEFAULT_MODE = FLAG_ZERO;

    /**
     * Start time of the pre cool-down, set only through setLastShowTime.
     */
    private static long lastCoolDownStart = 0;

    public enum CoolDownKind {
        rcd,
        scd,
        ecd
    }

    /**
     * These two start as built-in texts and are replaced from string resources by loadMessages.
     */
    public static String resultFailedMsg = "哎呀,广告走丢啦";
    public static String videoNotFinishedMsg = "视频未播放完成";
    public static final String showSuccessMsg = "展示广告成功";
    public static final String clickAdvMsg = "点击广告";
    public static final String closeAdvMsg = "关闭广告";
    public static final String nativeAdvDiscardedMsg = "原生广告数据作废";
    public static final String slotNotFoundMsg = "advSlot未找到!";
    public static final String slotNoAdMsg = "advSlot没有广告执行!";
    public static final String clickSuccessMsg = "点击成功";
    public static final String closeSuccessMsg = "关闭成功";
    public static final String noShowForTypeMsg = "此广告类型没有广告展示";
    public static final String advObjectNotFoundMsg = "广告对象未找到";

    public static final String advNotShownMsg = "广告未展示";
    public static final String advNotCreatedMsg = "广告对象还未创建，初始化还未完成,无法展示广告";
    // 加载原生广告数据的消息
    public static final String nativeLoadSuccessMsg = "加载原生广告数据成功";
    public static final String nativeLoadFailedMsg = "加载原生广告数据失败";
    public static final String sdkNotInitMsg = "sdk未初始化，或初始化失败";
    public static final String loadingTipMsg = "广告加载中,跳过展示";

    /**
     * Ad key to the smallest template rcd among templates sharing that key.
     */
    public static HashMap<String, Number> rcdByAdKey = new HashMap<>();
    /**
     * Slot name, and each of its sub-aids, to the slot's rcd. openAdv rejects requests that come
     * within it.
     */
    public static HashMap<String, Number> cdByAdId = new HashMap<>();
    /**
     * Time of the last request let through the rcd check, per advId.
     */
    public static HashMap<String, Number> lastRequestTimeByAdId = new HashMap<>();
    /**
     * Filled by addTypeAdId and trimmed by removeTypeAdId. closeAllAdvByType reads it to find
     * slots to close.
     */
    public static HashMap<String, ArrayList<String>> showingAdIdsByType = new HashMap<>();
    /**
     * Last close time per ad kind, used for the same-kind gate in checkCoolDown.
     */
    private static Map<String, Long> lastCloseTimeByKind = new HashMap<>();
    /**
     * Counts video closes that came soon after their show. It is kept only in memory.
     */
    private static int riskActionCount = 0;
    /**
     * Set on each video show and compared with the close time in onAdvObjectClose.
     */
    private static long lastVideoShowTime = 0;
    public static boolean initialized = false;

    /**
     * Works in four passes: templates, then slots, then the slot-to-ad-key index, then creation of
     * ad objects. After that it groups objects by kind, refreshes every slot, creates the module
     * main objects and starts the scheduler. Maps are only added to and first entries win, so a
     * second full run merges with what is already there. Most invalid entries are logged and
     * skipped.
     */
    public static void initAdv() {
        Logger.info(LOG_TAG, "initAdv");
        AdvTracker.getInstance().record(
                AdvTracker.getInstance().buildMessage(LOG_TAG, "initAdv", "riskUser", String.valueOf(isRiskUser())));
        AdvTracker.getInstance().record(
                AdvTracker.getInstance().buildMessage(LOG_TAG, "initAdv", "blackList", String.valueOf(isBlackListUser())));
        // Runs before any config check, so the texts are loaded even when the ad config turns out
        // to be empty.
        loadMessages();
        reloadTimeMs = ULTool.getConfigInt("i_sdk_adv_reload_time", DEFAULT_RELOAD_TIME_MS);
        JsonObject source = ULTool.getConfigObject("o_sdk_adv_show_list", null);
        // These early returns leave initialized false, and onCopUpdate will call initAdv again.
        if (source == null || source.size() == 0) {
            Logger.warn(LOG_TAG, "adv show list is null,please check");
            return;
        }
        JsonObject templateCfgs = ULTool.getJsonObject(source, "templates", null);
        if (templateCfgs == null || templateCfgs.size() == 0) {
            Logger.warn(LOG_TAG, "templates is null,please check");
            return;
        }
        JsonObject slotCfgs = ULTool.getJsonObject(source, "advSlots", null);
        if (slotCfgs == null || slotCfgs.size() == 0) {
            Logger.warn(LOG_TAG, "advSlots is null,please check");
            return;
        }

        // Uses every template name, including templates rejected below, and runs only while
        // statKeys is empty.
        buildStatKeys(templateCfgs);

        ArrayList<String> adNames = new ArrayList<>();

        /* 模板列表 */
        Iterator<JsonObject.Member> templateStream = templateCfgs.iterator();
        while (templateStream.hasNext()) {
            JsonObject.Member templateMember = templateStream.next();
            String templateName = templateMember.getName();
            // A member that is not an object gives null here. The get calls below then throw
            // inside their try blocks, and the template is skipped with the moduleName warning.
            JsonObject templateCfg = ULTool.getObjectValue(templateMember.getValue(), null);
            String moduleName;
            // moduleName, rewardType and args are all required. A missing field, a wrong type or
            // an empty value skips the whole template.
            try {
                moduleName = templateCfg.get("moduleName").asString();
            } catch (Exception e) {
                Logger.warn(LOG_TAG, "模板【" + templateName + "】缺少必配字段moduleName,或该字段格式非法");
                continue;
            }
            if ("".equals(moduleName)) {
                Logger.warn(LOG_TAG, "模板【" + templateName + "】缺少必配字段moduleName,或该字段格式非法");
                continue;
            }
            String rewardType;
            try {
                rewardType = templateCfg.get("rewardType").asString();
            } catch (Exception e) {
                Logger.warn(LOG_TAG,
                        "模板【" + templateName + "】缺少必配字段rewardType,或该字段格式非法");
                continue;
            }
            if ("".equals(rewardType)) {
                Logger.warn(LOG_TAG,
                        "模板【" + templateName + "】缺少必配字段rewardType,或该字段格式非法");
                continue;
            }
            JsonArray args;
            try {
                args = templateCfg.get("args").asArray();
            } catch (Exception e) {
                Logger.warn(LOG_TAG, "模板【" + templateName + "】缺少必配字段args,或该字段格式非法");
                continue;
            }
            if (args.size() == 0) {
                Logger.warn(LOG_TAG, "模板【" + templateName + "】必配字段args长度不能为0");
                continue;
            }
            // Records the template under its module once, even if the config lists it again.
            ArrayList<String> moduleTids = tidsByModule.get(moduleName);
            if (moduleTids == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add(templateName);
                tidsByModule.put(moduleName, list);
            } else if (!moduleTids.contains(templateName)) {
                moduleTids.add(templateName);
            }
            ArrayList<String> advIds = advIdsByType.get(moduleName);
            if (advIds == null) {
                advIds = new ArrayList<>();
            }
            Iterator<JsonValue> argStream = args.iterator();
            while (true) {
                if (!argStream.hasNext()) {
                    break;
                }
                JsonValue arg = argStream.next();
                String argValue;
                if (arg.isString()) {
                    argValue = arg.asString();
                } else {
                    argValue = arg.toString();
                }
                if (!advIds.contains(argValue)) {
                    advIds.add(argValue);
                }
            }
            advIdsByType.put(moduleName, advIds);
            if (!moduleNameByTid.containsKey(templateName)) {
                moduleNameByTid.put(templateName, moduleName);
            }

            // The template expression is optional and is "" when absent.
            String expr = ULTool.getJsonString(templateCfg, "exp", "");

            if (!adNames.contains(templateName)) {
                adNames.add(templateName);
            }
            // With no argWeights, each arg weighs 1. Otherwise weight i is argWeights[i], and a
            // missing or non-integer entry gives 0. For args [a,b,c] and argWeights [5,2] the
            // weights are 5, 2, 0.
            JsonArray argWeights = ULTool.getJsonArray(templateCfg, "argWeights", new JsonArray());
            JsonArray weights = new JsonArray();
            for (int i = 0; i < args.size(); i++) {
                String arg = ULTool.getStringValue(args.get(i), "");
                int weight = 0;
                if (argWeights.size() == 0) {
                    weight = 1;
                } else {
                    try {
                        weight = argWeights.get(i).asInt();
                    } catch (Exception ignored) {
                    }
                }
                weights.add(weight);

                AdvItem advItem = new AdvItem(templateName, moduleName, rewardType, arg, weight, expr);
                ArrayList<AdvItem> itemList = adItemsByTid.get(templateName);
                if (itemList == null) {
                    ArrayList<AdvItem> newList = new ArrayList<>();
                    newList.add(advItem);
                    adItemsByTid.put(templateName, newList);
                } else if (!itemList.contains(advItem)) {
                    itemList.add(advItem);
                }

                // The same moduleName_arg key is used by advObjectCache, tidsByAdKey and the
                // stats. For example, module M with arg 42 gives "M_42".
                String adKey = moduleName + "_" + arg;
                ArrayList<String> adKeyTids = tidsByAdKey.get(adKey);
                if (adKeyTids == null) {
                    ArrayList<String> newList = new ArrayList<>();
                    newList.add(templateName);
                    tidsByAdKey.put(adKey, newList);
                } else if (!adKeyTids.contains(templateName)) {
                    adKeyTids.add(templateName);
                }

                ArrayList<String> adKeys = adKeysByAdId.get(templateName);
                if (adKeys == null) {
                    ArrayList<String> newList = new ArrayList<>();
                    newList.add(adKey);
                    adKeysByAdId.put(templateName, newList);
                } else if (!adKeys.contains(adKey)) {
                    adKeys.add(adKey);
                }

                // If several templates set rcd for the same ad key, the smallest value stays. An
                // rcd of 3000 followed by 1000 leaves 1000.
                JsonValue rcdJson = templateCfg.get("rcd");
                if (rcdJson != null) {
                    long value = ULTool.getLongValue(rcdJson, 0L);
                    Number rcd = rcdByAdKey.get(adKey);
                    if (rcd != null) {
                        value = Math.min(value, rcd.longValue());
                    }
                    rcdByAdKey.put(adKey, value);
                }
            }

            // The template keeps the raw args array and a weights array of the same length in the
            // same order.
            AdvTemplate advTemplate = new AdvTemplate(templateName, moduleName, rewardType, expr, args, weights);
            if (!templates.containsKey(templateName)) {
                templates.put(templateName, advTemplate);
            }
        }

        // Every template named by any slot scheme. Templates not listed here get no ad objects in
        // the object pass.
        ArrayList<String> tidNames = new ArrayList<>();
        Iterator<JsonObject.Member> slotStream = slotCfgs.iterator();
        while (slotStream.hasNext()) {
            JsonObject.Member slotMember = slotStream.next();
            String slotName = slotMember.getName();
            // A slot that is not an object, or has no schemes array, fails in the try and is
            // skipped with a warning.
            JsonObject slotCfg = ULTool.getObjectValue(slotMember.getValue(), null);
            JsonArray schemes;
            try {
                schemes = slotCfg.get("schemes").asArray();
            } catch (Exception e) {
                Logger.warn(LOG_TAG,
                        "广告位【" + slotName + "】缺少必配字段schemes,或该字段格式非法");
                continue;
            }
            if (schemes.size() == 0) {
                Logger.warn(LOG_TAG,
                        "广告位【" + slotName + "】缺少必配字段schemes,或该字段格式非法");
                continue;
            }

            // A missing or non-array subAids leaves subAids null, and the slot then has no
            // aliases.
            JsonValue sub = slotCfg.get("subAids");
            JsonArray subAids = null;
            try {
                subAids = sub.asArray();
            } catch (Exception ignored) {
            }

            // The slot rcd is set for the slot and for each sub-aid. Unlike template rcd it
            // overwrites and does not take a minimum.
            JsonValue rcd = slotCfg.get("rcd");
            if (rcd != null) {
                long value = ULTool.getLongValue(rcd, 0L);
                cdByAdId.put(slotName, value);
            }

            if (subAids != null && subAids.size() > 0) {
                for (JsonValue v : subAids) {
                    String key = ULTool.getStringValue(v, "");
                    if (rcd != null) {
                        long value = ULTool.getLongValue(rcd, 0L);
                        cdByAdId.put(key, value);
                    }
                }
            }

            ArrayList<TidGroup> groupList = new ArrayList<>();
            Iterator<JsonValue> schemeIter = schemes.iterator();
            while (schemeIter.hasNext()) {
                JsonValue schemeValue = schemeIter.next();
                // Each scheme must be a JSON object, because asObject here is not inside a try.
                JsonObject schemeGroup = schemeValue.asObject();
                JsonArray tids;
                try {
                    tids = schemeGroup.get("tids").asArray();
                } catch (Exception e) {
                    Logger.warn(LOG_TAG,
                            "广告位【" + slotName + "】缺少必配字段tids,或该字段格式非法");
                    continue;
                }
                if (tids.size() == 0) {
                    Logger.warn(LOG_TAG, "广告位【" + slotName + "】必配字段tids长度不能位0");
                    continue;
                }
                boolean isBlackList = ULTool.getJsonBoolean(schemeGroup, "isBlackList", false);
                // With no tidWeights, each tid weighs 100. Otherwise a missing or non-integer
                // entry gives 0. A tid that is not a string is skipped with a warning.
                JsonArray tidItemWeights = ULTool.getJsonArray(schemeGroup, "tidWeights", new JsonArray());
                JsonArray tidWeights = new JsonArray();
                for (int i = 0; i < tids.size(); i++) {
                    String tidValue;
                    try {
                        tidValue = tids.get(i).asString();
                    } catch (Exception e) {
                        Logger.warn(LOG_TAG,
                                "广告位【" + slotName + "】存在数据格式非法模板配置,请检查cop配置");
                        continue;
                    }
                    int tidWeight = 0;
                    if (tidItemWeights.size() == 0) {
                        tidWeight = 100;
                    } else {
                        try {
                            tidWeight = tidItemWeights.get(i).asInt();
                        } catch (Exception ignored) {
                        }
                    }
                    tidWeights.add(tidWeight);
                    if (!tidNames.contains(tidValue)) {
                        tidNames.add(tidValue);
                    }

                    ArrayList<String> slotTids = tidsBySlot.get(slotName);
                    if (slotTids == null) {
                        ArrayList<String> newList = new ArrayList<>();
                        newList.add(tidValue);
                        tidsBySlot.put(slotName, newList);
                    } else if (!slotTids.contains(tidValue)) {
                        slotTids.add(tidValue);
                    }

                    // 支持子键
                    if (subAids != null && subAids.size() > 0) {
                        for (JsonValue v : subAids) {
                            String key = ULTool.getStringValue(v, "");
                            ArrayList<String> list = tidsBySlot.get(key);
                            if (list == null) {
                                ArrayList<String> newList = new ArrayList<>();
                                newList.add(tidValue);
                                tidsBySlot.put(key, newList);
                            } else if (!list.contains(tidValue)) {
                                list.add(tidValue);
                            }
                        }
                    }
                }
                String expr = ULTool.getJsonString(schemeGroup, "exp", "");
                // Group weight defaults to 1 and the group expression to "".
                int weight = ULTool.getJsonInt(schemeGroup, "weight", 1);
                groupList.add(new TidGroup(tids, tidWeights, expr, weight, isBlackList));
            }
            AdvSlot slot = new AdvSlot(slotName, groupList);
            if (!advSlots.containsKey(slotName)) {
                advSlots.put(slotName, slot);
            }

            if (subAids != null && subAids.size() > 0) {
                for (JsonValue v : subAids) {
                    String key = ULTool.getStringValue(v, "");
                    // Each sub-aid gets a new AdvSlot over the same groupList instance, so all
                    // aliases share one set of groups. An alias name that already has a slot keeps
                    // it.
                    slot = new AdvSlot(key, groupList);
                    if (!advSlots.containsKey(key)) {
                        advSlots.put(key, slot);
                    }
                }
            }
        }

        // Inverts slot → tid → ad key into ad key → slots. For example, slot S with tid T, where T
        // has keys [A_1, B_2], gives A_1→[S] and B_2→[S]. Sub-aids appear here because tidsBySlot
        // holds them too.
        for (Map.Entry<String, ArrayList<String>> entry : tidsBySlot.entrySet()) {
            String slotName = entry.getKey();
            ArrayList<String> tids = entry.getValue();
            for (String tid : tids) {
                ArrayList<String> adKeys = adKeysByAdId.get(tid);
                if (adKeys == null) {
                    continue;
                }
                for (String adKey : adKeys) {
                    ArrayList<String> slotNames = slotsByAdKey.get(adKey);
                    if (slotNames == null) {
                        ArrayList<String> newList = new ArrayList<>();
                        newList.add(slotName);
                        slotsByAdKey.put(adKey, newList);
                    } else if (!slotNames.contains(slotName)) {
                        slotNames.add(slotName);
                    }
                }
            }
        }

        ArrayList<String> moduleNames = new ArrayList<>();
        Iterator<Map.Entry<String, ArrayList<AdvItem>>> itemStream = adItemsByTid.entrySet().iterator();
        while (itemStream.hasNext()) {
            Map.Entry<String, ArrayList<AdvItem>> itemEntry = itemStream.next();
            String tid = itemEntry.getKey();
            // A template no scheme names is only logged, and no objects are made for it.
            if (!tidNames.contains(tid)) {
                Logger.warn(LOG_TAG, "initAdv: tid " + tid + " no advId use");
            } else {
                // The module class is looked up by name under cn.norrovia.module.sdk. A missing class
                // skips every item of that template.
                String className = "cn.norrovia.module.sdk." + moduleNameByTid.get(tid);
                Class<?> clazz;
                try {
                    //反射拿到的class
                    clazz = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    Logger.warn(LOG_TAG,
                            "initAdv: class " + className + "not found ,continue");
                    continue;
                }
                Iterator<AdvItem> itemIter = itemEntry.getValue().iterator();
                while (itemIter.hasNext()) {
                    AdvItem item = itemIter.next();
                    String adKey = item.getModuleName() + "_" + item.getArg();
                    // An ad key already cached, from another template or an earlier run, reuses
                    // its object. It is added only to this tid's list, because the channel and
                    // native lists got it when it was made.
                    if (advObjectCache.containsKey(adKey)) {
                        Logger.warn(LOG_TAG,
                                "initAdv: class " + className + " already init,continue");
                        //直接将模块对象添加到slot中
                        ULAdvObjectBase cachedObject = (ULAdvObjectBase) advObjectCache.get(adKey);

                        ArrayList<ULAdvObjectBase> slotObjects = advObjectsBySlot.get(tid);
                        if (slotObjects == null) {
                            ArrayList<ULAdvObjectBase> newList = new ArrayList<>();
                            newList.add(cachedObject);
                            advObjectsBySlot.put(tid, newList);
                        } else if (!slotObjects.contains(cachedObject)) {
                            slotObjects.add(cachedObject);
                        }
                    } else {
                        try {
                            // The ad class needs a public constructor taking the arg String. The
                            // object is cached under its ad key before the other registrations.
                            Object instance = clazz
                                    .getConstructor(String.class).newInstance(item.getArg());
                            advObjectCache.put(adKey, instance);
                            ULAdvObjectBase advObject = (ULAdvObjectBase) instance;
                            // The object's own module name goes into moduleNames, and
                            // initModuleClasses later builds main class names from it.
                            String moduleName = advObject.getModuleName();
                            if (!moduleNames.contains(moduleName)) {
                                moduleNames.add(moduleName);
                            }
                            ArrayList<ULAdvObjectBase> channelObjects = advObjectsByChannel.get(moduleName);
                            if (channelObjects == null) {
                                ArrayList<ULAdvObjectBase> newList = new ArrayList<>();
                                newList.add(advObject);
                                advObjectsByChannel.put(moduleName, newList);
                            } else if (!channelObjects.contains(advObject)) {
                                channelObjects.add(advObject);
                            }
                            ArrayList<ULAdvObjectBase> slotObjects = advObjectsBySlot.get(tid);
                            if (slotObjects == null) {
                                ArrayList<ULAdvObjectBase> newList = new ArrayList<>();
                                newList.add(advObject);
                                advObjectsBySlot.put(tid, newList);
                            } else if (!slotObjects.contains(advObject)) {
                                slotObjects.add(advObject);
                            }
                            if (advObject instanceof ULAdvNativeObjectBase) {
                                String nativeAdType = advObject.getAdKind();
                                ArrayList<ULAdvNativeObjectBase> nativeObjects = nativeObjectsByType.get(nativeAdType);
                                if (nativeObjects == null) {
                                    ArrayList<ULAdvNativeObjectBase> newList = new ArrayList<>();
                                    newList.add((ULAdvNativeObjectBase) advObject);
                                    nativeObjectsByType.put(nativeAdType, newList);
                                } else if (!nativeObjects.contains(advObject)) {
                                    nativeObjects.add((ULAdvNativeObjectBase) advObject);
                                }
                            }
                            // An init result already stored for this channel is passed on right
                            // away. Otherwise the object gets nothing here.
                            Boolean channelState = initStateByChannel.get(moduleName);
                            if (channelState != null) {
                                advObject.receiveMainClassInitState(channelState);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.warn(LOG_TAG,
                                    "initModuleClass: create obj error:" + e.getMessage());
                        }
                    }
                }
            }
        }

        // Grouping by kind runs over the whole cache after creation, so objects from earlier runs
        // are included.
        Iterator<Map.Entry<String, Object>> objectStream = advObjectCache.entrySet().iterator();
        while (objectStream.hasNext()) {
            ULAdvObjectBase ad = (ULAdvObjectBase) objectStream.next().getValue();
            ArrayList<ULAdvObjectBase> kindObjects = advObjectsByAdType.get(ad.getAdKind());
            if (kindObjects == null) {
                ArrayList<ULAdvObjectBase> newList = new ArrayList<>();
                newList.add(ad);
                advObjectsByAdType.put(ad.getAdKind(), newList);
            } else if (!kindObjects.contains(ad)) {
                kindObjects.add(ad);
            }
        }

        // 更新广告位
        Iterator<Map.Entry<String, AdvSlot>> slotIter = advSlots.entrySet().iterator();
        while (slotIter.hasNext()) {
            // Slots are refreshed only now, after their templates' objects exist.
            slotIter.next().getValue().refresh();
        }

        // Module main objects are created after the ad objects and before the scheduler starts.
        // initialized is set last, so a thrown exception leaves it false.
        initModuleClasses(moduleNames);
        SlotScheduler scheduler = SlotScheduler.getInstance();
        scheduler.prepare();
        scheduler.start();
        initialized = true;
    }

    /**
     * Builds each base key from 12 kinds × 4 actions, plus 4 atypeall keys, plus 4 for each
     * template, and stores every one in 5 prefix forms. With 3 templates that is 64 base keys and
     * 320 statKeys. Once statKeys is filled, later calls return at once.
     */
    private static void buildStatKeys(JsonObject templateCfgs) {
        if (statKeys.size() != 0) {
            return;
        }

        ArrayList<String> baseStatKeys = new ArrayList<>();
        AdKind[] adKindArray = AdKind.values();
        ReportAction[] actionArray = ReportAction.values();
        for (AdKind adKind : adKindArray) {
            String adKindName = adKind.name();
            for (ReportAction action : actionArray) {
                // For example, kind video with action sc gives "atypevideo.sc".
                String statKey = String.format("%s%s%s%s", ATYPE_KEY_PREFIX, adKindName, KEY_SEPARATOR, action.name());
                baseStatKeys.add(statKey);
            }
        }
        for (ReportAction action : actionArray) {
            String statKey = String.format("%s%s%s%s", ATYPE_KEY_PREFIX, "all", KEY_SEPARATOR, action.name());
            baseStatKeys.add(statKey);
        }
        for (int i = 0; i < templateCfgs.names().size(); i++) {
            String templateName = templateCfgs.names().get(i);
            for (ReportAction action : actionArray) {
                String statKey = String.format("%s%s%s%s", TID_KEY_PREFIX, templateName, KEY_SEPARATOR, action.name());
                baseStatKeys.add(statKey);
            }
        }

        for (int i = 0; i < baseStatKeys.size(); i++) {
            String statKey = baseStatKeys.get(i);
            // Only the bare base key is reset to 0 in statCounters. Prefixed counts stay in
            // AdvStatStore.
            AdvManager.statCounters.put(statKey, 0L);
            // 添加时间前缀，便于后面进行统计
            for (StatPrefix prefix : StatPrefix.values()) {
                String keyWithPrefix;
                if (prefix == StatPrefix.nil) {
                    keyWithPrefix = statKey;
                } else {
                    // Prefix d turns "atypevideo.sc" into "datypevideo.sc", and nil adds the key
                    // unchanged.
                    keyWithPrefix = prefix.name() + statKey;
                }
                statKeys.add(keyWithPrefix);
            }
        }
    }

    /**
     * Looks up the two string resources by name through ResourceUtils and overwrites the static
     * messages.
     */
    public static void loadMessages() {
        AdvManager.resultFailedMsg =
                NorroVia.getApplication().getString(ResourceUtils.getStringId(NorroVia.getApplication(), "ul_adv_result_msg_failed"));
        AdvManager.videoNotFinishedMsg =
                NorroVia.getApplication().getString(ResourceUtils.getStringId(NorroVia.getApplication(), "ul_adv_video_play_failed_msg"));
    }

    /* 初始化模块 */
    private static void initModuleClasses(ArrayList<String> moduleNames) {

        // For each module name it loads cn.norrovia.module.sdk.<name> and builds it with a public
        // no-arg constructor. The class is put in loadedClassMap before construction, so a module
        // whose constructor failed is not tried again on a later run.
        for (String name : moduleNames) {
            //反射的这个class全称路径（包名+类名）
            String className = "cn.norrovia.module.sdk." + name;
            Class<?> clazz;
            try {
                //反射拿到的class
                clazz = Class.forName(className);
                if (!loadedClassMap.containsKey(name)) {
                    loadedClassMap.put(name, clazz);
                } else {
                    Logger.warn(LOG_TAG,
                            "initModuleClass: class " + className + " already init,continue");
                    continue;
                }

            } catch (ClassNotFoundException e) {
                Logger.warn(LOG_TAG,
                        "initModuleClass: class " + className + "not found ,continue");
                continue;
            }
            try {
                //反射拿到的构造方法
                Object moduleObject = clazz.getConstructor().newInstance();
                loadedModuleObjects.put(name, moduleObject);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn(LOG_TAG,
                        "initModuleClass: create obj error:" + e.getMessage());
            }
        }
    }

    /**
     * Builds "<user id>_<cop_channel_id>" and checks for an exact match in a_sdk_adv_black_list.
     * An absent or empty list gives false.
     */
    public static boolean isBlackListUser() {
        String channelId = ULTool.getConfigString("cop_channel_id", "");
        final String currentUser = ULUserId.get(NorroVia.getApplication());
        String idWithChannel = currentUser + "_" + channelId;
        JsonArray blackList = ULTool.getJsonArray(
                ULTool.getMergedConfig(), "a_sdk_adv_black_list", null);
        if (blackList == null) {
            return false;
        } else if (!blackList.isEmpty()) {
            List<String> blackListEntries = ULTool.toStringList(blackList);
            if (blackListEntries != null && blackListEntries.contains(idWithChannel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the stored risk flag, which is false until setRiskUser stores true.
     */
    public static boolean isRiskUser() {
        return ConfigStore.getInstance().getBoolean(
                NorroVia.getApplication(), CONFIG_FILE_NAME, RISK_USER_STATUS_KEY, false);
    }

    /**
     * True as soon as any object of that kind is active. An unknown kind, or one with no objects,
     * gives false.
     */
    public static boolean hasReadyAdv(String adKind) {

        ArrayList<ULAdvObjectBase> advObjectList = advObjectsByAdType.get(adKind);
        if (advObjectList != null && advObjectList.size() > 0) {
            for (int i = 0; i < advObjectList.size(); i++) {
                ULAdvObjectBase advObject = advObjectList.get(i);
                if (advObject.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns with no event, stats or report when data.advId names no slot. Otherwise it
     * dispatches eventOnAdvClick, notifies the slot, counts cc and reports clicked. The native
     * title is cut to 6 characters, so "abcdefgh" becomes "abcdef".
     */
    public static void onAdvClick(String adKey, String msg, JsonObject cfgJson, JsonObject data) {
        String advId = ULTool.getJsonString(data, "advId", "");
        final AdvSlot slot = advSlots.get(advId);
        if (slot == null) {
            return;
        }
        EventBus.getInstance().dispatch("eventOnAdvClick", data);
        slot.onAdvClick(msg, data);
        recordAdvEvent(adKey, ReportAction.cc.name());
        ULAdvObjectBase obj = getAdvObject(adKey);
        if (obj != null) {
            String title = ULTool.getJsonString(cfgJson, "title", "");
            if (title.length() > 6) {
                title = title.substring(0, 6);
            }
            JsonObject result = new JsonObject();
            result.set("channelName", obj.getChannelName());
            result.set("advType", obj.getAdvType());
            result.set("reportType", ReportType.clicked.name());
            result.set("advParam", obj.getArg());
            result.set("nativeTitle", title);
            reportAdvEvent(data, result);
        }
    }

    /**
     * A close with no native config goes through the same path, with cfgJson null.
     */
    public static void onAdvClose(String adKey, JsonObject data) {
        onAdvObjectClose(adKey, null, data);
    }

    /**
     * Risk, close-time and unlock bookkeeping happen whenever the ad key is cached, even if the
     * advId has no slot. For a video, when neither config value is 0 and the close comes within
     * the duration after the last video show, the count goes up, and reaching the max stores the
     * risk flag. With duration 5000 and max 3, three such quick closes mark the user.
     */
    public static void onAdvObjectClose(String adKey, JsonObject cfgJson, JsonObject data) {
        ULAdvObjectBase advObjectBase = (ULAdvObjectBase) advObjectCache.get(adKey);
        if (advObjectBase != null) {
            String adKind = advObjectBase.getAdKind();
            if (AdKind.video.name().equals(adKind)) {
                long curTime = System.currentTimeMillis();
                if (!isRiskUser()) {
                    final int riskActionDuration = ULTool.getConfigInt(
                            "i_sdk_adv_video_adv_risk_action_duration", 0);
                    final int riskActionMaxCount = ULTool.getConfigInt(
                            "i_sdk_adv_video_adv_risk_action_max_count", 0);
                    if (riskActionDuration > 0 && riskActionMaxCount > 0
                            && curTime - lastVideoShowTime < riskActionDuration) {
                        riskActionCount++;
                        if (riskActionCount >= riskActionMaxCount) {
                            AdvTracker.getInstance().record(
                                    AdvTracker.getInstance().buildMessage(LOG_TAG, "onAdvObjectLifeCycleClose", "hit risk"));
                            setRiskUser(true);
                        }
                    }
                }
            }

            // This time starts the same-kind cool-down checked in checkCoolDown.
            lastCloseTimeByKind.put(adKind, System.currentTimeMillis());
            JsonObject lockData = new JsonObject();
            lockData.set("type", adKind);
            lockData.set("locked", false);
            // Releases the hot-splash lock for this kind that onAdvShow set.
            EventBus.getInstance().dispatch("eventChangeHotSplashLock", lockData);
        }
        final String advId = ULTool.getJsonString(data, "advId", "");
        final AdvSlot slot = advSlots.get(advId);
        if (slot == null) {
            return;
        }
        // The banner hide report is sent before the slot handles the close.
        reportBannerHide(adKey, data, cfgJson);
        slot.onAdvClose(data);
    }

    /**
     * The same text serves as the slot message and as the reported fail reason.
     */
    public static void onAdvFailed(String adKey, String msg, JsonObject data) {
        onAdvFailedWithReason(adKey, msg, msg, data);
    }

    /**
     * msg goes to the slot and reason goes into the statistics. After counting fc and reporting,
     * it also releases the hot-splash lock for the object's kind.
     */
    public static void onAdvFailedWithReason(String adKey, String msg, String reason, JsonObject data) {
        String advId = ULTool.getJsonString(data, "advId", "");
        final AdvSlot slot = advSlots.get(advId);
        if (slot == null) {
            return;
        }
        slot.onAdvFailed(msg, data);
        recordAdvEvent(adKey, ReportAction.fc.name());
        ULAdvObjectBase obj = getAdvObject(adKey);
        if (obj != null) {
            JsonObject result = new JsonObject();
            result.set("channelName", obj.getChannelName());
            result.set("advType", obj.getAdvType());
            result.set("reportType", ReportType.failed.name());
            result.set("failReason", reason);
            result.set("advParam", obj.getArg());
            reportAdvEvent(data, result);

            String adKind = obj.getAdKind();
            JsonObject lockData = new JsonObject();
            lockData.set("type", adKind);
            lockData.set("locked", false);
            EventBus.getInstance().dispatch("eventChangeHotSplashLock", lockData);
        }
    }

    /**
     * Reports a load request. It passes null as the request data and uses the object's kind when
     * getAdvType() is empty.
     */
    public static void onLoadAdvRequest(String adKey) {
        ULAdvObjectBase obj = getAdvObject(adKey);
        if (obj != null) {
            String adKind = obj.getAdKind();
            String advParam = obj.getArg();
            String channel = obj.getChannelName();
            String type = obj.getAdvType();
            if (type == null || "".equals(type)) {
                type = adKind;
            }
            JsonObject reportData = new JsonObject();
            reportData.set("channelName", channel);
            reportData.set("advType", type);
            reportData.set("reportType", ReportType.loadAdvRequest.name());
            reportData.set("advParam", advParam);
            reportAdvEvent(null, reportData);
        }
    }

    /**
     * Same as onLoadAdvRequest, but the report type is loadAdvFailed and it adds the fail reason.
     */
    public static void onLoadAdvFailed(String adKey, String reason) {
        ULAdvObjectBase obj = getAdvObject(adKey);
        if (obj != null) {
            String adKind = obj.getAdKind();
            String advParam = obj.getArg();
            String channel = obj.getChannelName();
            String type = obj.getAdvType();
            if (type == null || "".equals(type)) {
                type = adKind;
            }
            JsonObject reportData = new JsonObject();
            reportData.set("channelName", channel);
            reportData.set("advType", type);
            reportData.set("reportType", ReportType.loadAdvFailed.name());
            reportData.set("advParam", advParam);
            reportData.set("failReason", reason);
            reportAdvEvent(null, reportData);
        }
    }

    /**
     * Same as onLoadAdvRequest, with report type loadAdvSuccess.
     */
    public static void onLoadAdvSuccess(String adKey) {
        ULAdvObjectBase obj = getAdvObject(adKey);
        if (obj != null) {
            String adKind = obj.getAdKind();
            String advParam = obj.getArg();
            String channel = obj.getChannelName();
            String type = obj.getAdvType();
            if (type == null || "".equals(type)) {
                type = adKind;
            }
            JsonObject reportData = new JsonObject();
            reportData.set("channelName", channel);
            reportData.set("advType", type);
            reportData.set("reportType", ReportType.loadAdvSuccess.name());
            reportData.set("advParam", advParam);
            reportAdvEvent(null, reportData);
        }
    }

    /**
     * Order: eventOnAdvShow, the slot callback, the sc count, then the timestamps. The banner and
     * video show times feed reportBannerHide and the video risk check, and the hot-splash lock for
     * the kind is set.
     */
    public static void onAdvShow(String adKey, String msg, JsonObject data) {
        String advId = ULTool.getJsonString(data, "advId", "");
        final AdvSlot slot = advSlots.get(advId);
        if (slot == null) {
            return;
        }
        EventBus.getInstance().dispatch("eventOnAdvShow", data);

        slot.onAdvShow(msg, data);

        recordAdvEvent(adKey, ReportAction.sc.name());

        ULAdvObjectBase obj = getAdvObject(adKey);
        if (obj != null) {
            String kind = obj.getAdKind();
            if (AdKind.banner.name().equals(kind)) {
                lastBannerShowTime = System.currentTimeMillis();
            }
            if (AdKind.video.name().equals(kind)) {
                lastVideoShowTime = System.currentTimeMillis();
            }

            JsonObject lockData = new JsonObject();
            lockData.set("type", kind);
            lockData.set("locked", true);
            EventBus.getInstance().dispatch("eventChangeHotSplashLock", lockData);
        }
    }

    /**
     * Needs no slot. It counts rc and reports branchAdvRequest with the object's raw advType.
     */
    public static void onBannerShowRecord(String adKey, JsonObject extra) {
        recordAdvEvent(adKey, ReportAction.rc.name());
        ULAdvObjectBase obj = getAdvObject(adKey);
        if (obj != null) {
            JsonObject result = new JsonObject();
            result.set("channelName", obj.getChannelName());
            result.set("advType", obj.getAdvType());
            result.set("reportType", ReportType.branchAdvRequest.name());
            result.set("advParam", obj.getArg());
            reportAdvEvent(extra, result);
        }
    }

    /**
     * Counts fc and reports failed, using the kind when advType is empty. Unlike
     * onAdvFailedWithReason, it does not release the hot-splash lock.
     */
    public static void onAdvShowFailed(String adKey, String error, JsonObject info) {
        String advId = ULTool.getJsonString(info, "advId", "");
        final AdvSlot adSlot = advSlots.get(advId);
        if (adSlot == null) {
            return;
        }
        adSlot.onAdvShowFailed(info);
        recordAdvEvent(adKey, ReportAction.fc.name());
        ULAdvObjectBase obj = getAdvObject(adKey);
        if (obj != null) {
            String adKind = obj.getAdKind();
            String advType = obj.getAdvType();
            String reportedAdvType = adKind;
            if (advType != null && !"".equals(advType)) {
                reportedAdvType = advType;
            }
            JsonObject report = new JsonObject();
            report.set("channelName", obj.getChannelName());
            report.set("advType", reportedAdvType);
            report.set("reportType", ReportType.failed.name());
            report.set("failReason", error);
            report.set("advParam", obj.getArg());
            reportAdvEvent(info, report);
        }
    }

    /**
     * Dispatches eventOnAdvReward and notifies the slot. It reports success, which sets isSuccess
     * to "1", and adds no stat count.
     */
    public static void onAdvReward(String adKey, String msg, JsonObject cfgJson, JsonObject data) {
        String advId = ULTool.getJsonString(data, "advId", "");
        final AdvSlot slot = advSlots.get(advId);
        if (slot == null) {
            return;
        }
        EventBus.getInstance().dispatch("eventOnAdvReward", data);

        slot.onAdvReward(msg, data);
        ULAdvObjectBase obj = getAdvObject(adKey);
        if (obj != null) {
            String objTitle = ULTool.getJsonString(cfgJson, "title", "");
            if (objTitle.length() > 6) {
                objTitle = objTitle.substring(0, 6);
            }
            JsonObject result = new JsonObject();
            result.set("channelName", obj.getChannelName());
            result.set("advType", obj.getAdvType());
            result.set("reportType", ReportType.success.name());
            result.set("advParam", obj.getArg());
            result.set("nativeTitle", objTitle);
            reportAdvEvent(data, result);
        }
    }

    /**
     * Every slot is told about the updated ad key, and each slot decides whether it matters.
     */
    public static void onAdvSlotUpdate(String adKey) {
        for (Map.Entry<String, AdvSlot> stringAdvSlotEntry : advSlots.entrySet()) {
            stringAdvSlotEntry.getValue().onAdvUpdate(adKey);
        }
    }

    /**
     * Sends only this slot's state with empty userData. An unknown key sends nothing.
     */
    public static void reportAdvState(String key) {
        final AdvSlot slot = advSlots.get(key);
        if (slot == null) {
            return;
        }
        JsonObject result = new JsonObject();
        result.set(key, slot.getState());
        sendAdvStateResult(result, "");
    }

    /**
     * Uses the first showable banner. A native banner's data serves as cfgJson, so its title goes
     * into the hide report.
     */
    public static void onBannerHide() {
        ULAdvObjectBase adv = findShowableAdv(AdKind.banner.name());
        if (adv == null) {
            return;
        }
        JsonObject nativeData = null;
        if (adv instanceof ULAdvNativeObjectBase) {
            nativeData = ((ULAdvNativeObjectBase) adv).getNativeData();
        }
        reportBannerHide(adv.getObjectKey(), adv.getShowData(), nativeData);
    }

    /**
     * Restarts the banner show timer only when some banner object is active or native-active.
     */
    public static void onBannerShow() {
        ULAdvObjectBase adv = findShowableAdv(AdKind.banner.name());
        if (adv == null) {
            return;
        }
        lastBannerShowTime = System.currentTimeMillis();
    }

    /**
     * Flow: count the request, report totalAdvRequest unless this is a module self-check, find the
     * slot, refuse if an ad is already showing and cannot refresh, apply the slot rcd, and only
     * then call slot.open. Each refusal answers through sendOpenAdvResult with code 0.
     */
    public static void openAdv(JsonValue jsonValue) {
        advRequestCount++;
        JsonObject source = ULTool.getObjectValue(jsonValue, null);
        String advId = ULTool.getJsonString(source, "advId", "");
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(LOG_TAG, "openAdv", advId));

        // 非模块自查
        if (!ULTool.getJsonBoolean(source, "isModuleCheck", false)) {
            JsonObject result = new JsonObject();
            result.set("reportType", ReportType.totalAdvRequest.name());
            String type = getAdvType(advId);
            result.set("advType", type);
            reportAdvEvent(source, result);
        }

        final AdvSlot slot = advSlots.get(advId);
        if (slot == null) {
            Logger.warn(LOG_TAG, "广告位[" + advId + "]对应的advSlot不存在");
            // With no slot, the splash request goes straight to the main activity and other
            // requests get a failure reply.
            if (ULSplashActivity.advId.equals(advId)) {
                ULSplashActivity.startMainActivity();
            } else {
                sendOpenAdvResult(source, 0, resultFailedMsg);
            }
            return;
        }
        ShowingAd showingAdInfo = slot.getShowingAd();
        if (showingAdInfo != null) {
            String showingAdId = showingAdInfo.getAdKey();
            // 判断可刷新
            final ULAdvObjectBase showingAdv = getAdvObject(showingAdId);
            if (!showingAdv.canRefresh()) {
                Logger.warn(LOG_TAG, "广告位[" + advId + "]已有广告请求中或正在展示");
                sendOpenAdvResult(source, 0, resultFailedMsg);
                return;
            } else {
                Logger.info(LOG_TAG, String.format("广告位[%s]已有广告请求中或正在展示，但支持直接刷新广告，放通", advId));
            }
        }

        // With rcd 30000, a request 10000 ms after the last accepted one is refused. A refused
        // request does not move the timestamp, so the window always counts from the last accepted
        // request. The first request only records its time.
        Number cdTime = cdByAdId.get(advId);
        if (cdTime != null) {
            Number lastTime = lastRequestTimeByAdId.get(advId);
            long curTime = System.currentTimeMillis();
            if (lastTime != null) {
                if (curTime - lastTime.longValue() < cdTime.longValue()) {
                    Logger.warn(LOG_TAG, "广告位[" + advId + "]in cd");
                    sendOpenAdvResult(source, 0, resultFailedMsg);
                    return;
                }
            }
            lastRequestTimeByAdId.put(advId, curTime);
        }

        // The slot gets the raw message value and the request number from advRequestCount.
        slot.open(advRequestCount, jsonValue);
    }

    public static void pauseSound() {
        // Asks the game side to pause sound through the /c/pauseSound RPC.
        NorroViaManager.JsonRpcCall("/c/pauseSound", new JsonObject());
    }

    /**
     * Two gates for requesting an ad of kind adKind. The pre cool-down,
     * s_sdk_adv_<kind>_pre_cool_down, runs from the time last passed to setLastShowTime. The
     * same-kind cool-down, s_sdk_adv_<kind>_cool_down, runs from the last close of that kind. Both
     * are millisecond values read as strings, and a non-integer value counts as 0, which turns
     * that gate off.
     */
    public static boolean checkCoolDown(String adKind) {
        Logger.info(LOG_TAG, String.format("advType=%s", adKind));
        long curTime = System.currentTimeMillis();

        // 前置冷却时长
        final String configPreCoolDownKey = String.format("s_sdk_adv_%s_pre_cool_down", adKind);
        final String preCoolDownConf = ULTool.getConfigString(configPreCoolDownKey, "0");
        long preCoolDown = 0;
        try {
            // A value outside int range also fails to parse, so the pre cool-down is then 0.
            preCoolDown = Integer.parseInt(preCoolDownConf);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // With a pre cool-down of 5000 set at time t, a check at t+3000 sees 3000 < 5000 and
        // refuses.
        long preCoolDownTime = curTime - lastCoolDownStart;
        if (preCoolDownTime < preCoolDown) {
            String message = String.format("前置cd未过不能请求[%s]广告,"
                    + "cd=%s,duration=%s", adKind, preCoolDown, preCoolDownTime);
            Logger.warn(LOG_TAG, message);
            AdvTracker.getInstance().record(
                    AdvTracker.getInstance().buildMessage(LOG_TAG, "adCoolDownControl", message));
            return false;
        }

        // 同类型广告冷却时长
        final String coolDownKey = String.format("s_sdk_adv_%s_cool_down", adKind);
        final String coolDownConf = ULTool.getConfigString(coolDownKey, "0");
        long coolDown = 0;
        try {
            coolDown = Integer.parseInt(coolDownConf);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Long lastCloseTime = lastCloseTimeByKind.get(adKind);
        // A kind never closed passes whatever cool-down is set.
        if (lastCloseTime == null) {
            Logger.info(LOG_TAG, "通过冷却拦截");
            return true;
        } else {
            long duration = curTime - lastCloseTime;
            // With a cool-down of 10000 and a close at t, a check at t+12000 passes and one at
            // t+4000 does not.
            if (duration >= coolDown) {
                Logger.info(LOG_TAG, "通过冷却拦截");
                return true;
            }
            String message = String.format("cd未过不能请求[%s]广告,cd=%s,duration=%s", adKind, coolDown, duration);
            Logger.warn(LOG_TAG, message);
            AdvTracker.getInstance().record(
                    AdvTracker.getInstance().buildMessage(LOG_TAG, "adCoolDownControl", message));
            return false;
        }
    }

    /**
     * The tag falls back to advId when empty, and the group name comes from
     * s_sdk_common_base_adv_info. The position of each value in the posted array is what
     * postStatisticsData receives. The leading 3 and the empty twelfth field are passed unchanged.
     */
    public static void reportAdvEvent(JsonObject source, JsonObject report) {
        String channelName = ULTool.getJsonString(report, "channelName", "");
        String advType = ULTool.getJsonString(report, "advType", "");
        String reportType = ULTool.getJsonString(report, "reportType", "");
        String advParam = ULTool.getJsonString(report, "advParam", "");
        String failReason = ULTool.getJsonString(report, "failReason", "");
        String nativeTitle = ULTool.getJsonString(report, "nativeTitle", "");
        String showTime = ULTool.getJsonString(report, "showTime", "");
        String advId = ULTool.getJsonString(source, "advId", "");
        String groupName = getAdvGroupById(advId);
        String tag = ULTool.getJsonString(source, "tag", "");
        if ("".equals(tag) && !"".equals(advId)) {
            tag = advId;
        }
        String isSuccess = "";
        if ("success".equals(reportType)) {
            isSuccess = "1";
        }
        ULAccountTask.postStatisticsData(new String[]{String.valueOf(3), channelName, advType, reportType,
                failReason, groupName, advId, tag, nativeTitle, advParam, showTime, "", isSuccess});
    }

    /**
     * For ad key X_1 used by templates T1 and T2, a video with action sc adds 1 to tidT1.sc,
     * tidT2.sc, atypevideo.sc and atypeall.sc, both in statCounters and in the four prefixed
     * AdvStatStore counts. Slots showing the ad key are refreshed after updates, so their
     * conditions see the new counts.
     */
    private static void recordAdvEvent(String adKey, String reportAction) {
        ArrayList<String> tids = tidsByAdKey.get(adKey);
        if (tids != null && tids.size() > 0) {
            Iterator<String> tidIter = tids.iterator();
            while (tidIter.hasNext()) {
                String tid = tidIter.next();
                String key = String.format("%s.%s", TID_KEY_PREFIX + tid, reportAction);
                addCounterForAllTypes(key, 1);
                AdvManager.addStatCount(key, 1);
                AdvManager.refreshSlots(adKey);
            }
        }

        ULAdvObjectBase obj = getAdvObject(adKey);
        if (obj != null) {
            String adKind = obj.getAdKind();
            // 按广告类别·广告动作 构建key
            String key = String.format("%s.%s", ATYPE_KEY_PREFIX + adKind, reportAction);
            addCounterForAllTypes(key, 1);
            AdvManager.addStatCount(key, 1);
            // 按 广告动作 构建key
            key = String.format("%s.%s", ATYPE_KEY_PREFIX + "all", reportAction);
            addCounterForAllTypes(key, 1);
            AdvManager.addStatCount(key, 1);
            AdvManager.refreshSlots(adKey);
        }
    }

    /**
     * Reports only banners, giving whole seconds since lastBannerShowTime. It sends nothing if no
     * banner was ever shown, if more than 43200 s passed, or if under one second passed. For
     * example, 90500 ms gives showTime 90. lastBannerShowTime is not reset here.
     */
    public static void reportBannerHide(String adKey, JsonObject data, JsonObject cfgJson) {
        ULAdvObjectBase obj = getAdvObject(adKey);
        if (obj != null) {
            String objType = obj.getAdKind();
            if (AdKind.banner.name().equals(objType)) {
                if (lastBannerShowTime == 0) {
                    return;
                }
                long showTime = System.currentTimeMillis() - lastBannerShowTime;
                showTime /= 1000;
                if (showTime > 12 * 60 * 60) {
                    return;
                }
                if (showTime > 0) {
                    String objTitle = ULTool.getJsonString(cfgJson, "title", "");
                    if (objTitle.length() > 6) {
                        objTitle = objTitle.substring(0, 6);
                    }
                    JsonObject result = new JsonObject();
                    result.set("channelName", obj.getChannelName());
                    result.set("advType", obj.getAdvType());
                    result.set("reportType", ReportType.hide.name());
                    result.set("advParam", obj.getArg());
                    result.set("nativeTitle", objTitle);
                    result.set("showTime", String.valueOf(showTime));
                    reportAdvEvent(data, result);
                }
            }
        }
    }

    /**
     * Counts a failure only, with no slot callback and no report.
     */
    public static void onAdvFail(String adKey) {
        recordAdvEvent(adKey, ReportAction.fc.name());
    }

    /**
     * Sends nothing for module self-checks or the splash slot. Otherwise it echoes advId, tag and
     * userData from the request.
     */
    public static void sendClickAdvResult(JsonValue jsonValue, int code, String msg) {
        JsonObject source = ULTool.getObjectValue(jsonValue, null);
        if (ULTool.getJsonBoolean(source, "isModuleCheck", false)) {
            return;
        }
        String advId = ULTool.getJsonString(source, "advId", "");
        if (ULSplashActivity.advId.equals(advId)) {
            return;
        }
        String tag = ULTool.getJsonString(source, "tag", "");
        String userData = ULTool.getJsonString(source, "userData", "");
        JsonObject result = new JsonObject();
        result.add("code", code);
        result.add("msg", msg);
        result.add("advId", advId);
        result.add("tag", tag);
        result.add("userData", userData);
        NorroViaManager.JsonRpcCall("/c/clickAdvResult", result);
    }

    /**
     * Refreshes every slot that can show this ad key and skips names with no slot.
     */
    public static void refreshSlots(String adKey) {
        ArrayList<String> list = slotsByAdKey.get(adKey);
        if (list != null) {
            Iterator<String> iter = list.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                final AdvSlot slot = advSlots.get(key);
                if (slot == null) {
                    continue;
                }
                slot.refresh();
            }
        }
    }

    /**
     * Has no module self-check skip; only the splash slot is skipped.
     */
    public static void sendClickNativeAdvResult(JsonObject source, int code, String msg) {
        String advId = ULTool.getJsonString(source, "advId", "");
        if (ULSplashActivity.advId.equals(advId)) {
            return;
        }
        String tag = ULTool.getJsonString(source, "tag", "");
        String nativeType = ULTool.getJsonString(source, "nativeType", "");
        String userData = ULTool.getJsonString(source, "userData", "");
        JsonObject result = new JsonObject();
        result.add("code", code);
        result.add("msg", msg);
        result.add("advId", advId);
        result.add("nativeType", nativeType);
        result.add("userData", userData);
        result.add("tag", tag);
        NorroViaManager.JsonRpcCall("/c/clickNativeAdvResult", result);
    }

    /**
     * An empty or null expression is true. The expression is tokenized by parseExpression, known
     * stat keys are replaced by their counts, and the token list is evaluated from its end with
     * number, boolean and pending-logic stacks. If no comparison ever pushes a boolean, the result
     * is true.
     */
    public static boolean evalAdvCondition(String expression) {
        if (expression == null || expression.isEmpty()) {
            return true;
        }
        List<String> logicals = Arrays.asList(ExprOps.LOGICAL_OPERATORS);
        List<String> comparators = Arrays.asList(ExprOps.COMPARISON_OPERATORS);
        List<String> arithmetics = Arrays.asList(ExprOps.ARITHMETIC_OPERATORS);

        ArrayList<String> tokens = parseExpression(expression);
        ArrayList<String> resolvedTokens = new ArrayList<>();
        for (String token : tokens) {
            String resolved = token;
            // Bare keys start with the atype or tid prefix and fall into default, while prefixed
            // keys start with a StatPrefix name. A bare key missing from statCounters is added at
            // 0. Tokens that are not stat keys, such as literals, stay as written.
            if (statKeys.contains(token)) {
                String statPrefix = token.substring(0, 1);
                switch (statPrefix) {
                    case "d":
                    case "w":
                    case "m":
                    case "y":
                        resolved = String.valueOf(AdvStatStore.getInstance().getCount(token));
                        break;
                    default:
                        Long counter = statCounters.get(token);
                        if (counter == null) {
                            counter = 0L;
                            statCounters.put(token, counter);
                        }
                        resolved = String.valueOf(counter);
                        break;
                }
            }
            resolvedTokens.add(resolved);
        }

        Stack<Integer> numberStack = new Stack<>();
        Stack<Boolean> booleanStack = new Stack<>();
        Stack<String> logicalStack = new Stack<>();
        int m;
        int n;
        // Tokens are read from last to first. An operator pops the top as n and the next as m, and
        // a missing operand counts as 0. For tokens [op, 3, 5] with op a comparison, 5 then 3 are
        // pushed, and ExprOps.compare(3, 5, op) is pushed onto the boolean stack.
        for (int i = resolvedTokens.size() - 1; i >= 0; i--) {
            String sym = resolvedTokens.get(i);
            // Only all-digit tokens count as numbers, and each must fit in an int for
            // Integer.valueOf.
            if (sym.matches("^[0-9]*$")) {
                numberStack.push(Integer.valueOf(sym));
            } else if (arithmetics.contains(sym)) {
                m = 0;
                n = 0;
                if (numberStack.size() > 0) {
                    n = numberStack.pop();
                }
                if (numberStack.size() > 0) {
                    m = numberStack.pop();
                }
                Integer result = ExprOps.calc(n, m, sym);
                numberStack.push(result);
            } else if (comparators.contains(sym)) {
                m = 0;
                n = 0;
                // Before a new comparison, two waiting booleans and a pending logical operator are
                // combined, so chained conditions fold as the scan goes.
                if (booleanStack.size() > 1) {
                    if (logicalStack.size() > 0) {
                        boolean result = ExprOps.logic(booleanStack.pop(), booleanStack.pop(), logicalStack.pop());
                        booleanStack.push(result);
                    }
                }
                if (numberStack.size() > 0) {
                    n = numberStack.pop();
                }
                if (numberStack.size() > 0) {
                    m = numberStack.pop();
                }
                boolean result = ExprOps.compare(n, m, sym);
                booleanStack.push(result);

            } else if (logicals.contains(sym)) {
                // A logical operator combines two booleans right away if they exist, and otherwise
                // waits on logicalStack.
                if (booleanStack.size() > 1) {
                    boolean p = booleanStack.pop();
                    boolean q = booleanStack.pop();
                    boolean result = ExprOps.logic(p, q, sym);
                    booleanStack.push(result);
                } else {
                    logicalStack.push(sym);
                }
            }
        }

        // At most one pending logical operator is applied after the scan.
        if (logicalStack.size() > 0) {
            if (booleanStack.size() > 1) {
                boolean left = booleanStack.pop();
                boolean right = booleanStack.pop();
                String op = logicalStack.pop();
                boolean result = ExprOps.logic(left, right, op);
                booleanStack.push(result);
            }
        }

        if (booleanStack.empty()) {
            return true;
        }
        return booleanStack.pop();
    }

    /**
     * Same skips as the click result: module self-checks and the splash slot send nothing.
     */
    public static void sendCloseAdvResult(JsonValue jsonValue, int code, String msg) {
        JsonObject source = ULTool.getObjectValue(jsonValue, null);
        if (ULTool.getJsonBoolean(source, "isModuleCheck", false)) {
            return;
        }
        String advId = ULTool.getJsonString(source, "advId", "");
        if (ULSplashActivity.advId.equals(advId)) {
            return;
        }
        String tag = ULTool.getJsonString(source, "tag", "");
        String userData = ULTool.getJsonString(source, "userData", "");
        JsonObject result = new JsonObject();
        result.add("code", code);
        result.add("msg", msg);
        result.add("advId", advId);
        result.add("tag", tag);
        result.add("userData", userData);
        NorroViaManager.JsonRpcCall("/c/closeAdvResult", result);
    }

    /**
     * Only checks that the slot exists. It dispatches eventClickNativeAdv with the raw value and
     * replies code 1 whatever the listeners do.
     */
    public static void clickNativeAdv(JsonValue jsonValue) {
        JsonObject source = ULTool.getObjectValue(jsonValue, null);
        String advId = ULTool.getJsonString(source, "advId", "");
        final AdvSlot slot = advSlots.get(advId);
        int code = 0;
        String msg = slotNotFoundMsg;
        if (slot != null) {
            EventBus.getInstance().dispatch("eventClickNativeAdv", jsonValue);
            code = 1;
            msg = clickSuccessMsg;
        }
        AdvManager.sendClickNativeAdvResult(source, code, msg);
    }

    /**
     * Sent for every call, with no module self-check or splash skip.
     */
    public static void sendCloseAllAdvByTypeResult(JsonValue jsonValue, int code, String msg) {
        JsonObject source = ULTool.getObjectValue(jsonValue, null);
        String type = ULTool.getJsonString(source, "type", "");
        String userData = ULTool.getJsonString(source, "userData", "");
        JsonObject result = new JsonObject();
        result.add("code", code);
        result.add("msg", msg);
        result.add("type", type);
        result.add("userData", userData);
        NorroViaManager.JsonRpcCall("/c/closeAllAdvByTypeResult", result);
    }

    /**
     * Closes the slot's showing ad. An unknown slot, a slot with nothing showing, or a native
     * showing ad gets code 0 and slot.close is not called. Native ads close through
     * closeNativeAdv.
     */
    public static void playAdv(JsonValue jsonValue) {
        JsonObject source = ULTool.getObjectValue(jsonValue, null);
        String advId = ULTool.getJsonString(source, "advId", "");
        final AdvSlot slot = advSlots.get(advId);
        if (slot == null) {
            sendCloseAdvResult(jsonValue, 0, slotNotFoundMsg);
            return;
        }
        if (slot.getShowingAd() == null) {
            sendCloseAdvResult(jsonValue, 0, slotNoAdMsg);
            return;
        }
        String showingAdId = slot.getShowingAd().getAdKey();
        ULAdvObjectBase advObject = getAdvObject(showingAdId);
        if (advObject != null) {
            if (advObject instanceof ULAdvNativeObjectBase) {
                sendCloseAdvResult(jsonValue, 0, slotNoAdMsg);
                return;
            }
        }
        slot.close(jsonValue);
    }

    /**
     * Echoes advId, tag, nativeType and userData with no skips.
     */
    public static void sendCloseNativeAdvResult(JsonObject source, int code, String msg) {
        String advId = ULTool.getJsonString(source, "advId", "");
        String tag = ULTool.getJsonString(source, "tag", "");
        String nativeType = ULTool.getJsonString(source, "nativeType", "");
        String userData = ULTool.getJsonString(source, "userData", "");
        JsonObject result = new JsonObject();
        result.add("code", code);
        result.add("msg", msg);
        result.add("nativeType", nativeType);
        result.add("advId", advId);
        result.add("userData", userData);
        result.add("tag", tag);
        NorroViaManager.JsonRpcCall("/c/closeNativeAdvResult", result);
    }

    /**
     * Closes the showing ad of every slot listed for the type. It writes each slot's advId into
     * the request object before closing, so one object is reused for all slots. Any non-empty list
     * replies code 1, even if no slot had an ad showing.
     */
    public static void closeAllAdvByType(JsonValue jsonValue) {
        JsonObject source = ULTool.getObjectValue(jsonValue, null);
        String type = ULTool.getJsonString(source, "type", "");
        ArrayList<String> adIds = showingAdIdsByType.get(type);
        int code = 0;
        String msg = noShowForTypeMsg;
        if (adIds != null && adIds.size() != 0) {
            Iterator<String> iterator = adIds.iterator();
            while (iterator.hasNext()) {
                String adId = iterator.next();
                final AdvSlot slot = advSlots.get(adId);
                if (slot == null) {
                    continue;
                }
                if (slot.getShowingAd() == null) {
                    continue;
                }
                ULAdvObjectBase advObject = getAdvObject(slot.getShowingAd().getAdKey());
                if (advObject != null) {
                    source.add("advId", adId);
                    if (advObject instanceof ULAdvNativeObjectBase) {
                        ((ULAdvNativeObjectBase) advObject).closeNative(source);
                    } else {
                        slot.close(source);
                    }
                }
            }
            code = 1;
            msg = closeSuccessMsg;
        }
        AdvManager.sendCloseAllAdvByTypeResult(jsonValue, code, msg);
    }

    /**
     * Reads the expression right to left. Operand characters are prepended into operand, and up to
     * two adjacent symbol characters form one operator. Operands go to outputStack and operators
     * wait on operatorStack, and "(" moves waiting operators to output back to the matching ")".
     * Remaining operators follow at the end, and popping outputStack gives the returned order.
     * Spaces are skipped.
     */
    private static ArrayList<String> parseExpression(String expression) {
        ArrayList<String> tokens = new ArrayList<>();
        String operand = "";
        String operator = "";
        Stack<String> operatorStack = new Stack<>();
        Stack<String> outputStack = new Stack<>();
        // i runs down to -1 so that the leftmost operand is still pushed after the last character.
        for (int i = expression.length() - 1; i >= -1; i--) {
            if (i == -1) {
                if (!operand.isEmpty()) {
                    outputStack.push(operand);
                }
                break;
            }
            final String curSym = expression.substring(i, i + 1);
            do {
                if (" ".equals(curSym)) {
                    break;
                }
                // 符号
                if (Arrays.asList(ExprOps.SYMBOLS).contains(curSym)) {
                    if (!operand.isEmpty()) {
                        outputStack.push(operand);
                        operand = "";
                    }
                    // 符号链的值入栈
                    if (")".equals(operator)) {
                        operatorStack.push(operator);
                        operator = "";
                    }

                    // 遇到(时弹栈到)
                    if ("(".equals(operator)) {
                        boolean bContinue = true;
                        while (bContinue) {
                            if (operatorStack.empty()) {
                                bContinue = false;
                                break;
                            }
                            String tmpSym = operatorStack.pop();
                            if (")".equals(tmpSym)) {
                                bContinue = false;
                                break;
                            }
                            outputStack.push(tmpSym);
                        }
                        operator = "";
                    }
                    // 考虑符合边界问题，最多同时存在两个符合
                    if (operator.length() < 2) {
                        // Prepended because the scan runs backwards. Scanning ">=" reads "=" first
                        // and then gives ">=".
                        operator = String.format("%s%s", curSym, operator);
                        break;
                    }
                    operatorStack.push(operator);
                    operator = "";
                    break;
                }
                // 遇到非符号字符时，先把已汇总的符号入栈
                if (!operator.isEmpty()) {
                    if ("(".equals(operator)) {
                        boolean bContinue = true;
                        while (bContinue) {
                            if (operatorStack.empty()) {
                                bContinue = false;
                                break;
                            }
                            String tmpSym = operatorStack.pop();
                            if (")".equals(tmpSym)) {
                                bContinue = false;
                                break;
                            }
                            outputStack.push(tmpSym);
                        }
                    }
                    operatorStack.push(operator);
                    operator = "";
                }
                operand = String.format("%s%s", curSym, operand);
            } while (false);
        }

        while (!operatorStack.empty()) {
            outputStack.push(operatorStack.pop());
        }

        // 输出最终队列结构
        while (!outputStack.empty()) {
            tokens.add(outputStack.pop());
        }
        return tokens;
    }

    /**
     * Results are skipped for module self-checks and for the splash slot, whose failed request
     * goes on to the main activity. type and rewardType are sent only on success (code 1), with
     * type mapped through toSlotType.
     */
    public static void sendOpenAdvResult(JsonObject source, int code, String msg) {
        if (ULTool.getJsonBoolean(source, "isModuleCheck", false)) {
            return;
        }
        String advId = ULTool.getJsonString(source, "advId", "");
        if (ULSplashActivity.advId.equals(advId)) {
            // A failed splash request moves on to the main activity; a successful one sends no
            // reply.
            if (code == 0) {
                ULSplashActivity.startMainActivity();
            }
            return;
        }
        String userData = ULTool.getJsonString(source, "userData", "");
        String tag = ULTool.getJsonString(source, "tag", "");
        JsonObject result = new JsonObject();
        result.add("code", code);
        result.add("msg", msg);
        result.add("advId", advId);
        result.add("userData", userData);
        result.add("tag", tag);
        if (code == 1) {
            String type = ULTool.getJsonString(source, "type", "");
            String outParam = ULTool.getJsonString(source, "rewardType", "");
            result.add("type", toSlotType(type));
            result.add("rewardType", outParam);
        }
        NorroViaManager.JsonRpcCall("/c/openAdvResult", result);
    }

    /**
     * The value must be a JSON object because asObject is called directly. As with clickNativeAdv,
     * the reply is code 1 whenever the slot exists.
     */
    public static void closeNativeAdv(JsonValue jsonValue) {
        JsonObject source = ULTool.getObjectValue(jsonValue.asObject(), null);
        String advId = ULTool.getJsonString(source, "advId", "");
        final AdvSlot slot = advSlots.get(advId);
        int code = 0;
        String msg = slotNotFoundMsg;
        if (slot != null) {
            EventBus.getInstance().dispatch("eventCloseNativeAdv", jsonValue);
            code = 1;
            msg = closeSuccessMsg;
        }
        AdvManager.sendCloseNativeAdvResult(source, code, msg);
    }

    /**
     * Has no module self-check skip. nativeData is always sent, and type and rewardType are added
     * only when code is 1.
     */
    public static void sendOpenNativeAdvResult(JsonObject source, String nativeType, int code, String msg, JsonObject nativeData) {
        String advId = ULTool.getJsonString(source, "advId", "");
        if (ULSplashActivity.advId.equals(advId)) {
            return;
        }
        String userData = ULTool.getJsonString(source, "userData", "");
        String tag = ULTool.getJsonString(source, "tag", "");
        JsonObject result = new JsonObject();
        result.add("code", code);
        result.add("msg", msg);
        result.add("nativeType", nativeType);
        result.add("nativeData", nativeData);
        result.add("advId", advId);
        result.add("userData", userData);
        result.add("tag", tag);
        if (code == 1) {
            String type = ULTool.getJsonString(source, "type", "");
            String outParam = ULTool.getJsonString(source, "rewardType", "");
            result.add("type", toSlotType(type));
            result.add("rewardType", outParam);
        }
        NorroViaManager.JsonRpcCall("/c/openNativeAdvResult", result);
    }

    /**
     * Acts only when the slot's showing object is a splash. It clears the object's show state and
     * the slot's showing ad so the slot can be opened again.
     */
    public static void onSplashDismiss(String advId) {
        final AdvSlot slot = advSlots.get(advId);
        if (slot == null) {
            return;
        }
        if (slot.getShowingAd() == null) {
            return;
        }
        ULAdvObjectBase advObject = getAdvObject(slot.getShowingAd().getAdKey());
        if (advObject == null) {
            return;
        }
        if (AdKind.splash.name().equals(advObject.getAdKind())) {
            advObject.setShowState(false);
            slot.setShowingAd(null);
        }
    }

    /**
     * Same skips and fields as the other result senders, over /c/rewardAdvResult.
     */
    public static void sendRewardAdvResult(JsonValue jsonValue, int code, String msg) {
        JsonObject source = ULTool.getObjectValue(jsonValue, null);
        if (ULTool.getJsonBoolean(source, "isModuleCheck", false)) {
            return;
        }
        String advId = ULTool.getJsonString(source, "advId", "");
        if (ULSplashActivity.advId.equals(advId)) {
            return;
        }
        String userData = ULTool.getJsonString(source, "userData", "");
        String tag = ULTool.getJsonString(source, "tag", "");
        JsonObject result = new JsonObject();
        result.add("code", code);
        result.add("msg", msg);
        result.add("advId", advId);
        result.add("userData", userData);
        result.add("tag", tag);
        NorroViaManager.JsonRpcCall("/c/rewardAdvResult", result);
    }

    /**
     * Same skips and fields as sendCloseAdvResult, over /c/sdkCloseAdvResult.
     */
    public static void sendSdkCloseAdvResult(JsonValue jsonValue, int code, String msg) {
        JsonObject source = ULTool.getObjectValue(jsonValue, null);
        if (ULTool.getJsonBoolean(source, "isModuleCheck", false)) {
            return;
        }
        String advId = ULTool.getJsonString(source, "advId", "");
        if (ULSplashActivity.advId.equals(advId)) {
            return;
        }
        String tag = ULTool.getJsonString(source, "tag", "");
        String userData = ULTool.getJsonString(source, "userData", "");
        JsonObject result = new JsonObject();
        result.add("code", code);
        result.add("msg", msg);
        result.add("advId", advId);
        result.add("tag", tag);
        result.add("userData", userData);
        NorroViaManager.JsonRpcCall("/c/sdkCloseAdvResult", result);
    }

    /**
     * Removes the first matching id. An unknown type does nothing.
     */
    public static void removeTypeAdId(String type, String adId) {
        ArrayList<String> adIds = showingAdIdsByType.get(type);
        if (adIds != null) {
            adIds.remove(adId);
        }
    }

    public static void resumeSound() {
        // Asks the game side to resume sound through the /c/resumeSound RPC.
        NorroViaManager.JsonRpcCall("/c/resumeSound", new JsonObject());
    }

    /**
     * Takes a template name and returns its objects' keys. It returns null, not an empty list,
     * when there are none.
     */
    public static ArrayList<String> getAdIdsBySlot(String tid) {
        ArrayList<String> adIds = new ArrayList<>();
        ArrayList<ULAdvObjectBase> list = advObjectsBySlot.get(tid);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                adIds.add(list.get(i).getObjectKey());
            }
        } else {
            return null;
        }
        return adIds;
    }

    /**
     * Sets the reference time for the pre cool-down in checkCoolDown. Per-kind close times are
     * kept separately in lastCloseTimeByKind.
     */
    public static void setLastShowTime(long val) {
        lastCoolDownStart = val;
    }

    /**
     * Returns null for keys that initAdv did not cache.
     */
    public static ULAdvObjectBase getAdvObject(String key) {
        Object obj = advObjectCache.get(key);
        if (obj != null) {
            return (ULAdvObjectBase) obj;
        }
        return null;
    }

    /**
     * Stores the flag in ConfigStore, so isRiskUser keeps the value across restarts.
     */
    public static void setRiskUser(boolean riskUser) {
        ConfigStore.getInstance().putBoolean(
                NorroVia.getApplication(), CONFIG_FILE_NAME, RISK_USER_STATUS_KEY, riskUser);
    }


    /**
     * Returns the first object of the kind that is active, or a native object whose native data is
     * active. The loop over all entries matches the key exactly, so it finds the same list a
     * direct get would.
     */
    public static ULAdvObjectBase findShowableAdv(String adKind) {
        for (Map.Entry<String, ArrayList<ULAdvObjectBase>> entry : advObjectsByAdType.entrySet()) {
            String key = entry.getKey();
            if (!key.equals(adKind)) {
                continue;
            }
            ArrayList<ULAdvObjectBase> advObjects = entry.getValue();
            for (ULAdvObjectBase advObject : advObjects) {
                if (advObject.isActive()) {
                    return advObject;
                }
                // 检查原生广告
                if (advObject instanceof ULAdvNativeObjectBase) {
                    if (((ULAdvNativeObjectBase) advObject).isNativeActive()) {
                        return advObject;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds to the bare counter, starting a missing key at 0. Prefixed counts are not touched here.
     */
    public static void addStatCount(String key, long countAdd) {
        Long count = statCounters.get(key);
        if (count == null) {
            count = 0L;
        }
        count += countAdd;
        statCounters.put(key, count);
    }

    /**
     * Returns 3 when the key has no cached object.
     */
    public static int getAdvLevel(String objectKey) {
        ULAdvObjectBase ad = (ULAdvObjectBase) advObjectCache.get(objectKey);
        if (ad != null) {
            return ad.getLevel();
        } else {
            return 3;
        }
    }

    /**
     * Updates the four prefixed forms of the key in AdvStatStore. The bare form is updated
     * separately by addStatCount.
     */
    public static void addCounterForAllTypes(String key, long counterAdd) {
        AdvStatStore.getInstance().addCount(StatPrefix.d.name() + key, counterAdd);
        AdvStatStore.getInstance().addCount(StatPrefix.w.name() + key, counterAdd);
        AdvStatStore.getInstance().addCount(StatPrefix.m.name() + key, counterAdd);
        AdvStatStore.getInstance().addCount(StatPrefix.y.name() + key, counterAdd);
    }

    /**
     * Finds the slot whose showing ad key equals adId. HashMap order decides which slot is
     * returned if several match.
     */
    public static AdvSlot findSlotByAdId(String adId) {
        for (Map.Entry<String, AdvSlot> entry : advSlots.entrySet()) {
            final AdvSlot slot = entry.getValue();
            final ShowingAd shownAd = slot.getShowingAd();
            if (shownAd == null) {
                continue;
            }
            String showingAdId = shownAd.getAdKey();
            if (adId.equals(showingAdId)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Adds the id once per type.
     */
    public static void addTypeAdId(String type, String adId) {
        ArrayList<String> adIds = showingAdIdsByType.get(type);
        if (adIds == null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(adId);
            showingAdIdsByType.put(type, list);
        } else if (!adIds.contains(adId)) {
            adIds.add(adId);
        }
    }

    /**
     * Returns a state for every requested id, with 3 for ids that have no slot, and echoes
     * userData.
     */
    public static void getAdvStates(JsonValue jsonValue) {
        JsonObject source = ULTool.getObjectValue(jsonValue, null);
        String userData = ULTool.getJsonString(source, "userData", "");
        JsonArray adIds = ULTool.getJsonArray(source, "advIds", new JsonArray());
        JsonObject states = new JsonObject();
        Iterator<JsonValue> iterator = adIds.iterator();
        while (iterator.hasNext()) {
            String adId = ULTool.getStringValue(iterator.next(), "");
            final AdvSlot slot = advSlots.get(adId);
            int state = 3;
            if (slot != null) {
                state = slot.getState();
            }
            states.set(adId, state);
        }
        sendAdvStateResult(states, userData);
    }

    /**
     * Both getAdvStates and reportAdvState reply over this one RPC.
     */
    public static void sendAdvStateResult(JsonObject states, String userData) {
        JsonObject result = new JsonObject();
        result.add("states", states);
        result.add("userData", userData);
        NorroViaManager.JsonRpcCall("/c/getAdvStateResult", result);
    }

    /**
     * Returns the kind of the template's first object, assuming all objects of one template share
     * a kind, or null if the template has none.
     */
    public static String getSlotAdType(String tid) {
        ArrayList<ULAdvObjectBase> list = advObjectsBySlot.get(tid);
        if (list != null && list.size() > 0) {
            return list.get(0).getAdKind();
        }
        return null;
    }

    /**
     * Each member name of s_sdk_common_base_adv_info is a group, and its group array lists ids.
     * The first group containing the id wins. An empty array is skipped, but a member with no
     * group array ends the search with "".
     */
    public static String getAdvGroupById(String id) {
        JsonObject source = ULTool.getConfigObject("s_sdk_common_base_adv_info", null);
        if (source == null) {
            return "";
        }
        String groupName = "";
        Iterator<JsonObject.Member> iterator = source.iterator();
        outer:
        while (iterator.hasNext()) {
            JsonObject.Member member = iterator.next();
            String key = member.getName();
            JsonObject value = ULTool.getObjectValue(member.getValue(), null);
            JsonArray group = ULTool.getJsonArray(value, "group", null);
            if (group == null) {
                return "";
            }
            if (group.size() <= 0) {
                continue;
            }
            Iterator<JsonValue> groupIter = group.iterator();
            while (groupIter.hasNext()) {
                JsonValue jsonValue = groupIter.next();
                String groupEntry = ULTool.getStringValue(jsonValue, "");
                if (groupEntry.equals(id)) {
                    groupName = key;
                    break outer;
                }
            }
        }
        return groupName;
    }

    /**
     * Returns the matching group's entry. An id in no group looks up the "" member, which normally
     * gives null.
     */
    public static JsonObject getAdvInfo(String id) {
        JsonObject source = ULTool.getConfigObject("s_sdk_common_base_adv_info", null);
        if (source == null) {
            return null;
        }
        String groupName = getAdvGroupById(id);
        JsonObject value = ULTool.getJsonObject(source, groupName, null);
        if (value == null) {
            return null;
        }
        return value;
    }

    /**
     * The type field of the id's group entry, or "" when any step finds nothing.
     */
    public static String getAdvType(String id) {
        JsonObject source = ULTool.getConfigObject("s_sdk_common_base_adv_info", null);
        if (source == null) {
            return "";
        }
        String groupName = getAdvGroupById(id);
        JsonObject value = ULTool.getJsonObject(source, groupName, null);
        if (value == null) {
            return "";
        }
        return ULTool.getJsonString(value, "type", "");
    }

    /**
     * Maps embedded→embed, interstitial→inter and fullscreen→interVideo. Any other name passes
     * through unchanged, and null gives "".
     */
    public static String toAdKind(String slotType) {
        if (slotType == null) {
            return "";
        }
        if (SlotType.embedded.name().equals(slotType)) {
            return AdKind.embed.name();
        } else if (SlotType.interstitial.name().equals(slotType)) {
            return AdKind.inter.name();
        } else if (SlotType.fullscreen.name().equals(slotType)) {
            return AdKind.interVideo.name();
        }
        return slotType;
    }

    /**
     * The inverse of toAdKind. For example interVideo gives fullscreen, and banner comes back as
     * banner.
     */
    public static String toSlotType(String adKind) {
        if (adKind == null) {
            return "";
        }
        if (AdKind.embed.name().equals(adKind)) {
            return SlotType.embedded.name();
        } else if (AdKind.inter.name().equals(adKind)) {
            return SlotType.interstitial.name();
        } else if (AdKind.interVideo.name().equals(adKind)) {
            return SlotType.fullscreen.name();
        }
        return adKind;
    }

    /**
     * Returns the template's rewardType, or "show" for a template name it does not know.
     */
    public static String getAdvShowMode(String tid) {
        AdvTemplate data = templates.get(tid);
        if (data == null) {
            return StateType.show.name();
        }
        return data.getRewardType();
    }

}
