/*
 * Adds the returned stores to the picker's list and redraws it, hiding progress first. On error,
 * it hides progress and passes the error to the activity.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.StorePickerActivity;

import java.util.List;

public class StorePickerCallback implements ResultCallback {

    public final StorePickerActivity activity;

    public StorePickerCallback(StorePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        List stores = (List) object;

        activity.showProgress(false);
        // addAll appends to whatever the list already holds. An empty result changes nothing
        // except triggering the redraw.
        activity.stores.addAll(stores);
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult error) {
        error.getMessage();

        activity.showProgress(false);
        activity.handleResponseError(error);
    }
}
