/*
 * Replaces the activity's items with the freshly loaded result, redraws the list and stops the
 * swipe-refresh indicator if it is showing. On error it stops the indicator and passes the error
 * to the activity's handler.
 */
package app.ui.callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.UserActivity;

import java.util.List;

public class UserLoadCallback implements ResultCallback {
    private final UserActivity activity;

    public UserLoadCallback(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List result = (List)value;

        // Clearing first means a reload drops any pages appended earlier by UserAppendCallback.
        activity.items.clear();
        activity.items.addAll(result);
        activity.recyclerView.getAdapter().notifyDataSetChanged();

        if (activity.swipeRefreshLayout.isRefreshing()) {
            activity.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(ApiResult result) {
        result.getMessage();

        if (activity.swipeRefreshLayout.isRefreshing()) {
            activity.swipeRefreshLayout.setRefreshing(false);
        }

        activity.handleResponseError(result);
    }
}
