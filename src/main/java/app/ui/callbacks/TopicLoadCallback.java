/*
 * Receives a further page of topic replies, appends it to the activity's reply list, and redraws
 * the list.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.TopicActivity;

import java.util.List;

public class TopicLoadCallback implements ResultCallback {

    public final TopicActivity activity;

    public TopicLoadCallback(TopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        List replies = (List) object;

        activity.replies.addAll(replies);
        // canLoadMore is set to true on both success and error, so loading can still be attempted
        // after a failed page.
        activity.canLoadMore = true;
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult error) {
        error.getMessage();

        activity.canLoadMore = true;
        activity.handleResponseError(error);
    }
}
