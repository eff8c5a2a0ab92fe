/*
 * Appends a page of extra results to the owning HomeFragment's classifieds and refreshes its
 * adapter, or passes a failure to the fragment's error handler.
 */
package app.banner;

import java.util.List;

import app.network.ApiResult;
import app.network.ResultCallback;

public class MoreLoadListener implements ResultCallback {
    public final HomeFragment owner;

    public MoreLoadListener(HomeFragment fragment){
        this.owner = fragment;
    }

    @Override
    public void onSuccess(Object response){
        List results = (List) response;
        this.owner.classifieds.addAll(results);
        // Reset on success and on error alike, so a further load may start after either outcome.
        this.owner.canLoadMore = true;
        this.owner.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult error){
        error.getMessage();
        this.owner.canLoadMore = true;
        this.owner.handleResponseError(error);
    }
}
