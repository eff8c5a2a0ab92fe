/*
 * Replaces the topic search results with a fresh list, redraws it, then stops the pull-to-refresh
 * spinner if it is running. Errors also stop the spinner before going to the activity's error
 * handling.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.SearchTopicResultActivity;

import java.util.List;

public class SearchTopicResultCallback implements ResultCallback {
    public final SearchTopicResultActivity activity;

    public SearchTopicResultCallback(SearchTopicResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        List listings = (List)result;

        // Cleared before adding, unlike the append callback, so a refresh never keeps older pages.
        activity.results.clear();
        activity.results.addAll(listings);
        activity.resultsRecycler.getAdapter().notifyDataSetChanged();

        if (activity.refreshLayout.isRefreshing()) {
            activity.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(ApiResult error) {
        error.getMessage();

        if (activity.refreshLayout.isRefreshing()) {
            activity.refreshLayout.setRefreshing(false);
        }

        activity.handleResponseError(error);
    }
}
