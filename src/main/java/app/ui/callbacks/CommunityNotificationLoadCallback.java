/*
 * Handles a full reload of community notifications: the list is replaced, the adapter told and the
 * refresh spinner stopped. The first notification is then mirrored into the chat list as a
 * synthetic chat keyed by 1001. Every success ends by resetting the stored session token, saving
 * the account and broadcasting an account-change notice locally. Errors only stop the spinner and
 * go to the activity's handler.
 */
package app.ui.callbacks;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.broadcast.ReceiverRegistry;
import app.chat.data.ChatListingCache;
import app.chat.db.ChatDao;
import app.chat2.ChatStore;
import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.CommunityNotificationActivity;

import account.AccountStore;
import community.CommunityNotification;
import t4.Chat;
import app.util.DateFormatter;

import java.util.List;

public class CommunityNotificationLoadCallback implements ResultCallback {
    private final CommunityNotificationActivity activity;

    public CommunityNotificationLoadCallback(CommunityNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        List<CommunityNotification> notifications = (List<CommunityNotification>)value;

        // Clear before add, so a reload replaces the pages shown so far instead of appending to
        // them.
        activity.notifications.clear();
        activity.notifications.addAll(notifications);

        activity.recyclerView.getAdapter().notifyDataSetChanged();

        if (activity.swipeRefresh.isRefreshing()) {
            activity.swipeRefresh.setRefreshing(false);
        }

        // An empty result skips the chat mirror but still runs the account steps below.
        if (activity.notifications.size() > 0) {
            CommunityNotification notification = activity.notifications.get(0);
            ChatStore chatStore = ChatStore.getInstance();
            String text = notification.getText();
            int time = DateFormatter.parse(notification.getCreatedAt());
            // chat entry of type 1001 mirrors the latest community notification
            Chat existing = ChatListingCache.getInstance().find(1001, 0);
            // An existing entry keeps its id, user, listing, offer and extra flag; only the text
            // and timestamp change and the unread count becomes 0, and the result is written to
            // both the database and the in-memory cache.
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
                // A new entry uses userId 1001 and listingId 0, the same pair passed to find, and
                // is added through ChatStore rather than the DAO.
                Chat chat = new Chat();
                chat.id = 0;
                chat.userId = 1001;
                chat.listingId = 0;
                chat.offerId = 0;
                chat.lastMessage = text;
                chat.unreadCount = 0;
                chat.extra = false;
                chat.timestamp = time;
                chatStore.add(chat);
            }
        }

        AccountStore accountStore = AccountStore.getInstance();
        accountStore.session.resetToken();
        accountStore.save();
        // notify listeners that the account changed
        Intent intent = new Intent("kAccountManagerChangedNotification");
        Application application = ReceiverRegistry.getInstance().application;
        // With no registered application the broadcast is skipped, but the token reset and save
        // have already happened.
        if (application != null) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        }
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
