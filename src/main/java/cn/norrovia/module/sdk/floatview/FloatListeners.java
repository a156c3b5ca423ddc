/*
 * Groups the callback interfaces of the float window, here only the button tap.
 */
package cn.norrovia.module.sdk.floatview;

/**
 * Listeners of the float window.
 */
public interface FloatListeners {

    /**
     * A tap on the float button.
     */
    interface FloatClickListener {
        void onClick();
    }
}
