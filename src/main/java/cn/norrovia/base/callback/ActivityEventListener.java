/*
 * Callback contract mirroring Activity lifecycle, activity result, new intent, back press,
 * configuration change, window attach and window focus events.
 */
package cn.norrovia.base.callback;

import android.content.Intent;
import android.content.res.Configuration;

public interface ActivityEventListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onAttachedToWindow();
    void onBackPressed();
    void onConfigurationChanged(Configuration newConfig);
    void onCreate();
    void onDestroy();
    void onNewIntent(Intent intent);
    void onPause();
    void onRestart();
    void onResume();
    void onStart();
    void onStop();
    void onWindowFocusChanged(boolean hasFocus);
}
