/*
 * Creates the chat schema the first time the database file is opened. The user, listing and offer
 * tables keep the other parties and listings. chat_message holds received messages,
 * chat_send_message holds outgoing ones and chat holds one summary row per conversation.
 * delete_message and archive_message keep one marker row per chat user and listing pair. Dates are
 * INTEGER Unix seconds, matching what ChatCursor.dateOf reads.
 */
package app.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one user's chat database. ChatDao writes every value as text, so the numeric columns are
 * declared with numeric affinity to keep ORDER BY id numeric.
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {

    public ChatDatabaseHelper(Context context, String name) {
        // The null factory gives plain SQLite cursors, which callers wrap in ChatCursor. The
        // schema version is fixed at 1.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chat_user (id INTEGER PRIMARY KEY, username TEXT, avatar TEXT,"
                + " date_joined INTEGER, blocking INTEGER, reviewing INTEGER, updated INTEGER)");
        // price is REAL so that ChatCursor can read it with getDouble.
        db.execSQL("CREATE TABLE chat_listing (id INTEGER PRIMARY KEY, user_id INTEGER, thumbnail TEXT,"
                + " title TEXT, price REAL, display_price INTEGER, currency TEXT, status INTEGER,"
                + " description TEXT, date_created INTEGER, updated INTEGER)");
        db.execSQL("CREATE TABLE chat_listing_offer (id INTEGER PRIMARY KEY, user_id INTEGER,"
                + " listing_id INTEGER, price REAL, currency TEXT, date INTEGER, status INTEGER,"
                + " description TEXT, type INTEGER)");
        // id is the server's message id.
        db.execSQL("CREATE TABLE chat_message (id INTEGER PRIMARY KEY, from_user_id INTEGER,"
                + " to_user_id INTEGER, listing_id INTEGER, type INTEGER, content TEXT, created INTEGER)");
        // Ids are never reused: they name the pending image files.
        db.execSQL("CREATE TABLE chat_send_message (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
                + " listing_id INTEGER, type INTEGER, content TEXT, status INTEGER, created INTEGER)");
        // AUTOINCREMENT means a deleted chat's id is never given to a new chat row.
        db.execSQL("CREATE TABLE chat (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
                + " listing_id INTEGER, offer_id INTEGER, message TEXT, message_count INTEGER,"
                + " archived INTEGER, updated INTEGER)");
        // The composite key allows only one row per chat_user_id and listing_id pair; what happens
        // on a repeat depends on the conflict mode of the insert.
        db.execSQL("CREATE TABLE delete_message (chat_user_id INTEGER, listing_id INTEGER,"
                + " message_id INTEGER, PRIMARY KEY (chat_user_id, listing_id))");
        db.execSQL("CREATE TABLE archive_message (chat_user_id INTEGER, listing_id INTEGER,"
                + " message_id INTEGER, PRIMARY KEY (chat_user_id, listing_id))");
    }

    /**
     * This does nothing. SQLiteOpenHelper calls it only when the stored version is below 1, which
     * a file created by this helper never is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
