/*
 * Handles the result of a favorites refresh. On success, the activity's item list is replaced with
 * the returned classifieds and the list is redrawn. On either outcome, the swipe-to-refresh
 * spinner is stopped if it is running.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.FavoriteActivity;

import java.util.List;

public class FavoriteRefreshCallback implements ResultCallback {

    public final FavoriteActivity activity;

    public FavoriteRefreshCallback(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        List classifieds = (List) object;

        // Clearing before adding makes a refresh replace the list instead of extending it. An
        // empty result leaves an empty list.
        activity.items.clear();
        activity.items.addAll(classifieds);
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
