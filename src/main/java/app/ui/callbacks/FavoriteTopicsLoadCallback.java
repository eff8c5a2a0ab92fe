/*
 * Receives a further page of favorite topics, appends it to the activity's topic list, and redraws
 * the list.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.FavoriteTopicsActivity;

import java.util.List;

public class FavoriteTopicsLoadCallback implements ResultCallback {

    public final FavoriteTopicsActivity activity;

    public FavoriteTopicsLoadCallback(FavoriteTopicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        List topics = (List) object;

        activity.topics.addAll(topics);
        // hasMore is set to true on both success and error, so loading can still be attempted
        // after a failed page.
        activity.hasMore = true;
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult error) {
        error.getMessage();

        activity.hasMore = true;
        activity.handleResponseError(error);
    }
}
