package history;

import android.content.SharedPreferences;

import app.broadcast.AppHolder;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the search histories for classifieds, topics and users, newest first. The search screens
 * add and clear entries themselves, write each list back as a JSON array under its key and
 * broadcast "kSearchHistoryManagerChangedNotification"; this store loads the lists at creation.
 */
public class SearchHistoryManager {

    public static final String KEY_CLASSIFIED_HISTORY = "co.ralmevan.assistant.search_classified_history";

    public static final String KEY_TOPIC_HISTORY = "co.ralmevan.assistant.search_topic_history";

    public static final String KEY_USER_HISTORY = "co.ralmevan.assistant.search_user_history";

    public static final Object LOCK = new Object();

    public static SearchHistoryManager instance;

    public final SharedPreferences preferences;

    /**
     * The classified search history.
     */
    public final List<String> keywords;

    /**
     * The same list as keywords.
     */
    public final List<String> history;

    public final List<String> topicHistory;

    public final List<String> userHistory;

    /**
     * Loads the stored histories. AppHolder must hold the application already.
     */
    public SearchHistoryManager() {
        preferences = AppHolder.getInstance().application
                .getSharedPreferences("co.ralmevan.assistant.search_history", 0);
        keywords = history = load(KEY_CLASSIFIED_HISTORY);
        topicHistory = load(KEY_TOPIC_HISTORY);
        userHistory = load(KEY_USER_HISTORY);
    }

    /**
     * Gets the singleton SearchHistoryManager instance.
     *
     * @return The singleton instance.
     */
    public static SearchHistoryManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SearchHistoryManager();
            }
            return instance;
        }
    }

    private List<String> load(String key) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                list.add(stored.getString(i));
            }
        } catch (ClassCastException e) {
            // Written by an earlier version as a string set, which keeps no order.
            list.addAll(preferences.getStringSet(key, new HashSet<String>()));
        } catch (JSONException e) {
            // Not a list: the history starts empty.
        }
        return list;
    }
}
