/*
 * Handles a full reload of notifications: the list is replaced, the adapter told and the refresh
 * spinner stopped. The first notification is then copied into a synthetic chat entry keyed by
 * 1000. Each success ends by calling refresh on the account store; errors only stop the spinner
 * and go to the activity's handler.
 */
package app.ui.callbacks;

import app.chat.data.ChatListingCache;
import app.chat.db.ChatDao;
import app.chat2.ChatStore;
import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.NotificationActivity;

import app.model.Notification;
import account.AccountStore;
import t4.Chat;
import app.util.DateFormatter;

import java.util.List;

public class NotificationLoadCallback implements ResultCallback {
    private final NotificationActivity activity;

    public NotificationLoadCallback(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List<Notification> notifications = (List<Notification>)value;

        // Clear before add, so a reload replaces every page shown so far.
        activity.notifications.clear();
        activity.notifications.addAll(notifications);

        activity.recyclerView.getAdapter().notifyDataSetChanged();

        if (activity.swipeRefresh.isRefreshing()) {
            activity.swipeRefresh.setRefreshing(false);
        }

        if (activity.notifications.size() > 0) {
            Notification notification = activity.notifications.get(0);
            ChatStore chatStore = ChatStore.getInstance();
            String text = notification.getText();
            int time = DateFormatter.parse(notification.getCreatedAt());
            // chat entry of type 1000 mirrors the latest notification
            Chat existing = ChatListingCache.getInstance().find(1000, 0);
            // An existing entry keeps its identity fields and extra flag; the text and timestamp
            // come from the notification, the unread count is forced to 0, and the change is
            // written to both the database and the cache.
            if (existing != null) {
                Chat chat = new Chat();
                chat.id = existing.id;
                chat.userId = existing.userId;
                chat.listingId = existing.listingId;
                chat.offerId = existing.offerId;
                chat.lastMessage = text;
                chat.unreadCount = 0;
                chat.extra = existing.extra;
                chat.timestamp = time;
                ChatDao.getInstance().update(chat);
                ChatListingCache.getInstance().update(chat);
            } else {
                // A new entry gets userId 1000 and listingId 0, the pair passed to find, and is
                // added through ChatStore.
                Chat chat = new Chat();
                chat.id = 0;
                chat.userId = 1000;
                chat.listingId = 0;
                chat.offerId = 0;
                chat.lastMessage = text;
                chat.unreadCount = 0;
                chat.extra = false;
                chat.timestamp = time;
                chatStore.add(chat);
            }
        }

        // Runs even when the returned list is empty.
        AccountStore.getInstance().refresh();
    }

    @Override
    public void onError(ApiResult result) {
        result.getMessage();

        if (activity.swipeRefresh.isRefreshing()) {
            activity.swipeRefresh.setRefreshing(false);
        }

        activity.handleResponseError(result);
    }
}
