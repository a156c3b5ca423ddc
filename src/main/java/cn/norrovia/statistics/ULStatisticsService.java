/*
 * An Android service that buffers statistics events in a database on one background thread and
 * uploads them in batches from another. Events arrive as messages on writeHandler. Message 1
 * assembles one event and stores it; once the stored count reaches 100, it asks readHandler to
 * flush. Message 0 stores a JSON array of events that are already built. On readHandler, message 0
 * reads a batch, deletes it from the store and hands it to ULStatisticsManager.requestPost. A
 * Timer started with the first event also sends that flush message periodically, and onDestroy
 * stops the timer, quits both threads and clears the database.
 */
package cn.norrovia.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.norrovia.statistics.entry.ULStatisticsBean;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ULStatisticsService extends Service {

    private static final String TAG = ULStatisticsService.class.getSimpleName();
    /**
     * A zero delay means the first timer flush runs as soon as the timer is scheduled.
     */
    private static final int TIMER_DELAY_TIME = 0;

    /**
     * This flag is static, so it outlives a destroyed and recreated service in the same process;
     * gameStart is posted only on the first onCreate in that process.
     */
    private static boolean isFirstStart = true;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: ");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ULStatisticsLog.logi(TAG, "onCreate: ");
        createTaskThread();
        if (ulStatisticsDBManager == null) {
            ulStatisticsDBManager = ULStatisticsDBManager.getInstance(this);
        }
        ULStatisticsManager.setServiceStart(true);
        if (isFirstStart) {
            isFirstStart = false;
            ULStatisticsManager.getInstance().postData(new String[]{"1", "gameStart"});
        }
        ULStatisticsManager.getInstance().postCacheData();
    }

    private HandlerThread writeHandlerThread;
    private HandlerThread readHandlerThread;
    /**
     * These handlers are static so code outside the instance can send to them. They are null
     * before onCreate and after onDestroy.
     */
    protected static Handler writeHandler;
    protected static Handler readHandler;

    private void createTaskThread() {
        readHandlerThread = new HandlerThread("read-handler-thread");
        readHandlerThread.start();
        readHandler = new Handler(readHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ULStatisticsLog.logi(TAG, "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                switch (msg.what) {
                    case 0:
                        try {
                            // Only the read thread touches upDataBeanList, so the field is never
                            // shared with the write thread.
                            upDataBeanList = ulStatisticsDBManager.getCountUpData();
                            if (upDataBeanList != null && upDataBeanList.size() > 0) {
                                JsonArray upDataArray = new JsonArray();
                                for (ULStatisticsBean ulStatisticsBean : upDataBeanList) {
                                    // Each stored row is expected to be a JSON object string. A
                                    // row that fails to parse throws and abandons the whole batch
                                    // for this message, before anything is deleted.
                                    upDataArray.add(JsonObject.readFrom(ulStatisticsBean.getUpData()));
                                }
                                // deleteDate receives the id of the last bean in the batch, and it
                                // runs before the post is sent.
                                ulStatisticsDBManager.deleteDate(upDataBeanList.get(upDataBeanList.size() - 1).getId());
                                ULStatisticsManager.getInstance().requestPost(ULStatisticsService.this, upDataArray.toString());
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

        writeHandlerThread = new HandlerThread("write-handler-thread");
        writeHandlerThread.start();
        writeHandler = new Handler(writeHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ULStatisticsLog.logi(TAG, "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    //添加上传数据入库
                    case 0:
                        try {
                            // The upDataStr bundle key must hold a JSON array, and each element is
                            // stored as its own row. If the array fails to parse, nothing is
                            // stored.
                            JsonArray upDataArray = JsonArray.readFrom(bundle.getString("upDataStr"));
                            for (JsonValue jsonValue : upDataArray) {
                                ulStatisticsDBManager.addDate(jsonValue.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            String[] postDataArray = bundle.getStringArray("postDataArray");
                            // When the array is missing or empty, this returns from handleMessage
                            // without storing anything.
                            if (postDataArray == null || postDataArray.length < 1) return;
                            JsonObject upDataJsonObject = ULStatisticsManager.getInstance().assembleJsonData(postDataArray);
                            // The value addDate returns is treated as the total row count after
                            // the insert.
                            long countNum = ulStatisticsDBManager.addDate(upDataJsonObject.toString());
                            ULStatisticsLog.logi(TAG, "数据库总条数:" + countNum);
                            // Called for every event, but only the first call creates the timer.
                            startTimerTask();
                            // Once the store holds 100 or more rows, this triggers an immediate
                            // flush on the read thread in addition to the timer.
                            if (countNum >= 100) {
                                Message prepareDataMsg = Message.obtain();
                                prepareDataMsg.what = 0;
                                readHandler.sendMessage(prepareDataMsg);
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

    private ULStatisticsDBManager ulStatisticsDBManager = null;
    private ArrayList<ULStatisticsBean> upDataBeanList = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ULStatisticsLog.logi(TAG, "onStartCommand: ");
        // With START_NOT_STICKY, the system does not recreate the service on its own after its
        // process is killed.
        return START_NOT_STICKY;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ULStatisticsLog.logi(TAG, "onDestroy: ");
        ULStatisticsManager.setServiceStart(false);
        recycleRes();
    }

    private void recycleRes() {
        // The timer is cancelled before readHandler is nulled, because its task sends to
        // readHandler from the timer thread.
        if (mTimerTask != null) mTimerTask.cancel();
        mTimerTask = null;
        if (mTimer != null) mTimer.cancel();
        mTimer = null;
        if (readHandlerThread != null) readHandlerThread.quit();
        if (writeHandlerThread != null) writeHandlerThread.quit();
        readHandler = null;
        readHandlerThread = null;
        writeHandler = null;
        writeHandlerThread = null;
        if (ulStatisticsDBManager != null) ulStatisticsDBManager.clearDB();
        ulStatisticsDBManager = null;
    }

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private void startTimerTask() {
        ULStatisticsLog.logi(TAG, "startTimerTask: ");
        // Only one timer runs per service instance. recycleRes nulls both fields, so a call after
        // teardown would build a fresh timer and task.
        if (mTimer != null) return;
        mTimer = new Timer();
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = 0;
                    readHandler.sendMessage(message);
                }
            };
        }
        // schedule with a period repeats at a fixed delay of getTimerLoopTime() between runs. A
        // TimerTask can be scheduled only once, which the mTimer guard above ensures.
        mTimer.schedule(mTimerTask, TIMER_DELAY_TIME, ULStatisticsManager.getTimerLoopTime());
    }
}
