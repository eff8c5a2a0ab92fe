package common;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.ReportUserActivity;

/**
 * Result of reporting a user. Success closes the screen; an error hides the progress indicator
 * and leaves the form open.
 */
public class ReportUserCallback implements ResultCallback {
    private final ReportUserActivity activity;

    public ReportUserCallback(ReportUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        activity.finish();
    }

    @Override
    public void onError(ApiResult result) {
        activity.showProgress(false);
        activity.handleResponseError(result);
    }
}
