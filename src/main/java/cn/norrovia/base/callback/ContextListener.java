/*
 * Contract for a component that receives a context, configuration changes, index changes, show and
 * hide notifications, and destruction.
 */
package cn.norrovia.base.callback;

import android.content.Context;
import android.content.res.Configuration;

public interface ContextListener {

    void onIndexChanged(int index);

    void attachContext(Context context);

    void applyConfiguration(Configuration configuration);

    void onShow();

    void onHide();

    void onDestroyed();
}
