/*
 * Closes the report screen once the report request succeeds. On failure it turns the loading state
 * off and passes the error to the activity's handler.
 */
package app.ui.callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.CommunityReportActivity;

public class CommunityReportCallback implements ResultCallback {
    private final CommunityReportActivity activity;

    public CommunityReportCallback(CommunityReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        activity.finish();
    }

    @Override
    public void onError(ApiResult result) {
        activity.setLoading(false);
        activity.handleResponseError(result);
    }
}
