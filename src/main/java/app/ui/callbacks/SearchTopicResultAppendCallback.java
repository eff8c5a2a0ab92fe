/*
 * Appends a further page of topic results to the activity's results and redraws the list. Both
 * outcomes set canLoadMore back to true, so a failed page does not stop later page requests.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.SearchTopicResultActivity;

import java.util.List;

public class SearchTopicResultAppendCallback implements ResultCallback {
    public final SearchTopicResultActivity activity;

    public SearchTopicResultAppendCallback(SearchTopicResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        List results = (List)result;
        this.activity.results.addAll(results);
        activity.canLoadMore = true;
        activity.resultsRecycler.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult error) {
        error.getMessage();

        activity.canLoadMore = true;
        activity.handleResponseError(error);
    }
}
