/*
 * Handles the result of a favorite-topics refresh. On success, the activity's topic list is
 * replaced with the returned topics and the list is redrawn. On either outcome, the
 * swipe-to-refresh spinner is stopped if it is running.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.FavoriteTopicsActivity;

import java.util.List;

public class FavoriteTopicsRefreshCallback implements ResultCallback {

    public final FavoriteTopicsActivity activity;

    public FavoriteTopicsRefreshCallback(FavoriteTopicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        List topics = (List) object;

        // Clearing before adding makes a refresh replace the list instead of extending it. An
        // empty result leaves an empty list.
        activity.topics.clear();
        activity.topics.addAll(topics);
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
