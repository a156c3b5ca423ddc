/*
 * Callbacks for press, release, long press, click and dismiss notifications.
 */
package cn.norrovia.base.callback;

public interface ClickCallback {
    void onLongPress();
    void onPress();
    void onRelease();
    void onDismiss();
    void onClick();
}
