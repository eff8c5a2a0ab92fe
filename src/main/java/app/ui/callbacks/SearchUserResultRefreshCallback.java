/*
 * Replaces the user search results with the loaded list and redraws it, then stops the refresh
 * spinner if it is running. Errors stop the spinner too and go to the activity's error handling.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.SearchUserResultActivity;

import java.util.List;

public class SearchUserResultRefreshCallback implements ResultCallback {
    public final SearchUserResultActivity activity;

    public SearchUserResultRefreshCallback(SearchUserResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        List results = (List)result;

        activity.users.clear();
        activity.users.addAll(results);
        activity.recyclerView.getAdapter().notifyDataSetChanged();

        // Only an active spinner is stopped; a load not started by pulling leaves the layout as it
        // is.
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
