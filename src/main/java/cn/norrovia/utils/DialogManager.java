/*
 * Shows alert dialogs with one or two buttons on the UI thread of a given Activity. The three
 * public entry points all lead to the private show method. They differ only in the number of
 * buttons and in whether back presses and outside taps can dismiss the dialog. Each button's
 * DialogAction receives the Button view that was clicked.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框
 */
public class DialogManager {
    private static final DialogManager instance = new DialogManager();

    public interface DialogAction {
        /** view 是被点的按钮 */
        void onClick(View view);
    }

    public static DialogManager getInstance() {
        return instance;
    }

    /** 两个按钮：first 在左，second 在右 */
    public void showDialog(Activity activity, String message, String firstText, String secondText, DialogAction first, DialogAction second) {
        show(activity, message, firstText, first, secondText, second, false);
    }

    /** 一个按钮，不可取消 */
    public void show(Activity activity, String message, String buttonText, DialogAction action) {
        show(activity, message, buttonText, action, null, null, false);
    }

    /** 一个按钮的提示，可取消 */
    public void showAlert(Activity activity, String message, String buttonText, DialogAction action) {
        show(activity, message, buttonText, action, null, null, true);
    }

    /**
     * Posts to the UI thread, so callers may invoke it from any thread. A null secondText selects
     * the one-button layout. With two buttons, firstText becomes the negative button and
     * secondText the positive one, which places them left and right.
     */
    private void show(final Activity activity, final String message, final String firstText, final DialogAction firstAction,
                      final String secondText, final DialogAction secondAction, final boolean cancelable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable);
                if (secondText == null) {
                    builder.setPositiveButton(firstText, listener(firstAction));
                } else {
                    builder.setNegativeButton(firstText, listener(firstAction));
                    builder.setPositiveButton(secondText, listener(secondAction));
                }
                builder.show();
            }
        });
    }

    private DialogInterface.OnClickListener listener(final DialogAction action) {
        // A null action gives a null listener. The button still closes the dialog, but nothing is
        // called back.
        if (action == null) return null;
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the button constant, so getButton returns the actual clicked view that
                // is handed to DialogAction.
                action.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }
}
