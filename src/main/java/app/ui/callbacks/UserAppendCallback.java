/*
 * Appends a further page of results to the activity's items without clearing them, then redraws
 * the list. canLoadMore is set to true on both success and failure, and errors go to the
 * activity's handler.
 */
package app.ui.callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.UserActivity;

import java.util.List;

public class UserAppendCallback implements ResultCallback {
    private final UserActivity activity;

    public UserAppendCallback(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List result = (List)value;

        // Added after existing items, so earlier pages stay in place.
        activity.items.addAll(result);
        activity.canLoadMore = true;
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult result) {
        result.getMessage();

        activity.canLoadMore = true;
        activity.handleResponseError(result);
    }
}
