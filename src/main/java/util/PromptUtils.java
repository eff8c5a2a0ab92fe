package util;

import android.content.pm.PackageManager;

import app.broadcast.AppHolder;

/**
 * Tells whether the in-app review prompt can be offered.
 */
public class PromptUtils {

    /**
     * True when the Play Store app, which shows the review dialog, is installed.
     */
    public static boolean canPrompt() {
        try {
            AppHolder.getInstance().application.getPackageManager()
                    .getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
