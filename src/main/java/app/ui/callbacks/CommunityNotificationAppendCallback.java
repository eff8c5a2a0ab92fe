package app.ui.callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.CommunityNotificationActivity;

import community.CommunityNotification;

import java.util.List;

/**
 * Appends a further page of community notifications without clearing. canLoadMore is set to true
 * after both success and failure, and errors go to the activity's handler.
 */
public class CommunityNotificationAppendCallback implements ResultCallback {
    private final CommunityNotificationActivity activity;

    public CommunityNotificationAppendCallback(CommunityNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List<CommunityNotification> notifications = (List<CommunityNotification>)value;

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
