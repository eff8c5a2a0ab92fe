/*
 * Read-through cache of ChatUser rows from ChatDao, keyed by user id. On the first load of a user,
 * getUser also asks ListingRepository for fresh data when the stored row is old. refreshUser
 * reloads a row and pushes a changed name into ChatMessageManager. It then sends a
 * kChatUserCacheChangedNotification local broadcast carrying user_id.
 */
package app.chat.data;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import app.broadcast.ReceiverRegistry;
import app.chat.db.ChatDao;
import t4.ChatUser;
import app.data.ListingRepository;
import app.util.DateFormatter;

/**
 * Caches {@link ChatUser} items by id, loading them from {@link ChatDao} on demand.
 */
public class ChatUserCache {
    public static ChatUserCache instance = null;
    public static final Object lock = new Object();

    public ConcurrentMap<Integer, ChatUser> users;

    public ChatUserCache() {
        users = new ConcurrentHashMap<>();
    }

    public static ChatUserCache getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ChatUserCache();
            }
            return instance;
        }
    }

    public ChatUser getUser(int id) {
        ChatUser user = users.get(id);
        if (user == null) {
            user = ChatDao.getInstance().findUser(id);
            // The age check runs only on this cache miss. A user already in the map is returned
            // without being checked.
            if (user != null) {
                users.put(id, user);

                // Users without a name are refreshed after a day, others after 30 days.
                int updatedAt = DateFormatter.parseTimestamp(user.getUpdatedAt());
                // With limits of 86,400 and 2,592,000 seconds, a row updated 90,000 seconds ago
                // triggers a fetch if it has no name, but not if it has one.
                if (user.getName() == null) {
                    if (DateFormatter.currentTimestamp() - updatedAt > (3600 * 24)) {
                        ListingRepository.getInstance().fetchListingSummary(id);
                    }
                } else {
                    if (DateFormatter.currentTimestamp() - updatedAt > (3600 * 24 * 30)) {
                        ListingRepository.getInstance().fetchListingSummary(id);
                    }
                }
            }
        }
        return user;
    }

    public void refreshUser(int userId) {
        ChatUser oldUser = users.get(userId);
        if (oldUser != null) {
            // Dropped first so that, if the DAO no longer has the user, the cache keeps nothing
            // for the id.
            users.remove(userId);
        }

        ChatUser newUser = ChatDao.getInstance().findUser(userId);
        if (newUser != null) {
            // Unlike getUser, this path calls prepare on the row before caching it.
            newUser.prepare();
            users.put(userId, newUser);

            if (!TextUtils.isEmpty(newUser.getName())) {
                if (oldUser != null) {
                    // If the old name was null, equals returns false and the new name is
                    // propagated.
                    if (!newUser.getName().equals(oldUser.getName())) {
                        ChatMessageManager.getInstance().updateSenderName(userId, newUser.getName());
                    }
                } else {
                    ChatMessageManager.getInstance().updateSenderName(userId, newUser.getName());
                }
            }
        }

        // Sent whether or not the user was found, so listeners must cope with a reload that found
        // nothing.
        Intent intent = new Intent("kChatUserCacheChangedNotification");
        intent.putExtra("user_id", userId);
        Application application = ReceiverRegistry.getInstance().application;
        if (application != null) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        }
    }
}
