/*
 * Read-through, process-wide cache of ChatListing rows keyed by id. getConversation first looks in
 * a concurrent map and, on a miss, loads from ChatDao.findListing, storing only non-null results.
 */
package app.chat.data;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import app.chat.db.ChatDao;
import t4.ChatListing;

/**
 * Caches {@link ChatListing} items by id, loading them from {@link ChatDao} on demand.
 */
public class ChatConversationCache {
    public static ChatConversationCache instance = null;
    public static final Object lock = new Object();

    public ConcurrentMap<Integer, ChatListing> conversations;

    public ChatConversationCache() {
        conversations = new ConcurrentHashMap<>();
    }

    public static ChatConversationCache getInstance() {
        // The lock makes creation happen once even when several threads ask first.
        synchronized (lock) {
            if (instance == null) {
                instance = new ChatConversationCache();
            }
            return instance;
        }
    }

    public ChatListing getConversation(int id) {
        ChatListing item = conversations.get(id);
        if (item == null) {
            item = ChatDao.getInstance().findListing(id);
            // A missing row is not cached, so every later request for that id queries the DAO
            // again.
            if (item != null) {
                conversations.put(id, item);
            }
        }
        return item;
    }
}
