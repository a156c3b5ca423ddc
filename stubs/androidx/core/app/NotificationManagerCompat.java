/*
 * Stand-in for androidx.core's NotificationManagerCompat (androidx.core is not served to Maven):
 * a small replacement over the platform NotificationManager, with the members the SDK calls.
 */
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Has only these two members; androidx's class also posts and cancels notifications.
 */
public final class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        return manager == null || manager.areNotificationsEnabled();
    }
}
