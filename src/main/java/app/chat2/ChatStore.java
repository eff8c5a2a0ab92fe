/*
 * Keeps one signed-in user's chat data in step across a per-user SQLite database, several
 * in-memory singleton caches and the open chat screen. initForUser must run first: it opens the
 * database, prepares the media folder and loads every conversation row into ChatListingCache.
 * saveMessage handles each server message in turn. It stores the row, saves any offer and shows
 * the message if its conversation is open. It then updates or creates the conversation and asks
 * ListingRepository for unknown users and listings. Cache changes are announced with local
 * broadcasts through the Application held by ReceiverRegistry.
 */
package app.chat2;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.CursorWrapper;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import account.AccountStore;

import app.broadcast.ReceiverRegistry;

import app.chat.data.ChatConversationCache;
import app.chat.data.ChatListingCache;
import app.chat.data.ChatMessageManager;
import app.chat.data.ChatSellerCache;
import app.chat.data.ChatUserCache;

import content.ImageMessageContent;

import app.data.ImageCache;
import app.data.ListingRepository;
import app.data.SessionStore;

import app.util.DateFormatter;

import app.chat.db.ChatCursor;
import app.chat.db.ChatDao;
import app.chat.db.ChatDatabaseHelper;

import app.chat.images.ImageDownloader;

import q4.ThumbnailCodec;

import t4.Chat;
import t4.ChatAuthor;
import t4.ChatListing;
import t4.ChatListingOffer;
import t4.ChatMessage;
import t4.ChatMessageStatus;
import t4.ChatUser;

import model.ChatOffer;

import proto.ChatModels;

import app.ui.callbacks.ChatMessageRefreshTask;
import app.ui.callbacks.ChatSendMessageTask;

import text.MessageKeys;

import u4.ChatMessageType;

public class ChatStore {
    /**
     * Set by initForUser and cleared by close; saveMessage passes it to ThumbnailCodec when an
     * image bitmap is not in ImageCache.
     */
    public Context context;

    public static ChatStore instance;

    /**
     * Guards lazy creation of the shared instance, so two threads calling getInstance at the same
     * time still get one object.
     */
    public static final Object lock = new Object();

    public static ChatStore getInstance() {
        synchronized (lock) {
            if (null == instance) {
                instance = new ChatStore();
            }

            return instance;
        }
    }

    /**
     * Looks the conversation up by its user and listing pair and inserts it only when no row
     * matches; otherwise it reuses the stored row's id. When the id is positive it is written back
     * into chat, the chat goes to the front of ChatListingCache and a cache-changed broadcast is
     * sent. A fresh insert and an existing row both reach that step, so the cache gains the passed
     * object in either case. A failed insert returns -1, so the method returns false with no cache
     * change.
     */
    public boolean upsertChat(Chat chat) {
        ChatDao dao = ChatDao.getInstance();

        int result = 0;

        ChatCursor cursor = dao.query("chat", "user_id = ? AND listing_id = ?",
                new String[]{Integer.toString(chat.userId), Integer.toString(chat.listingId)});
        try {
            if (cursor.getCount() == 0) {
                ContentValues values = ChatDao.toConversationValues(chat);
                result = (int) dao.database.insert("chat", null, values);
            } else {
                cursor.moveToFirst();
                result = cursor.readChat().id;
            }
        } finally {
            // Closed in finally so a failing readChat or insert does not leak the cursor.
            cursor.close();
        }

        boolean succ = false;

        if (result > 0) {
            succ = true;

            chat.id = result;

            ChatListingCache cache = ChatListingCache.getInstance();
            cache.listings.add(0, chat);

            Intent intent = new Intent("kChatCacheChangedNotification");
            Application application = ReceiverRegistry.getInstance().application;
            // With no Application registered the broadcast is skipped without error, although the
            // cache has already changed.
            if (application != null) {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application);
                lbm.sendBroadcast(intent);
            }
        }

