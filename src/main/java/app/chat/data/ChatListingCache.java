/*
 * Keeps Chat rows in a synchronized in-memory list. Rows can be looked up by user and listing, and
 * updated in place by id. Each update call also sends a kChatCacheChangedNotification local
 * broadcast when ReceiverRegistry has an Application, so screens can redraw. find and update are
 * plain aliases of findItem and updateItem.
 */
package app.chat.data;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.broadcast.ReceiverRegistry;
import t4.Chat;

/**
 * Holds {@link Chat} items in memory.
 */
public class ChatListingCache {
    public static ChatListingCache instance = null;
    public static final Object lock = new Object();

    public List<Chat> listings;

    public ChatListingCache() {
        listings = Collections.synchronizedList(new ArrayList<Chat>());
    }

    public static ChatListingCache getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ChatListingCache();
            }
            return instance;
        }
    }

    /**
     * Returns the first row whose userId and listingId both match, or null. For example, (7, 12)
     * matches only a row with userId 7 and listingId 12.
     */
    public Chat findItem(int userId, int listingId) {
        for (Chat item : listings) {
            if (item.userId == userId && item.listingId == listingId) {
                return item;
            }
        }
        return null;
    }

    public Chat find(int userId, int listingId) {
        return findItem(userId, listingId);
    }

    public void update(Chat item) {
        updateItem(item);
    }

    /**
     * Matches by id, not by user and listing. It copies five fields onto the cached row, so anyone
     * holding that Chat reference sees the new values.
     */
    public void updateItem(Chat item) {
        for (Chat listItem : listings) {
            if (listItem.id != item.id) {
                continue;
            }
            listItem.lastMessage = item.lastMessage;
            listItem.timestamp = item.timestamp;
            listItem.unreadCount = item.unreadCount;
            listItem.extra = item.extra;
            listItem.offerId = item.offerId;
            // Ids are taken as unique, so the scan stops at the first match.
            break;
        }

        // The broadcast goes out even when no row matched the id.
        Intent intent = new Intent("kChatCacheChangedNotification");
        Application application = ReceiverRegistry.getInstance().application;
        if (application != null) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        }
    }
}
