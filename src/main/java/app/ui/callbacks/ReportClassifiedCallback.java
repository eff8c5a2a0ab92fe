/*
 * Closes the report screen once the report request succeeds. On failure it hides the progress view
 * and passes the error to the activity's handler.
 */
package app.ui.callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.ReportClassifiedActivity;

public class ReportClassifiedCallback implements ResultCallback {
    private final ReportClassifiedActivity activity;

    public ReportClassifiedCallback(ReportClassifiedActivity activity) {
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
