/*
 * Puts a tappable button and a menu over the activity's content view: show and pause attach and
 * detach the button, expand and dismiss do the same for the menu, and release does both. The
 * button is size by size pixels at the top-left, moved down by top. The menu is centred and built
 * afresh on each expand, with the binder set at that time.
 */
package cn.norrovia.module.sdk.floatview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.utils.ResourceUtils;

/**
 * A small button over the activity's content; expand() opens its menu over the content.
 */
public class FloatWindow {
    private final Activity activity;
    private final String menuLayoutName;
    private final int top;
    private final int size;
    private final View view;
    private View menuView;
    private FloatMenu.ItemBinder itemBinder;
    private FloatListeners.FloatClickListener clickListener;
    /** Whether the button may show; false while the menu is open. */
    private boolean buttonShowable = true;

    public FloatWindow(Activity activity, String viewLayoutName, String menuLayoutName, int top, int size) {
        this.activity = activity;
        this.menuLayoutName = menuLayoutName;
        this.top = top;
        this.size = size;
        view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, viewLayoutName), null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set or replaced after
                // construction.
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setClickListener(FloatListeners.FloatClickListener listener) {
        clickListener = listener;
    }

    public void setItemBinder(FloatMenu.ItemBinder binder) {
        itemBinder = binder;
    }

    public void setMenuVisible(boolean visible) {
        // This only gates show(); a button that is already attached stays until pause.
        buttonShowable = visible;
    }

    public void show() {
        // Skipping a button that is already attached keeps a second show from adding the same view
        // twice, which addView would reject with an exception.
        if (!buttonShowable || view.getParent() != null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
        params.topMargin = top;
        content().addView(view, params);
    }

    public void pause() {
        detach(view);
    }

    public void expand() {
        // Only one menu exists at a time; an expand while the menu is open does nothing.
        if (menuView != null) {
            return;
        }
        menuView = FloatMenu.create(activity, menuLayoutName, itemBinder);
        content().addView(menuView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void dismiss() {
        detach(menuView);
        // Clearing the reference lets the next expand build a new menu; a dismiss with no menu
        // open does nothing.
        menuView = null;
    }

    public void release() {
        pause();
        dismiss();
    }

    private ViewGroup content() {
        // android.R.id.content is the FrameLayout holding the activity's layout, which is why
        // FrameLayout params are used.
        return activity.findViewById(android.R.id.content);
    }

    private static void detach(View v) {
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
