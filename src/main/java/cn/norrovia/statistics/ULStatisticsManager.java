/*
 * Turns game analytics events, passed around as string arrays whose first element is a numeric
 * type id, into JSON records and delivers them to a statistics endpoint. After init, each event is
 * either posted at once (fast upload) or handed to a write HandlerThread, which builds the record
 * and inserts it into StatisticsDb. A Timer then repeatedly asks a read HandlerThread to read
 * every stored row, delete those rows and post them as one JSON array; any post that fails or
 * finds no network is handed back to the write thread to be stored again. Events posted before
 * init are kept in a static list and flushed in order once init succeeds. A second timer, together
 * with appOnline, appOffline and appDestroy, turns foreground time into online-duration events and
 * tracks how long each started level has run, and appDestroy ends with release, after which init
 * can run again.
 */
package cn.norrovia.statistics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import cn.norrovia.statistics.entry.ULStatisticsBean;
import cn.norrovia.statistics.entry.ULStatisticsBuyActionInfo;
import cn.norrovia.statistics.entry.ULStatisticsCoinChangeInfo;
import cn.norrovia.statistics.entry.ULStatisticsCommonEventInfo;
import cn.norrovia.statistics.entry.ULStatisticsItemBuyInfo;
import cn.norrovia.statistics.entry.ULStatisticsLevelCompleteInfo;
import cn.norrovia.statistics.entry.ULStatisticsLevelStartInfo;
import cn.norrovia.statistics.entry.ULStatisticsVideoPointEventInfo;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import sdk.support.core.AppInfo;
import sdk.support.core.HttpRequest;
import sdk.support.core.Logger;
import sdk.support.core.StatisticsDb;
import sdk.support.core.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用的统计主类
 */
public class ULStatisticsManager {
    private static final String TAG = "ULStatisticsManager";
    /**
     * Code used on both handlers with different meanings: on the read handler it means read,
     * delete and post the stored rows; on the write handler it means store again a JSON array
     * string found under "upDataStr". Code 1 on the write handler builds and stores one event from
     * "postDataArray".
     */
    private static final int MSG_UPLOAD = 0;

    /**
     * Millisecond timestamps from System.currentTimeMillis; resumeTime is also moved forward on
     * every online-timer tick, so each tick reports only the time since the previous one.
     */
    private static long resumeTime; //应用恢复时间
    private static long pauseTime;//应用暂停时间
    private static String gameId; // 游戏id
    /**
     * Set by buildJson when a type 1 (game start) record is built, as a GMT+8 formatted string;
     * type 6 duration records and appDestroy carry it.
     */
    private static String gameStartTime; // 游戏开始时间
    /**
     * Chooses in sendRequest between an encrypted byte body and a plain form field named "updata".
     */
    private static boolean encrypt; // 发送数据是否加密
    private static String deviceId; // 设备id
    private static String channelId; // app渠道
    /**
     * Taken from the config, or from the app's version name when the config leaves it empty.
     */
    private static String copVersion; // 游戏版本
    private static String sdkVersion; // sdk版本号
    private static String startTime;
    private static String postAddress;
    private static String secret;
    /**
     * When true, events skip the database and go straight to sendRequest on the caller's thread;
     * only failed posts then reach the database.
     */
    private static boolean fastUpload;
    /**
     * When true, init requires a secret and sendRequest adds it as a header.
     */
    private static boolean third;
    private static String unusedText;
    private static boolean unusedFlag;
    private static Handler readHandler;
    private static Handler writeHandler;
    private static HandlerThread readThread;
    private static HandlerThread writeThread;
    private static Context appContext;
    /**
     * Holds events posted before init, and briefly holds new events while a backlog is flushed.
     * contains on arrays compares references, so only the same array instance is kept out twice;
     * distinct arrays with equal contents are all kept.
     */
    private static List<String[]> cachedData = new ArrayList<>();
    /**
     * Period of the poll timer; init replaces it with the config's timer loop time when that is
     * positive.
     */
    private static int loopInterval = 5000; //定时器轮询间隔毫秒
    private static int reportInterval = 60 * 1000;
    /**
     * True from init or appOnline until appOffline or appDestroy; the online timer reports only
     * while it is true.
     */
    private static boolean online = false;
    private static ULStatisticsManager instance;
    private static ULStatisticsConfig statsConfig;

    public static Handler getWriteHandler() {
        return writeHandler;
    }

    /**
     * For each listed type id, the index of the last data element that buildJson copies before
     * copVersion, sdkVersion and channelId; elements after it follow those three. Types not listed
     * get 0. Example: type 8 maps to 3, so data[2] and data[3] come first, then the versions and
     * channel, then data[4] onward.
     */
    private static final Map<Integer, Integer> TYPE_INDEX = new HashMap<>();

    static {
        TYPE_INDEX.put(5, 5);
        TYPE_INDEX.put(7, 4);
        TYPE_INDEX.put(8, 3);
        TYPE_INDEX.put(9, 5);
        TYPE_INDEX.put(10, 4);
        TYPE_INDEX.put(11, 4);
        TYPE_INDEX.put(12, 3);
    }

    /**
     * Set by init after all checks pass and cleared by release; postData caches events while it is
     * false.
     */
    private static boolean initialized = false;
    /**
     * Created once by init when null; release closes it and sets it back to null.
     */
    private static StatisticsDb dbHelper = null;
    /**
     * The rows most recently read by the read handler, kept until the next read replaces them.
     */
    private static ArrayList<ULStatisticsBean> cachedBeans = null;
    private static Timer loopTimer = null;
    private static TimerTask loopTimerTask = null;
    private static Timer onlineTimer = null;
    private static TimerTask onlineTimerTask = null;

