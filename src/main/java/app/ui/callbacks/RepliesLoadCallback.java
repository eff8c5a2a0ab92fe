/*
 * Replaces the replies list with the freshly loaded result, redraws it and stops the
 * pull-to-refresh indicator if it is showing. On error it stops the indicator and passes the error
 * to the activity's handler.
 */
package app.ui.callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.RepliesActivity;

import java.util.List;

public class RepliesLoadCallback implements ResultCallback {
    private final RepliesActivity activity;

    public RepliesLoadCallback(RepliesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List replies = (List)value;

        // Clearing first means a reload drops any pages appended earlier by RepliesAppendCallback.
        activity.replies.clear();
        activity.replies.addAll(replies);
        activity.recyclerView.getAdapter().notifyDataSetChanged();

        if (activity.refreshLayout.isRefreshing()) {
            activity.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(ApiResult result) {
        result.getMessage();

        if (activity.refreshLayout.isRefreshing()) {
            activity.refreshLayout.setRefreshing(false);
        }

        activity.handleResponseError(result);
    }
}
