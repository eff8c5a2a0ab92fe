/*
 * Handles the outcome of a settings request. On success and on error alike it hides progress and
 * then logs the user out through the setting activity, so the result never changes what happens
 * next.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.SettingActivity;

public class SettingSaveCallback implements ResultCallback {
    public final SettingActivity activity;

    public SettingSaveCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        String token = (String) result;

        activity.showProgress(false);

        SettingActivity.logout(activity);
    }

    @Override
    public void onError(ApiResult error) {
        activity.showProgress(false);

        SettingActivity.logout(activity);
    }
}
