/*
 * Handles a scroll-triggered extra page for NotificationFragment. The returned rows are appended
 * after the existing items, and hasMore is set back to true on success or error so the next scroll
 * to the end can request again.
 */
package app.banner;

import app.model.Notification;
import app.network.ApiResult;
import app.network.ResultCallback;

import java.util.List;

public class NotificationsMoreCallback implements ResultCallback<List<Notification>>
{
    public final NotificationFragment fragment;

    public NotificationsMoreCallback(NotificationFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onSuccess(List<Notification> data) {
        fragment.items.addAll(data);
        fragment.hasMore = true;
        fragment.recyclerView.getAdapter().notifyDataSetChanged();
    }
    @Override
    public void onError(ApiResult error) {
        error.getMessage();
        fragment.hasMore = true;
        fragment.handleResponseError(error);
    }
}
