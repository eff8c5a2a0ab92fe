package notificationkit;

import android.content.Context;
import android.content.SharedPreferences;

import app.broadcast.AppHolder;

/**
 * Holds the preferences in which the home screen notes when it last asked the user to turn
 * notifications on.
 */
public class NotificationKit {

    public static final Object LOCK = new Object();

    public static NotificationKit instance;

    public SharedPreferences preferences;

    public NotificationKit() {
        preferences = AppHolder.getInstance().application
                .getSharedPreferences("com.ralmevan.geappkit.notificationkit", Context.MODE_PRIVATE);
    }
}
