/*
 * Appends a returned page to the activity's topics list and redraws it. hasMore is set to true on
 * both success and failure, and errors go to the activity's handler.
 */
package app.ui.callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.PublishedActivity;

import java.util.List;

public class PublishedLoadCallback implements ResultCallback {
    private final PublishedActivity activity;

    public PublishedLoadCallback(PublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List classifieds = (List)value;

        // There is no clear here, so each page extends what is already shown.
        activity.topics.addAll(classifieds);
        activity.hasMore = true;
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult result) {
        result.getMessage();

        activity.hasMore = true;
        activity.handleResponseError(result);
    }
}
