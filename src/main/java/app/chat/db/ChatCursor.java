/*
 * Wraps a cursor over one of the chat tables and turns the current row into a Chat, ChatUser,
 * ChatListing, ChatListingOffer, chat message, pending send record, or deleted or archived message
 * marker. Every reader looks up its columns by name, so each reader only suits a cursor whose
 * query selected that table's columns. The caller moves the cursor and picks the reader that
 * matches the table. The reader only reads the current row and never moves the cursor.
 */
package app.chat.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

import proto.ChatModels;

import t4.Chat;
import t4.ChatListing;
import t4.ChatListingOffer;
import t4.ChatMessageStatus;
import t4.ChatRecord;
import t4.ChatUser;

/**
 * Reads the row under the cursor of one of the chat tables into its model.
 */
public class ChatCursor extends CursorWrapper {

    public ChatCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the cursor,
     * so a query that leaves a column out fails here.
     */
    public int intOf(String column) {
        return getInt(getColumnIndexOrThrow(column));
    }

    public String stringOf(String column) {
        return getString(getColumnIndexOrThrow(column));
    }

    /** Unix seconds to a date; 0 stands for none. */
    public Date dateOf(String column) {
        // Stored values are Unix seconds held in an int.
        int seconds = intOf(column);
        // The long literal widens the product before multiplying: 1,700,000,000 seconds times 1000
        // would overflow an int, but as a long it gives 1,700,000,000,000 ms. A value of 0 gives
        // null rather than the epoch.
        return seconds == 0 ? null : new Date(seconds * 1000L);
    }

    public Chat readChat() {
        Chat chat = new Chat();
        chat.id = intOf("id");
        chat.userId = intOf("user_id");
        chat.listingId = intOf("listing_id");
        chat.offerId = intOf("offer_id");
        chat.lastMessage = stringOf("message");
        chat.unreadCount = intOf("message_count");
        // Any nonzero archived value gives true.
        chat.extra = intOf("archived") != 0;
        // Unlike the dates below, updated stays as raw seconds here and is not turned into a Date.
        chat.timestamp = intOf("updated");
        return chat;
    }

    public ChatUser readChatUser() {
        ChatUser user = new ChatUser();
        user.id = intOf("id");
        user.username = stringOf("username");
        user.avatar = stringOf("avatar");
        user.dateJoined = dateOf("date_joined");
        user.blocking = intOf("blocking") != 0;
        user.updated = dateOf("updated");
        return user;
    }

    public ChatListing readChatListing() {
        ChatListing listing = new ChatListing();
        listing.id = intOf("id");
        listing.userId = intOf("user_id");
        listing.thumbnail = stringOf("thumbnail");
        listing.title = stringOf("title");
        // The price column is declared REAL, so it is read as a double instead of going through
        // intOf.
        listing.price = getDouble(getColumnIndexOrThrow("price"));
        listing.displayPrice = intOf("display_price") != 0;
        listing.currency = stringOf("currency");
        listing.status = intOf("status");
        listing.description = stringOf("description");
        listing.dateCreated = dateOf("date_created");
        listing.updated = dateOf("updated");
        return listing;
    }

    public ChatListingOffer readChatListingOffer() {
        ChatListingOffer offer = new ChatListingOffer();
        offer.id = intOf("id");
        offer.userId = intOf("user_id");
        offer.listingId = intOf("listing_id");
        offer.price = getDouble(getColumnIndexOrThrow("price"));
        offer.currency = stringOf("currency");
        // The offer's date comes from the column named date, and its message from the description
        // column.
        offer.createdAt = dateOf("date");
        offer.status = intOf("status");
        offer.message = stringOf("description");
        offer.type = intOf("type");
        return offer;
    }

    /** A row of chat_message. */
    public ChatModels.ChatMessage readChatMessage() {
        return ChatModels.ChatMessage.newBuilder()
                .setId(intOf("id"))
                .setFromUserId(intOf("from_user_id"))
                .setToUserId(intOf("to_user_id"))
                .setListingId(intOf("listing_id"))
                .setType(intOf("type"))
                .setContent(stringOf("content"))
                .setCreatedAt(intOf("created"))
                .build();
    }

    /**
     * Same result as readChatMessage, under another name.
     */
    public ChatModels.ChatMessage getChatMessage() {
        return readChatMessage();
    }

    /** A row of chat_send_message, sent by myUserId; the message id is the row id. */
    public ChatRecord readSendMessage(int myUserId) {
        // The status is kept beside the message in the ChatRecord, since the message itself has no
        // status field.
        ChatRecord record = new ChatRecord();
        record.message = ChatModels.ChatMessage.newBuilder()
                .setId(intOf("id"))
                .setFromUserId(myUserId)
                .setToUserId(intOf("user_id"))
                .setListingId(intOf("listing_id"))
                .setType(intOf("type"))
                .setContent(stringOf("content"))
                .setCreatedAt(intOf("created"))
                .build();
        // The stored int is mapped back to its status through ChatMessageStatus.fromValue.
        record.status = ChatMessageStatus.fromValue(intOf("status"));
        return record;
    }

    /**
     * Same result as readSendMessage, under another name.
     */
    public ChatRecord getSendRecord(int myUserId) {
        return readSendMessage(myUserId);
    }

    public ChatModels.DeletedMessage readDeleteMessage() {
        // Chat id comes from chat_user_id, the user id field from the listing_id column, and the
        // message id from message_id.
        return ChatModels.DeletedMessage.newBuilder()
                .setChatId(intOf("chat_user_id"))
                .setUserId(intOf("listing_id"))
                .setMessageId(intOf("message_id"))
                .build();
    }

    public ChatModels.ArchivedMessage readArchiveMessage() {
        // Reads the same three columns into the same fields as readDeleteMessage, but from an
        // archive_message row.
        return ChatModels.ArchivedMessage.newBuilder()
                .setChatId(intOf("chat_user_id"))
                .setUserId(intOf("listing_id"))
                .setMessageId(intOf("message_id"))
                .build();
    }
}
