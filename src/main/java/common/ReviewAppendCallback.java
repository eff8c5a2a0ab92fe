package common;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.ReviewActivity;

import java.util.List;

/**
 * A further page of a user's reviews: appended to the list. More can be loaded again after
 * success or error.
 */
public class ReviewAppendCallback implements ResultCallback {
    private final ReviewActivity activity;

    public ReviewAppendCallback(ReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List reviews = (List) value;

        activity.reviews.addAll(reviews);
        activity.canLoadMore = true;
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult result) {
        activity.canLoadMore = true;
        activity.handleResponseError(result);
    }
}
