package common;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.TopicActivity;

import java.util.List;

/**
 * A further page of a topic's replies: appended below the ones shown. More can be loaded again
 * after success or error.
 */
public class MoreRepliesCallback implements ResultCallback {
    private final TopicActivity activity;

    public MoreRepliesCallback(TopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List replies = (List) value;

        activity.replies.addAll(replies);
        activity.canLoadMore = true;
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult result) {
        activity.canLoadMore = true;
        activity.handleResponseError(result);
    }
}
