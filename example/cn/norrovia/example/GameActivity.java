/*
 * Example host activity that passes each of its lifecycle, window, intent, result and key
 * callbacks straight to the matching NorroViaManager method, so the SDK modules see the same
 * events as the game. The game talks to the SDK through send. It receives SDK messages through the
 * listener it registers in onCreate, which prints each one.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.norrovia.base.NorroViaManager;

/**
 * The example game's main activity: it hands itself, its lifecycle and its keys to the SDK and
 * prints every SDK-to-game message.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before NorroViaManager.onCreate builds the modules. Messages the SDK
        // queued while no listener existed are therefore printed first, ahead of anything the
        // modules send while starting.
        NorroViaManager.setGameListener(message -> System.out.println("[sdk->game] " + message));
        NorroViaManager.onCreate(this);
    }

    /** The game sends a message to the SDK. */
    public void send(String cmd, String data) {
        // data is spliced in as raw text, so it must already be valid JSON. For example,
        // send("/c/checkNetwork", "{}") gives {"cmd":"/c/checkNetwork","data":{}}. cmd is not
        // escaped, so it must not contain a double quote.
        String message = "{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}";
        System.out.println("[game->sdk] " + message);
        NorroViaManager.callFromGame(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NorroViaManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NorroViaManager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NorroViaManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorroViaManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NorroViaManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NorroViaManager.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorroViaManager.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NorroViaManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NorroViaManager.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NorroViaManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        NorroViaManager.onAttachedToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees every key before the default handling, and the return value is always the
        // platform's own, so the SDK cannot consume a key here.
        NorroViaManager.onKeyDown(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The SDK is told before super, which may finish the activity.
        NorroViaManager.onBackPressed();
        super.onBackPressed();
    }
}
