/*
 * Handles the first page of a user's reviews: it replaces the activity's reviews list, refreshes
 * the adapter and stops the refresh spinner. Errors go to the activity's handler.
 */
package common;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.ReviewActivity;

import java.util.List;

/**
 * First page of a user's reviews: replaces the list. The refresh spinner is stopped on success and
 * on error.
 */
public class ReviewLoadCallback implements ResultCallback {
    private final ReviewActivity activity;

    public ReviewLoadCallback(ReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List reviews = (List) value;

        // Clearing the list before adding the page keeps a reload from showing each review twice.
        activity.reviews.clear();
        activity.reviews.addAll(reviews);
        activity.recyclerView.getAdapter().notifyDataSetChanged();

        // Stops the spinner only when a pull-to-refresh started it.
        if (activity.refreshLayout.isRefreshing()) {
            activity.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(ApiResult result) {
        if (activity.refreshLayout.isRefreshing()) {
            activity.refreshLayout.setRefreshing(false);
        }

        activity.handleResponseError(result);
    }
}
