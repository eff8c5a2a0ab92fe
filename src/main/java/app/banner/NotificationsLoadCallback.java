/*
 * Handles the first-page response for NotificationFragment. Success replaces the fragment's items
 * with the returned list, redraws the list and stops the pull-to-refresh spinner. An error stops
 * the spinner and passes the result to the fragment's error handling.
 */
package app.banner;

import app.model.Notification;
import app.network.ApiResult;
import app.network.ResultCallback;

import java.util.List;

public class NotificationsLoadCallback implements ResultCallback<List<Notification>>{
    public final NotificationFragment fragment;
    public NotificationsLoadCallback(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<Notification> data) {
        // Clearing before adding makes every pull a full replace rather than an append.
        this.fragment.items.clear();
        this.fragment.items.addAll(data);
        this.fragment.recyclerView.getAdapter().notifyDataSetChanged();
        if (this.fragment.refreshLayout.isRefreshing()) {
            this.fragment.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(ApiResult error) {
        error.getMessage();
        if (this.fragment.refreshLayout.isRefreshing()) {
            this.fragment.refreshLayout.setRefreshing(false);
        }
        this.fragment.handleResponseError(error);
    }

}
