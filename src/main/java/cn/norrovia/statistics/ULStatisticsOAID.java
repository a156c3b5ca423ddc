/*
 * Fetches the device OAID through MdidSdkHelper once per process and reports completion to a
 * single InitListener. init posts a 1000 ms timeout on the main looper and then starts the SDK.
 * The first of these to happen calls onFinished: the SDK callback, a return code that needs no
 * waiting, an exception, or the timeout. onFinished cancels the timeout and fires the listener
 * once. getOAID reads the supplier captured in the callback, so callers should query it only after
 * the listener has run.
 */
package cn.norrovia.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.Logger;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * OAID获取
 */
public class ULStatisticsOAID {

    private static final String TAG = ULStatisticsOAID.class.getSimpleName();

    /**
     * Set only by the SDK callback. It stays null on timeout, on failure, or when that callback
     * never arrives.
     */
    private static IdSupplier supplier;
    private static Handler handler;
    private static boolean init;
    private static InitListener mListener;
    private static Runnable runnable;

    public interface InitListener {
        void onFinished();
    }

    public static void init(Context context, InitListener listener){
        // Stored before the init check, so a repeat call replaces any pending listener and is
        // answered at once.
        mListener = listener;
        if (init){
            if (mListener != null){
                mListener.onFinished();
                mListener = null;
            }
            return;
        }
        init = true;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    Logger.error(TAG, "未在1000ms内拿到oaid，不再等待");
                    onFinished();
                }
            };
        }
        handler.postDelayed(runnable, 1000);

        try {
            int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    if (idSupplier != null) {
                        Logger.info(TAG, "OAID:" + idSupplier.getOAID());
                    }
                    supplier = idSupplier;
                    onFinished();
                }
            });
            Logger.error(TAG, "code=" + code);
            // For these codes the result is left to the listener callback or the timeout
            if (code != 1008610 && code != 1008614) {
                onFinished();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFinished();
        }
    }

    /**
     * The listener is nulled after it fires. A late SDK callback that arrives after the timeout,
     * or the reverse, therefore notifies no one a second time.
     */
    private static void onFinished(){
        if (handler != null){
            handler.removeCallbacks(runnable);
        }
        if (mListener != null){
            mListener.onFinished();
            mListener = null;
        }
    }

    public static String getOAID(){
        if (supplier != null){
            return supplier.getOAID();
        }
        // Callers get an empty string, never null, while no supplier is known.
        return "";
    }
}
