package app.ui.callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.NotificationActivity;

import app.model.Notification;

import java.util.List;

/**
 * Appends a further page without clearing the list. canLoadMore is set to true after both
 * success and failure, and errors go to the activity's handler.
 */
public class NotificationAppendCallback implements ResultCallback {
    private final NotificationActivity activity;

    public NotificationAppendCallback(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List<Notification> notifications = (List<Notification>)value;

        activity.notifications.addAll(notifications);
        activity.canLoadMore = true;
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult result) {
        result.getMessage();

        activity.canLoadMore = true;
        activity.handleResponseError(result);
    }
}
