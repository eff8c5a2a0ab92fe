/*
 * Static shortcuts to strings, colours, drawables, connectivity and screen size, each read from
 * the Application held by AppHolder, so callers need no Context of their own. AppHolder must hold
 * the application before any of them is called.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import app.broadcast.AppHolder;
import util.PromptUtils;

/**
 * Resources and device state, read through the Application that AppHolder holds.
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return application().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(application(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(application(), resId);
    }

    /**
     * True when there is an active, connected network.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    /**
     * True on a large or extra-large screen.
     */
    public static boolean isTablet() {
        // Masks out the size bits of screenLayout. The size constants rise from small to
        // extra-large, so "at least large" covers both large and extra-large screens.
        int size = application().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Whether a prompt can be shown, as PromptUtils decides; this one reads no resources.
     */
    public static boolean isAvailable() {
        return PromptUtils.canPrompt();
    }

    private static Application application() {
        return AppHolder.getInstance().application;
    }
}
