/*
 * Two nested callback contracts: one delivers a value or error code, the other a result or
 * failure.
 */
package cn.norrovia.base.callback;

public interface Callbacks {

    interface ValueCallback<T> {
        void onValue(T value);
        void onError(Object code);
    }

    interface ResultCallback {
        void onFailure(Object code);
        void onResult();
    }
}
