/*
 * Receives loaded notification preferences. It hides the loading indicator, stores the preferences
 * on the activity, flags them as loaded and redraws the list. Errors hide the indicator and go to
 * the activity's handler.
 */
package app.ui.callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.NotificationSettingActivity;

import model.NotificationPrefs;

public class NotificationSettingCallback implements ResultCallback {
    private final NotificationSettingActivity activity;

    public NotificationSettingCallback(NotificationSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        NotificationPrefs settings = (NotificationPrefs)value;

        activity.showLoading(false);
        activity.settings = settings;
        activity.settingsLoaded = true;
        // Runs after settings and settingsLoaded are set, so the adapter binds the new values.
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult result) {
        activity.showLoading(false);
        result.getMessage();
        activity.handleResponseError(result);
    }
}