        return succ;
    }

    /**
     * Same as upsertChat, including the cache insert and broadcast.
     */
    public boolean add(Chat chat) {
        return upsertChat(chat);
    }

    /**
     * Stores one server message and spreads its effects. found is true both when the row is new
     * and was inserted and when a row with the same id already exists. A repeated message
     * therefore runs every later step again; only a failed insert returns false and skips them.
     * index is the id of a locally queued entry in ChatMessageManager, removed below when the
     * message's sender equals SessionStore.getSize().
     */
    public boolean saveMessage(ChatModels.ChatMessage message, int index) {
        ChatDao dao = ChatDao.getInstance();

        boolean found = false;
        // The lookup uses the server message id, so the same message arriving twice finds its
        // stored row instead of inserting a duplicate.
        CursorWrapper cursor = dao.query("chat_message", "id = ?",
                new String[]{Integer.toString(message.getId())});
        try {
            if (cursor.getCount() == 0) {
                ContentValues values = ChatDao.toMessageValues(message);
                long result = dao.database.insert("chat_message", null, values);
                if (result > 0) {
                    found = true;
                } else {
                    found = false;
                }
            } else {
                found = true;
            }
        } finally {
            cursor.close();
        }

        if (found) {
            // Stays 0 unless the message carries an offer; a 0 later means the conversation keeps
            // its existing offerId.
            int offerId = 0;
            if (message.getType() == ChatMessageType.ChatMessageTypeOffer.getCode()) {
                // The offer is saved to its own table through saveOffer here and, when the
                // conversation is open, parsed again below for the displayed message.
                ChatOffer offer = ListingRepository.getInstance().parseChatOffer(message.getContent());
                offerId = offer.getId();
                ChatListingOffer listingOffer = new ChatListingOffer();
                listingOffer.id = offer.getId();
                listingOffer.userId = offer.getBuyerId();
                listingOffer.sellerId = offer.getSellerId();
                listingOffer.price = offer.getPrice();
                listingOffer.listingId = offer.getListingId();
                listingOffer.createdAt = DateFormatter.formatTime(0);
                listingOffer.status = offer.getStatus();
                listingOffer.amount = offer.getAmount();
                listingOffer.type = ChatMessageType.ChatMessageTypeOffer.getCode();
                saveOffer(listingOffer);
            } else if (message.getType() == ChatMessageType.ChatMessageTypeViewing.getCode()) {
                ListingRepository.getInstance().parseListingData(message.getContent());
            }

            // chat message
            if ((ChatMessageManager.getInstance().userId == message.getFromUserId() || ChatMessageManager.getInstance().userId == message.getToUserId()) &&
                ChatMessageManager.getInstance().listingId == message.getListingId()) {

                // Reached only when the message belongs to the conversation ChatMessageManager has
                // open: either side's user id equals its userId and the listing ids match.
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.id = 0;
                chatMessage.record = message;
                chatMessage.status = ChatMessageStatus.ChatMessageStatusSentReceived;

                // A sender id equal to SessionStore.getSize() takes name and avatar from the
                // AccountStore session source; any other sender is looked up in ChatUserCache.
                if (message.getFromUserId() == SessionStore.getInstance().getSize()) {
                    ChatAuthor author = new ChatAuthor(
                        Integer.toString(SessionStore.getInstance().getSize()),
                        ((AccountStore) SessionStore.getInstance().source).user.getUsername(),
                        ((AccountStore) SessionStore.getInstance().source).getAvatar()
                    );

                    chatMessage.author = author;

                } else {
                    ChatAuthor author = new ChatAuthor(Integer.toString(message.getFromUserId()));
                    ChatUser user = ChatUserCache.getInstance().getUser(message.getFromUserId());
                    // An uncached sender keeps only its id as author; the user fetch further down
                    // fills the cache for later messages.
                    if (null != user) {
                        author.username = user.getUsername();
                        author.avatar = user.getAvatar();
                    }

                    chatMessage.author = author;
                }

                if (message.getType() == ChatMessageType.ChatMessageTypeImage.getCode()) {
                    ImageMessageContent content = new ImageMessageContent(6);
                    // A cached bitmap is used first; otherwise the message content itself is
                    // decoded by ThumbnailCodec. A download starts whenever ImageCache has no
                    // image for this message id.
                    Bitmap bitmap = ImageCache.getInstance().loadBitmap(message.getId());
                    if (null == bitmap) {
                        bitmap = ThumbnailCodec.decode(this.context, message.getContent());
                    }

                    content.image = bitmap;
                    chatMessage.imageContent = content;

                    if (!ImageCache.getInstance().hasImage(message.getId())) {
                        ImageDownloader.getInstance().downloadImage(chatMessage);
                    }
                } else if (message.getType() == ChatMessageType.ChatMessageTypeListing.getCode()) {
                    // Listing, user and offer content are each parsed into the matching field of
                    // the displayed message.
                    chatMessage.listing = ListingRepository.getInstance().parseClassified(message.getContent());
                } else if (message.getType() == ChatMessageType.ChatMessageTypeUser.getCode()) {
                    chatMessage.user = ListingRepository.getInstance().parseUser(message.getContent());
                } else if (message.getType() == ChatMessageType.ChatMessageTypeOffer.getCode()) {
                    ChatOffer value = ListingRepository.getInstance().parseChatOffer(message.getContent());
                    chatMessage.offer = value;
                } else if (message.getType() == ChatMessageType.ChatMessageTypeViewing.getCode()) {
                    ListingRepository.getInstance().parseListingData(message.getContent());
                    chatMessage.viewing = null;
                }

                ChatMessageManager manager = ChatMessageManager.getInstance();
                // The new entry is appended first; for an outgoing message the loop below then
                // drops the queued entry whose id equals index, so the list holds the stored form
                // in place of the queued one.
                manager.messages.add(chatMessage);

                if (chatMessage.record.getFromUserId() == SessionStore.getInstance().getSize()) {
                    // The loop breaks right after remove, so the for-each iterator is never
                    // advanced over the changed list; the lock matches the one updateMessageStatus
                    // takes on the same list.
                    synchronized (manager.messages) {
                        for (ChatMessage queued : manager.messages) {
                            if (queued.id == index) {
                                manager.messages.remove(queued);
                                break;
                            }
                        }
                    }

                    // The registered view is cast to ChatActivity, so it must be one. The outgoing
                    // case hands index and the new message to ChatSendMessageTask, and the
                    // incoming case uses ChatMessageRefreshTask. Both are posted with
                    // runOnUiThread, so the view work runs on the UI thread whatever thread calls
                    // saveMessage.
                    ChatMessageManager.ChatView view = manager.view;
                    if (null != view) {
                        ChatActivity activity = (ChatActivity) view;
                        activity.runOnUiThread(new ChatSendMessageTask(activity, index, chatMessage));
                    }
                } else {
                    ChatMessageManager.ChatView view = manager.view;
                    if (null != view) {
                        ChatActivity activity = (ChatActivity) view;
                        activity.runOnUiThread(new ChatMessageRefreshTask(activity, chatMessage));
                    }
                }
            }

            // The conversation is keyed by the other party: the recipient for an outgoing message,
            // the sender for an incoming one.
            if (message.getFromUserId() == SessionStore.getInstance().getSize()) {
                Chat item = ChatListingCache.getInstance().findItem(message.getToUserId(), message.getListingId());
                if (null != item) {
                    // A new Chat is filled from the cached item and passed to both the DAO and
                    // updateItem; own messages keep the stored unreadCount.
                    Chat chat = new Chat();
                    chat.id = item.id;
                    chat.userId = item.userId;
                    chat.listingId = item.listingId;

                    if (0 == offerId) {
                        chat.offerId = item.offerId;
                    } else {
                        chat.offerId = offerId;
                    }
                    chat.lastMessage = MessageKeys.previewOf(message.getContent(), message.getType());
                    chat.unreadCount = item.unreadCount;
                    chat.timestamp = message.getCreatedAt();
                    chat.extra = message.getExtra();

                    dao.updateConversation(chat);
                    ChatListingCache.getInstance().updateItem(chat);

                } else {
                    // No cached conversation yet: upsertChat looks the pair up in the database,
                    // inserts it if absent and puts it in the cache.
                    Chat chat = new Chat();
                    chat.id = 0;
                    chat.userId = message.getToUserId();
                    chat.listingId = message.getListingId();
                    chat.offerId = offerId;
                    chat.lastMessage = MessageKeys.previewOf(message.getContent(), message.getType());
                    chat.unreadCount = 0;
                    chat.timestamp = message.getCreatedAt();
                    chat.extra = message.getExtra();

                    upsertChat(chat);
                }
            } else {
                Chat item = ChatListingCache.getInstance().findItem(message.getFromUserId(), message.getListingId());
                if (null != item) {
                    Chat chat = new Chat();
                    chat.id = item.id;
                    chat.userId = item.userId;
                    chat.listingId = item.listingId;

                    if (0 == offerId) {
                        chat.offerId = item.offerId;
                    } else {
                        chat.offerId = offerId;
                    }
                    chat.lastMessage = MessageKeys.previewOf(message.getContent(), message.getType());
                    chat.timestamp = message.getCreatedAt();
                    chat.extra = message.getExtra();

                    // The counter is reset to 0 when the message's pair matches activeUserId and
                    // activeListingId, otherwise it grows by one. For example, an item at 2 unread
                    // becomes 3 for a message in another conversation.
                    if ((ChatMessageManager.getInstance().activeUserId == message.getFromUserId() || ChatMessageManager.getInstance().activeUserId == message.getToUserId()) &&
                        ChatMessageManager.getInstance().activeListingId == message.getListingId()) {
                        chat.unreadCount = 0;
                    } else {
                        chat.unreadCount = item.unreadCount + 1;
                    }

                    dao.updateConversation(chat);
                    ChatListingCache.getInstance().updateItem(chat);
                } else {
                    Chat chat = new Chat();
                    chat.id = 0;
                    chat.userId = message.getFromUserId();
                    chat.listingId = message.getListingId();
                    chat.offerId = offerId;
                    chat.lastMessage = MessageKeys.previewOf(message.getContent(), message.getType());
                    chat.timestamp = message.getCreatedAt();
                    chat.extra = message.getExtra();

                    // Same active check as above; a new conversation starts at 1 unread unless it
                    // is the active one.
                    if ((ChatMessageManager.getInstance().activeUserId == message.getFromUserId() || ChatMessageManager.getInstance().activeUserId == message.getToUserId()) &&
                        ChatMessageManager.getInstance().activeListingId == message.getListingId()) {
                        chat.unreadCount = 0;
                    } else {
                        chat.unreadCount = 1;
                    }

                    upsertChat(chat);
                }

                // user profile
                ChatUser user = ChatUserCache.getInstance().getUser(message.getFromUserId());
                // Only incoming messages reach this check; a sender missing from ChatUserCache
                // triggers fetchListingSummary with the sender id.
                if (null == user) {
                    ListingRepository.getInstance().fetchListingSummary(message.getFromUserId());
                }
            }

            // listing
            if (message.getListingId() > 0) {
                // A listing id of 0 or less skips this; a listing missing from
                // ChatConversationCache is requested from ListingRepository.
                ChatListing listing = ChatConversationCache.getInstance().getConversation(message.getListingId());
                if (null == listing) {
                    ListingRepository.getInstance().fetchListing(message.getListingId());
                }
            }
        }

        // True when the message row exists after this call, whether it was new or already stored.
        return found;
    }

    /**
     * Writes the listing to the database, then caches the row read back rather than the passed
     * model, so the cache matches what the DAO stored. For an existing listing the old cache entry
     * is removed first, so a failed read-back leaves no entry rather than the old one. Both
     * branches send kChatListingCacheChangedNotification with a listing_id extra.
     */
    public void saveListing(ChatListing model) {
        ChatDao dao = ChatDao.getInstance();

        boolean exists = false;

        ChatListing listing = dao.findListing(model.getId());
        if (null != listing) {
            exists = true;
        }

        if (exists) {
            dao.saveListing(model);

            ChatConversationCache cache = ChatConversationCache.getInstance();
            int id = model.getId();

            listing = cache.conversations.get(id);
            if (null != listing) {
                cache.conversations.remove(id);
            }

            listing = dao.findListing(id);
            if (null != listing) {
                cache.conversations.put(id, listing);
            }

            Intent intent = new Intent("kChatListingCacheChangedNotification");
            intent.putExtra("listing_id", id);

            Application application = ReceiverRegistry.getInstance().application;
            if (application != null) {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application);
                lbm.sendBroadcast(intent);
            }
        } else {
            dao.saveListing(model);

            ChatConversationCache cache = ChatConversationCache.getInstance();
            int id = model.getId();

            listing = dao.findListing(id);
            if (null != listing) {
                cache.conversations.put(id, listing);
            }

            Intent intent = new Intent("kChatListingCacheChangedNotification");
            intent.putExtra("listing_id", id);

            Application application = ReceiverRegistry.getInstance().application;
            if (application != null) {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application);
                lbm.sendBroadcast(intent);
            }
        }
    }

    /**
     * Mirrors saveListing for offers: saves the offer, replaces the ChatSellerCache entry under
     * the offer id with the row read back, and broadcasts with an offer_id extra. saveMessage
     * calls it for each offer message, so a repeated offer takes the existing-row branch.
     */
    public void saveOffer(ChatListingOffer model) {
        ChatDao dao = ChatDao.getInstance();

        boolean exists = false;
        ChatListingOffer offer = dao.findOffer(model.id);
        if (null != offer) {
            exists = true;
        }

        if (exists) {
            dao.saveOffer(model);

            ChatSellerCache cache = ChatSellerCache.getInstance();
            int id = model.id;

            offer = cache.sellers.get(id);
            if (null != offer) {
                cache.sellers.remove(id);
            }

            offer = dao.findOffer(id);
            if (null != offer) {
                cache.sellers.put(id, offer);
            }

            Intent intent = new Intent("kChatListingOfferCacheChangedNotification");
            intent.putExtra("offer_id", id);

            Application application = ReceiverRegistry.getInstance().application;
            if (application != null) {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application);
                lbm.sendBroadcast(intent);
            }
        } else {
            dao.saveOffer(model);

            ChatSellerCache cache = ChatSellerCache.getInstance();
            int id = model.id;

            offer = dao.findOffer(id);
            if (null != offer) {
                cache.sellers.put(id, offer);
            }

            Intent intent = new Intent("kChatListingOfferCacheChangedNotification");
            intent.putExtra("offer_id", id);

            Application application = ReceiverRegistry.getInstance().application;
            if (application != null) {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application);
                lbm.sendBroadcast(intent);
            }
        }
    }

    /**
     * For a known user the cache is refreshed through ChatUserCache.refreshUser and no broadcast
     * is sent from here. A new user's row is read back, cached under its id and announced with a
     * user_id extra.
     */
    public void saveUser(ChatUser model) {
        ChatDao dao = ChatDao.getInstance();

        boolean exists = false;
        ChatUser user = dao.findUser(model.getId());
        if (null != user) {
            exists = true;
        }

        if (exists) {
            dao.saveUser(model);
            ChatUserCache.getInstance().refreshUser(model.getId());
        } else {
            dao.saveUser(model);

            ChatUserCache cache = ChatUserCache.getInstance();
            int userId = model.getId();

            user = dao.findUser(userId);
            if (null != user) {
                cache.users.put(userId, user);
            }

            Intent intent = new Intent("kChatUserCacheChangedNotification");
            intent.putExtra("user_id", userId);

            Application application = ReceiverRegistry.getInstance().application;
            if (application != null) {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application);
                lbm.sendBroadcast(intent);
            }
        }
    }

    /**
     * Resets the unread counter of a conversation found in ChatListingCache; a pair not in the
     * cache is left untouched even if a database row exists. All other fields are copied, so
     * updateConversation writes them back unchanged.
     */
    public void clearUnread(int userId, int listingId) {
        Chat item = ChatListingCache.getInstance().findItem(userId, listingId);
        if (null != item) {
            Chat chat = new Chat();
            chat.id = item.id;
            chat.userId = item.userId;
            chat.listingId = item.listingId;
            chat.offerId = item.offerId;
            chat.lastMessage = item.lastMessage;
            chat.unreadCount = 0;
            chat.timestamp = item.timestamp;
            chat.extra = item.extra;

            ChatDao.getInstance().updateConversation(chat);
            ChatListingCache.getInstance().updateItem(chat);
        }
    }

    /**
     * Removes a conversation by row id. Clean-up runs only when at least one row was deleted. It
     * removes the cache entry, records the latest message id and deletes the pair's messages and
     * pending sends. It also clears the open view's messages when that view shows this
     * conversation.
     */
    public boolean deleteChat(Chat chat) {
        ChatDao dao = ChatDao.getInstance();

        boolean succ = false;
        int result = dao.database.delete("chat", "id = ?", new String[]{Integer.toString(chat.id)});
        if (result > 0) {
            succ = true;

            ChatListingCache cache = ChatListingCache.getInstance();

            int id = chat.id;
            Chat target = null;
            // The cache is matched by id; when no cached entry matches, no cache-changed broadcast
            // is sent even though the row is gone.
            for (Chat item : cache.listings) {
                if (item.id == id) {
                    target = item;
                    break;
                }
            }

            if (null != target) {
                cache.listings.remove(target);

                Intent intent = new Intent("kChatCacheChangedNotification");
                Application application = ReceiverRegistry.getInstance().application;
                if (application != null) {
                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application);
                    lbm.sendBroadcast(intent);
                }
            }

            int userId = chat.userId;
            int listingId = chat.listingId;

            // remember the last message of the deleted conversation
            int lastMessageId = dao.findLatestMessageId(userId, listingId);
            // The latest id is read before the message rows are deleted below, since afterwards
            // there would be no id to record. A result of 0 or less stores nothing. A pair that
            // already has a delete_message row gets its message_id updated instead of a second
            // row.
            if (lastMessageId > 0) {
                if (dao.findDeletedMessage(userId, listingId) == null) {
                    ContentValues values = new ContentValues();
                    values.put("chat_user_id", Integer.toString(userId));
                    values.put("listing_id", Integer.toString(listingId));
                    values.put("message_id", Integer.toString(lastMessageId));
                    dao.database.insert("delete_message", null, values);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("message_id", Integer.toString(lastMessageId));
                    dao.database.update("delete_message", values, "chat_user_id = ? AND listing_id = ?",
                            new String[]{Integer.toString(userId), Integer.toString(listingId)});
                }
            }

            // The user id is tested against both sender and recipient, so messages in either
            // direction for this listing are removed.
            dao.database.delete("chat_message", "(from_user_id = ? OR to_user_id = ?) AND listing_id = ?",
                    new String[]{Integer.toString(userId), Integer.toString(userId), Integer.toString(listingId)});
            dao.database.delete("chat_send_message", "user_id = ? AND listing_id = ?",
                    new String[]{Integer.toString(chat.userId), Integer.toString(chat.listingId)});

            // The in-memory list is cleared only when ChatMessageManager shows this very user and
            // listing pair.
            if (ChatMessageManager.getInstance().userId == chat.userId &&
                ChatMessageManager.getInstance().listingId == chat.listingId) {
               ChatMessageManager.getInstance().clearMessages();
            }
        }

        return succ;
    }

    /**
     * Updates the stored status of the message whose id equals index, then the matching in-memory
     * entry under the list's lock. The view is told only when an entry was found. Unlike
     * saveMessage, updateMessage is called directly here, not through runOnUiThread.
     */
    public void updateMessageStatus(int index, ChatMessageStatus status) {
        ChatDao.getInstance().updateMessageStatus(index, status);

        ChatMessage target = null;

        ChatMessageManager manager = ChatMessageManager.getInstance();
        synchronized (manager.messages) {
            for (ChatMessage message : manager.messages) {
                if (message.id == index) {
                    message.status = status;
                    target = message;
                    break;
                }
            }
        }

        if (null != target) {
            ChatMessageManager.ChatView view = manager.view;
            if (null != view) {
                ChatActivity activity = (ChatActivity) view;
                activity.updateMessage(target);
            }
        }
    }

    /**
     * Acts only for a user who has a conversation in ChatListingCache and a stored chat_user row,
     * and only when the given username or avatar differs from the stored one. The row gets the new
     * values plus an updated value from DateFormatter.toUnixTime, and ChatUserCache is then
     * refreshed. No broadcast is sent here.
     */
    public void updateUserProfile(int userId, String username, String avatar) {
        ChatListingCache cache = ChatListingCache.getInstance();

        boolean contains = false;
        for (Chat chat : cache.listings) {
            if (chat.userId == userId) {
                contains = true;
                break;
            }
        }

        if (contains) {
            ChatDao dao = ChatDao.getInstance();
            ChatUser user = dao.findUser(userId);
            if (null != user) {
                if (!user.getAvatar().contentEquals(avatar) || !user.getUsername().contentEquals(username)) {
                    if (dao.findUser(userId) != null) {
                        ContentValues values = new ContentValues();
                        values.put("username", username);
                        values.put("avatar", avatar);
                        values.put("updated", Integer.toString(DateFormatter.toUnixTime(new Date())));
                        dao.database.update("chat_user", values, "id = ?", new String[]{Integer.toString(userId)});
                    }

                    ChatUserCache userCache = ChatUserCache.getInstance();
                    userCache.refreshUser(userId);
                }
            }
        }
    }

    /**
     * Forgets the signed-out user; the caller closes the database.
     */
    public void close() {
        this.context = null;
        // Zero is the value initForUser overwrites; the database handle and caches are left as
        // they are.
        ChatDao.getInstance().userId = 0;
    }

    /**
     * Must run before the other methods, all of which use dao.database. The database file is named
     * after the user, so each user has separate data: userId 42 opens 42.sqlite. Locale.US keeps
     * the digits plain ASCII whatever the device locale.
     */
    public void initForUser(Context context, int userId) {
        this.context = context;

        ChatDao dao = ChatDao.getInstance();
        dao.userId = userId;

        String name = String.format(Locale.US, "%d.sqlite", userId);
        ChatDatabaseHelper helper = new ChatDatabaseHelper(context, name);
        dao.database = helper.getWritableDatabase();

        // media directory for this user
        ImageCache imageCache = ImageCache.getInstance();
        imageCache.context = context;
        File media = new File(imageCache.context.getFilesDir(), "media");
        // mkdir creates one level only, hence media is made before media/<userId>.
        if (!media.exists()) {
            media.mkdir();
        }
        imageCache.directory = new File(media, Integer.toString(userId));
        if (!imageCache.directory.exists()) {
            imageCache.directory.mkdir();
        }

        ChatListingCache cache = ChatListingCache.getInstance();
        // Emptied before loading so a previous user's conversations do not carry over; an empty
        // chat table leaves the cache empty.
        cache.listings.clear();

        ArrayList<Chat> items = new ArrayList<>();
        ChatCursor cursor = dao.query("chat", null, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(cursor.readChat());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        // Rows are gathered in a local list and added only after the cursor is closed.
        cache.listings.addAll(items);

        Intent intent = new Intent("kChatCacheChangedNotification");
        Application application = ReceiverRegistry.getInstance().application;
        if (application != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application);
            lbm.sendBroadcast(intent);
        }
    }
}
