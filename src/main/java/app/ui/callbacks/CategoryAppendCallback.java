/*
 * Appends a further page of listings to the category activity and redraws the list. Success and
 * error both set canLoadMore back to true, so the next page can be requested.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.CategoryActivity;

import java.util.List;

public class CategoryAppendCallback implements ResultCallback {
    public final CategoryActivity activity;

    public CategoryAppendCallback(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        List searchResults = (List)result;
        activity.listings.addAll(searchResults);
        activity.canLoadMore = true;
        this.activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult error) {
        error.getMessage();

        // Reset even on failure; otherwise paging would stay blocked after one bad response.
        activity.canLoadMore = true;
        activity.handleResponseError(error);
    }
}
