/*
 * Appends a page of search results to the search result activity and redraws the list. canLoadMore
 * is set back to true on success and on error, so paging resumes either way.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.SearchResultActivity;

import java.util.List;

public class SearchResultCallback implements ResultCallback {
    public final SearchResultActivity activity;

    public SearchResultCallback(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        List queryResults = (List) result;
        this.activity.results.addAll(queryResults);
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
