/*
 * On success, hides progress and logs the user out through SettingActivity.logout, ignoring the
 * returned string. On error, hides progress and hands the error to the activity.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.SettingActivity;

public class SettingCallback implements ResultCallback {

    public final SettingActivity activity;

    public SettingCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        String message = (String) object;

        activity.showProgress(false);

        // Logout runs only after the server call reports success.
        SettingActivity.logout(activity);
    }

    @Override
    public void onError(ApiResult error) {
        activity.showProgress(false);
        activity.handleResponseError(error);
    }
}
