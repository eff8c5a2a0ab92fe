/*
 * Process-wide singleton that stores chat users, listings, offers, queued messages and
 * conversations in SQLite and reads them back through ChatCursor. The static to...Values methods
 * map model objects to ContentValues, writing numbers and flags as decimal strings. The save
 * methods call the matching find method first, then insert or update by id. Find methods query one
 * table by column equality, read only the first row, and close the cursor in a finally block. The
 * public database and userId fields are shared state used by every instance method.
 */
package app.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import t4.Chat;
import t4.ChatListing;
import t4.ChatListingOffer;
import t4.ChatMessageStatus;
import t4.ChatRecord;
import t4.ChatUser;
import app.util.DateFormatter;
import proto.ChatModels;

public class ChatDao {

    public static ChatDao instance = null;
    public static final Object lock = new Object();

    /**
     * Lazily creates the shared instance. Doing the check and the creation inside one synchronized
     * block keeps two threads that call at the same time from each building their own.
     */
    public static ChatDao getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ChatDao();
            }
            return instance;
        }
    }

    /**
     * Used only by findMessage when it rebuilds a queued row. findLatestMessageId and the delete
     * methods take their own userId parameter, which shadows this field.
     */
    public int userId;
    // An empty in-memory database until initForUser opens the user's own, so that closing it at
    // the end of the process works while nobody is signed in.
    public SQLiteDatabase database = SQLiteDatabase.create(null);

    /**
     * Booleans become "1" or "0", and dates become int timestamps via DateFormatter. reviewing is
     * always written as 0, so every saveUser update overwrites that column with 0.
     */
    public static ContentValues toUserValues(ChatUser user) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.toString(user.id()));
        values.put("username", user.username());
        values.put("avatar", user.avatar());
        values.put("date_joined", Integer.toString(DateFormatter.toTimestamp(user.dateJoined())));
        values.put("blocking", Integer.toString(user.blocking() ? 1 : 0));
        values.put("reviewing", Integer.toString(0));
        values.put("updated", Integer.toString(DateFormatter.toTimestamp(user.updated())));
        return values;
    }

    /**
     * price is stored with Double.toString, so 12.5 becomes "12.5". displayPrice becomes "1" or
     * "0".
     */
    public static ContentValues toListingValues(ChatListing listing) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.toString(listing.id()));
        values.put("user_id", Integer.toString(listing.userId()));
        values.put("thumbnail", listing.thumbnail());
        values.put("title", listing.title());
        values.put("price", Double.toString(listing.price()));
        values.put("display_price", Integer.toString(listing.displayPrice() ? 1 : 0));
        values.put("currency", listing.currency());
        values.put("status", Integer.toString(listing.status()));
        values.put("description", listing.description());
        values.put("date_created", Integer.toString(DateFormatter.toTimestamp(listing.dateCreated())));
        values.put("updated", Integer.toString(DateFormatter.toTimestamp(listing.updated())));
        return values;
    }

    /**
     * Field names differ from column names here: createdAt goes to date and message goes to
     * description.
     */
    public static ContentValues toOfferValues(ChatListingOffer offer) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.toString(offer.id));
        values.put("user_id", Integer.toString(offer.userId));
        values.put("listing_id", Integer.toString(offer.listingId));
        values.put("price", Double.toString(offer.price));
        values.put("currency", offer.currency);
        values.put("date", Integer.toString(DateFormatter.toTimestamp(offer.createdAt)));
        values.put("status", Integer.toString(offer.status));
        values.put("description", offer.message);
        values.put("type", Integer.toString(offer.type));
        return values;
    }

    /**
     * The row id comes from the message itself, unlike insertMessage, which lets SQLite assign it.
     * created is already an int timestamp, so it is not converted.
     */
    public static ContentValues toMessageValues(ChatModels.ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.toString(message.getId()));
        values.put("from_user_id", Integer.toString(message.getFromUserId()));
        values.put("to_user_id", Integer.toString(message.getToUserId()));
        values.put("listing_id", Integer.toString(message.getListingId()));
        values.put("type", Integer.toString(message.getType()));
        values.put("content", message.getContent());
        values.put("created", Integer.toString(message.getCreatedAt()));
        return values;
    }

    /**
     * unreadCount goes to message_count and extra goes to archived. id is left out because
     * updateConversation uses it only in the WHERE clause.
     */
    public static ContentValues toConversationValues(Chat chat) {
        ContentValues values = new ContentValues();
        values.put("user_id", Integer.toString(chat.userId));
        values.put("listing_id", Integer.toString(chat.listingId));
        values.put("offer_id", Integer.toString(chat.offerId));
        values.put("message", chat.lastMessage);
        values.put("message_count", Integer.toString(chat.unreadCount));
        values.put("archived", Integer.toString(chat.extra ? 1 : 0));
        values.put("updated", Integer.toString(chat.timestamp));
        return values;
    }

    // Queues an outgoing message with status "sending" and returns its row id.
    public int insertMessage(ChatModels.ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("user_id", Integer.toString(message.getToUserId()));
        values.put("listing_id", Integer.toString(message.getListingId()));
        values.put("type", Integer.toString(message.getType()));
        values.put("content", message.getContent());
        values.put("status", Integer.toString(ChatMessageStatus.ChatMessageStatusSending.value()));
        values.put("created", Integer.toString(message.getCreatedAt()));
        return (int) database.insert("chat_send_message", null, values);
    }

    /**
     * Sets the caller's listing updated time to now before mapping it, so the stored updated
     * column records the save time. Returns true whatever the insert or update reports.
     */
    public boolean saveListing(ChatListing listing) {
        listing.setUpdated(new Date());
        if (findListing(listing.id()) == null) {
            ContentValues values = toListingValues(listing);
            database.insert("chat_listing", null, values);
        } else {
            ContentValues values = toListingValues(listing);
            database.update("chat_listing", values, "id = ?", new String[]{Integer.toString(listing.id())});
        }
        return true;
    }

    /**
     * Unlike saveListing and saveUser, this leaves the object's timestamps untouched. The date
     * column comes from createdAt as given.
     */
    public boolean saveOffer(ChatListingOffer offer) {
        if (findOffer(offer.id) == null) {
            ContentValues values = toOfferValues(offer);
            database.insert("chat_listing_offer", null, values);
        } else {
            ContentValues values = toOfferValues(offer);
            database.update("chat_listing_offer", values, "id = ?", new String[]{Integer.toString(offer.id)});
        }
        return true;
    }

    /**
     * Same upsert pattern as saveListing. The caller's user gets its updated time set to now.
     */
    public boolean saveUser(ChatUser user) {
        user.setUpdated(new Date());
        if (findUser(user.id()) == null) {
            ContentValues values = toUserValues(user);
            database.insert("chat_user", null, values);
        } else {
            ContentValues values = toUserValues(user);
            database.update("chat_user", values, "id = ?", new String[]{Integer.toString(user.id())});
        }
        return true;
    }

    /**
     * Returns null when no row has this id. If several rows match, only the first is read. The
     * finally block closes the cursor even when the read throws.
     */
    public ChatListing findListing(int listingId) {
        ChatCursor cursor = query("chat_listing", "id = ?", new String[]{Integer.toString(listingId)});
        try {
            if (cursor.getCount() == 0) return null;
            cursor.moveToFirst();
            return cursor.readChatListing();
        } finally {
            cursor.close();
        }
    }

    public ChatListingOffer findOffer(int offerId) {
        ChatCursor cursor = query("chat_listing_offer", "id = ?", new String[]{Integer.toString(offerId)});
        try {
            if (cursor.getCount() == 0) return null;
            cursor.moveToFirst();
            return cursor.readChatListingOffer();
        } finally {
            cursor.close();
        }
    }

    /**
     * The query has no ORDER BY, so when a user has several offers on one listing, which one is
     * returned is not defined.
     */
    public ChatListingOffer findOfferByListingAndUser(int listingId, int userId) {
        ChatCursor cursor = query("chat_listing_offer", "listing_id = ? AND user_id = ?", new String[]{Integer.toString(listingId), Integer.toString(userId)});
        try {
            if (cursor.getCount() == 0) return null;
            cursor.moveToFirst();
            return cursor.readChatListingOffer();
        } finally {
            cursor.close();
        }
    }

    /**
     * The user_id column of chat_send_message holds only the recipient, so the userId field is
     * passed in to rebuild the record.
     */
    public ChatRecord findMessage(int messageId) {
        ChatCursor cursor = query("chat_send_message", "id = ?", new String[]{Integer.toString(messageId)});
        try {
            if (cursor.getCount() == 0) return null;
            cursor.moveToFirst();
            return cursor.readSendMessage(userId);
        } finally {
            cursor.close();
        }
    }

    public ChatUser findUser(int userId) {
        ChatCursor cursor = query("chat_user", "id = ?", new String[]{Integer.toString(userId)});
        try {
            if (cursor.getCount() == 0) return null;
            cursor.moveToFirst();
            return cursor.readChatUser();
        } finally {
            cursor.close();
        }
    }

    /**
     * Looks up the delete marker for one conversation, keyed by chat_user_id and listing_id.
     */
    public ChatModels.DeletedMessage findDeletedMessage(int userId, int listingId) {
        ChatCursor cursor = query("delete_message", "chat_user_id = ? AND listing_id = ?", new String[]{Integer.toString(userId), Integer.toString(listingId)});
        try {
            if (cursor.getCount() == 0) return null;
            cursor.moveToFirst();
            return cursor.readDeleteMessage();
        } finally {
            cursor.close();
        }
    }

    /**
     * Matches messages on this listing that the user either sent or received, sorted by id
     * descending with limit 1, so it gets the highest id. For ids 5, 9 and 7 it returns 9. Returns
     * 0 when there are none.
     */
    public int findLatestMessageId(int userId, int listingId) {
        ChatCursor cursor = queryOrdered("chat_message",
                "(from_user_id = ? OR to_user_id = ?) AND listing_id = ?",
                new String[]{Integer.toString(userId), Integer.toString(userId), Integer.toString(listingId)},
                "id DESC",
                "1"
        );
        try {
            if (cursor.getCount() == 0) return 0;
            cursor.moveToFirst();
            return cursor.readChatMessage().getId();
        } finally {
            cursor.close();
        }
    }

    /**
     * The null projection selects all columns. No grouping, ordering or limit is applied.
     */
    public final ChatCursor query(String table, String where, String[] args) {
        Cursor cursor = database.query(table, null, where, args, null, null, null, null);
        return new ChatCursor(cursor);
    }

    /**
     * limit is passed as SQL text, such as "1". order is an ORDER BY clause without the keyword,
     * such as "id DESC".
     */
    public final ChatCursor queryOrdered(String table, String where, String[] args, String order, String limit) {
        Cursor cursor = database.query(table, null, where, args, null, null, order, limit);
        return new ChatCursor(cursor);
    }

    // Removes the archive marker only if it is not newer than the given timestamp.
    public boolean deleteArchivedMessage(int userId, int listingId, int timestamp) {
        ChatCursor cursor = query("archive_message", "chat_user_id = ? AND listing_id = ?", new String[]{Integer.toString(userId), Integer.toString(listingId)});
        ChatModels.ArchivedMessage message;
        try {
            if (cursor.getCount() == 0) message = null;
            else {
                cursor.moveToFirst();
                message = cursor.readArchiveMessage();
            }
        } finally {
            cursor.close();
        }
        return message != null && message.getMessageId() <= timestamp && database.delete(
                "archive_message", "chat_user_id = ? AND listing_id = ?", new String[]{Integer.toString(userId), Integer.toString(listingId)}
        ) > 0;
    }

    /**
     * Returns true only when a row with this id was actually removed.
     */
    public boolean deleteMessage(int messageId) {
        return database.delete("chat_send_message", "id = ?", new String[]{Integer.toString(messageId)}) > 0;
    }

    // Removes the delete marker only if it is not newer than the given timestamp.
    public boolean deleteDeletedMessage(int userId, int listingId, int timestamp) {
        ChatModels.DeletedMessage message = findDeletedMessage(userId, listingId);
        return message != null && message.getMessageId() <= timestamp && database.delete(
                "delete_message", "chat_user_id = ? AND listing_id = ?", new String[]{Integer.toString(userId), Integer.toString(listingId)}
        ) > 0;
    }

    /**
     * Updates only. No row is inserted when chat.id does not exist, and true is returned either
     * way.
     */
    public boolean updateConversation(Chat chat) {
        ContentValues values = toConversationValues(chat);
        database.update("chat", values, "id = ?", new String[]{Integer.toString(chat.id)});
        return true;
    }

    /**
     * Delegates to updateConversation, with the same behaviour and result.
     */
    public boolean update(Chat chat) {
        return updateConversation(chat);
    }

    /**
     * Changes only the status column. Returns true even if no row has messageId.
     */
    public boolean updateMessageStatus(int messageId, ChatMessageStatus status) {
        ContentValues values = new ContentValues();
        values.put("status", Integer.toString(status.value()));
        database.update("chat_send_message", values, "id = ?", new String[]{Integer.toString(messageId)});
        return true;
    }
}