    /**
     * Level name to start time in milliseconds. A second start of the same name overwrites the
     * first, and completing a level removes its entry.
     */
    private HashMap<String, Long> levelStartTimes = new HashMap<>();

    private ULStatisticsManager() {
    }

    public static JsonObject buildJson(ULStatisticsManager manager, String[] data) {
        return manager.buildJson(data);
    }

    /**
     * 构建待上报的数据json对象
     */
    private JsonObject buildJson(String[] data) {
        // Produces {"typeid": data[0], "updata": [...]}, where updata always begins with the
        // current time, deviceId_channelId and the account id, followed by fields laid out by
        // type. data[0] must parse as an integer, otherwise Integer.valueOf throws
        // NumberFormatException to the caller.
        JsonObject postDataJson = new JsonObject();
        postDataJson.set("typeid", data[0]);
        JsonArray updataJsonArr = new JsonArray();
        Date now = new Date();
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
        // between the write thread and callers; the zone is fixed to GMT+8 whatever the device
        // zone is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String nowStr = sdf.format(now);
        updataJsonArr.add(nowStr);
        String deviceIdStr = deviceId + "_" + channelId;
        updataJsonArr.add(deviceIdStr);
        // The account id is read from AppInfo under a fixed key and gets "_0" appended when Utils
        // reports that the device id is not valid.
        String accountId = AppInfo.getString(appContext, "9e1ea78f4176234ea84d8dbe40a03ecf");
        if (!Utils.isDeviceIdValid(appContext)) {
            accountId += "_0";
        }
        updataJsonArr.add(accountId);
        int lastLeadingIndex = 0;
        if (TYPE_INDEX.containsKey(Integer.valueOf(data[0]))) {
            lastLeadingIndex = TYPE_INDEX.get(Integer.valueOf(data[0]));
        }
        switch (Integer.valueOf(data[0])) {
            // Game start: records the time as gameStartTime and adds a fixed layout of 17 fields
            // after the three common ones, ending in "0" on an emulator and "1" otherwise; other
            // data elements are ignored.
            case 1:
                gameStartTime = nowStr;
                updataJsonArr.add("");
                updataJsonArr.add("");
                updataJsonArr.add(ULStatisticsTool.getUserId(appContext));
                updataJsonArr.add(gameId);
                updataJsonArr.add("");
                updataJsonArr.add(channelId);
                updataJsonArr.add(copVersion);
                updataJsonArr.add(ULStatisticsTool.getDeviceModel());// 设备型号
                updataJsonArr.add("gameStart");
                updataJsonArr.add("");
                updataJsonArr.add(sdkVersion);
                updataJsonArr.add(ULStatisticsTool.getDeviceVersion());// 操作系统版本
                updataJsonArr.add("");
                updataJsonArr.add("");
                updataJsonArr.add("");
                updataJsonArr.add("");
                updataJsonArr.add(Utils.isEmulator() ? "0" : "1");
                break;
            // data must have at least five elements here, otherwise reading data[4] throws
            // ArrayIndexOutOfBoundsException; nulls become "".
            case 2:
            case 3:
                updataJsonArr.add(data[1] == null ? "" : data[1]);
                updataJsonArr.add(data[2] == null ? "" : data[2]);
                updataJsonArr.add(data[3] == null ? "" : data[3]);
                updataJsonArr.add(data[4] == null ? "" : data[4]);
                updataJsonArr.add(copVersion);
                updataJsonArr.add(sdkVersion);
                for (int i = 5; i < data.length; i++) {
                    updataJsonArr.add(data[i] == null ? "" : data[i]);
                }
                break;
            // Example for type 6 from reportOnlineDuration: [6, gameStartTime, "60"] yields [now,
            // device_channel, account, gameStartTime, "60", copVersion, sdkVersion].
            case 4:
            case 6:
                updataJsonArr.add(data[1] == null ? "" : data[1]);
                updataJsonArr.add(data[2] == null ? "" : data[2]);
                updataJsonArr.add(copVersion);
                updataJsonArr.add(sdkVersion);
                for (int i = 3; i < data.length; i++) {
                    updataJsonArr.add(data[i] == null ? "" : data[i]);
                }
                break;
            // Example from onReportCoinChange: [5, coinChange, coinType, changeType, amount,
            // description, guide] yields coinType, changeType, amount, description, then
            // copVersion, sdkVersion, channelId, then guide. For other first fields, every element
            // from data[1] goes before the versions and channel, and the loop after them still
            // appends the elements past index 5.
            case 5:
                if ("coinChange".equals(data[1])) {
                    // A data array shorter than lastLeadingIndex + 1 throws
                    // ArrayIndexOutOfBoundsException for the missing indices; each one is printed
                    // and replaced by "" so the fields that follow keep their positions.
                    for (int i = 2; i < lastLeadingIndex + 1; i++) {
                        try {
                            updataJsonArr.add(data[i] == null ? "" : data[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            updataJsonArr.add("");
                        }
                    }
                } else {
                    for (int i = 1; i < data.length; i++) {
                        updataJsonArr.add(data[i] == null ? "" : data[i]);
                    }
                }
                updataJsonArr.add(copVersion);
                updataJsonArr.add(sdkVersion);
                updataJsonArr.add(channelId);
                for (int i = lastLeadingIndex + 1; i < data.length; i++) {
                    updataJsonArr.add(data[i] == null ? "" : data[i]);
                }
                break;
            // Example from onReportCommonEvent: [7, commonEvent, eventId, p1, p2, guide] yields
            // eventId, p1, p2, copVersion, sdkVersion, channelId, guide. String.valueOf turns a
            // null element into the text "null" rather than "".
            case 7:
                if ("commonEvent".equals(data[1])) {
                    for (int i = 2; i < lastLeadingIndex + 1; i++) {
                        try {
                            updataJsonArr.add(String.valueOf(data[i]));
                        } catch (Exception e) {
                            e.printStackTrace();
                            updataJsonArr.add("");
                        }
                    }
                    updataJsonArr.add(copVersion);
                    updataJsonArr.add(sdkVersion);
                    updataJsonArr.add(channelId);
                    for (int i = lastLeadingIndex + 1; i < data.length; i++) {
                        updataJsonArr.add(data[i] == null ? "" : data[i]);
                    }
                } else {
                    // Any other type-7 array drops the time and account fields: updata becomes
                    // just [device_channel, channelId, data[1], data[2]] and the method returns
                    // here.
                    updataJsonArr = new JsonArray();
                    updataJsonArr.add(deviceIdStr);
                    updataJsonArr.add(channelId);
                    updataJsonArr.add(data[1] == null ? "" : data[1]);
                    updataJsonArr.add(data[2] == null ? "" : data[2]);
                    postDataJson.set("updata", updataJsonArr);
                    Logger.debug(TAG, "postData:" + postDataJson.toString());
                    return postDataJson;
                }
                break;
            // Shared layout for level start (leading index 3), item buy (4), buy action (4) and
            // video point (3). Example type 12: [12, videoPointEvent, advId, status, guide] yields
            // advId, status, copVersion, sdkVersion, channelId, guide.
            case 8:
            case 10:
            case 11:
            case 12:
                for (int i = 2; i < lastLeadingIndex + 1; i++) {
                    try {
                        updataJsonArr.add(data[i] == null ? "" : data[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        updataJsonArr.add("");
                    }
                }
                updataJsonArr.add(copVersion);
                updataJsonArr.add(sdkVersion);
                updataJsonArr.add(channelId);
                for (int i = lastLeadingIndex + 1; i < data.length; i++) {
                    updataJsonArr.add(data[i] == null ? "" : data[i]);
                }
                break;
            // Level complete: the last data element holds elapsed seconds and is moved in front of
            // the versions. Example from onReportLevelComplete, 12 elements: name, result,
            // description, p5, seconds, copVersion, sdkVersion, channelId, then p6, p7, p8, p9,
            // guide.
            case 9:
                for (int i = 2; i < lastLeadingIndex + 1; i++) {
                    try {
                        updataJsonArr.add(data[i] == null ? "" : data[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        updataJsonArr.add("");
                    }
                }
                int elapsedSeconds = 0;
                try {
                    // A missing or non-numeric last element leaves elapsedSeconds at 0.
                    elapsedSeconds = Integer.parseInt(data[data.length - 1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Negative elapsed times, for example from a clock moved backwards, are sent as
                // "0".
                updataJsonArr.add(String.valueOf(elapsedSeconds >= 0 ? elapsedSeconds : 0));
                updataJsonArr.add(copVersion);
                updataJsonArr.add(sdkVersion);
                updataJsonArr.add(channelId);
                // Stops one short of the end because the last element was already sent as elapsed
                // seconds.
                for (int i = lastLeadingIndex + 1; i < data.length - 1; i++) {
                    updataJsonArr.add(data[i] == null ? "" : data[i]);
                }
                break;
            // Only the three common fields are sent for this type.
            case 14:
                break;
            // Any other type id: every element from data[1], then copVersion and sdkVersion.
            default:
                for (int i = 1; i < data.length; i++) {
                    updataJsonArr.add(data[i] == null ? "" : data[i]);
                }
                updataJsonArr.add(copVersion);
                updataJsonArr.add(sdkVersion);
                break;
        }
        postDataJson.set("updata", updataJsonArr);
        Logger.debug(TAG, "postData:" + postDataJson);
        return postDataJson;
    }

    public static ArrayList getCachedBeans() {
        return cachedBeans;
    }

    public static ArrayList setCachedBeans(ArrayList beans) {
        cachedBeans = beans;
        return cachedBeans;
    }

    public static void reportOnlineTime(long millis) {
        reportOnlineDuration(millis);
    }

    public static void sendRequest(ULStatisticsManager manager, Context context, String upDataStr) {
        manager.sendRequest(context, upDataStr);
    }

    public static long setResumeTime(long time) {
        resumeTime = time;
        return time;
    }

    private void cacheData(String[] data) {
        // Array contains uses reference equality, so posting the same array object twice while not
        // initialized stores it once.
        if (!cachedData.contains(data)) {
            cachedData.add(data);
        }
    }

    public static StatisticsDb getDbHelper() {
        return dbHelper;
    }

    /**
     * 上报应用在线时长
     *
     * @param millis onlineTime
     */
    private static void reportOnlineDuration(long millis) {
        // Rounds to whole seconds: 59,600 ms gives 60 and 499 ms gives 0. Only 1 to 86,399 seconds
        // is posted, as a type 6 record with gameStartTime; anything else, including a span
        // measured from an unset resumeTime of 0, is logged and dropped.
        int onlineTime = Math.round(millis / 1000.0f);
        if (onlineTime > 0 && onlineTime < 86400) {
            // Goes through postData, so the record is cached, fast-uploaded or stored like any
            // other event.
            getInstance().postData(new String[]{String.valueOf(6),
                    gameStartTime, String.valueOf(onlineTime)});
        } else {
            Logger.error(TAG, "异常游戏时长不存入数据库:" + millis);
        }
    }

    /**
     * 快速上报功能，不经过数据库直接上报
     */
    private void quickUpload(String[] data) {
        // Wraps the single record in a one-element array to match the batch format the read
        // handler sends; sendRequest routes a failed post through the write handler into the
        // database.
        JsonObject postDataJson = buildJson(data);
        JsonArray upDataArray = new JsonArray();
        upDataArray.add(postDataJson);
        sendRequest(appContext, upDataArray.toString());
    }


    public static Context getAppContext() {
        return appContext;
    }

    private static void sendToWriteHandler(String[] data) {
        // Code 1 tells the write handler to build the record on its own thread. While writeHandler
        // is null, before init or after release, the event is silently dropped.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putStringArray("postDataArray", data);
        msg.setData(bundle);
        msg.what = 1;
        if (writeHandler != null) {
            writeHandler.sendMessage(msg);
        }
    }

    /**
     * 开启定时轮询，从数据库中读取数据并上传
     */
    public static void startTimerTask() {
        startTimerTaskImpl();
    }

    public static Handler getReadHandler() {
        return readHandler;
    }

    public static boolean isOnline() {
        return online;
    }

    public static ULStatisticsConfig getConfig() {
        return statsConfig;
    }

    /**
     * 获取统计sdk的全局context
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Creation is synchronized on the class so concurrent first calls share one instance.
     */
    public static ULStatisticsManager getInstance() {
        synchronized (ULStatisticsManager.class) {
            if (instance == null) {
                instance = new ULStatisticsManager();
            }
        }
        return instance;
    }

    public static long getResumeTime() {
        return resumeTime;
    }


    /**
     * 初始化线程和handler
     */
    private static void initHandlers() {
        // 读线程：从数据库中读出数据后上报
        readThread = new HandlerThread("read-handler-thread");
        readThread.start();
        readHandler = new Handler(readThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.debug(TAG, "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                switch (msg.what) {
                    case MSG_UPLOAD:
                        try {
                            // Reads every stored row, deletes rows up to the last row's id, then
                            // posts them. Deletion happens before the post, so a failed post
                            // relies on sendRequest handing the batch back to the write handler to
                            // be stored again.
                            ArrayList<ULStatisticsBean> beans = getDbHelper().queryAll();
                            setCachedBeans(beans);
                            if (getCachedBeans() != null && getCachedBeans().size() > 0) {
                                JsonArray array = new JsonArray();
                                for (ULStatisticsBean bean : (ArrayList<ULStatisticsBean>) getCachedBeans()) {
                                    // Each row holds the JSON text of one record and is parsed
                                    // back so the batch is an array of objects, not of strings.
                                    array.add(JsonObject.readFrom(bean.getUpData()));
                                }
                                getDbHelper().deleteUpTo(((ULStatisticsBean) getCachedBeans()
                                        .get(getCachedBeans().size() - 1)).getId());
                                // The network check and the request start on this read thread.
                                getInstance().sendRequest(getAppContext(), array.toString());
                            }
                        } catch (Exception e) {
                            // Any failure, such as a null dbHelper after release, is only printed;
                            // the next timer tick tries again.
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // 写线程：将数据写入数据库
        writeThread = new HandlerThread("write-handler-thread");
        writeThread.start();
        writeHandler = new Handler(writeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.debug(TAG, "消息： " + msg.what + "  线程： " + Thread.currentThread()
                        .getName());
                Bundle data = msg.getData();
                switch (msg.what) {
                    case MSG_UPLOAD:
                        try {
                            // Stores each element of a batch that could not be sent as its own
                            // row, so it is picked up by a later poll.
                            JsonArray array = JsonArray.readFrom(data.getString("upDataStr"));
                            for (JsonValue value : array) {
                                getDbHelper().insert(value.toString());
                            }
                            // Fast upload mode does not start the poll timer otherwise.
                            ULStatisticsManager.startTimerTask();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            // Built here rather than by the caller, so buildJson and the insert
                            // run on the write thread in message order.
                            String[] dataArray = data.getStringArray("postDataArray");
                            if (dataArray == null || dataArray.length < 1) {
                                return;
                            }
                            JsonValue value = getInstance().buildJson(dataArray);
                            // The value returned by insert is logged and compared as the number of
                            // stored rows.
                            long total = getDbHelper()
                                    .insert(value.toString());
                            Logger.debug(TAG, "数据库总条数:" + total);
                            // Makes sure the poll timer runs; it returns at once when already
                            // started.
                            ULStatisticsManager.startTimerTask();
                            // At 100 or more rows an upload is requested right away instead of
                            // waiting for the next timer tick.
                            if (total >= 100) {
                                Message uploadMsg = Message.obtain();
                                uploadMsg.what = MSG_UPLOAD;
                                if (getReadHandler() != null) {
                                    getReadHandler().sendMessage(uploadMsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 初始化sdk
     */
    public static void init(Context context, ULStatisticsConfig config) {
        init(context, config, null);
    }

    /**
     * 初始化sdk，使用回调
     */
    public static void init(Context context, ULStatisticsConfig config,
                            ULIStatisticsInitListener listener) {
        // Logging is switched on before the already-initialized check so that check's error is
        // visible in debug builds.
        if (config != null && config.isDebug()) {
            setLogOpen(true);
        }
        // A second init is ignored and the listener is not called at all.
        if (isInit()) {
            Logger.error(TAG, "NORROVIA:init: sdk already init");
            return;
        }
        if (context == null) {
            Logger.error(TAG, "NORROVIA:init: The context can not be null");
            if (listener != null) {
                listener.fail("init fail: The context can not be null");
            }
            return;
        }
        // The application context is stored before the config check, so it is kept even when init
        // fails below.
        appContext = context.getApplicationContext();
        if (config == null) {
            Logger.error(TAG, "NORROVIA:init: The config can not be null");
            if (listener != null) {
                listener.fail("init fail: The config can not be null");
            }
            return;
        }
        // HttpRequest.blockRequest is a static flag shared by every HttpRequest user in the
        // process.
        HttpRequest.blockRequest = config.isBlockRequest();
        statsConfig = config;
        setLogOpen(config.isDebug());
        if (statsConfig.isDebug()) {
            setLogOpen(true);
        }
        if (TextUtils.isEmpty(statsConfig.getAppId())) {
            Logger.error(TAG, "NORROVIA:init: The appid can not be null or empty");
            if (listener != null) {
                listener.fail("init fail: The appid can not be null or empty");
            }
            return;
        }
        // A secret is required only when the config is marked third.
        if (TextUtils.isEmpty(statsConfig.getSecret()) && statsConfig.isThird()) {
            Logger.error(TAG, "NORROVIA:init: The secret can not be null or empty");
            if (listener != null) {
                listener.fail("init fail: The secret can not be null or empty");
            }
            return;
        }
        gameId = statsConfig.getAppId();
        secret = statsConfig.getSecret();
        postAddress = Utils.getPostAddress();
        copVersion = statsConfig.getCopVersion();
        deviceId = Utils.getDeviceId();
        if (TextUtils.isEmpty(copVersion)) {
            copVersion = ULStatisticsTool.getVersionName(appContext);
        }
        channelId = statsConfig.getChannelId();
        encrypt = statsConfig.isEncrypt();
        fastUpload = statsConfig.isFastUpload();
        third = statsConfig.isThird();
        // Default SDK version, replaced by a non-empty version from the config.
        sdkVersion = "8.0.7";
        if (!TextUtils.isEmpty(config.getSdkVersion())) {
            sdkVersion = config.getSdkVersion();
        }
        if (statsConfig.getTimerLoopTime() > 0) {
            loopInterval = statsConfig.getTimerLoopTime();
        }
        // Set before the events below so postData sends them instead of caching them again.
        initialized = true;
        online = true;
        initHandlers();
        if (dbHelper == null) {
            dbHelper = StatisticsDb.getInstance(appContext);
        }

        // When events were cached before init, postData appends this game-start record behind them
        // and flushes the whole list, so the flush that follows then finds the list empty.
        getInstance().postData(new String[]{String.valueOf(1)});
        getInstance().flushCachedData();
        // Reads a start time and duration left in the saveOnLineTime preferences, posts them as a
        // type 6 record and clears the preferences so the pair is sent only once. A stored start
        // time with an empty duration is posted as it is.
        String gameStartTimeStr = ULStatisticsTool.getSharedString(appContext, "saveOnLineTime", "gameStartTime", "");
        String onLineTimeStr = ULStatisticsTool.getSharedString(appContext, "saveOnLineTime", "onLineTime", "");
        Logger.debug(TAG, "gameStartTimeStr:" + gameStartTimeStr);
        Logger.debug(TAG, "onLineTime:" + onLineTimeStr + "s");
        if (!"".equals(gameStartTimeStr)) {
            getInstance().postData(new String[]{String.valueOf(6), gameStartTimeStr, onLineTimeStr});
            ULStatisticsTool.clearSharedPreferences(appContext, "saveOnLineTime");
        }
        ULStatisticsManager.startReportTimer();
        if (listener != null) {
            listener.success();
        }
    }

    /**
     * 初始化基础组件
     */
    public static void initBase() {
        // Does nothing when Utils has no context yet.
        Context context = Utils.getContext();
        if (context == null) {
            return;
        }
        AppInfo.init(context);
    }

    public static boolean isInit() {
        return initialized;
    }

    /**
     * 获取定时器轮询时间间隔, 毫秒
     */
    private static int getLoopInterval() {
        return loopInterval;
    }

    private void flushCachedData() {
        // Sends the cached events in the order they were posted, each by the same fast or write
        // path postData uses, then empties the list.
        Iterator<String[]> it = cachedData.listIterator();
        while (it.hasNext()) {
            String[] data = it.next();
            if (fastUpload) {
                Logger.error(TAG, "快速上传模式：缓存数据");
                quickUpload(data);
            } else {
                sendToWriteHandler(data);
            }
        }
        cachedData.clear();
    }

    private void release() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so they are dropped and
        // startTimerTaskImpl and startReportTimer build new ones. init may then run again.
        if (loopTimerTask != null) {
            loopTimerTask.cancel();
        }
        loopTimerTask = null;
        if (loopTimer != null) {
            loopTimer.cancel();
        }
        loopTimer = null;
        if (onlineTimer != null) {
            onlineTimer.cancel();
        }
        onlineTimer = null;
        onlineTimerTask = null;
        if (readThread != null) {
            // Quitting a HandlerThread's looper discards its pending messages, so events still
            // queued for writing and queued upload requests are lost.
            readThread.quit();
        }
        if (writeThread != null) {
            writeThread.quit();
        }
        readHandler = null;
        readThread = null;
        writeHandler = null;
        writeThread = null;
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = null;
        // With initialized false, later postData calls cache events until init runs again. The
        // singleton instance and its level start times are not reset here.
        initialized = false;
    }

    private static void startReportTimer() {
        Logger.debug(TAG, "startTimerReportTimer:" + System.currentTimeMillis());
        ULStatisticsConfig cfg = getConfig();
        // The period comes from the config, or 60,000 ms without one.
        int period = cfg != null ? cfg.getOnlineTimerReportIntervalMillis() : 60000;
        // Only one online timer runs until release, and later calls keep the first period.
        if (onlineTimer != null) {
            return;
        }
        onlineTimer = new Timer();
        if (onlineTimerTask == null) {
            onlineTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (isOnline()) {
                        long curTime = System.currentTimeMillis();
                        long onlineTime = curTime - ULStatisticsManager.getResumeTime();
                        // Reads the clock again, so resumeTime lands a little after curTime and
                        // the next span starts from there.
                        ULStatisticsManager.setResumeTime(System.currentTimeMillis());
                        Logger.debug(TAG, "\nonResumeTime: " + new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss")
                                .format(new Date(ULStatisticsManager.getResumeTime()))
                                + " \ncurTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .format(new Date(curTime))
                                + "\nonlineTime: " + onlineTime + "ms");
                        reportOnlineDuration(onlineTime);
                    }
                }
            };
        }
        onlineTimer.schedule(onlineTimerTask, period, period);
    }

    /**
     * 开启定时器
     */
    private static void startTimerTaskImpl() {
        Logger.debug(TAG, "startTimerTask: ");
        // Called after every stored event, so an existing timer makes this a quick return; release
        // is the only place that clears loopTimer.
        if (loopTimer != null) {
            return;
        }
        loopTimer = new Timer();
        if (loopTimerTask == null) {
            loopTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = MSG_UPLOAD;
                    if (getReadHandler() != null) {
                        getReadHandler().sendMessage(msg);
                    }
                }
            };
        }
        // First tick runs immediately, then every loopInterval milliseconds. The timer thread only
        // posts a message; the database work runs on the read thread.
        loopTimer.schedule(loopTimerTask, 0, getLoopInterval());
    }

    public static void setLogOpen(boolean isDebug) {
        Logger.setLogEnabled(isDebug);
    }

    /**
     * 应用销毁
     */
    public void appDestroy() {
        // Example: paused at 500,000 ms, resumed at 1,000,000 ms and destroyed at 1,090,000 ms
        // gives 90 seconds, which is saved for the next init to post rather than sent now, and
        // only when fast upload is off.
        Logger.debug(TAG, "appDestroy:");
        // 设置在线状态
        online = false;
        // Counted in seconds. If the app was resumed after its last pause, pauseTime is older than
        // resumeTime, so the time since resume is used instead. A span that ended with a pause was
        // already reported by appOffline and is not saved again.
        long onlineTime = (pauseTime - resumeTime) / 1000;
        Logger.debug(TAG, "应用正常退出在线时长1:" + onlineTime + "s");
        if (pauseTime < resumeTime) {
            onlineTime = (System.currentTimeMillis() - resumeTime) / 1000;
            Logger.debug(TAG, "应用正常退出在线时长2:" + onlineTime + "s");
        }
        if (onlineTime > 0 && onlineTime < 86400 && !fastUpload && pauseTime < resumeTime) {
            Utils.saveOnlineTime(appContext,
                    String.valueOf(onlineTime), gameStartTime);
        }
        // Levels still open are dropped without a completion event.
        levelStartTimes.clear();
        release();
    }

    /**
     * 应用离线
     */
    public void appOffline() {
        Logger.debug(TAG, "appOffline:");
        // 设置在线状态
        online = false;
        // The duration since resume is reported at once; while resumeTime is still 0 the span is
        // too long and reportOnlineDuration drops it.
        pauseTime = System.currentTimeMillis();
        long onlineTime = pauseTime - resumeTime;
        Logger.debug(TAG, "\nonResumeTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(resumeTime)) +
                " \nonPauseTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(pauseTime))
                + "\nonlineTime: " + onlineTime + "ms");
        reportOnlineDuration(onlineTime);
        // Each open level is reported as a type 9 record with result "2", zeros for the extra
        // fields and its elapsed seconds so far. The entries stay in the map so appOnline can
        // restart their clocks.
        if (levelStartTimes.size() > 0) {
            Iterator<Map.Entry<String, Long>> iterator = levelStartTimes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                String levelName = entry.getKey();
                Long levelStartTime = entry.getValue();
                long consumingTime = (System.currentTimeMillis() - levelStartTime) / 1000;
                postData(new String[]{String.valueOf(9),
                        "levelComplete", levelName,
                        "2", "0", "0", "0",
                        "0", "0", "0", String.valueOf(consumingTime)});
            }
        }
    }

    /**
     * 应用恢复，回到前台
     */
    public void appOnline() {
        // 设置在线状态
        online = true;
        // Starts a new foreground span; the online timer's next tick measures from here.
        resumeTime = System.currentTimeMillis();
        // Every open level's start time is reset to now, so a later completion counts only time
        // spent after this resume.
        if (levelStartTimes.size() > 0) {
            HashMap<String, Long> newStartTimes = new HashMap<>();
            Iterator<Map.Entry<String, Long>> iterator = levelStartTimes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                newStartTimes.put(entry.getKey(), System.currentTimeMillis());
            }
            levelStartTimes = newStartTimes;
        }
    }


    /**
     * 购买道具
     */
    public void onReportBuyAction(ULStatisticsBuyActionInfo info) {
        // Type 11: buildJson sends description, goods name and result, then versions and channel,
        // then the new-user-guide flag.
        if (info == null) {
            return;
        }
        getInstance().postData(new String[]{String.valueOf(11),
                "buyAction", info.getDescription(),
                info.getGoodsName(), info.getResult(), info.getNewUserGuide()});
    }

    /**
     * 货币变化
     */
    public void onReportCoinChange(ULStatisticsCoinChangeInfo info) {
        // Type 5: the amount is turned into text with String.valueOf; buildJson puts the guide
        // flag after the versions and channel.
        if (info == null) {
            return;
        }
        getInstance().postData(new String[]{String.valueOf(5),
                "coinChange", info.getCoinType(),
                info.getChangeType(), String.valueOf(info.getAmount()),
                info.getDescription(), info.getNewUserGuide()});
    }

    /**
     * 意见反馈与上报
     *
     * @deprecated 建议使用 onReportCommentEventFeedbackAndReport(String reportType, String title, String content) 上报
     */
    @Deprecated
    public void onReportCommentEventFeedbackAndReport(String title, String content) {
        // Uses category "0".
        onReportCommentEventFeedbackAndReport("0", title, content);
    }

    /**
     * 意见反馈与上报
     *
     * @param reportType 分类编码，未知编码按"0"处理
     */
    public void onReportCommentEventFeedbackAndReport(String reportType, String title,
                                                      String content) {
        // reportType must not be null, because a switch on a null String throws
        // NullPointerException. Any code other than the listed ones is sent as "0".
        switch (reportType) {
            case "0":
            case "101":
            case "102":
            case "103":
            case "104":
            case "105":
            case "200":
            case "201":
            case "202":
                break;
            default:
                reportType = "0";
                break;
        }
        if (title == null) {
            title = "";
        }
        if (content == null) {
            content = "";
        }
        // Nothing is sent when both title and content are empty after nulls become "".
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            // 至少需要有一个不为空
            return;
        }
        // Title and content travel together as one JSON string in the second parameter of the
        // common event.
        JsonObject json = new JsonObject();
        json.set("title", title);
        json.set("content", content);

        ULStatisticsCommonEventInfo info = new ULStatisticsCommonEventInfo();
        info.setEventId("S_531");
        info.setParam1(reportType);
        info.setParam2(json.toString());
        info.setNewUserGuide("0");
        onReportCommonEvent(info);
    }

    /**
     * 实名认证信息上报
     *
     * @param idCard 实名认证信息
     */
    public void onReportCommentEventRealNameAuthentication(String idCard) {
        // Sent as a common event with the id as first parameter, an empty second parameter and
        // guide flag "0".
        if (idCard == null) {
            idCard = "";
        }
        getInstance().postData(new String[]{String.valueOf(7), "commonEvent",
                "S_521", idCard, "", "0"});
    }

    /**
     * 通用事件上报
     */
    public void onReportCommonEvent(ULStatisticsCommonEventInfo info) {
        if (info == null) {
            return;
        }
        getInstance().postData(new String[]{String.valueOf(7),
                "commonEvent", info.getEventId(),
                info.getParam1(), info.getParam2(), info.getNewUserGuide()});
    }

    /**
     * 游戏分包事件上报
     *
     * @param status   状态
     * @param packName 子包名称
     * @param version  子包版本，最多保留8位
     */
    public void onReportCommonEventGamePackEvent(String status, String packName, String version) {
        if (status == null) {
            status = "";
        }
        if (packName == null) {
            packName = "";
        }
        if (version == null) {
            version = "";
        }
        if (version.length() > 8) {
            version = version.substring(0, 8);
        }
        // Only when both are non-empty is the version joined on: "maps" and "1.0" give
        // "maps__1.0"; otherwise packName is sent unchanged.
        if (!(TextUtils.isEmpty(packName) || TextUtils.isEmpty(version))) {
            packName = String.format("%s__%s", packName, version);
        }
        getInstance().postData(new String[]{String.valueOf(7), "commonEvent",
                "S_523", status, packName, "0"});
    }

    /**
     * 登录事件上报
     *
     * @param userId 账号id
     */
    public void onReportCommonEventLoginEvent(String userId) {
        // The first parameter is always "1" and the account id is the second.
        if (userId == null) {
            userId = "";
        }
        getInstance().postData(
                new String[]{String.valueOf(7), "commonEvent",
                        "S_522", "1", userId, "0"});
    }

    /**
     * 道具购买
     */
    public void onReportItemBuy(ULStatisticsItemBuyInfo info) {
        if (info == null) {
            return;
        }
        // Type 10: buildJson sends description, goods name and amount, then versions and channel,
        // then the guide flag.
        getInstance().postData(new String[]{String.valueOf(10),
                "itemBuy", info.getDescription(),
                info.getGoodsName(), String.valueOf(info.getAmount()),
                info.getNewUserGuide()});
    }

    /**
     * 关卡完毕
     */
    public void onReportLevelComplete(ULStatisticsLevelCompleteInfo info) {
        if (info == null) {
            return;
        }
        String typeId = String.valueOf(9);
        String levelName = info.getLevelName();
        String description = info.getDescription();
        String result = info.getResult();
        String newUserGuide = info.getNewUserGuide();

        String p5RunTime = "0";
        String p6ElimBlo = "0";
        String p7PropCnt = "0";
        String p8PropTyp = "0";
        String p9PropStatus = "0";
        Map<Integer, String> extendParams = info.getExtendParams();
        // Extra parameters are read from keys 1 to 5; a missing map, a missing key or a null value
        // gives "0".
        if (extendParams != null) {
            p5RunTime = extendParams.get(1);
            if (p5RunTime == null) {
                p5RunTime = "0";
            }
            p6ElimBlo = extendParams.get(2);
            if (p6ElimBlo == null) {
                p6ElimBlo = "0";
            }
            p7PropCnt = extendParams.get(3);
            if (p7PropCnt == null) {
                p7PropCnt = "0";
            }
            p8PropTyp = extendParams.get(4);
            if (p8PropTyp == null) {
                p8PropTyp = "0";
            }
            p9PropStatus = extendParams.get(5);
            if (p9PropStatus == null) {
                p9PropStatus = "0";
            }
        }
        long consumingTime = 0;
        // A level that was never started, or was already completed, reports 0 seconds.
        Long levelStartTime = levelStartTimes.get(levelName);
        if (levelStartTime != null) {
            consumingTime = (System.currentTimeMillis() - levelStartTime) / 1000;
        }
        // Removing the entry makes a second completion of the same level report 0 seconds.
        levelStartTimes.remove(levelName);
        getInstance().postData(new String[]{typeId, "levelComplete",
                levelName, result, description, p5RunTime,
                p6ElimBlo, p7PropCnt, p8PropTyp, p9PropStatus,
                newUserGuide, String.valueOf(consumingTime)});
    }

    /**
     * 关卡完毕
     */
    public void onReportLevelComplete(String levelName, String[] params) {
        // The caller supplies the whole record, starting with the type id. The last element is
        // overwritten with the elapsed seconds, so the caller's array is changed and needs a
        // placeholder at the end; an empty array throws ArrayIndexOutOfBoundsException.
        if (params == null || TextUtils.isEmpty(levelName)) {
            return;
        }
        long consumingTime = 0;
        Long levelStartTime = levelStartTimes.get(levelName);
        if (levelStartTime != null) {
            consumingTime = (System.currentTimeMillis() - levelStartTime) / 1000;
        }
        levelStartTimes.remove(levelName);
        params[params.length - 1] = String.valueOf(consumingTime);
        getInstance().postData(params);
    }

    /**
     * 关卡开始
     */
    public void onReportLevelStart(ULStatisticsLevelStartInfo info) {
        if (info == null) {
            return;
        }
        // Overwrites any earlier start time for the same level name, so only the latest start is
        // timed.
        levelStartTimes.put(info.getLevelName(), System.currentTimeMillis());
        getInstance().postData(new String[]{String.valueOf(8),
                "levelStart", info.getLevelName(),
                info.getDescription(), info.getNewUserGuide()});
    }

    /**
     * Records the start time and posts the caller's array unchanged; it must begin with the type
     * id that buildJson reads.
     */
    public void onReportLevelStart(String levelName, String[] params) {
        if (params == null || TextUtils.isEmpty(levelName)) {
            return;
        }
        levelStartTimes.put(levelName, System.currentTimeMillis());
        getInstance().postData(params);
    }

    /**
     * 激励视频打点事件
     */
    public void onReportVideoPointEvent(ULStatisticsVideoPointEventInfo info) {
        if (info == null) {
            return;
        }
        // Type 12: buildJson sends the ad id and status, then versions and channel, then the guide
        // flag.
        getInstance().postData(new String[]{String.valueOf(12),
                "videoPointEvent", info.getAdvId(),
                info.getStatus(), info.getNewUserGuide()});
    }

    /**
     * 数据上报
     */
    public void postData(String[] data) {
        // Before init, events wait in cachedData.
        if (!isInit()) {
            Logger.error(TAG, "统计sdk未初始化，先缓存");
            cacheData(data);
            return;
        }
        // With a backlog, the new event is appended and everything is sent in posting order, so it
        // cannot overtake older events.
        if (cachedData.size() > 0) {
            Logger.error(TAG, "上报缓存数据");
            cacheData(data);
            flushCachedData();
        } else {
            if (fastUpload) {
                Logger.error(TAG, "快速上传模式");
                quickUpload(data);
            } else {
                sendToWriteHandler(data);
            }
        }
    }


    /**
     * 通过http请求发送数据，网络不可用或请求失败时写回数据库
     */
    private void sendRequest(Context context, final String upDataStr) {
        // Runs on the caller's thread: the read thread for polled batches, or the posting thread
        // in fast upload mode.
        Logger.debug(TAG, "requestPost--:" + upDataStr);
        // Without a network the batch goes straight back to the write handler, which stores each
        // record again and makes sure the poll timer runs.
        if (!ULStatisticsTool.isNetworkAvailable(context)) {
            Logger.error(TAG, "requestPost--当前网络不可用，无法上报数据");
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("upDataStr", upDataStr);
            msg.setData(bundle);
            msg.what = MSG_UPLOAD;
            if (writeHandler != null) {
                writeHandler.sendMessage(msg);
            }
            return;
        }
        Logger.debug(TAG, "postAddress--" + postAddress);
        HttpRequest.Callbacks.Callback callback = new HttpRequest.Callbacks.Callback() {

            @Override
            public void onSuccess(String response) {
                Logger.debug(TAG, " requestPost--请求成功");
            }

            @Override
            public void onResponse(Object data) {
                // The response object is cast to String and handled as a success, which only logs.
                onSuccess((String) data);
            }

            @Override
            public void onError(String error) {
                // A failed post is stored again the same way as when there is no network, so its
                // records are retried by a later poll.
                Logger.error(TAG, "requestPost--数据统计请求异常:" + error);
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("upDataStr", upDataStr);
                msg.setData(bundle);
                msg.what = MSG_UPLOAD;
                if (getWriteHandler() != null) {
                    getWriteHandler().sendMessage(msg);
                }
            }
        };
        Map<String, String> headers = new HashMap<>();
        // gameId and the isEncrypt flag ("1" or "0") go with every request, platform is always
        // "2", and the secret is added only in third mode.
        headers.put("gameId", gameId);
        headers.put("isEncrypt", encrypt ? "1" : "0");
        headers.put("platform", "2");
        if (third) {
            headers.put("secret", secret);
        }
        HttpRequest.Request request;
        if (encrypt) {
            // Encrypted mode sends the bytes from ULStatisticsTool.encryptUpDataStr as the raw
            // body; plain mode sends the whole JSON array string as a single form field named
            // "updata".
            byte[] postDataByte = ULStatisticsTool.encryptUpDataStr(upDataStr);
            request = new HttpRequest.Request(postAddress, headers, postDataByte, HttpRequest.Method.POST);
        } else {
            Map<String, String> data = new HashMap<>();
            data.put("updata", upDataStr);
            request = new HttpRequest.Request(postAddress, headers, data, HttpRequest.Method.POST);
        }
        HttpRequest.send(request, callback);
    }
}
