/*
 * Read-through cache of ChatListingOffer rows keyed by id, shared through getInstance. getSeller
 * answers from a concurrent map and falls back to ChatDao.findOffer on a miss.
 */
package app.chat.data;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import app.chat.db.ChatDao;
import t4.ChatListingOffer;

/**
 * Caches {@link ChatListingOffer} items by id, loading them from {@link ChatDao} on demand.
 */
public class ChatSellerCache {
    public static ChatSellerCache instance = null;
    public static final Object lock = new Object();

    public ConcurrentMap<Integer, ChatListingOffer> sellers;

    public ChatSellerCache() {
        sellers = new ConcurrentHashMap<>();
    }

    public static ChatSellerCache getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ChatSellerCache();
            }
            return instance;
        }
    }

    public ChatListingOffer getSeller(int id) {
        ChatListingOffer item = sellers.get(id);
        if (item == null) {
            item = ChatDao.getInstance().findOffer(id);
            // Only found rows are stored, so an id the DAO lacks is looked up again on every call.
            if (item != null) {
                sellers.put(id, item);
            }
        }
        return item;
    }
}
