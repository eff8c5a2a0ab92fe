/*
 * Appends a further page of replies without clearing the list, then redraws it. canLoadMore is set
 * to true on both success and failure, and errors go to the activity's handler.
 */
package app.ui.callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.RepliesActivity;

import java.util.List;

public class RepliesAppendCallback implements ResultCallback {
    private final RepliesActivity activity;

    public RepliesAppendCallback(RepliesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List replies = (List)value;

        // Added after existing entries, so earlier pages stay in place.
        activity.replies.addAll(replies);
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
