/*
 * Receives a further page of favorite classifieds, appends it to the activity's item list, and
 * redraws the list.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.FavoriteActivity;

import java.util.List;

public class FavoriteLoadCallback implements ResultCallback {

    public final FavoriteActivity activity;

    public FavoriteLoadCallback(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        List classifieds = (List) object;

        activity.items.addAll(classifieds);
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
