/*
 * Handles the result of a refresh on the following screen. On success, the activity's classified
 * list is replaced with the returned items and redrawn. On either outcome, the swipe-to-refresh
 * spinner is stopped if it is running.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.FollowingActivity;

import java.util.List;

public class FollowingRefreshCallback implements ResultCallback {

    public final FollowingActivity activity;

    public FollowingRefreshCallback(FollowingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        List classifieds = (List) object;

        // Clearing before adding makes a refresh replace the list instead of extending it. An
        // empty result leaves an empty list.
        activity.classifieds.clear();
        activity.classifieds.addAll(classifieds);
        activity.recyclerView.getAdapter().notifyDataSetChanged();
        if (activity.swipeRefreshLayout.isRefreshing()) {
            activity.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(ApiResult error) {
        error.getMessage();

        if (activity.swipeRefreshLayout.isRefreshing()) {
            activity.swipeRefreshLayout.setRefreshing(false);
        }
        // The spinner is stopped before the error is handed off.
        activity.handleResponseError(error);
    }
}
