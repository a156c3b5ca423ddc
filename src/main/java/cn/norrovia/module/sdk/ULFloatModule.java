/*
 * Shows an optional floating button with a pop-up menu, enabled only when config
 * "i_sdk_common_show_float_menu" is 1. Init captures the activity, creates the window once and
 * shows it; after that, activity resume, pause and destroy call show, pause and release on it.
 * Clicking the button pauses the window and expands the menu, and each menu item's visibility and
 * click action are set by config flags when the item is bound. Every helper checks floatWindow for
 * null, so when the mode is not 1 all of these calls do nothing.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import cn.norrovia.base.AdModuleBase;
import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.callback.ActivityEventListener;
import cn.norrovia.module.sdk.floatview.FloatListeners;
import cn.norrovia.module.sdk.floatview.FloatMenu;
import cn.norrovia.module.sdk.floatview.FloatWindow;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import framework.event.bus.EventBus;

import java.util.List;

public class ULFloatModule extends AdModuleBase implements ActivityEventListener {
    private static final String LOG_TAG = "ULFloatModule";

    /**
     * Captured at init and used for screen size, window creation and the settings event payload.
     */
    private Activity activity;

    /**
     * Only 1 creates the window; the default 0 or any other value leaves floatWindow null.
     */
    private int floatMenuMode;
    private FloatWindow floatWindow;

    @Override
    public String onJsonCall(String json) {
        return null;
    }

    @Override
    public String onStringCall(String param) {
        return null;
    }

    @Override
    public JsonObject onJsonObjectCall(JsonObject ul) {
        return null;
    }

    @Override
    public void onInitModule() {
        Logger.info(LOG_TAG, "onInitModule");

        activity = NorroViaManager.getActivity();

        floatMenuMode = ULTool.getConfigInt("i_sdk_common_show_float_menu", 0);

        // Creation must come first, because resumeFloatWindow does nothing while floatWindow is
        // null.
        createFloatWindow();
        resumeFloatWindow();
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    /**
     * The lifecycle hooks forward to the window helpers and do nothing when no window was created.
     */
    @Override
    public void onResume() {
        resumeFloatWindow();
    }

    @Override
    public void onPause() {
        pauseFloatWindow();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {
        releaseFloatWindow();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    private void createFloatWindow() {
        if (floatMenuMode != 1) {
            return;
        }
        // Guards against creating a second window if init runs again.
        if (floatWindow != null) {
            return;
        }
        int width = ULTool.getRealScreenWidth(activity);
        int height = ULTool.getRealScreenHeight(activity);
        // The shorter screen side divided by 4 is passed in; a 1080x2340 screen gives 270.
        int shorterSide = width > height ? height : width;
        floatWindow = new FloatWindow(activity,
                "ul_float_view_layout",
                "ul_float_window_layout",
                0,
                shorterSide / 4);
        floatWindow.setClickListener(new FloatListeners.FloatClickListener() {
            @Override
            public void onClick() {
                // Order matters: the window is paused, then the menu is expanded, then
                // setMenuVisible(false) is called.
                if (null == floatWindow || null == floatWindow.getView()) {
                    return;
                }
                pauseFloatWindow();
                expandFloatMenu();
                floatWindow.setMenuVisible(false);
            }
        });
        floatWindow.setItemBinder(new FloatMenu.ItemBinder() {
            @Override
            public void addItems(List<String> itemIds) {
                itemIds.add("ul_float_window_contact_text");
                itemIds.add("ul_float_window_setting");
                itemIds.add("ul_float_window_moreGame");
                itemIds.add("ul_float_window_close");
            }

            @Override
            public void bind(String itemId, View view) {
                // The flags are read again on every bind, with defaults of 1 for contact, 1 for
                // settings and 0 for more games. The contact item gets no click listener, so
                // passing null clears any listener it had before.
                View.OnClickListener listener = null;

                int showKefu = ULTool.getConfigInt("i_sdk_common_float_menu_show_kefu", 1);
                int showPolicy = ULTool.getConfigInt("i_sdk_common_float_menu_show_policy", 1);
                int showMoreGame = ULTool.getConfigInt("i_sdk_common_float_menu_show_more_game", 0);

                switch (itemId) {
                    case "ul_float_window_close":
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The close item reverses the open click with setMenuVisible(true)
                                // and show, and then dismisses the window.
                                if (null != floatWindow) {
                                    floatWindow.setMenuVisible(true);
                                }
                                resumeFloatWindow();
                                dismissFloatWindow();
                            }
                        };
                        break;
                    case "ul_float_window_setting":
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventBus.getInstance().dispatch("eventOpenAdvancedSetting", activity);
                            }
                        };
                        // The settings item's visibility follows the "show_policy" flag, not a
                        // setting flag of its own.
                        if (showPolicy == 1) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                        break;
                    case "ul_float_window_moreGame":
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventBus.getInstance().dispatch("eventJumpLeisureSubject", null);
                            }
                        };
                        if (showMoreGame == 1) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                        break;
                    case "ul_float_window_contact_text":
                        if (showKefu == 1) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                        break;
                }
                view.setOnClickListener(listener);
            }
        });
    }

    private void releaseFloatWindow() {
        if (null != floatWindow) {
            floatWindow.release();
        }
    }

    private void resumeFloatWindow() {
        if (null != floatWindow) {
            floatWindow.show();
        }
    }

    private void pauseFloatWindow() {
        if (null != floatWindow) {
            floatWindow.pause();
        }
    }

    private void dismissFloatWindow() {
        if (null != floatWindow) {
            floatWindow.dismiss();
        }
    }

    private void expandFloatMenu() {
        if (null != floatWindow) {
            floatWindow.expand();
        }
    }
}
