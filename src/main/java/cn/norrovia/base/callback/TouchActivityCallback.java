/*
 * Hook contract for activity state creation, start, restart, resume, stop, destruction, activity
 * results and touch events, with a separate startup hook.
 */
package cn.norrovia.base.callback;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

public interface TouchActivityCallback {
    void onCreateState(Bundle bundle);
    void onDestroyedHook();
    void onTouch(MotionEvent event);
    void onResultReceived(int requestCode, int resultCode, Intent data);
    void onRestarted();
    void onResumed();
    void onStarted();
    void onStartUp();
    void onStopped();
}
