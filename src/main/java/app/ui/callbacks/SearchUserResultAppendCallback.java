/*
 * Appends a further page of users to the user search activity and redraws the list. Success and
 * error both set the activity's loading field to true before returning.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.SearchUserResultActivity;

import java.util.List;

public class SearchUserResultAppendCallback implements ResultCallback {
    public final SearchUserResultActivity activity;

    public SearchUserResultAppendCallback(SearchUserResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        List results = (List)result;
        this.activity.users.addAll(results);
        activity.loading = true;
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult error) {
        error.getMessage();

        activity.loading = true;
        activity.handleResponseError(error);
    }
}
