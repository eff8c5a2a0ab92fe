/*
 * Result callback for a community user's content. On success it replaces the activity's topic and
 * reply lists with the response's lists and redraws the list; on error it hands the result to the
 * activity's error handling.
 */
package callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.CommunityUserActivity;

import content.ContentResponse;

/**
 * A community user's topics and replies: both lists are replaced and shown.
 */
public class TopicsAndRepliesCallback implements ResultCallback {
    private final CommunityUserActivity activity;

    public TopicsAndRepliesCallback(CommunityUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        ContentResponse content = (ContentResponse) value;

        // Clearing first makes a repeated load replace the lists rather than append to them.
        activity.topics.clear();
        activity.topics.addAll(content.getTopics());
        activity.replies.clear();
        activity.replies.addAll(content.getReplies());
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult result) {
        activity.handleResponseError(result);
    }
}
