package history;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import account.AccountStore;

import app.broadcast.AppHolder;

import com.google.gson.Gson;

import model.Classified;

/**
 * The per-user database of recently viewed classifieds (table "browse_history"). A database is
 * always open, the signed-out one under user id 0, so that it can be closed at any time.
 */
public class BrowseHistoryStore {

    public static final Object LOCK = new Object();

    public static BrowseHistoryStore instance;

    public SQLiteDatabase database;

    /**
     * Opens the database of the signed-in user. AppHolder must hold the application already.
     */
    public BrowseHistoryStore() {
        setCurrentUser(AccountStore.getInstance().getUserId());
    }

    /**
     * Gets the singleton BrowseHistoryStore instance.
     *
     * @return The singleton instance.
     */
    public static BrowseHistoryStore getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new BrowseHistoryStore();
            }
            return instance;
        }
    }

    /**
     * Closes the open database and opens the given user's one.
     *
     * @param userId The user id, 0 when signed out.
     */
    public void setCurrentUser(int userId) {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = AppHolder.getInstance().application
                .openOrCreateDatabase("browse_history_" + userId + ".db", 0, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS browse_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "classified_id INTEGER, classified TEXT, date_created INTEGER)");
    }

    /**
     * Removes a classified's rows.
     *
     * @param classifiedId The classified id.
     */
    public void deleteClassified(int classifiedId) {
        database.delete("browse_history", "classified_id = ?", new String[] {Integer.toString(classifiedId)});
    }

    /**
     * Makes a row for a classified viewed now.
     *
     * @param classified The classified.
     * @return The row's values.
     */
    public static ContentValues createContentValues(Classified classified) {
        ContentValues values = new ContentValues();
        values.put("classified_id", classified.getId());
        values.put("classified", new Gson().toJson(classified));
        values.put("date_created", System.currentTimeMillis());
        return values;
    }
}
